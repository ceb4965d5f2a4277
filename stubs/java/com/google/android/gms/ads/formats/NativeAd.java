/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats), not the library itself: the
 * shape of a native ad. The stand-in service never fills, so nothing implements it.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
