/*
 * Wires three buttons to start the apps scan, the file scan and the settings. On every creation it
 * sets an inexact daily wakeup alarm that broadcasts to AVUpdateNotificationReceiver.
 */
package com.playstudioapps.mobileantivirussecurityscanner;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnevo.ScanActivity;
import com.obnevo.ScanFilesActivity;
import com.obnevo.SettingsActivity;
import com.obnevo.av.receivers.AVUpdateNotificationReceiver;

/**
 * The main screen: starts the apps scan, the file scan and the settings, and schedules the daily
 * scan reminder and definitions update.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        openOnClick(R.id.btn_scan_apps, ScanActivity.class);
        openOnClick(R.id.btn_scan_files, ScanFilesActivity.class);
        openOnClick(R.id.btn_settings, SettingsActivity.class);

        scheduleUpdates();
    }

    /**
     * The target class is final so the anonymous listener can capture it.
     */
    private void openOnClick(int buttonId, final Class<? extends Activity> activity) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, activity));
            }
        });
    }

    /**
     * Daily, and first due at once.
     */
    private void scheduleUpdates() {
        // Request code 0 and the same explicit intent give an equal PendingIntent on each
        // onCreate. AlarmManager replaces an alarm with a matching PendingIntent, so recreating
        // the screen reschedules the alarm rather than adding a second one.
        PendingIntent updates = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AVUpdateNotificationReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first trigger is now, RTC_WAKEUP wakes the device for it, and being inexact lets the
        // system batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_DAY, updates);
    }
}
