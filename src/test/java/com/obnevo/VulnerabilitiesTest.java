/*
 * Robolectric tests of VulnerabilitiesActivity and of the loader
 * Utils.loadVulnerabilitiesFromInternalStorage. The screen test removes the listed entries one at
 * a time through each row's riple_uninstall button until the empty state shows. It then checks
 * that a new activity also opens empty. titles renders each entry loaded for an API level as
 * "title: description". The loader test compares the built-in list at several API levels, then
 * writes vulnerabilities.xml into filesDir to check what a saved file and a truncated file give.
 */
package com.obnevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevo.sweet_dialog.SweetAlertDialog;
import com.obnevo.utils.Utils;
import com.obnevo.utils.Vulnerability;
import com.playstudioapps.mobileantivirussecurityscanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VulnerabilitiesTest {

    private static List<String> titles(int api) {
        List<String> titles = new ArrayList<String>();
        for (Vulnerability v : Utils.loadVulnerabilitiesFromInternalStorage(RuntimeEnvironment.getApplication(), "vulnerabilities.xml", api)) {
            titles.add(v.getTitle() + ": " + v.getDescription());
        }
        return titles;
    }

    /**
     * The rows must be populated first; clicking row 0's riple_uninstall removes that entry.
     */
    private static void fixFirstRow(ListView list) {
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.riple_uninstall).performClick();
    }

    @Test
    public void fixingEachOpenVulnerabilityEndsInTheEmptyState() {
        VulnerabilitiesActivity screen = Robolectric.buildActivity(VulnerabilitiesActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // Two entries are open at the test's default API level.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_novulnerabilities).getVisibility());

        fixFirstRow(list);
        assertEquals(1, list.getAdapter().getCount());
        // Each removal opens a dialog titled "Success!", and its cancel button closes it.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Success!", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());

        fixFirstRow(list);
        // After the last entry goes, the empty-state panel replaces the list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_novulnerabilities).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // A fresh activity also opens empty, so removed entries stay removed beyond the one
        // activity.
        VulnerabilitiesActivity again = Robolectric.buildActivity(VulnerabilitiesActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_novulnerabilities).getVisibility());
    }

    @Test
    public void onlyVulnerabilitiesWhoseRangeHoldsTheApiAreLoaded() throws Exception {
        // Entries are chosen by API level: 22 gives only Stagefright, 19 adds Towelroot before it,
        // and 35 gives a different pair.
        assertEquals(List.of("Stagefright: CVE-2015-1538"), titles(22));
        assertEquals(List.of("Towelroot: CVE-2014-3153", "Stagefright: CVE-2015-1538"), titles(19));
        assertEquals(List.of("Framework privilege escalation: CVE-2024-43093",
                "USB video driver memory corruption: CVE-2024-53104"), titles(35));

        Application app = RuntimeEnvironment.getApplication();
        // A saved file takes the place of the built-in list. The string-array's name becomes the
        // title and its last item the description; the loose integer elements yield no entries.
        TestSupport.writeFile(new File(app.getFilesDir(), "vulnerabilities.xml"),
                "<resources><integer name=\"a\">1</integer><string-array name=\"Saved\"><item>1</item><item>99</item>"
                + "<item>ID-1</item></string-array><integer name=\"b\">2</integer></resources>");
        assertEquals(List.of("Saved: ID-1"), titles(35));
        // A truncated file yields an empty list, not an exception and not the built-in entries.
        TestSupport.writeFile(new File(app.getFilesDir(), "vulnerabilities.xml"), "<resources><string-array");
        assertEquals(List.of(), titles(35));
    }
}
