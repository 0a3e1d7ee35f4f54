package com.obnevo.utils;

import android.content.Context;

/**
 * Checks packages against the apps blacklist.
 */
public class ApkScan {

    public static boolean isBlackListed(Context context, String packageName) {
        return Utils.loadBlacklist(context, "blacklist_apps.xml").contains(packageName);
    }
}
