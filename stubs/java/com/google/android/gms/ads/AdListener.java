/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the library itself: the ad
 * callbacks. The stand-in service never fills, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
