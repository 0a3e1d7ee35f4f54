/*
 * Shows the results of an earlier scan: the suspicious apps passed in through the launching
 * Intent, the cache size found, and whether any listed vulnerabilities are still unfixed. onCreate
 * first starts a chain of interstitial ads, then rebuilds the app list and hands it to initLayout.
 * initLayout wires the views, the shared AppsScanManager and the uninstall list adapter. Cleaning
 * goes through the manager, which reports back through onCleanStarted and onCleanCompleted; the
 * isCleaning flag those callbacks set blocks a second request while one is running. The background
 * follows the status string stored in AppPrefs and is repainted whenever the adapter's data
 * changes.
 */
package com.obnevo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevo.adapter.AppsListItem;
import com.obnevo.adapter.AppsUninstallListAdapter;
import com.obnevo.helper.AppsScanManager;
import com.obnevo.preferences.AppPrefs;
import com.obnevo.utils.Utils;
import com.obnevo.utils.Vulnerability;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.playstudioapps.mobileantivirussecurityscanner.R;
import com.startapp.android.publish.StartAppAd;
import com.ucweb.union.ads.Ad;
import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdListener;
import com.ucweb.union.ads.UnionAdsSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the scan manager's callback target and as the Facebook interstitial listener; only the
 * cleaning callbacks and the ad callbacks that show or fall back do any work here.
 */
public class ScanResultsActivity extends Activity implements AppsScanManager.OnActionListener, InterstitialAdListener {

    public static final String innerstialIDFB = "YOUR_FB_PLACEMENT_ID";

    private AppPrefs preferences;

    // ===========================================================
    // Fields
    // ===========================================================
    private AppsScanManager cacheManager;

    private AppsUninstallListAdapter mAppsUninstallListAdapter = null;

    private ListView mListView;
    private ImageView ivDeleteCache;
    private ImageView ivInfoVulns;
    
    private LinearLayout llDeleteCache;
    private LinearLayout llScanResultsVulns;

    private TextView tvNoThreats;
    private TextView tvTotalcache;

    private ProgressWheel pWheel;

    /**
     * Set true by onCleanStarted and false by onCleanCompleted; while true, taps on the
     * delete-cache row are ignored.
     */
    private boolean isCleaning;

    private LinearLayout mainLayout;

    /**
     * Cache size in bytes reported by the scan, read from the Intent with 0 when absent; it is
     * passed unchanged to cleanCache and shown in megabytes.
     */
    private long totalCache;
    private StartAppAd startAppAd = new StartAppAd(this);
    InterstitialAd interstitial;
    AdRequest adRequest;
    private com.facebook.ads.InterstitialAd interstitialAd_fb;
    private com.ucweb.union.ads.InterstitialAd interstitial_uc;
    /**
     * Second step of the ad chain: each call builds a new Facebook interstitial with this activity
     * as listener, so onAdLoaded shows it and onError moves on to AppLovin.
     */
    private void loadInterstitialAdFB(){
    	interstitialAd_fb = new com.facebook.ads.InterstitialAd(getApplicationContext(), innerstialIDFB);
    	interstitialAd_fb.setAdListener(this);
    	interstitialAd_fb.loadAd();
    }
    AdView adView;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_sresults);

        // show 'Up' button in ActionBar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The Union ads SDK is started before its interstitial is built; any exception while
        // setting it up is swallowed, so the rest of onCreate still runs.
        UnionAdsSdk.start(this, "YOUR_UNION_ADS_APP_KEY");
  	     try{
  			interstitial_uc = new com.ucweb.union.ads.InterstitialAd(this);     		    		
  			interstitial_uc.setAdListener(new AdListener() {
  		         
  				@Override
  		         public void onAdLoaded(Ad ad) {   
  		        	 // Shows the ad as soon as it has loaded, with no user step in between.
  		        	 interstitial_uc.show();
  		         }

  		         @Override
  		         public void onAdShowed(Ad ad) {
  		         }

  		         @Override
  		         public void onAdClicked(Ad ad) {	
  		         }	        

  		         @Override
  		         public void onAdClosed(Ad ad) {
  		         }

  		         @Override
  		         public void onAdError(Ad ad, AdError error) {
  		        	 // fall back to the Facebook interstitial
  		        	 loadInterstitialAdFB();
  		         }		    
  		    });
  	 		
  	 		com.ucweb.union.ads.AdRequest adRequest =
  	 		com.ucweb.union.ads.AdRequest.newBuilder().pub("YOUR_UNION_ADS_PUB_ID").build();	 		
  	 		interstitial_uc.loadAd(adRequest);
     }catch(Exception e){}
        // preferences must be set before initLayout, because changeStatusLayout reads the status
        // from it.
        preferences = AppPrefs.getInstance(this);
        // The list and the cache size come from Intent extras keyed by ScanActivity constants; the
        // list extra must be present, since the loop below calls size() on it.
        ArrayList<AppsListItem> mTempAppsList = getIntent().getParcelableArrayListExtra(ScanActivity.EXTRA_BLACK_APPS_LIST);
        totalCache = getIntent().getLongExtra(ScanActivity.EXTRA_APPS_CACHE, 0);

        ArrayList<AppsListItem> mTempAppListCorrectIcons = new ArrayList<AppsListItem>();
        // keep only apps that are still installed, with their icons
        for (int i = 0; i < mTempAppsList.size(); i++) {
            // getApplicationIcon throws NameNotFoundException for a package that is no longer
            // installed, and that item is dropped; for example, three apps passed in, one of them
            // since uninstalled, leaves two rows.
            AppsListItem item = mTempAppsList.get(i);

            Drawable icon;
            try {
                icon = getPackageManager().getApplicationIcon(item.getPackageName());
                item.setApplicationIcon(icon);
                mTempAppListCorrectIcons.add(item);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // initLayout must run first, because checkIfNoVulnerabilities sets the visibility of
        // llScanResultsVulns, which initLayout looks up.
        initLayout(mTempAppListCorrectIcons);
        checkIfNoVulnerabilities();
    }

    @Override
    protected void onResume() {
        // Rechecked on every resume, so changes to the fixed flags made while another screen was
        // on top show up on return.
        checkIfNoVulnerabilities();
        super.onResume();
    }

    /**
     * mainLayout is found first because changeStatusLayout paints it; the method then wires the
     * manager and click handlers and chooses between the empty message and the list.
     */
    private void initLayout(ArrayList<AppsListItem> mTempAppsList) {
        mainLayout = (LinearLayout) findViewById(R.id.vulnerabilities_layout);
       
        changeStatusLayout();
        mListView = (ListView) findViewById(R.id.blackappsList);
        tvNoThreats = (TextView) findViewById(R.id.tv_nothreats);
        tvTotalcache = (TextView) findViewById(R.id.tv_totalcache);
        ivDeleteCache = (ImageView) findViewById(R.id.iv_deletecache);
        ivInfoVulns = (ImageView) findViewById(R.id.iv_vulnsinfo);

        llScanResultsVulns = (LinearLayout) findViewById(R.id.ll_scanresultsvulns);
        // Hidden by default; checkIfNoVulnerabilities decides later whether it shows.
        llScanResultsVulns.setVisibility(View.GONE);

        // initialize manager that works with cache
        initCacheManager();

        llDeleteCache = (LinearLayout) findViewById(R.id.ll_deletecache);
        llDeleteCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View pV) {
                if (!isCleaning) {
                    cacheManager.cleanCache(totalCache);
                }
            }
        });
        
        llScanResultsVulns.setVisibility(View.GONE);
        // Integer division by 1048576 (1024 × 1024) truncates to whole megabytes: 5,000,000 bytes
        // gives 4 MB, not 4.77.
        String totalCacheFormated = Integer.toString((int) (totalCache / 1048576));
        tvTotalcache.setText(totalCacheFormated + " MB");

        ivInfoVulns.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScanResultsActivity.this, VulnerabilitiesActivity.class));
            }
        });

        // With an empty list only the no-threats text shows and no adapter is created, so
        // mAppsUninstallListAdapter stays null.
        if (mTempAppsList.size() == 0) {
            mListView.setVisibility(View.GONE);
            tvNoThreats.setVisibility(View.VISIBLE);
        } else {
            tvNoThreats.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            mAppsUninstallListAdapter = new AppsUninstallListAdapter(this);
            // Runs whenever the adapter reports a change: it repaints the background, and once the
            // count reaches 0 it stores STATUS_OK and repaints again with the normal drawable.
            mAppsUninstallListAdapter.registerDataSetObserver(new DataSetObserver() {

                @Override
                public void onChanged() {
                    super.onChanged();
                    changeStatusLayout();

                    if (mAppsUninstallListAdapter.getCount() == 0) {
                        preferences.setStatus("STATUS_OK");
                        changeStatusLayout();
                    }
                }

            });
            mListView.setAdapter(mAppsUninstallListAdapter);

            // Sorting reorders mTempAppsList itself before the adapter receives it.
            fillSuspiciousAppsList(mTempAppsList);
            changeStatusLayout();
        }

        // Looked up last; the cleaning callbacks use it, and they only follow a tap on the delete
        // row.
        pWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    }

    private void initCacheManager() {
        // The manager comes from getInstance rather than a constructor; registering this activity
        // as its listener routes the clean callbacks here.
        cacheManager = AppsScanManager.getInstance(getPackageManager(), this);
        cacheManager.setOnActionListener(this);
    }

    private void fillSuspiciousAppsList(ArrayList<AppsListItem> mBlackAppsList) {
        // Sorts the caller's list in place, by app name and ignoring case.
        Collections.sort(mBlackAppsList, new AppNameComparator());
        mAppsUninstallListAdapter.setItems(mBlackAppsList);
    }

    /**
     * STATUS_OK maps to bg_normal and STATUS_WARNING to bg_warning; any other value, including
     * unknown text, gets bg_error. getStatus must not return null, since equals is called on it.
     */
    private void changeStatusLayout() {

        String st = preferences.getStatus();
        mainLayout.setBackgroundColor(Color.TRANSPARENT);

        Resources res = getResources();
        if (st.equals("STATUS_OK")) {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
        } else if (st.equals("STATUS_WARNING")) {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
        } else {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
        }

    }

    /**
     * Scan events from the shared manager are ignored, since this screen only starts cleaning.
     */
    @Override
    public void onScanStarted(int pAppsCount) {
    }

    @Override
    public void onScanProgressUpdated(int pCurrentProgress, int pMax, String pCurrentPackage, long pCacheSize,
            int pThreatsCount) {
    }

    @Override
    public void onScanCompleted(ArrayList<AppsListItem> pBlackList, long pTotalAppsCacheSize, int pTotalItemsScanned) {
    }

    @Override
    public void onCleanStarted() {
        // Hides the delete row so it cannot be tapped again, and shows the progress wheel in its
        // place.
        isCleaning = true;
        llDeleteCache.setVisibility(View.GONE);
        pWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCleanCompleted(long pFreedCacheSize) {

        // Undoes onCleanStarted's view swap: the row returns with its icon hidden and its text
        // replaced by the cleaned message at size 16, and pFreedCacheSize is not displayed.
        pWheel.setVisibility(View.GONE);
        llDeleteCache.setVisibility(View.VISIBLE);
        ivDeleteCache.setVisibility(View.GONE);

        tvTotalcache.setTextSize(16);
        tvTotalcache.setText(getResources().getString(R.string.cache_is_cleaned));
        pWheel.stopSpinning();
        isCleaning = false;

    }

    /**
     * Compares the loaded vulnerabilities against the fixed flags in AppPrefs, matched by title.
     * With 5 loaded and 3 fixed, the row shows and false is returned; an empty list gives 0 == 0,
     * so the row hides and true is returned.
     */
    private boolean checkIfNoVulnerabilities() {

        boolean allFixed = false;
        // The device's SDK level is passed along with the file name to the loader.
        List<Vulnerability> vulnerabilitiesList = Utils.loadVulnerabilitiesFromInternalStorage(this, "vulnerabilities.xml",
                Build.VERSION.SDK_INT);
        int size = vulnerabilitiesList.size();

        int nFixedVulnerabilities = 0;
        int nTotalVulnerabilities = 0;

        for (int i = 0; i < size; i++) {
            // After the loop this counter always equals size.
            nTotalVulnerabilities++;
            if (AppPrefs.isVulnerabilityFixed(this, vulnerabilitiesList.get(i).getTitle())) {
                nFixedVulnerabilities++;
            }
        }

        if (nTotalVulnerabilities == nFixedVulnerabilities) {
            allFixed = true;
            llScanResultsVulns.setVisibility(View.GONE);
        } else {
            allFixed = false;
            llScanResultsVulns.setVisibility(View.VISIBLE);
        }

        return allFixed;
    }
  
    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
	   
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        // The Up button finishes the activity, returning to the one below it in the back
	        // stack.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	    }
	    /**
	     * Sorts by application name ignoring case, so "camera" comes before "Maps"; both names
	     * must be non-null.
	     */
	    private class AppNameComparator implements Comparator<AppsListItem> {
	        @Override
	        public int compare(AppsListItem pS1, AppsListItem pS2) {

	            return pS1.getApplicationName().compareToIgnoreCase(pS2.getApplicationName());

	        }
	    }
	    
	    @Override
	    public void onInterstitialDisplayed(com.facebook.ads.Ad arg0) {
	    	
	    }

		@Override
		public void onInterstitialDismissed(com.facebook.ads.Ad arg0) {
			
		}

		/**
		 * Last step of the ad chain: AppLovin is initialized and its interstitial shown at once.
		 */
		@Override
		public void onError(com.facebook.ads.Ad arg0, com.facebook.ads.AdError arg1) {
			// fall back to the AppLovin interstitial
			AppLovinSdk.initializeSdk( getApplicationContext() );
			AppLovinInterstitialAd.show(this);
			
		}

		@Override
		public void onAdLoaded(com.facebook.ads.Ad arg0) {
			// Shows the Facebook ad as soon as it loads.
			interstitialAd_fb.show();
		}

		@Override
		public void onAdClicked(com.facebook.ads.Ad arg0) {
			
		}
}
