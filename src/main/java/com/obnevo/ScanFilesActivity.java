/*
 * Scans files as soon as the screen opens and shows a spinning wheel with the current file name,
 * the file count and the threat count. It then swaps the wheel for a results panel.
 * FilesScanManager reports through the OnActionListener callbacks. onScanStarted shows the wheel
 * and sets scanIsRunning, progress callbacks update the counters, and onScanCompleted stops the
 * wheel and reveals the results. The header colour and texts come from the status saved in
 * AppPrefs, using the same rules as the app scan screen. Back and Up both stop the manager's
 * threads.
 */
package com.obnevo;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevo.helper.FilesScanManager;
import com.obnevo.preferences.AppPrefs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.playstudioapps.mobileantivirussecurityscanner.R;
import com.startapp.android.publish.StartAppAd;
import com.ucweb.union.ads.Ad;
import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdListener;
import com.ucweb.union.ads.UnionAdsSdk;

public class ScanFilesActivity extends Activity implements
		FilesScanManager.OnActionListener {

	// ----- Constants -----
	public static String EXTRA_APPS_CACHE = "AV_APPS_CACHE";
	public static String EXTRA_BLACK_APPS_LIST = "AV_BLACK_APPS_LIST";

	// ----- Member vars
	// UI
	private LinearLayout mainLayout;
	private ImageView ivStatus;
	private TextView tvStatus;
	private TextView tvStatusDesc;
	private LinearLayout llProgressWheel;
	private LinearLayout llResults;

	private TextView tvScanElement;
	private TextView tvScannedOf;

	private TextView tvThreats;

	/**
	 * Spinner shown inside llProgressWheel while a scan runs; spin and stopSpinning are paired in
	 * the start and completion callbacks.
	 */
	private com.pnikosis.materialishprogress.ProgressWheel progressWheel;

	private FilesScanManager filesScanManager = null;

	private AppPrefs preferences;
	private boolean scanIsRunning = false;
	// Ads

	InterstitialAd interstitial;
	AdView adView;
	AdRequest adRequest;

	long userInteractionTime = 0;

	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanfiles);

		UnionAdsSdk.start(this,
				"YOUR_UNION_ADS_APP_ID");
		try {
			interstitial_uc = new com.ucweb.union.ads.InterstitialAd(this);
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

			com.ucweb.union.ads.AdRequest adRequest_uc = com.ucweb.union.ads.AdRequest
					.newBuilder().pub("YOUR_PUBLISHER_ID")
					.build();

			// The union interstitial is shown as soon as it loads; setup errors are swallowed so
			// the layout and scan still proceed.
			interstitial_uc.loadAd(adRequest_uc);
		} catch (Exception ex) {
		}
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// init app preferences
		preferences = AppPrefs.getInstance(this);

		// preferences must be set first, because initLayout reads the saved status through it.
		initLayout();
		// start files scan
		if (!scanIsRunning)
			initFilesScan();

	}

	@Override
	public void onUserInteraction() {
		userInteractionTime = System.currentTimeMillis();
		super.onUserInteraction();
	}

	com.ucweb.union.ads.InterstitialAd interstitial_uc;

	@Override
	public void onPause() {
		super.onPause();

		// Forwards the activity's pause and resume to the ad object.
		startAppAd.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		startAppAd.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		scanIsRunning = false;
		// Stops the scan threads after the back navigation so the finishing activity receives no
		// further callbacks.
		filesScanManager.killThreads();
	}

	private void initLayout() {
		mainLayout = (LinearLayout) findViewById(R.id.scan_layout);

		// get some views
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		tvStatus = (TextView) findViewById(R.id.tv_status_title);
		tvStatusDesc = (TextView) findViewById(R.id.tv_status_desc);
		llProgressWheel = (LinearLayout) findViewById(R.id.ll_progresswheel);
		llResults = (LinearLayout) findViewById(R.id.ll_results);

		// get last config from sharedPrefs LAST_SCAN
		if (preferences.getLongTimeSinceScan()) {
			// only modify status if not status_error
			if (!"STATUS_ERROR".equals(preferences.getStatus()))
				preferences.setStatus("STATUS_WARNING");
		}

		changeStatusLayout();

		progressWheel = (com.pnikosis.materialishprogress.ProgressWheel) findViewById(R.id.pw_spinner);
		progressWheel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		tvScanElement = (TextView) findViewById(R.id.tv_scanelement);
		tvScannedOf = (TextView) findViewById(R.id.tv_appsscannedof);
		tvThreats = (TextView) findViewById(R.id.tv_threats);

		// initial values
		tvScanElement.setText("");
		tvScannedOf.setText("");
		tvThreats.setText("");

	}

	private void initFilesScan() {

		// The shared manager instance gets this activity as its listener before each scan, so
		// callbacks reach the current screen.
		filesScanManager = FilesScanManager.getInstance(this);
		filesScanManager.setOnActionListener(this);
		filesScanManager.scanFiles();

	}

	private void showResults() {
		llProgressWheel.setVisibility(View.GONE);
		llResults.setVisibility(View.VISIBLE);
	}

	/**
	 * Status values other than STATUS_OK and STATUS_WARNING are shown with the threat layout. A
	 * warning that is neither a first run nor a stale scan leaves the description text unchanged.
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

	// ------------------------ ScanManagerListener implementation
	// -----------------------

	@Override
	public void onScanStarted() {
		scanIsRunning = true;

		// The results panel is hidden and the wheel shown for the scan's duration; showResults
		// reverses this on completion.
		llResults.setVisibility(View.GONE);
		llProgressWheel.setVisibility(View.VISIBLE);
		progressWheel.spin();

	}

	@Override
	public void onScanProgressUpdated(FilesScanManager.ScanFProgress progress) {
		// The file name is refreshed only on multiples of 16, to limit text updates. At count 16
		// it shows that file, and counts 17 to 31 keep showing it until count 32.
		if (progress.filesCount % 16 == 0)
			tvScanElement.setText(progress.fileName);

		String filesScanned = Integer.toString(progress.filesCount);
		String threatsFound = Integer.toString(progress.threatsFound);

		tvScannedOf.setText(filesScanned);
		tvThreats.setText(threatsFound);

	}

	/**
	 * Success and failure are handled the same way on screen and differ only in the log line. The
	 * final file count from the result replaces the last progress value, and the results panel is
	 * shown in both cases.
	 */
	@Override
	public void onScanCompleted(FilesScanManager.Result result) {
		scanIsRunning = false;
		if (result.success) {
			Log.d("FILESCAN", "file: " + result.files.toString());
		} else {
			Log.d("FILESCAN", "ERROR SCANNING " + result.message);
		}

		tvScannedOf.setText(Integer.toString(result.filesCount));
		tvScanElement.setText("");

		progressWheel.stopSpinning();

		showResults();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up stops the file scan threads and closes the screen, matching Back.
			scanIsRunning = false;
			filesScanManager.killThreads();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
