/*
 * Robolectric tests of the background work. The daily broadcast starts two services: the scan
 * reminder first, then the definitions download. broadcastUpdate returns them in that order, and
 * runReminder runs the first one. Notifications are read from the shadow NotificationManager and
 * compared as "title: text". The definitions tests download through the HTTPS server that
 * TestSupport starts. install registers a package and hands the ACTION_PACKAGE_ADDED broadcast to
 * its receiver, so the tests can check the install-check status, dialog and notifications.
 */
package com.obnevo.av;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obnevo.ScanActivity;
import com.obnevo.TestSupport;
import com.obnevo.ThreatDialogActivity;
import com.obnevo.av.receivers.AVUpdateNotificationReceiver;
import com.obnevo.av.receivers.InstallServiceReceiver;
import com.obnevo.av.services.GetServerVirusDefsService;
import com.obnevo.av.services.UpdateNotificationService;
import com.obnevo.preferences.AppPrefs;
import com.obnevo.utils.ApkScan;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * 24 * 60 * 60 * 1000 = 86400000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE) + ": "
                + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /** Sends the daily broadcast and returns the two services that it starts. */
    private Intent[] broadcastUpdate() {
        app.sendBroadcast(new Intent(app, AVUpdateNotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the reminder service first and the definitions service second;
        // callers index the array on that order.
        return new Intent[] {shadowOf(app).getNextStartedService(), shadowOf(app).getNextStartedService()};
    }

    private void runReminder() {
        Intent reminder = broadcastUpdate()[0];
        assertEquals(UpdateNotificationService.class.getName(), reminder.getComponent().getClassName());
        // startCommand runs onStartCommand, which decides whether to post the reminder.
        Robolectric.buildService(UpdateNotificationService.class, reminder).create().startCommand(0, 1);
    }

    @Test
    public void neverScannedDeviceIsRemindedToScan() {
        // No scan time has been saved, so the reminder text is the never-scanned one.
        runReminder();

        assertEquals(1, notifications().size());
        Notification reminder = notifications().get(0);
        assertEquals("Time to Scan: Run Antivirus Android to scan", text(reminder));
        assertEquals(ScanActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderFollowsTheChosenIntervalAndTheSwitch() {
        // The last scan is two days old. A 7-day interval posts nothing. Turning the switch off
        // with a 1-day interval also posts nothing. Turning it back on posts one reminder.
        AppPrefs.getInstance(app).setScanTime(System.currentTimeMillis() - 2 * DAY_MS);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_notificationInterval", "7 days").commit();
        runReminder();
        assertEquals(0, notifications().size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification", false)
                .putString("pref_notificationInterval", "1 day").commit();
        runReminder();
        assertEquals(0, notifications().size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification", true).commit();
        runReminder();
        assertEquals(1, notifications().size());
    }

    @Test
    public void definitionsUpdateSavesTheServersListsAndVersion() throws Exception {
        TestSupport.useStubServer();
        // useStubServer sets both proxies; with the HTTP proxy host cleared, only HTTPS requests
        // reach the test server.
        System.clearProperty("http.proxyHost"); // the definitions come over HTTPS alone
        // Before the update, the new package is not on the blacklist.
        assertFalse(ApkScan.isBlackListed(app, "com.example.newthreat"));

        Intent update = broadcastUpdate()[1];
        assertEquals(GetServerVirusDefsService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(GetServerVirusDefsService.class, update).create().startCommand(0, 1);
        // The download finishes off the test's thread; idleUntil idles and sleeps in 25 ms steps
        // up to 200 times until version "2" is saved.
        TestSupport.idleUntil(() -> "2".equals(AppPrefs.getVirusDBVersion(app)));

        assertTrue(new File(app.getFilesDir(), "blacklist_files.xml").isFile());
        // The downloaded lists add the new package and keep com.example.trojan blacklisted.
        assertTrue(ApkScan.isBlackListed(app, "com.example.newthreat"));
        assertTrue(ApkScan.isBlackListed(app, "com.example.trojan"));
    }

    /** Runs the definitions update on the test's thread. */
    public static class UpdateNow extends GetServerVirusDefsService {
        /**
         * Calls onHandleIntent directly with a null intent, so the download runs before run()
         * returns.
         */
        void run() {
            onHandleIntent(null);
        }
    }

    @Test
    public void anEmptyServerVersionChangesNothing() throws Exception {
        TestSupport.useStubServer();
        // A fresh folder whose version.html is empty is served by a new TLS server, and the HTTPS
        // proxy port is pointed at it.
        File data = Files.createTempDirectory("server").toFile();
        TestSupport.writeFile(new File(data, "antivirus/virusdb/version.html"), "");
        System.setProperty("https.proxyPort", String.valueOf(TestSupport.useTlsServer(data)));

        Robolectric.buildService(UpdateNow.class).create().get().run();
        // An empty server version leaves the saved version empty and writes no blacklist_apps.xml.
        assertEquals("", AppPrefs.getVirusDBVersion(app));
        assertFalse(new File(app.getFilesDir(), "blacklist_apps.xml").exists());
    }

    /**
     * Robolectric registers manifest receivers by action alone, so a broadcast with package data
     * misses them: the test hands the broadcast to the receivers registered for it, as Android does.
     */
    private void install(String packageName) throws Exception {
        // The package file is 100 bytes and no cache is written.
        TestSupport.installPackage(packageName, 100, 0);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(added);
        // Exactly one receiver is registered for the added-package broadcast.
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(app, added);
    }

    @Test
    public void installingABlacklistedAppRaisesTheThreat() throws Exception {
        install("com.example.trojan");

        // A blacklisted install sets STATUS_ERROR and opens ThreatDialogActivity carrying the
        // package name, as well as posting a notification.
        assertEquals("STATUS_ERROR", AppPrefs.getInstance(app).getStatus());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreatDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("com.example.trojan", dialog.getStringExtra(InstallServiceReceiver.EXTRA_PCK_NAME));
        assertEquals("Install check: com.example.trojan is malicious", text(notifications().get(0)));
    }

    @Test
    public void installCheckReportsSafeAppsAndCanBeTurnedOff() throws Exception {
        install("com.example.notes");
        // A safe app gets a "safe" notification and starts no activity.
        assertEquals("Install check: Scan completed. \ncom.example.notes is safe", text(notifications().get(0)));
        assertNull(shadowOf(app).getNextStartedActivity());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With pref_installCheck off, installing the trojan posts nothing and leaves the status
        // short of STATUS_ERROR.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_installCheck", false).commit();
        install("com.example.trojan");
        assertEquals(0, notifications().size());
        assertNotEquals("STATUS_ERROR", AppPrefs.getInstance(app).getStatus());
    }
}
