/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the library itself: video ad
 * options; the settings are accepted and dropped since no ad is ever served.
 */
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
