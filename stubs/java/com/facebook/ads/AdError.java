/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it serves no ad. */
package com.facebook.ads;

public class AdError {

    static final AdError NO_FILL = new AdError(1001);

    private final int errorCode;

    AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
