/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it serves no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
