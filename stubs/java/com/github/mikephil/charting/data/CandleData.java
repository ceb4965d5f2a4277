/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: the data
 * of a candle chart (one candle set).
 */
package com.github.mikephil.charting.data;

public class CandleData extends ChartData<CandleDataSet> {

    public CandleData(CandleDataSet dataSet) {
        super(dataSet);
    }
}
