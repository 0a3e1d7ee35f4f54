/*
 * A shared instance that runs background work and reports it to one listener. scanApps builds an
 * AppsListItem per installed package, holding its external cache size, APK size, version, system
 * flag and blacklist result, and streams each item with running totals. cleanCache empties each
 * package's external cache folder and reports the bytes freed. The package manager and context are
 * static fields set by getInstance, so getInstance must run before either task. mTask holds the
 * task started last, which killThreads cancels after dropping the listener.
 */
package com.obnevo.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.obnevo.adapter.AppsListItem;
import com.obnevo.utils.ApkScan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Singleton that scans the installed apps in the background, or cleans their caches, and reports
 * to a single listener. An app's cache is what its cache folder on external storage holds.
 */
public class AppsScanManager {

    private static AppsScanManager instance = null;

    private OnActionListener mOnActionListener = null;
    private AsyncTask mTask = null;

    /**
     * Overwritten by every getInstance call, so a task reads whichever package manager and context
     * were passed most recently.
     */
    private static PackageManager packageManager;
    private static Context context;

    private AppsScanManager() {
    }

    /**
     * The package manager and the context are replaced on every call, like FilesScanManager's.
     */
    public static AppsScanManager getInstance(PackageManager pm, Context c) {
        packageManager = pm;
        context = c;
        if (instance == null) {
            instance = new AppsScanManager();
        }

        return instance;
    }

    public interface OnActionListener {

        void onScanStarted(int appsCount);

        void onScanProgressUpdated(int current, int max, String packageName, long cacheSize, int threats);

        void onScanCompleted(ArrayList<AppsListItem> apps, long cacheSize, int threats);

        void onCleanStarted();

        void onCleanCompleted(long cacheSize);
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public void scanApps() {
        mTask = new AppsScanTask().execute();
    }

    /**
     * Empties the cache folders of the installed apps, those that the scan counted, and reports
     * the bytes freed, measured anew rather than taken from the scan's total.
     */
    public void cleanCache(long cacheSize) {
        mTask = new CleanCacheTask().execute();
    }

    /**
     * The listener is cleared first, so progress messages already queued on the main thread find
     * no one to call. cancel(true) makes the scan loop stop at its next isCancelled check.
     */
    public void killThreads() {
        mOnActionListener = null;
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    private static File getCacheDir(String packageName) {
        // Example: package com.example.app maps to <external
        // storage>/Android/data/com.example.app/cache.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    private static long getCacheSize(String packageName) {
        File cacheDir = getCacheDir(packageName);
        // A missing folder, or a path that is not a folder, gives 0. Such a package adds nothing
        // to the totals and is skipped by the cleaner.
        return cacheDir.isDirectory() ? FileUtils.sizeOfDirectory(cacheDir) : 0;
    }

    /**
     * Each scanned app is published as it is read; the totals are counted on the main thread.
     */
    private class AppsScanTask extends AsyncTask<Void, AppsListItem, ArrayList<AppsListItem>> {
        private List<PackageInfo> packages;
        private int current = 0;
        private long cacheSize = 0;
        private int threats = 0;

        @Override
        protected void onPreExecute() {
            // Listing on the main thread before the work starts lets onScanStarted report the
            // count up front and gives every progress update the same max.
            packages = packageManager.getInstalledPackages(0);
            if (mOnActionListener != null) {
                mOnActionListener.onScanStarted(packages.size());
            }
        }

        @Override
        protected ArrayList<AppsListItem> doInBackground(Void... params) {
            ArrayList<AppsListItem> apps = new ArrayList<AppsListItem>();
            for (PackageInfo pkg : packages) {
                // Checked before each package, so a cancelled scan stops at the next one. A
                // cancelled AsyncTask does not run onPostExecute, so the partial list is never
                // delivered.
                if (isCancelled()) {
                    break;
                }
                ApplicationInfo info = pkg.applicationInfo;
                AppsListItem app = new AppsListItem(pkg.packageName,
                        packageManager.getApplicationLabel(info).toString(),
                        getCacheSize(pkg.packageName),
                        new File(info.sourceDir).length(),
                        pkg.versionName,
                        (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0,
                        ApkScan.isBlackListed(context, pkg.packageName));
                apps.add(app);
                // Only the item is published. The counters are changed in onProgressUpdate on the
                // main thread, so the background thread never touches them.
                publishProgress(app);
            }
            return apps;
        }

        @Override
        protected void onProgressUpdate(AppsListItem... values) {
            // Example: three apps with caches of 100, 0 and 50 bytes, the second one blacklisted,
            // report (1, 100, 0), then (2, 100, 1), then (3, 150, 1).
            current++;
            cacheSize += values[0].getCacheSize();
            if (values[0].getIsBlackListedApp()) {
                threats++;
            }
            if (mOnActionListener != null) {
                mOnActionListener.onScanProgressUpdated(current, packages.size(), values[0].getPackageName(),
                        cacheSize, threats);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<AppsListItem> apps) {
            if (mOnActionListener != null) {
                // Progress messages are posted to the main thread ahead of the result, so these
                // totals cover every app in the list.
                mOnActionListener.onScanCompleted(apps, cacheSize, threats);
            }
        }
    }

    private class CleanCacheTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected void onPreExecute() {
            if (mOnActionListener != null) {
                mOnActionListener.onCleanStarted();
            }
        }

        @Override
        protected Long doInBackground(Void... params) {
            long freed = 0;
            // Packages are listed again rather than taken from the scan, so apps installed since
            // the scan are cleaned too.
            for (PackageInfo pkg : packageManager.getInstalledPackages(0)) {
                long cacheSize = getCacheSize(pkg.packageName);
                if (cacheSize > 0) {
                    try {
                        FileUtils.cleanDirectory(getCacheDir(pkg.packageName));
                        // The size counted is the one measured before cleaning. A package whose
                        // cleaning throws adds nothing, even if some of its files were already
                        // deleted.
                        freed += cacheSize;
                    } catch (IOException e) {
                        // a cache that can't be emptied is not counted as freed
                    }
                }
            }
            return freed;
        }

        @Override
        protected void onPostExecute(Long freed) {
            if (mOnActionListener != null) {
                mOnActionListener.onCleanCompleted(freed);
            }
        }
    }
}
