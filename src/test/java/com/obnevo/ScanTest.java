/*
 * Robolectric tests of the apps scan and the results screen it opens. installApps makes AsyncTask
 * background work run inline and installs two packages: com.example.trojan with a 3 MB cache,
 * which the scan reports as a threat, and com.example.notes with a 1024-byte cache. scanApps
 * drives ScanActivity until it finishes and returns the intent it started. Most other tests build
 * ScanResultsActivity from that intent. The scan also writes the status and first-run flag to
 * AppPrefs, and later assertions read them. The tests cover the extras handed on, uninstalling
 * from the results, leaving the scan by Up, cache cleaning and the results screen with no threats.
 */
package com.obnevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevo.adapter.AppsListItem;
import com.obnevo.helper.AppsScanManager;
import com.obnevo.preferences.AppPrefs;
import com.obnevo.sweet_dialog.SweetAlertDialog;
import com.playstudioapps.mobileantivirussecurityscanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Sizes the installed caches and builds expected byte totals such as 3 * MB + 1024.
     */
    private static final int MB = 1024 * 1024;

    @Before
    public void installApps() throws Exception {
        // After this, doInBackground runs on the calling thread while the result still waits on
        // the main looper, so each test must idle the looper before it checks any outcome.
        TestSupport.runAsyncTasksInline();
        // The package file is 2000 bytes and the cache is 3 MB (3145728 bytes); this cache is the
        // one the results screen reports.
        TestSupport.installPackage("com.example.trojan", 2000, 3 * MB);
        // The cache here is 1024 bytes, so both caches together come to 3 * MB + 1024 = 3146752
        // bytes.
        TestSupport.installPackage("com.example.notes", 1000, 1024);
    }

    /** Runs the apps scan as the user does and returns the intent of the results screen it opens. */
    private static Intent scanApps() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Idling delivers the scan's completion. Without it the activity is not yet finishing and
        // has started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        assertEquals("1", ((TextView) scan.findViewById(R.id.tv_threats)).getText().toString());
        // The label reads "3 MB" although 3146752 bytes were counted, so the shown figure drops
        // the 1024-byte remainder.
        assertEquals("3 MB", ((TextView) scan.findViewById(R.id.tv_appscachetotal)).getText().toString());
        Intent results = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultsActivity.class.getName(), results.getComponent().getClassName());
        return results;
    }

    @Test
    public void appsScanSavesTheThreatStatusAndHandsOnTheBlacklistedApps() {
        Intent results = scanApps();

        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // The one threat found sets the saved status to STATUS_ERROR, and completing a scan clears
        // the first-run flag.
        assertEquals("STATUS_ERROR", prefs.getStatus());
        assertFalse(prefs.getFirstRun());
        ArrayList<AppsListItem> blackApps = results.getParcelableArrayListExtra(ScanActivity.EXTRA_BLACK_APPS_LIST);
        assertEquals(1, blackApps.size());
        assertEquals("com.example.trojan", blackApps.get(0).getPackageName());
        // Unlike the rounded label, the extra carries the exact byte sum of both caches.
        assertEquals(3 * MB + 1024, results.getLongExtra(ScanActivity.EXTRA_APPS_CACHE, 0));
    }

    @Test
    public void uninstallingTheLastThreatFromTheResultsMakesTheStatusOk() {
        // Building from the real scan's intent means the list holds exactly the one blacklisted
        // app.
        ScanResultsActivity results = Robolectric.buildActivity(ScanResultsActivity.class, scanApps()).setup().get();
        ListView list = results.findViewById(R.id.blackappsList);
        assertEquals(View.GONE, results.findViewById(R.id.tv_nothreats).getVisibility());
        assertEquals("3 MB", ((TextView) results.findViewById(R.id.tv_totalcache)).getText().toString());
        // Robolectric lays out no list rows by itself; populateItems creates them so that
        // getChildAt(0) returns a view.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();

        // Clicking a row opens a SweetAlertDialog whose content_text names the package.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("com.example.trojan", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        dialog.findViewById(R.id.confirm_button).performClick();

        // The intent carries no component, so nextStarted renders it as the action plus the
        // package: data URI.
        assertEquals("android.intent.action.DELETE package:com.example.trojan", TestSupport.nextStarted(results));
        assertFalse(dialog.isShowing());
        // Removing the last threat empties the adapter and rewrites the saved status to STATUS_OK.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("STATUS_OK", AppPrefs.getInstance(results).getStatus());
    }

    @Test
    public void leavingTheScanByUpOpensNoResults() {
        // Background runnables are collected here instead of run, so the Up click lands while the
        // scan is still pending.
        List<Runnable> background = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(scan).clickMenuItem(android.R.id.home);
        // The collected work runs only after the activity is finishing; the asserts check that a
        // late completion starts no results screen.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void cleaningEmptiesTheCountedCaches() {
        ScanResultsActivity results = Robolectric.buildActivity(ScanResultsActivity.class, scanApps()).setup().get();
        // This is the same path where installPackage wrote c.tmp for the trojan package.
        File cache = new File(TestSupport.mountExternalStorage(), "Android/data/com.example.trojan/cache");

        results.findViewById(R.id.ll_deletecache).performClick();
        // Before the looper idles, the progress wheel is visible and spinning; the idle then
        // delivers the cleaning result, which hides the wheel.
        assertEquals(View.VISIBLE, results.findViewById(R.id.progress_wheel).getVisibility());
        assertTrue(((ProgressWheel) results.findViewById(R.id.progress_wheel)).isSpinning());
        shadowOf(Looper.getMainLooper()).idle();

        // The cache directory is left in place but emptied.
        assertEquals(0, cache.list().length);
        assertEquals(View.GONE, results.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals("Cache is cleaned", ((TextView) results.findViewById(R.id.tv_totalcache)).getText().toString());
    }

    @Test
    public void cleaningReportsTheBytesItFreed() {
        // A one-element array lets the anonymous listener write the result; -1 remains if
        // onCleanCompleted never runs.
        long[] freed = {-1};
        AppsScanManager manager = AppsScanManager.getInstance(RuntimeEnvironment.getApplication().getPackageManager(),
                RuntimeEnvironment.getApplication());
        manager.setOnActionListener(new AppsScanManager.OnActionListener() {
            public void onScanStarted(int appsCount) {
            }

            public void onScanProgressUpdated(int current, int max, String packageName, long cacheSize, int threats) {
            }

            public void onScanCompleted(ArrayList<AppsListItem> apps, long cacheSize, int threats) {
            }

            public void onCleanStarted() {
            }

            public void onCleanCompleted(long cacheSize) {
                freed[0] = cacheSize;
            }
        });
        manager.cleanCache(0);
        // The completion reaches the listener only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The freed count includes the notes package's 1024-byte cache as well as the trojan's 3
        // MB.
        assertEquals(3 * MB + 1024, freed[0]);
    }

    @Test
    public void resultsWithoutThreatsSayNoneAndLeadToTheOpenVulnerabilities() {
        // The intent holds an empty threat list and no cache extra, so the total shows as "0 MB".
        Intent intent = new Intent().putParcelableArrayListExtra(ScanActivity.EXTRA_BLACK_APPS_LIST, new ArrayList<AppsListItem>());
        ScanResultsActivity results = Robolectric.buildActivity(ScanResultsActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, results.findViewById(R.id.tv_nothreats).getVisibility());
        assertEquals("0 MB", ((TextView) results.findViewById(R.id.tv_totalcache)).getText().toString());

        assertEquals(View.VISIBLE, results.findViewById(R.id.ll_scanresultsvulns).getVisibility());
        // The vulnerabilities panel is visible, and its info icon leads to
        // VulnerabilitiesActivity.
        results.findViewById(R.id.iv_vulnsinfo).performClick();
        assertEquals(VulnerabilitiesActivity.class.getName(), TestSupport.nextStarted(results));
    }
}
