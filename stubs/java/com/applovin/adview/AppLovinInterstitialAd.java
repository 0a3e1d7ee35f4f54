/* Stand-in for the AppLovin SDK, which is not rebuilt here: it serves no ad, so show does nothing. */
package com.applovin.adview;

import android.content.Context;

public class AppLovinInterstitialAd {

    public static void show(Context context) {
    }
}
