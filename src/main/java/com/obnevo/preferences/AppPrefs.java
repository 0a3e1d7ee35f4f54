package com.obnevo.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own saved state: the scan status, the last scan time, the fixed vulnerabilities and
 * the version of the downloaded virus definitions.
 */
public class AppPrefs {

    private static final String PREFS_NAME = "AV_PREFS";
    private static final String KEY_STATUS = "STATUS";
    private static final String KEY_LAST_SCAN = "LAST_SCAN";
    private static final String KEY_VIRUS_DB_VERSION = "VIRUS_DB_VERSION";
    private static final String PREFIX_FIXED_VULNERABILITY = "FIXED_";

    /**
     * Default reminder interval: a scan older than this is a long time ago.
     */
    private static final long LONG_TIME_SINCE_SCAN_MS = 3L * 24 * 60 * 60 * 1000;

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = getPrefs(context);
    }

    /**
     * A light wrapper over the app's SharedPreferences, which Android itself keeps one of.
     */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * STATUS_OK, STATUS_WARNING or STATUS_ERROR; STATUS_WARNING until a scan has set it.
     */
    public String getStatus() {
        return prefs.getString(KEY_STATUS, "STATUS_WARNING");
    }

    public void setStatus(String status) {
        prefs.edit().putString(KEY_STATUS, status).commit();
    }

    public void setScanTime(long time) {
        prefs.edit().putLong(KEY_LAST_SCAN, time).commit();
    }

    public boolean getFirstRun() {
        return !prefs.contains(KEY_LAST_SCAN);
    }

    public boolean getLongTimeSinceScan() {
        return getFirstRun()
                || System.currentTimeMillis() - prefs.getLong(KEY_LAST_SCAN, 0) > LONG_TIME_SINCE_SCAN_MS;
    }

    public int getIntValue(String key) {
        return prefs.getInt(key, 0);
    }

    public static boolean isVulnerabilityFixed(Context context, String title) {
        return getPrefs(context).getBoolean(PREFIX_FIXED_VULNERABILITY + title, false);
    }

    public static void saveFixedVulnerability(Context context, String title) {
        getPrefs(context).edit().putBoolean(PREFIX_FIXED_VULNERABILITY + title, true).commit();
    }

    public static String getVirusDBVersion(Context context) {
        return getPrefs(context).getString(KEY_VIRUS_DB_VERSION, "");
    }

    public static void saveVirusDBVersion(Context context, String version) {
        getPrefs(context).edit().putString(KEY_VIRUS_DB_VERSION, version).commit();
    }

    /**
     * True when no scan was made yet, or when the last one is at least that many seconds old.
     */
    public static boolean isTimeToShowNotification(float seconds, Context context) {
        SharedPreferences prefs = getPrefs(context);
        return !prefs.contains(KEY_LAST_SCAN)
                || System.currentTimeMillis() - prefs.getLong(KEY_LAST_SCAN, 0) >= seconds * 1000;
    }
}
