/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats), not the library itself:
 * native ad options; the settings are accepted and dropped since no ad is ever served.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
