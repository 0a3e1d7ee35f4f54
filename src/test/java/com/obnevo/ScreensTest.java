/*
 * Robolectric tests of several screens. They cover the main screen's navigation and the daily
 * alarm it schedules, the settings summaries, and the threat dialog shown for a newly installed
 * package. They also cover the status header of ScanFilesActivity. statusShown writes a status
 * and, when positive, a last-scan time into AppPrefs before it creates the activity, because the
 * header is filled from them. It returns the title and description joined by ": ".
 */
package com.obnevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import com.obnevo.av.receivers.AVUpdateNotificationReceiver;
import com.obnevo.av.receivers.InstallServiceReceiver;
import com.obnevo.preferences.AppPrefs;
import com.obnevo.sweet_dialog.SweetAlertDialog;
import com.playstudioapps.mobileantivirussecurityscanner.MainActivity;
import com.playstudioapps.mobileantivirussecurityscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void mainScreenOpensTheScansAndSettingsAndSchedulesTheDailyUpdate() {
        // setup() runs the activity through resume; the daily alarm is checked after the clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_scan_apps).performClick();
        assertEquals(ScanActivity.class.getName(), TestSupport.nextStarted(main));
        main.findViewById(R.id.btn_scan_files).performClick();
        assertEquals(ScanFilesActivity.class.getName(), TestSupport.nextStarted(main));
        main.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), TestSupport.nextStarted(main));

        // The next scheduled alarm repeats every INTERVAL_DAY, and its PendingIntent targets
        // AVUpdateNotificationReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AVUpdateNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void settingsKeepTheirSummariesInStep() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference reminders = (CheckBoxPreference) settings.findPreference(SettingsActivity.KEY_PREF_NOTIFS);
        ListPreference interval = (ListPreference) settings.findPreference(SettingsActivity.KEY_PREF_NOTIFS_INTERVAL);
        CheckBoxPreference installCheck = (CheckBoxPreference) settings.findPreference(SettingsActivity.KEY_PREF_INSTALL_CHECK);
        // The install check is on by default.
        assertTrue(installCheck.isChecked());
        assertEquals("Scan reminders are on", reminders.getSummary());

        // Changing the checkbox and the list value updates their summaries at once; the interval
        // summary echoes the chosen value.
        reminders.setChecked(false);
        interval.setValue("7 days");
        assertEquals("Scan reminders are off", reminders.getSummary());
        assertEquals("7 days", interval.getSummary());
    }

    @Test
    public void threatDialogUninstallsOrIgnoresTheInstalledThreat() {
        // EXTRA_PCK_NAME names the package the dialog shows.
        Intent intent = new Intent().putExtra(InstallServiceReceiver.EXTRA_PCK_NAME, "com.example.trojan");
        ThreatDialogActivity screen = Robolectric.buildActivity(ThreatDialogActivity.class, intent).setup().get();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("com.example.trojan", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        // Confirming starts ACTION_DELETE for the package. The screen finishes only after the
        // looper idles.
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals("android.intent.action.DELETE package:com.example.trojan", TestSupport.nextStarted(screen));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // A second screen is built from the same intent: cancelling starts nothing but still
        // finishes.
        screen = Robolectric.buildActivity(ThreatDialogActivity.class, intent).setup().get();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    private static String statusShown(String status, long lastScan) {
        AppPrefs prefs = AppPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.setStatus(status);
        // A lastScan of 0 leaves the saved scan time untouched, which gives the never-scanned case
        // as long as no earlier call has set one.
        if (lastScan > 0) {
            prefs.setScanTime(lastScan);
        }
        // Only create() runs; the header texts are read from the views after onBackPressed.
        ScanFilesActivity scan = Robolectric.buildActivity(ScanFilesActivity.class).create().get();
        scan.onBackPressed();
        return ((TextView) scan.findViewById(R.id.tv_status_title)).getText() + ": "
                + ((TextView) scan.findViewById(R.id.tv_status_desc)).getText();
    }

    @Test
    public void scanScreensShowTheSavedStatusAndWarnOfOldScans() {
        long now = System.currentTimeMillis();
        long fourDaysAgo = now - 4L * 24 * 60 * 60 * 1000;
        // The calls share AppPrefs, so they run in order. The first runs with no scan time. A time
        // four days old counts as a long time ago. STATUS_ERROR shows the threat text despite that
        // age. A status of OK with a scan just now shows Protected.
        assertEquals("Warning: Your device has never been scanned", statusShown("STATUS_OK", 0));
        assertEquals("Warning: Your last scan was a long time ago", statusShown("STATUS_OK", fourDaysAgo));
        assertEquals("Threat: Threats were found on your device", statusShown("STATUS_ERROR", fourDaysAgo));
        assertEquals("Protected: No threats found", statusShown("STATUS_OK", now));
    }
}
