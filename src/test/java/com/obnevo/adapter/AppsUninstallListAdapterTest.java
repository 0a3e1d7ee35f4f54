/*
 * Robolectric tests of how AppsUninstallListAdapter orders and filters its items. adapterSortedBy
 * saves a sort code in the AV_PREFS shared preferences and then builds an adapter. It gives the
 * adapter three items that differ in name, in the two numbers and in the two flags. names reads
 * the shown application names in adapter order. The tests assert each sort order, a size order
 * that goes beyond the int range, that each filter replaces the last one, and that the cache total
 * counts every item.
 */
package com.obnevo.adapter;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsUninstallListAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> names(AppsUninstallListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((AppsListItem) adapter.getItem(i)).getApplicationName());
        }
        return names;
    }

    private AppsUninstallListAdapter adapterSortedBy(int sortBy) {
        // The sort code must be committed before the adapter is built.
        app.getSharedPreferences("AV_PREFS", Context.MODE_PRIVATE).edit().putInt("SHARED_PREFS_SORT_BY", sortBy).commit();
        AppsUninstallListAdapter adapter = new AppsUninstallListAdapter(app);
        // The third arguments (5, 7, 11) are what getTotalCacheSize adds up; the fourth (300, 100,
        // 200) set the order for code 11.
        adapter.setItems(new ArrayList<AppsListItem>(Arrays.asList(
                new AppsListItem("com.example.zeta", "Zeta", 5, 300, "1", true, false),
                new AppsListItem("com.example.alpha", "alpha", 7, 100, "1", false, true),
                new AppsListItem("com.example.mid", "Mid", 11, 200, "1", false, false))));
        return adapter;
    }

    @Test
    public void sortsByTheSavedOrder() {
        // Code 10 sorts by name ignoring case, so "alpha" comes before "Mid". Code 11 sorts
        // descending on the fourth argument: 300, 200, 100. Code 0 keeps the order the items were
        // added in.
        assertEquals(List.of("alpha", "Mid", "Zeta"), names(adapterSortedBy(10)));
        assertEquals(List.of("Zeta", "Mid", "alpha"), names(adapterSortedBy(11)));
        assertEquals(List.of("Zeta", "alpha", "Mid"), names(adapterSortedBy(0)));

        AppsUninstallListAdapter adapter = adapterSortedBy(11);
        // 3L << 30 is 3221225472, above Integer.MAX_VALUE; Huge must still sort ahead of Small.
        adapter.setItems(new ArrayList<AppsListItem>(Arrays.asList(
                new AppsListItem("com.example.small", "Small", 0, 1, "1", false, false),
                new AppsListItem("com.example.huge", "Huge", 0, 3L << 30, "1", false, false))));
        assertEquals(List.of("Huge", "Small"), names(adapter));
    }

    @Test
    public void filtersReplaceEachOtherAndTheTotalIgnoresThem() {
        AppsUninstallListAdapter adapter = adapterSortedBy(11);

        // Each filter replaces the previous one rather than narrowing it: "mi" after "ZE" gives
        // Mid, not nothing.
        adapter.filterAppsByName("ZE");
        assertEquals(List.of("Zeta"), names(adapter));
        adapter.filterByAppName("mi");
        assertEquals(List.of("Mid"), names(adapter));
        // filterSystemApps keeps the two items whose first flag is false, and
        // filterBlacklistedApps keeps the two whose second flag is false, each in sort-11 order.
        adapter.filterSystemApps();
        assertEquals(List.of("Mid", "alpha"), names(adapter));
        adapter.filterBlacklistedApps();
        assertEquals(List.of("Zeta", "Mid"), names(adapter));
        // An empty name filter shows all three items again.
        adapter.filterByAppName("");
        assertEquals(3, adapter.getCount());
        adapter.filterAppsByName("none");
        adapter.clearFilter();
        assertEquals(3, adapter.getCount());

        // The total is 5 + 7 + 11 = 23 whatever filter was last applied.
        assertEquals(5 + 7 + 11, adapter.getTotalCacheSize());
    }
}
