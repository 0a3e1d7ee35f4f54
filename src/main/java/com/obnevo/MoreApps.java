/*
 * Shows one row per map in Home.arraylist, labelled with its APP_NAME_KEY entry. Tapping a row
 * opens the market details page for that map's APP_PACKAGE_KEY entry. When Home has left no list,
 * an empty one is adapted and the list shows no rows.
 */
package com.obnevo;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.playstudioapps.mobileantivirussecurityscanner.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the promoted apps that Home downloaded; a row opens the app's market page.
 */
public class MoreApps extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreapps);

        // A null list is swapped for an empty one so the adapter is never given null.
        ArrayList<HashMap<String, String>> apps = Home.arraylist != null ? Home.arraylist
                : new ArrayList<HashMap<String, String>>();
        setListAdapter(new SimpleAdapter(this, apps, android.R.layout.simple_list_item_1,
                new String[] {Home.APP_NAME_KEY}, new int[] {android.R.id.text1}));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The adapter's item at a position is the map at that index of the list, so the package
        // read here belongs to the row whose name was tapped.
        Map<?, ?> app = (Map<?, ?>) getListAdapter().getItem(position);
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.get(Home.APP_PACKAGE_KEY))));
    }
}
