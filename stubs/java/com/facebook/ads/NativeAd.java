/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it serves no ad. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    public static class Image {
    }

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports no fill, so nothing below is ever shown. */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    public void registerViewForInteraction(View view) {
    }
}
