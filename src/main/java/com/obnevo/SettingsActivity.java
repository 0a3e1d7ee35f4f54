/*
 * Shows the preference screen from R.xml.preferences and keeps two summaries in step with the
 * stored values: the notification switch shows enabled or disabled text, and the interval shows
 * its stored string. onCreate sets the first summaries. After that, the activity listens for
 * preference changes from onResume to onPause, so summaries update only while the screen is
 * visible. onUserInteraction records the time of the latest touch or key event.
 */
package com.obnevo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.playstudioapps.mobileantivirussecurityscanner.R;

/**
 * This class handles displaying user preferences
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keys must match those declared in the preferences resource, otherwise findPreference returns
     * null.
     */
    public static final String KEY_PREF_NOTIFS = "pref_notification";
    public static final String KEY_PREF_NOTIFS_INTERVAL = "pref_notificationInterval";
    public static final String KEY_PREF_INSTALL_CHECK = "pref_installCheck";
    private InterstitialAd interstitial;
	private AdRequest adRequest;

	/**
	 * Milliseconds since the epoch of the latest interaction, 0 until the first one.
	 */
	long userInteractionTime = 0;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // show 'Up' button in ActionBar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences pPrefs, String pKey) {

            }
        });
        final Preference notificationsPref = findPreference(KEY_PREF_NOTIFS);

        // Notifications count as enabled when nothing has been stored yet, the same true default
        // used in onSharedPreferenceChanged.
        if (prefs.getBoolean(KEY_PREF_NOTIFS, true)) {
            notificationsPref.setSummary(getString(R.string.pref_notif_summ_enabled));
        } else {
            notificationsPref.setSummary(getString(R.string.pref_notif_summ_disabled));
        }

        Preference notificationsIntervalPref = findPreference(KEY_PREF_NOTIFS_INTERVAL);
        // Shows the raw stored interval string, empty when unset.
        notificationsIntervalPref.setSummary(prefs.getString(KEY_PREF_NOTIFS_INTERVAL, ""));
    }

	@Override
	public void onUserInteraction() {
		userInteractionTime = System.currentTimeMillis();
		super.onUserInteraction();
	}

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so no callbacks reach this activity while it
        // is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pSharedPreferences, String pKey) {

        // Only the two keys with summaries are handled; a change to KEY_PREF_INSTALL_CHECK or any
        // other key leaves the screen as it is.
        if (pKey.equals(KEY_PREF_NOTIFS)) {
            Preference notificationsPref = findPreference(pKey);
            if (pSharedPreferences.getBoolean(pKey, true)) {
                notificationsPref.setSummary(getString(R.string.pref_notif_summ_enabled));
            } else {
                notificationsPref.setSummary(getString(R.string.pref_notif_summ_disabled));
            }
        } else if (pKey.equals(KEY_PREF_NOTIFS_INTERVAL)) {
            Preference notificationsPref = findPreference(pKey);
            notificationsPref.setSummary(pSharedPreferences.getString(pKey, ""));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
