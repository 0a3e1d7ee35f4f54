/* Stand-in for the UC Union Ads SDK, which is not rebuilt here: it serves no ad. */
package com.ucweb.union.ads;

public class AdRequest {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder pub(String publisherId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
