/*
 * Robolectric tests of Home and MoreApps. The online test uses TestSupport's stub server and
 * inline tasks. It waits for the last tile's icon, then checks the intents that a tile, the scan
 * button, the more button and back start, and that MoreApps lists three apps and opens the third
 * one's page. The offline test reports both networks as disconnected, clears Home.arraylist, and
 * checks a tile and the empty MoreApps list.
 */
package com.obnevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.playstudioapps.mobileantivirussecurityscanner.MainActivity;
import com.playstudioapps.mobileantivirussecurityscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void onlineHomeDownloadsPromotedAppsAndTheirIcons() throws Exception {
        TestSupport.useStubServer();
        TestSupport.runAsyncTasksInline();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ImageView tile = home.findViewById(R.id.app1_id);
        ImageView lastTile = home.findViewById(R.id.app3_id);
        // Icons load asynchronously through Picasso, so the clicks wait until the last tile holds
        // a PicassoDrawable.
        TestSupport.idleUntil(() -> lastTile.getDrawable() != null && lastTile.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        tile.performClick();
        assertEquals("android.intent.action.VIEW market://details?id=com.example.callblocker", TestSupport.nextStarted(home));
        home.findViewById(R.id.sc).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(home));
        home.findViewById(R.id.more).performClick();
        assertEquals("android.intent.action.VIEW market://search?q=pub:Example+Publisher", TestSupport.nextStarted(home));

        // Back finishes Home and starts MoreApps.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(MoreApps.class.getName(), TestSupport.nextStarted(home));
        // Built separately, MoreApps reads the static Home.arraylist that the online Home filled.
        MoreApps moreApps = Robolectric.buildActivity(MoreApps.class).setup().get();
        ListView list = moreApps.getListView();
        assertEquals(3, list.getCount());
        // Position 2 is the third row, whose package the market intent must carry.
        shadowOf(list).performItemClick(2);
        assertEquals("android.intent.action.VIEW market://details?id=com.example.flashlight", TestSupport.nextStarted(moreApps));
    }

    @Test
    public void offlineTilesOpenTheBuiltInPackages() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // The static list may still hold a download from another test; clearing it makes MoreApps
        // adapt an empty list.
        Home.arraylist = null;
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertFalse(home.isConnectingToInternet());
        home.findViewById(R.id.app3_id).performClick();
        assertEquals("android.intent.action.VIEW market://details?id=com.example.voiceflashlight", TestSupport.nextStarted(home));

        MoreApps moreApps = Robolectric.buildActivity(MoreApps.class).setup().get();
        assertEquals(0, moreApps.getListView().getCount());
        TextView empty = moreApps.findViewById(android.R.id.empty);
        assertEquals(android.view.View.VISIBLE, empty.getVisibility());
        // With no rows, the list shows the layout's empty view and its text.
        assertEquals("No apps to show", empty.getText().toString());
    }
}
