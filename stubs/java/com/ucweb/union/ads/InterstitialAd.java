/* Stand-in for the UC Union Ads SDK, which is not rebuilt here: it serves no ad. */
package com.ucweb.union.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports no fill. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdError(this, AdError.NO_FILL);
        }
    }

    public void show() {
    }
}
