/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the library itself: a banner
 * FrameLayout that shows nothing. The ad service never fills: loadAd posts to the main looper a
 * report of onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) to whichever listener is set when the
 * post runs (none: no report), so a listener set right after loadAd still hears it. onAdLoaded is
 * never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
