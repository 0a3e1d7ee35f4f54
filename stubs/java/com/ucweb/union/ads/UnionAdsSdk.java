/* Stand-in for the UC Union Ads SDK, which is not rebuilt here: it serves no ad. */
package com.ucweb.union.ads;

import android.content.Context;

public class UnionAdsSdk {

    public static void start(Context context, String appKey) {
    }
}
