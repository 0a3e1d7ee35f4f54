/*
 * Builds the home screen. It starts the UC ad SDK and requests a UC interstitial that shows itself
 * once loaded, falling back to a Facebook interstitial if that request errors; it also adds a UC
 * banner and a Facebook native ad, and wires buttons to the scanner screen and a store search.
 * When a connection is found at creation, DownloadJSON fetches three promoted apps into the static
 * arraylist in the background, and onPostExecute loads their icons into three images with Picasso.
 * Each image's click handler reads the list by a fixed index and falls back to a fixed package
 * when offline or when the lookup throws.
 */
package com.obnevo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.playstudioapps.mobileantivirussecurityscanner.MainActivity;
import com.playstudioapps.mobileantivirussecurityscanner.R;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.StartAppAd;
import com.ucweb.union.ads.Ad;
import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdListener;
import com.ucweb.union.ads.BannerAdView;
import com.ucweb.union.ads.UnionAdsSdk;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Activity implements InterstitialAdListener  {
	/**
	 * Filled by DownloadJSON with one map per app in the order of the "Apps" array, and replaced
	 * by a new empty list each time the download runs, so until it finishes readers may find it
	 * null, empty or partly filled.
	 */
	static ArrayList<HashMap<String, String>> arraylist;
	 static String APP_NAME_KEY = "appname";
	    static String APP_IMAGE_KEY = "appimage";
	    static String APP_PACKAGE_KEY = "apppackage";
	    /**
	     * Same string as APP_IMAGE_KEY, so icon lookups in onPostExecute return the "appimage" URL
	     * stored during parsing.
	     */
	    static String APP_ICON_KEY = "appimage";
	private StartAppAd startAppAd = new StartAppAd(Home.this);
	private LinearLayout adView;
	private AdRequest adRequest;
	JSONObject jsonobject;
	JSONArray jsonarray;
	ListView listview;
	ProgressDialog mProgressDialog;
	/**
	 * Set only in onCreate; the click handlers read it rather than checking again, so a connection
	 * that appears later still takes the fixed-package branch.
	 */
	static Boolean isInternetPresent;
	Intent appIntentSix;
	com.ucweb.union.ads.InterstitialAd interstitial_uc;
	private BannerAdView mBannerAdView;
	Intent appIntent, appIntentFour, appIntentFive;

	ImageView app1, app2, app3;
	private RelativeLayout nativeAdContainer;
	private NativeAd nativeAd;
	private AdChoicesView adChoicesView;
	private AdView adViewFB;
	/**
	 * Placement ID passed to each new Facebook interstitial in loadInterstitialAdFB.
	 */
	public static final String innerstialIDFB = "FB_INTERSTITIAL_PLACEMENT_ID";
	private InterstitialAd interstitialAd_fb;


		/**
		 * Reached from the UC interstitial's onAdError; because onAdLoaded at the end of the class
		 * shows the ad as soon as it arrives, calling this is enough to display it.
		 */
		private void loadInterstitialAdFB(){
			interstitialAd_fb = new InterstitialAd(getApplicationContext(), innerstialIDFB);
			interstitialAd_fb.setAdListener(this);
	     
			interstitialAd_fb.loadAd();
	  }

	@Override
	public void onInterstitialDisplayed(com.facebook.ads.Ad arg0) {
		
	}

	@Override
	public void onInterstitialDismissed(com.facebook.ads.Ad arg0) {
		
	}

	@Override
	public void onError(com.facebook.ads.Ad arg0, com.facebook.ads.AdError arg1) {
		
	}

	@Override
	public void onAdClicked(com.facebook.ads.Ad arg0) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		// The SDK is started before the UC interstitial and banner below are created.
		UnionAdsSdk.start(Home.this, "UC_APP_KEY");
		
		 // Failures while creating or requesting the UC interstitial are swallowed so the rest of
		 // onCreate still runs; the Facebook fallback is reached only through onAdError, not
		 // through this catch.
		 try {
			 interstitial_uc = new com.ucweb.union.ads.InterstitialAd(Home.this);
			interstitial_uc.setAdListener(new AdListener() {

				@Override
				public void onAdClicked(Ad arg0) {
					
				}

				@Override
				public void onAdClosed(Ad arg0) {
					
				}

				@Override
				public void onAdError(Ad arg0, AdError arg1) {
					// Fall back to the Facebook interstitial
					loadInterstitialAdFB();
				}

				@Override
				public void onAdLoaded(Ad arg0) {
					// Shows the interstitial the moment it loads, so it can appear at any point
					// after the screen opens.
					interstitial_uc.show();
				}

				@Override
				public void onAdShowed(Ad arg0) {
					
				}

			 });
			
			 	com.ucweb.union.ads.AdRequest adRequest_uc =
            	com.ucweb.union.ads.AdRequest.newBuilder().pub("UC_PUB_ID_INTERSTITIAL").build();
            	
         interstitial_uc.loadAd(adRequest_uc);
       
		 } catch (Exception e) {
		 }

		 // The banner fills the frame's width and sits at its bottom edge.
		 FrameLayout container = (FrameLayout) findViewById(R.id.ucb1);
	        if (container != null) {
	        	 mBannerAdView = new BannerAdView(this);
	             FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
	                     ViewGroup.LayoutParams.MATCH_PARENT,
	                     ViewGroup.LayoutParams.WRAP_CONTENT,
	                     Gravity.BOTTOM);

	            
	             container.addView(mBannerAdView, layoutParams);
	        }
		mBannerAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClicked(Ad arg0) {
				
			}

			@Override
			public void onAdClosed(Ad arg0) {
				
			}

			@Override
			public void onAdError(Ad arg0, AdError arg1) {
				
			}

			@Override
			public void onAdLoaded(Ad arg0) {
				
			}

			@Override
			public void onAdShowed(Ad arg0) {
				
			}
		});
        com.ucweb.union.ads.AdRequest adRequest_ucb =
        	com.ucweb.union.ads.AdRequest.newBuilder().pub("UC_PUB_ID_BANNER").build();

        mBannerAdView.loadAd(adRequest_ucb);

		  
	
		// Only starts the request; the native ad's views are built in its onAdLoaded callback.
		showNativeAd();
	

		Button scanButton = (Button) findViewById(R.id.sc);
		scanButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Home.this, MainActivity.class);
				startActivity(i);
			}
		});

		Button moreButton = (Button) findViewById(R.id.more);
		moreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
							Intent intent = new Intent(
							Intent.ACTION_VIEW, Uri
									.parse("market://search?q=pub:Example+Publisher"));
					startActivity(intent);
		}
		});
		app1 = (ImageView) findViewById(R.id.app1_id);
		app2 = (ImageView) findViewById(R.id.app2_id);
		app3 = (ImageView) findViewById(R.id.app3_id);
		
		// One Animation instance is shared by all three images.
		Animation zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
		app1.setAnimation(zoomin);
		app2.setAnimation(zoomin);
		app3.setAnimation(zoomin);
		// check if internet connection is present
		isInternetPresent = isConnectingToInternet();
		// true if internet presents
		if(isInternetPresent)
		{
			// start json parsing
			Log.d("State", isInternetPresent +"  executing");
			// The download runs only if online at creation; otherwise arraylist is left as it was,
			// and the click handlers use their fixed packages.
			new DownloadJSON(getApplicationContext()).execute();
		}
		app1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When online, index 0 of the downloaded list picks the target; if the list is
				// null or too short, or the intent cannot start, the catch opens the fixed package
				// instead. Example: a tap while the download is still running makes
				// arraylist.get(0) throw, so the fixed page opens.
				try {
					if(!isInternetPresent)
					{
						appIntent = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse(String.format("market://details?id=%1$s",
												"com.example.fakecaller")));
					}
					else{
						appIntent = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse(String.format("market://details?id=%1$s",
												arraylist.get(0).get(APP_PACKAGE_KEY))));
					}
					startActivity(appIntent);
				} catch (Exception e) {
					appIntent = new Intent(
							Intent.ACTION_VIEW, Uri
									.parse(String.format("market://details?id=%1$s",
											"com.example.fakecaller")));
					startActivity(appIntent);
				}	
					
			}
		});
		app2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as the first image, with index 1 and its own fixed package.
				try {
					if(!isInternetPresent)
					{
						appIntent = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse(String.format("market://details?id=%1$s",
												"com.example.phoneassistant")));
					}
					else{
						appIntent = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse(String.format("market://details?id=%1$s",
												arraylist.get(1).get(APP_PACKAGE_KEY))));
					}
				
            	startActivity(appIntent);
				} catch (Exception e) {
					appIntent = new Intent(
							Intent.ACTION_VIEW, Uri
									.parse(String.format("market://details?id=%1$s",
											"com.example.phoneassistant")));
	            	startActivity(appIntent);
				}
		
			}
		});
		app3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Same pattern again, with index 2 and its own fixed package.
				try {
					if(!isInternetPresent)
					{
						appIntent = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse(String.format("market://details?id=%1$s",
												"com.example.voiceflashlight")));
					}
					else{
						appIntent = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse(String.format("market://details?id=%1$s",
												arraylist.get(2).get(APP_PACKAGE_KEY))));
					}
					startActivity(appIntent);
				} catch (Exception e) {
					appIntent = new Intent(
							Intent.ACTION_VIEW, Uri
									.parse(String.format("market://details?id=%1$s",
											"com.example.voiceflashlight")));
					startActivity(appIntent);
				}
				
			}
		});
	}

	   /**
	    * Creates the native ad, attaches its listener and starts the load; nothing is inflated
	    * unless the load succeeds.
	    */
	   private void showNativeAd() {
			nativeAd = new NativeAd(this, "FB_NATIVE_PLACEMENT_ID");
			nativeAd.setAdListener(new com.facebook.ads.AdListener() {
	         
	            @Override
	        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
	                // Ad error callback

					error.getErrorCode();

	            }

	           @Override
	        public void onAdLoaded(com.facebook.ads.Ad ad) {
	            // Ignores callbacks for any ad other than the one currently held in nativeAd.
	            if (ad != nativeAd)
	                return; 
	                
	                // The custom layout is inflated with the bannerfad container as parent for its
	                // layout parameters, then added by hand because attachToRoot is false.
	                nativeAdContainer = (RelativeLayout) findViewById(R.id.bannerfad); 
	                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
	                adView = (LinearLayout) inflater.inflate(R.layout.custom, nativeAdContainer, false);

	                    nativeAdContainer.addView(adView);

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title); 
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());

                // Downloading and setting the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // The cover is shown through the media view.
                NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
                 nativeAdMedia.setNativeAd(nativeAd); 
                // Add the AdChoices icon
                if (adChoicesView == null) {
		        // Guarded by the null check, so the AdChoices icon is created and added only once
		        // per activity even if another load arrives.
		        adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
		        LinearLayout ad_coice_view = (LinearLayout) adView.findViewById(R.id.ad_choice_view);
		        ad_coice_view.addView(adChoicesView);
                }
                // Registers the whole inflated layout, so the SDK handles taps on it as
                // interactions with this ad.
                nativeAd.registerViewForInteraction(adView);
	        }

	       @Override
	        public void onAdClicked(com.facebook.ads.Ad ad) {
	            // Ad clicked callback
	        }


			
	    });

		nativeAd.loadAd();
	   }
	@Override
	public void onBackPressed() {
		// The superclass call finishes this screen before MoreApps starts, so Back from here leads
		// to MoreApps.
		super.onBackPressed();
		Intent i = new Intent(this, MoreApps.class);
		startActivity(i);
	}

	/**
	 * Fetches the promoted app list off the UI thread, then loads the icons on the UI thread in
	 * onPostExecute.
	 */
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {

		private Context mContext;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		public DownloadJSON(Context context) {
			this.mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Errors other than JSON parsing are caught by this outer block, leaving arraylist
			// with whatever was added before the failure.
			try{
			// Create an array
			 arraylist = new ArrayList<HashMap<String, String>>();
			// Retrieve JSON Objects from the given URL address
			jsonobject = JSONfunctions
					.getJSONfromURL("http://cdn.apps.example/app_links/front.json");

			try {
				// Locate the array name in JSON
				jsonarray = jsonobject.getJSONArray("Apps");
				Log.d("String", jsonarray.toString());

				// Exactly the first three entries are read, one per image; a shorter array makes
				// getJSONObject throw JSONException, keeping the maps added before it.
				for (int i = 0; i < 3; i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					// The jsonobject field is reused for each entry, since the root object is no
					// longer needed once jsonarray holds the array.
					jsonobject = jsonarray.getJSONObject(i);
					// Retrieve JSON Objects
					map.put(APP_NAME_KEY, jsonobject.getString("appname"));
					map.put(APP_PACKAGE_KEY, jsonobject.getString("apppackage"));
					map.put(APP_IMAGE_KEY, jsonobject.getString("appimage"));
					// Set the JSON Objects into the array
					arraylist.add(map);
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();

			}
		  }
			catch(Exception e) {};
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			try{
			
				// Connectivity is checked again because Picasso fetches the icon URLs over the
				// network.
				if (isConnectingToInternet()) {
					try {
						    // A missing index throws and the empty catch skips the rest; with two
						    // entries, for example, the first two images load and the third keeps
						    // its layout image.
						    Log.d("String Path",arraylist.get(0).toString());
						    Picasso.with(Home.this).load(arraylist.get(0).get(APP_ICON_KEY).toString()).into(app1); 
						    Picasso.with(Home.this).load(arraylist.get(1).get(APP_ICON_KEY).toString()).into(app2); 
						    Picasso.with(Home.this).load(arraylist.get(2).get(APP_ICON_KEY).toString()).into(app3); 
					}
					catch(Exception e) {};
				}
			Log.d("App State ","Chaning");
			}
			catch(Exception e){
			}
		}
		
	}

	/**
	 * Returns true on the first network from getAllNetworkInfo whose state is CONNECTED, and false
	 * if the service or the array is null or none is connected. Example: Wi-Fi disconnected and
	 * mobile connected returns true when the loop reaches the mobile entry.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = 
		(ConnectivityManager) getApplicationContext()
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) 
	   {
		  NetworkInfo[] info = connectivity.getAllNetworkInfo();
	      if (info != null) 
	         for (int i = 0; i < info.length; i++) 
	            if (info[i].getState() == NetworkInfo.State.CONNECTED)
	            {
	            	return true;
	            }
		}
		return false;
	}

	/**
	 * Facebook interstitial callback: shows the ad as soon as it loads, like the UC interstitial's
	 * onAdLoaded does.
	 */
	@Override
	public void onAdLoaded(com.facebook.ads.Ad arg0) {
		interstitialAd_fb .show();
	}

}
