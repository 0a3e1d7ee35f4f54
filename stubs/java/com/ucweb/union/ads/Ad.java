/* Stand-in for the UC Union Ads SDK, which is not rebuilt here: it serves no ad. */
package com.ucweb.union.ads;

public interface Ad {
}
