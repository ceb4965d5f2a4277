/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: a candle
 * chart View that keeps its CandleData and draws nothing (see Chart).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;

public class CandleStickChart extends Chart<CandleData> {

    public CandleStickChart(Context context) {
        super(context);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandleData getCandleData() {
        return data;
    }
}
