/*
 * Shows a "Time to Scan" reminder that opens ScanActivity when the reminder preference is on and
 * AppPrefs reports that the chosen interval has passed. The interval is found by matching the
 * stored preference label against one resource array and reading the day count at the same index
 * in a parallel array. The service never binds and returns START_NOT_STICKY, so the system does
 * not restart it after killing it.
 */
package com.obnevo.av.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.obnevo.ScanActivity;
import com.obnevo.preferences.AppPrefs;
import com.playstudioapps.mobileantivirussecurityscanner.R;

import java.util.Arrays;

public class UpdateNotificationService extends Service {

	private NotificationManager mManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		Context ctx = getApplicationContext();
		Resources res = getResources();
		String[] notifIntervals = res.getStringArray(R.array.pref_notif_intervals);
		int[] notifIntervalsValues = res.getIntArray(R.array.pref_notif_time_interval_values);
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPref.getBoolean("pref_notification", true)) {
			// indexOf gives -1 when the preference is unset (read as an empty string) or holds a
			// label that is not in the array.
			int position = Arrays.asList(notifIntervals).indexOf(sharedPref.getString("pref_notificationInterval", ""));
			float nextTimeToShowInSeconds;
			if (position == -1) {
				nextTimeToShowInSeconds = 3 * 24 * 60 * 60; // 3 days by default
			} else {
				// A value of 7 gives 7 * 24 * 60 * 60 = 604800 seconds.
				nextTimeToShowInSeconds = notifIntervalsValues[position] * 24 * 60 * 60;
			}
			
			if (!AppPrefs.isTimeToShowNotification(nextTimeToShowInSeconds, ctx)) {
				return START_NOT_STICKY;
			}
			mManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Normal Scan-notifications
			Intent notificationIntent = new Intent(ctx, ScanActivity.class);
			notificationIntent.putExtra(ScanActivity.EXTRA_ORIGIN, ScanActivity.ORIGIN_SCAN_NOTIF);
			// If ScanActivity is already in the task, the activities above it are cleared and the
			// existing instance receives the intent.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// FLAG_CANCEL_CURRENT drops any earlier pending intent for this request, so the new
			// one carries the current extras.
			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
					ctx, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			notification(mManager, ctx,
					"Time to Scan",
					"Run Antivirus Android to scan",
					pendingNotificationIntent);
		}
		
		return Service.START_NOT_STICKY;
	}
	/**
	 * Shows a notification with the given title and text.
	 * 
	 * @param nm
	 * @param context
	 * @param title
	 * @param content
	 * @param pi
	 */
	public void notification(NotificationManager nm, Context context,
			String title, String content, PendingIntent pi) {

		// Uses notification id 1, the same id the install receiver uses, so a reminder and an
		// install result replace each other.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(context)
			        .setSmallIcon(R.drawable.ic_home)
			        .setContentTitle(title)
			        .setContentText(content);

			mBuilder.setContentIntent(pi);
			nm.notify(1, mBuilder.build());
		} else {
			final Notification n = new Notification.Builder(context)
					.setContentTitle(title)
					.setContentText(content)
					.setSmallIcon(R.drawable.ic_home)
					.setContentIntent(pi)
					.setAutoCancel(true)
					.getNotification();

			nm.notify(1, n);
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

}
