/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: the
 * candles of a chart; its Y range runs from the lowest low to the highest high. Colour, shadow and
 * paint settings are accepted and ignored.
 */
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {

    public CandleDataSet(List<CandleEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    protected float getLow(CandleEntry entry) {
        return entry.getLow();
    }

    @Override
    protected float getHigh(CandleEntry entry) {
        return entry.getHigh();
    }

    public void setShadowColorSameAsCandle(boolean enabled) {
    }

    public void setShadowWidth(float width) {
    }

    public void setIncreasingColor(int color) {
    }

    public void setDecreasingColor(int color) {
    }

    public void setNeutralColor(int color) {
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
    }
}
