/*
 * Robolectric tests of the file scan over the external storage TestSupport mounts, which holds
 * three files. They check the counts ScanFilesActivity shows and the Result of ScanFilesTask. They
 * also check that a stopped scan ends and clears the calling thread's interrupt flag, and that a
 * blacklist saved in internal storage replaces the shipped one.
 */
package com.obnevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obnevo.av.services.ScanFilesTask;
import com.obnevo.helper.FilesScanManager;
import com.playstudioapps.mobileantivirussecurityscanner.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileScanTest {

    /**
     * Written as Download/eicar.com; the tests expect the shipped list to flag it.
     */
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private File threat;

    @Before
    public void fillExternalStorage() throws Exception {
        // With tasks run inline, execute().get() has finished by the time the assertions run.
        TestSupport.runAsyncTasksInline();
        File storage = TestSupport.mountExternalStorage();
        threat = TestSupport.writeFile(new File(storage, "Download/eicar.com"), EICAR);
        TestSupport.writeFile(new File(storage, "Documents/notes.txt"), "notes");
        TestSupport.writeFile(new File(storage, "sample.bin"), "new threat sample");
    }

    @Test
    public void fileScanCountsEveryFileAndTheBlacklistedOnes() {
        ScanFilesActivity scan = Robolectric.buildActivity(ScanFilesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The three files written in setup give 3 scanned, and only eicar.com is counted as a
        // threat.
        assertEquals("3", ((TextView) scan.findViewById(R.id.tv_appsscannedof)).getText().toString());
        assertEquals("1", ((TextView) scan.findViewById(R.id.tv_threats)).getText().toString());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ll_results).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.ll_progresswheel).getVisibility());
    }

    @Test
    public void scanFilesTaskResultHoldsTheCountAndTheBlacklistedFiles() throws Exception {
        ScanFilesTask.Result result = new ScanFilesTask(RuntimeEnvironment.getApplication()).execute().get();

        assertTrue(result.success);
        assertEquals(3, result.filesCount);
        // Only eicar.com is listed; notes.txt and sample.bin are scanned but not matched.
        assertEquals(List.of(threat), result.files);
    }

    @Test
    public void stoppedFileScansEnd() throws Exception {
        FilesScanManager manager = FilesScanManager.getInstance(RuntimeEnvironment.getApplication());
        manager.scanFiles();
        manager.killThreads();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping right after starting must still leave the manager not scanning once the main
        // looper has run.
        assertFalse(manager.isScanning());

        // cancel(true) interrupts the task's thread
        Thread.currentThread().interrupt();
        // The flag set just above stands in for cancel(true). The task must clear it and count no
        // files.
        ScanFilesTask.Result result = new ScanFilesTask(RuntimeEnvironment.getApplication()).execute().get();
        assertFalse(Thread.interrupted());
        assertEquals(0, result.filesCount);
    }

    @Test
    public void theDownloadedFilesBlacklistTakesThePlaceOfTheShippedOne() throws Exception {
        // Saved under the name the scan loads, so openInternalOrAsset prefers it to the asset and
        // the changed stamp makes loadBlacklist read it again.
        File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blacklist_files.xml");
        TestSupport.writeFile(downloaded, "<resources><string-array name=\"b\">"
                + "<item>9858c7e40b2a5a58c146622fd57b10d2</item></string-array></resources>");

        ScanFilesTask.Result result = new ScanFilesTask(RuntimeEnvironment.getApplication()).execute().get();

        // Only sample.bin matches now, and eicar.com is no longer flagged, because the saved list
        // replaces the shipped one rather than adding to it.
        assertEquals(List.of(new File(TestSupport.mountExternalStorage(), "sample.bin")), result.files);
    }
}
