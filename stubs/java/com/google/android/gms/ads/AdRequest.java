/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the library itself: an ad
 * request carries nothing; the stand-in ad service answers every request with ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
