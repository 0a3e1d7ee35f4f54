/*
 * Checks newly installed or added packages. It posts a "scanning" notification, waits, looks the
 * package up and checks it against the blacklist. It then either posts a "safe" notification, or
 * sets the error status, opens the threat dialog and posts a "malicious" notification. Removals
 * and other actions do nothing, and nothing runs while the install check preference is off.
 */
package com.obnevo.av.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.obnevo.ScanActivity;
import com.obnevo.ThreatDialogActivity;
import com.obnevo.preferences.AppPrefs;
import com.obnevo.utils.ApkScan;
import com.playstudioapps.mobileantivirussecurityscanner.MainActivity;
import com.playstudioapps.mobileantivirussecurityscanner.R;

public class InstallServiceReceiver extends BroadcastReceiver {
	
	private AppPrefs preferences;
	
	/**
	 * Extra that contains the blacklisted package name that will be passed to threat dialog
	 */
	public static final String EXTRA_PCK_NAME = "EXTRA_PCK_NAME";

	Intent launchIntent;
	String appFile;
	PendingIntent destIntent;
	String message;

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		preferences = AppPrefs.getInstance(context);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset preference counts as enabled, so new installs are checked by default.
		boolean checkInstall = sharedPref.getBoolean("pref_installCheck", true);
		String pckName = intent.getData()
		.toString();// package:com.example.EXAMPLE (you get this)
		// For data "package:com.example" the last colon is at index 7, so the substring from index
		// 8 gives "com.example".
		String packageName = pckName.substring(pckName.lastIndexOf(":") + 1);
		final PackageManager pm = context.getPackageManager();
		String appName = "11";
		// If the lookup throws, appName keeps its initial value and the notifications still use
		// it.
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			appName = (String) pm.getApplicationLabel(ai);
		} catch (final Exception e) {
		}

		final String act = intent
				.getAction();
		// Only install or add actions pass; a removal or any other action skips the whole block.
		if (!act.equals(Intent.ACTION_PACKAGE_REMOVED)
				&& (act.equals(Intent.ACTION_PACKAGE_INSTALL) || act.equals(Intent.ACTION_PACKAGE_ADDED))) {

			// Check if protection still on
			if (!checkInstall)
				return; // do not trigger the function if protection of
						// installed packages is OFF

			// Notification that opens the main screen while the new package is scanned
			launchIntent = new Intent(context, MainActivity.class);
			launchIntent.putExtra(ScanActivity.EXTRA_ORIGIN, ScanActivity.ORIGIN_APP_INSTALLED_NOTIF);

			final Resources res = context
					.getResources();
			final NotificationManager notiManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			destIntent = PendingIntent.getActivity(context, 0,
					launchIntent, 0);
			// Posted with id 1, so the result notification posted later replaces this one.
			notification(notiManager, context,
					res.getString(R.string.notifinstall_title),
					res.getString(R.string.notifinstall_scanning) +" "+ appName,
					destIntent);
			// Blocks the receiving thread for 2000 ms before the package is looked up and checked.
			SystemClock.sleep(2000);

			try {
				// Throws if the package cannot be found; the catch below then returns without a
				// result notification, leaving the scanning one in place.
				appFile = pm.getApplicationInfo(packageName, 0).sourceDir;

				if (ApkScan.isBlackListed(context, packageName)) {
					// Blacklisted package: flag the error status and show the threat dialog
					preferences.setStatus("STATUS_ERROR");
					final Intent tdIntent = new Intent(context, ThreatDialogActivity.class);
					// Needed because the dialog is started from a receiver context rather than
					// from an activity.
					tdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					tdIntent.putExtra(EXTRA_PCK_NAME, packageName);
					context.startActivity(tdIntent);

					launchIntent = new Intent(context, MainActivity.class);
					destIntent = PendingIntent.getActivity(context, 0,
							launchIntent, 0);
					message = appName + " " + res.getString(R.string.notifinstall_is_malicious);
				} else {
					launchIntent = new Intent(context, MainActivity.class);
					destIntent = PendingIntent.getActivity(context, 0,
							launchIntent, 0);
					message = res.getString(R.string.notifinstall_scan_completed)+" \n"+appName + " " + res.getString(R.string.notifinstall_is_safe);
					// The safe case posts here and returns, so the notification call after this
					// try block runs only for a blacklisted package.
					notification(notiManager, context,res.getString(R.string.notifinstall_title),message, destIntent);
					return;
				}
			} catch (final Exception e1) {
				e1.printStackTrace();
				return;
			}

			try {
				notification(notiManager, context, res.getString(R.string.notifinstall_title), message,
						destIntent);
			} catch (final Exception ex) {
			}

		}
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

		// On Jelly Bean and newer the compatibility builder is used; older versions use the
		// platform builder, which also sets auto cancel. Both post under the fixed id 1, replacing
		// the notification this app last posted with that id.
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
	

}
