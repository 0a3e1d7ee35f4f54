/*
 * Shows the device's stored list of vulnerabilities that the user has not yet marked fixed, and
 * lets each one be marked fixed from its row. On create, the activity shows an interstitial,
 * requests a native ad, and then reads vulnerabilities.xml from internal storage for the running
 * SDK level, keeping only entries whose title is not recorded as fixed in AppPrefs. Tapping a
 * row's button records the title as fixed and removes the row from the list the adapter shares
 * with the activity. It then re-checks the stored list, which refreshes the view, shows a rate
 * dialog and, once every entry is fixed, swaps the list for an empty-state layout.
 */
package com.obnevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevo.preferences.AppPrefs;
import com.obnevo.sweet_dialog.SweetAlertDialog;
import com.obnevo.utils.Utils;
import com.obnevo.utils.Vulnerability;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.playstudioapps.mobileantivirussecurityscanner.R;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.List;

public class VulnerabilitiesActivity extends Activity {
    /**
     * Rows still on screen. The adapter holds this same list object, so removing from it here or
     * in a click handler changes what the adapter reports.
     */
    List<Vulnerability> vulnerabilityList = new ArrayList<Vulnerability>();
    InterstitialAd interstitial;
    AdRequest adRequest;
    SoftwareAdapter adapter;
    LinearLayout linearLayout;
    ListView listView;
    AdView adView;
    /**
     * Created at field initialization with this activity; onPause and onResume forward lifecycle
     * events to it.
     */
    private StartAppAd  startAppAd = new StartAppAd(this);
    private NativeAd nativeAd;
    private LinearLayout adv;
    private AdChoicesView adChoicesView;
    private RelativeLayout nativeAdContainer;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vulnerabilities_dynamic);
        AppLovinSdk.initializeSdk(getApplicationContext());
        AppLovinInterstitialAd.show(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Only starts the ad request; the container is filled later in the load callback.
        showNativeAd();
        // The list and empty-state views must be looked up before loadVulnerabilities, because
        // checkIfNoVulnerabilities changes their visibility on its first call.
        listView = (ListView) findViewById(R.id.listview);
        linearLayout = (LinearLayout) findViewById(R.id.ll_novulnerabilities);
        loadVulnerabilities();
    }

    /**
     * Reads the entries for the current SDK level and hands them to initDynamicLayout; it is
     * called once, from onCreate.
     */
    private void loadVulnerabilities() {
        List<Vulnerability> loadedVulnerabilities = Utils.loadVulnerabilitiesFromInternalStorage(VulnerabilitiesActivity.this, "vulnerabilities.xml", Build.VERSION.SDK_INT);
        initDynamicLayout(loadedVulnerabilities);
    }

    /**
     * The parameter shadows the field: entries are read from the parameter and the unfixed ones
     * are copied into this.vulnerabilityList. When checkIfNoVulnerabilities reports that every
     * stored entry is fixed, no adapter is created and the list stays empty.
     */
    private void initDynamicLayout(List<Vulnerability> vulnerabilityList) {
        // check if there are no apps vulnerabilities
        if (!checkIfNoVulnerabilities()) {
            for (int i = 0; i < vulnerabilityList.size(); i++) {
                Vulnerability vulnerability = vulnerabilityList.get(i);
                // check if vulnerabilities are not already patched before being displayed
                if (!AppPrefs.isVulnerabilityFixed(this, vulnerability.getTitle())) {
                    // The title is the key AppPrefs uses for the fixed flag, so two entries with
                    // the same title are shown or hidden together.
                    this.vulnerabilityList.add(new Vulnerability(vulnerability.getTitle(), vulnerability.getDescription()));
                }
            }
            // Built only once per activity; later changes reach the screen through
            // notifyDataSetChanged in checkIfNoVulnerabilities.
            adapter = new SoftwareAdapter(VulnerabilitiesActivity.this, this.vulnerabilityList);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Recounts from storage rather than from the on-screen list: it rereads the file and counts
     * the entries whose title is marked fixed. For example, 3 stored entries with 2 fixed give
     * count 3 and patched 2, so the list stays and false is returned. With all 3 fixed, or with an
     * empty file (0 equals 0), the empty-state layout is shown and true is returned.
     */
    private boolean checkIfNoVulnerabilities() {
        // The adapter is null only on the first call, from initDynamicLayout. So the refresh and
        // the success dialog happen only after a row has been marked fixed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            launchRateDialog();
        }
        List<Vulnerability> loadedVulnerabilities = Utils.loadVulnerabilitiesFromInternalStorage(this, "vulnerabilities.xml", Build.VERSION.SDK_INT);
        int count = 0;
        int patchedVulnerabilities = 0;
        for (int i = 0; i < loadedVulnerabilities.size(); i++) {
            count++;
            Vulnerability vulnerability = loadedVulnerabilities.get(i);
            if (AppPrefs.isVulnerabilityFixed(this, vulnerability.getTitle())) {
                patchedVulnerabilities++;
            }
        }
        if (count == patchedVulnerabilities) {
            linearLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return true;
        } else {
            // Only the empty-state view is hidden here; the list keeps whatever visibility it
            // already had.
            linearLayout.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * The action-bar home arrow, enabled in onCreate, closes the activity; other items get the
     * default handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Binds each Vulnerability to a listview_software row whose button marks it fixed. mList is
     * the reference passed in, which is the activity's own list.
     */
    public class SoftwareAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        public List<Vulnerability> mList;
        private Context mContext;

        public SoftwareAdapter(Context context, List<Vulnerability> list) {
            this.inflater = LayoutInflater.from(context);
            this.mContext = context;
            this.mList = list;
        }

        public int getCount() {
            return this.mList.size();
        }

        public Object getItem(int n) {
            return this.mList.get(n);
        }

        public long getItemId(int n) {
            // The position doubles as the id.
            return n;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // New rows are inflated and their child views are cached in a ViewHolder tag; recycled
            // rows reuse the cached views.
            if (view == null) {
                view = this.inflater.inflate(R.layout.listview_software, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.alertName);
                viewHolder.description = (TextView) view.findViewById(R.id.noti_des);
                viewHolder.ripleUninstall = (RippleView) view.findViewById(R.id.riple_uninstall);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final Vulnerability item = (Vulnerability) getItem(position);
            viewHolder.title.setText(item.getTitle());
            viewHolder.description.setText(item.getDescription());
            // A new listener is set on every bind and replaces the one from the row's previous
            // item, so a click acts on the item the row currently shows.
            viewHolder.ripleUninstall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The fixed flag is saved before the re-check so that the stored count in
                    // checkIfNoVulnerabilities already includes this item. Removing by position
                    // shrinks the shared list that getCount reads.
                    AppPrefs.saveFixedVulnerability(mContext, item.getTitle());
                    vulnerabilityList.remove(position);
                    checkIfNoVulnerabilities();
                }
            });

            return view;
        }

        class ViewHolder {
            RippleView ripleUninstall;
            TextView description;
            TextView title;
        }
    }

    /**
     * Shown after each row is marked fixed. Confirm opens this app's store page through
     * ACTION_VIEW on the package name; both buttons dismiss the dialog.
     */
    private void launchRateDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Success!")
                .setContentText(getString(R.string.app_short_name) + " has successfully fixed this issue")
                .setConfirmText("Rate us")
                .setCancelText("Cancel")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(browserIntent);
                        sDialog.dismissWithAnimation();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a native ad and fills the bannerfad container with it when loading succeeds; on error
     * nothing is added to the layout.
     */
    private void showNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                error.getErrorCode();
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (ad == nativeAd) {
                    // The container is looked up inside the callback, which runs after onCreate
                    // has set the content view.
                    nativeAdContainer = (RelativeLayout) findViewById(R.id.bannerfad);
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    // Add the Native Ad View to your ad container
                    adv = (LinearLayout) inflater.inflate(R.layout.customm, nativeAdContainer, false);
                    // The layout is inflated with attachToRoot false so that it takes the
                    // container's layout params, and is then added explicitly.
                    nativeAdContainer.addView(adv);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = (ImageView) adv.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adv.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) adv.findViewById(R.id.native_ad_media);
                    Button nativeAdCallToAction = (Button) adv.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    nativeAdTitle.setText(nativeAd.getAdTitle());

                    // Downloading and setting the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    // Setting the media view.
                    nativeAd.getAdCoverImage();
                    nativeAdMedia.setNativeAd(nativeAd);

                    // The AdChoices view is created and attached at most once per activity, even
                    // if the load callback fires again.
                    if (adChoicesView == null) {
                        adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
                        LinearLayout ad_coice_view = (LinearLayout) adv.findViewById(R.id.ad_choice_view);
                        ad_coice_view.addView(adChoicesView);
                    }

                    // Wiring the view for call to action
                    nativeAd.registerViewForInteraction(adv);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * The StartApp ad object receives the activity's pause and resume events after the platform's
     * own handling.
     */
    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }
}
