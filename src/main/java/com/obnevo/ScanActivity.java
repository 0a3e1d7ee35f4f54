/*
 * Runs an installed-app scan as soon as the screen is created, mirrors its progress on a circular
 * meter and counters, then hands the blacklisted apps to ScanResultsActivity. The scan manager
 * drives the screen through the OnActionListener callbacks: onScanStarted sets scanIsRunning,
 * progress callbacks update the views only while it is set, and onScanCompleted saves the new
 * status and opens the results. The saved status in AppPrefs decides the colours and texts of the
 * header, and is re-read each time the layout is built. Back and Up both clear the running flag
 * and stop the manager's threads before leaving.
 */
package com.obnevo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevo.adapter.AppsListItem;
import com.obnevo.helper.AppsScanManager;
import com.obnevo.preferences.AppPrefs;
import com.playstudioapps.mobileantivirussecurityscanner.R;
import com.startapp.android.publish.StartAppAd;
import com.ucweb.union.ads.Ad;
import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdListener;
import com.ucweb.union.ads.AdRequest;
import com.ucweb.union.ads.InterstitialAd;
import com.ucweb.union.ads.UnionAdsSdk;

import java.util.ArrayList;

public class ScanActivity extends Activity implements
		AppsScanManager.OnActionListener {

	// ----- Constants -----
	public static String EXTRA_APPS_CACHE = "AV_APPS_CACHE";
	public static String EXTRA_BLACK_APPS_LIST = "AV_BLACK_APPS_LIST";

	// EXTRA for passing the activity origin
	public static String EXTRA_ORIGIN = "ORIGIN";

	/**
	 * Possible values carried under EXTRA_ORIGIN.
	 */
	public static String ORIGIN_SCAN_NOTIF = "SCAN_NOTIF";
	public static String ORIGIN_APP_INSTALLED_NOTIF = "APP_INSTALLED_NOTIF";

	// ----- Member vars -----
	// UI
	private LinearLayout mainLayout;
	private ImageView ivStatus;
	private TextView tvStatus;
	private TextView tvStatusDesc;

	private TextView tvScanElement;
	private TextView tvScannedOf;
	private TextView tvCacheTotal;
	private TextView tvThreats;

	private CircularCounter meter;
	private String[] colors;
	/**
	 * Cache size in bytes from the last completed scan, as reported by the manager.
	 */
	private long mCacheCount;

	/**
	 * Replaced by the manager's list in onScanCompleted; jumpToResultsActivity filters it for
	 * blacklisted apps.
	 */
	private ArrayList<AppsListItem> appsList = new ArrayList<AppsListItem>();
	private AppsScanManager appsScanManager = null;

	private AppPrefs preferences;
	/**
	 * Set by onScanStarted and cleared on completion, Back or Up; it blocks a second scan from a
	 * meter tap and gates progress drawing on the meter.
	 */
	private boolean scanIsRunning = false;
	long userInteractionTime = 0;
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The interstitial is shown as soon as it loads; any exception while setting it up is
		// swallowed so the scan below still starts.
		UnionAdsSdk.start(this,
				"YOUR_UNION_ADS_APP_ID");
		try {
			interstitial_uc = new InterstitialAd(this);
			interstitial_uc.setAdListener(new AdListener() {
				@Override
				public void onAdShowed(Ad ad) {
				}

				@Override
				public void onAdLoaded(Ad ad) {
					interstitial_uc.show();
				}

				@Override
				public void onAdError(Ad ad, AdError error) {
				}

				@Override
				public void onAdClosed(Ad ad) {
				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			});

			AdRequest adRequest_uc = AdRequest.newBuilder()
					.pub("YOUR_PUBLISHER_ID")
					.build();

			interstitial_uc.loadAd(adRequest_uc);
		} catch (Exception ex) {
		}

		// init app preferences
		preferences = AppPrefs.getInstance(this);

		// preferences must be assigned before initLayout, which reads the saved status through it.
		initLayout();
		// start apps scan
		if (!scanIsRunning)
			initAppsScan();

	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		userInteractionTime = System.currentTimeMillis();
	}

	InterstitialAd interstitial_uc;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		scanIsRunning = false;
		// Stops the manager's worker threads so no more callbacks reach this finishing activity.
		appsScanManager.killThreads();
	}

	private void initLayout() {
		mainLayout = (LinearLayout) findViewById(R.id.scan_layout);

		// get some views
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		tvStatus = (TextView) findViewById(R.id.tv_status_title);
		tvStatusDesc = (TextView) findViewById(R.id.tv_status_desc);

		// get last config from sharedPrefs LAST_SCAN
		if (preferences.getLongTimeSinceScan()) {
			// only modify status if not status_error
			if (!"STATUS_ERROR".equals(preferences.getStatus()))
				preferences.setStatus("STATUS_WARNING");
		}

		changeStatusLayout();

		// The colors array needs at least four entries: three ring colours and the meter
		// background, in that order.
		colors = getResources().getStringArray(R.array.colors);

		meter = (CircularCounter) findViewById(R.id.meter);
		meter.setFirstWidth(getResources().getDimension(R.dimen.first))
				.setFirstColor(Color.parseColor(colors[0]))
				.setSecondWidth(getResources().getDimension(R.dimen.second))
				.setSecondColor(Color.parseColor(colors[1]))
				.setThirdWidth(getResources().getDimension(R.dimen.third))
				.setThirdColor(Color.parseColor(colors[2]))
				.setBackgroundColor(Color.parseColor(colors[3]));

		meter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the meter starts a new scan only when none is running.
				if (scanIsRunning)
					return;
				initAppsScan();
			}
		});

		tvScanElement = (TextView) findViewById(R.id.tv_scanelement);
		tvScannedOf = (TextView) findViewById(R.id.tv_appsscannedof);
		tvCacheTotal = (TextView) findViewById(R.id.tv_appscachetotal);
		tvThreats = (TextView) findViewById(R.id.tv_threats);

		// initial values
		tvScanElement.setText("");
		tvScannedOf.setText("-- / --");
		tvCacheTotal.setText("--");
		tvThreats.setText("");

	}

	/**
	 * The manager is fetched through getInstance and this activity is re-registered as its
	 * listener before each scan, so callbacks go to the current screen.
	 */
	private void initAppsScan() {
		appsScanManager = AppsScanManager.getInstance(getPackageManager(), this);
		appsScanManager.setOnActionListener(this);
		appsScanManager.scanApps();
	}

	private void resetProgressWheel() {
		if (meter != null)
			meter.setValues(0, 0, 0);
	}

	/**
	 * The fraction is computed in float so it is not truncated to 0; for 3 of 12 apps it is 0.25,
	 * giving 25 percent and ring values 25, 50 and 75. With both arguments 0 the quotient is NaN
	 * and Math.round returns 0.
	 */
	private void updateProgressWheel(int currentProgress, int total) {
		int progressInPercent = Math.round((currentProgress / (float) total) * 100);

		if (meter != null && scanIsRunning)
			meter.setValues(progressInPercent, progressInPercent * 2,
					progressInPercent * 3);
	}

	/**
	 * Any status other than STATUS_OK or STATUS_WARNING falls through to the threat layout. In the
	 * warning case the description is changed only for a first run or a stale scan; otherwise it
	 * keeps its current text.
	 */
	private void changeStatusLayout() {
		String st = preferences.getStatus();
		// clean attrs
		mainLayout.setBackgroundColor(Color.TRANSPARENT);

		Resources res = getResources();

		if (st.equals("STATUS_OK")) {
			// OK
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_normal));
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
			tvStatus.setText(res.getString(R.string.status_ok));
			tvStatusDesc.setText(res.getString(R.string.no_threats_found));
		} else if (st.equals("STATUS_WARNING")) {
			// WARNING
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_warning));
			ivStatus.setImageDrawable(res
					.getDrawable(R.drawable.ic_status_warning));
			tvStatus.setText(res.getString(R.string.status_warning));
			if (preferences.getFirstRun()) {// first time (NEVER scanned)
				tvStatusDesc.setText(res.getString(R.string.never_scanned));
			} else if (preferences.getLongTimeSinceScan()) {
				tvStatusDesc
						.setText(res.getString(R.string.long_time_since_last_scan));
			}
		} else {
			// ERROR
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_error));
			ivStatus.setImageDrawable(res
					.getDrawable(R.drawable.ic_status_threat));
			tvStatus.setText(res.getString(R.string.status_threat));
			tvStatusDesc.setText(res.getString(R.string.status_threats_found));
		}
	}

	/**
	 * Only apps flagged as blacklisted are copied into a new list, which is sent as a parcelable
	 * list together with the cache count. This activity then finishes, so Back from the results
	 * does not return to the scan screen.
	 */
	private void jumpToResultsActivity(long cacheCount) {

		Intent intent = new Intent().setClass(getBaseContext(),
				ScanResultsActivity.class);

		ArrayList<AppsListItem> blackApps = new ArrayList<AppsListItem>();
		for (int i = 0; i < appsList.size(); i++) {
			AppsListItem app = appsList.get(i);
			if (app.getIsBlackListedApp()) {
				blackApps.add(app);
			}
		}
		intent.putParcelableArrayListExtra(EXTRA_BLACK_APPS_LIST, blackApps);
		intent.putExtra(EXTRA_APPS_CACHE, cacheCount);

		// start activity
		startActivity(intent);
		// end this
		finish();
	}

	// ------------------------ ScanManagerListener implementation
	// -----------------------

	@Override
	public void onScanStarted(int appsCount) {
		scanIsRunning = true;
	}

	@Override
	public void onScanProgressUpdated(int current, int max,
			String currentPackageName, long cacheCount, int detectedThreats) {

		// Runs before the scanIsRunning check in updateProgressWheel, so the counters below update
		// even when the meter is not redrawn.
		updateProgressWheel(current, max);

		tvScanElement.setText(currentPackageName);

		tvScannedOf.setText(Integer.toString(current) + " / "
				+ Integer.toString(max));

		// Integer division truncates to whole megabytes: 15,728,640 bytes gives 15 MB, and
		// anything under 1,048,576 bytes shows 0 MB.
		int cacheUsedInMb = (int) (cacheCount / (1024 * 1024));
		tvCacheTotal.setText(Integer.toString(cacheUsedInMb) + " MB");

		tvThreats.setText(Integer.toString(detectedThreats));

		// change colors.
		if (cacheUsedInMb > 10)
			tvCacheTotal.setTextColor(getResources().getColor(
					R.color.textorangecolor));

		if (detectedThreats > 0)
			tvThreats.setTextColor(getResources().getColor(
					R.color.textlightredcolor));

	}

	@Override
	public void onScanCompleted(ArrayList<AppsListItem> apps, long cacheCount,
			int detectedThreats) {
		appsList = apps;
		tvScanElement.setText("");
		mCacheCount = cacheCount;
		// The status saved here is what changeStatusLayout shows on the next visit: STATUS_ERROR
		// if any threat was detected, otherwise STATUS_OK.
		if (detectedThreats > 0) {
			preferences.setStatus("STATUS_ERROR");
		} else {
			preferences.setStatus("STATUS_OK");
		}

		scanIsRunning = false;
		// finish only schedules the activity's destruction, so the scan time below is still saved
		// after the results screen is started.
		jumpToResultsActivity(mCacheCount);
		// setting last scan timestamp.
		preferences.setScanTime(System.currentTimeMillis());
	}

	@Override
	public void onCleanStarted() {
	}

	@Override
	public void onCleanCompleted(long cacheSize) {
		// Shows the freed cache size, formatted for the user's locale, for example "1.5 MB", after
		// the fixed cache_cleaned text.
		Toast.makeText(
				this,
				getString(R.string.cache_cleaned)
						+ " ("
						+ Formatter.formatShortFileSize(this, cacheSize) + ")",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar Up button behaves like Back: it stops the scan threads and closes the
		// screen.
		case android.R.id.home:
			scanIsRunning = false;
			appsScanManager.killThreads();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
