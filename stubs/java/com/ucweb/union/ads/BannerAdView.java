/* Stand-in for the UC Union Ads SDK, which is not rebuilt here: it serves no ad. */
package com.ucweb.union.ads;

import android.content.Context;
import android.view.View;

public class BannerAdView extends View implements Ad {

    private AdListener listener;

    public BannerAdView(Context context) {
        super(context);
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
}
