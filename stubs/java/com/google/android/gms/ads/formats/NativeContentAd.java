/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats), not the library itself: the
 * shape of a native content ad and its load callback. The stand-in service never fills, so nothing
 * implements it and the callback is never called.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract List<NativeAd.Image> getImages();

    public interface OnContentAdLoadedListener {

        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
