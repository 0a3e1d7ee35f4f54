/*
 * Feeds a list of installed apps to a ListView, keeping the full set in mItems and the rows
 * actually shown in mFilteredItems. setItems copies the input and calls sort, which orders the
 * full set by the stored sort preference and resets the shown rows to all of it. Each filter
 * method rebuilds the shown rows from the full set, so filters replace each other rather than
 * combine. Tapping a row opens a dialog whose confirm button starts the system uninstall screen
 * for that package; either button also drops the row from the shown rows only.
 */
package com.obnevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevo.preferences.AppPrefs;
import com.obnevo.sweet_dialog.SweetAlertDialog;
import com.playstudioapps.mobileantivirussecurityscanner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AppsUninstallListAdapter extends BaseAdapter {
    private ArrayList<AppsListItem> mItems = new ArrayList<AppsListItem>();
    /**
     * Starts as an empty copy. Later reassignments by sort, clearFilter or filterAppsByName each
     * give it a list separate from mItems, so clearing it in place never empties mItems.
     */
    private ArrayList<AppsListItem> mFilteredItems = new ArrayList<AppsListItem>(mItems);
    private Context mContext;
    private ImageView  ivUninstallBtn;
    private Animation zoomInOut;
    private AppPrefs preferences;

    public AppsUninstallListAdapter(Context pContext) {
        preferences = AppPrefs.getInstance(pContext);
        mContext = pContext;
    }

    @Override
    public int getCount() {
        // Counts the shown rows, not the full set.
        return mFilteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredItems.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return mFilteredItems.size() == 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final AppsListItem item = mFilteredItems.get(position);

        // Each call inflates a new row and does not read the view argument; the click listener
        // captures this position's item.
        LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_item_blackapp, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               launchDialog(item);
            }
        });

        // An item without an icon keeps whatever image the layout defines.
        if (item.getApplicationIcon() != null)
            ((ImageView) v.findViewById(R.id.app_icon)).setImageDrawable(item.getApplicationIcon());

        ((TextView) v.findViewById(R.id.app_name)).setText(item.getApplicationName());
        ((TextView) v.findViewById(R.id.app_size)).setText(Formatter.formatShortFileSize(mContext, item.getAppSize()));
        ((TextView) v.findViewById(R.id.app_version)).setText(item.getApplicationVersion());
        // The field holds only the button of the most recently bound row; each row starts its own
        // scale animation when it is bound.
        ivUninstallBtn = ((ImageView) v.findViewById(R.id.app_uninstall));

        zoomInOut = AnimationUtils.loadAnimation(mContext,R.anim.scale_up_down);
        ivUninstallBtn.startAnimation(zoomInOut);

        return v;
    }

    public void setItems(ArrayList<AppsListItem> items) {
        // The caller's list is copied, so later changes to it do not reach the adapter; sort then
        // resets the shown rows to the full set.
        mItems = new ArrayList<AppsListItem>(items);

        sort();
    }

    /**
     * Case-insensitive substring match in the resource configuration's locale. For example, "mail"
     * matches "Gmail". An empty text matches every name, since every string contains the empty
     * string.
     */
    public void filterAppsByName(String text) {
        ArrayList<AppsListItem> newFilter = new ArrayList<AppsListItem>();
        Locale currentLocale = mContext.getResources().getConfiguration().locale;

        for (AppsListItem item : mItems) {
            if (item.getApplicationName().toLowerCase(currentLocale)
                    .contains(text.toLowerCase(currentLocale))) {
                newFilter.add(item);
            }
        }

        mFilteredItems = newFilter;
        notifyDataSetChanged();
    }

    public void clearFilter() {
        mFilteredItems = new ArrayList<AppsListItem>(mItems);
        notifyDataSetChanged();
    }

    /**
     * Sums getCacheSize over every item and ignores the current filter.
     */
    public long getTotalCacheSize() {
        long cacheSize = 0;

        for (AppsListItem item : mItems) {
            cacheSize += item.getCacheSize();
        }

        return cacheSize;
    }

    /**
     * Reads the sort preference on every comparison. Any value other than 10 or 11 makes all items
     * compare equal, and because Collections.sort is stable, the existing order is kept.
     */
    public void sort() {
        Collections.sort(mItems, new Comparator<AppsListItem>() {

            @Override
            public int compare(AppsListItem lhs, AppsListItem rhs) {
                switch (preferences.getIntValue("SHARED_PREFS_SORT_BY")) {
                    // by name
                    case 10:
                        return lhs.getApplicationName().compareToIgnoreCase(
                                rhs.getApplicationName());
                    // by size, largest first
                    case 11:
                        // For example, rhs 5000 and lhs 2000 gives 1, which is positive, so rhs
                        // sorts first.
                        return Long.signum(rhs.getAppSize() - lhs.getAppSize());
                }

                return 0;
            }
        });

        mFilteredItems = new ArrayList<AppsListItem>(mItems);
    }

    /**
     * Uses the same match as filterAppsByName but in the default locale, and refills the existing
     * shown list in place; an empty query restores every item.
     */
    public void filterByAppName(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mFilteredItems.clear();
        if (charText.length() == 0) {
            mFilteredItems.addAll(mItems);
        } else {
            for (AppsListItem item : mItems) {
                // Filter Title
                if (item.getApplicationName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    mFilteredItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows only non-system apps, starting again from the full set, so an earlier name filter is
     * dropped.
     */
    public void filterSystemApps() {
        mFilteredItems.clear();
        for (AppsListItem item : mItems) {
            if (!item.getIsSystemApp()) {
                mFilteredItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Hides blacklisted apps, also starting from the full set.
     */
    public void filterBlacklistedApps() {
        mFilteredItems.clear();
        for (AppsListItem item : mItems) {
            if (!item.getIsBlackListedApp()) {
                mFilteredItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removal touches only mFilteredItems, so the app comes back after clearFilter, sort or any
     * filter call. The uninstall screen is only started, and the row is removed without waiting
     * for its result.
     */
    private void launchDialog(final AppsListItem item) {
        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(mContext.getString(R.string.threat))
                .setContentText(item.getPackageName())
                .setConfirmText(mContext.getString(R.string.uninstall))
                .setCancelText(mContext.getString(R.string.ignore))
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction("android.intent.action.DELETE");
                        intent.setData(Uri.parse("package:" + item.getPackageName()));
                        mContext.startActivity(intent);
                        mFilteredItems.remove(item);
                        notifyDataSetChanged();
                        sDialog.cancel();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        mFilteredItems.remove(item);
                        notifyDataSetChanged();
                        sDialog.cancel();
                    }
                })
                .show();
    }
}
