/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it serves no ad. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
