/* Stand-in for the UC Union Ads SDK, which is not rebuilt here: it serves no ad. */
package com.ucweb.union.ads;

public interface AdListener {

    void onAdClicked(Ad ad);

    void onAdClosed(Ad ad);

    void onAdError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdShowed(Ad ad);
}
