/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it serves no ad. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Reports no fill. */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public void show() {
    }
}
