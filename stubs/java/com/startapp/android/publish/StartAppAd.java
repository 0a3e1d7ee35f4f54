/* Stand-in for the StartApp SDK, which is not rebuilt here: it serves no ad. */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
