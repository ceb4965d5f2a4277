/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: the
 * entries of a line; fill and circle settings are accepted and ignored.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setFillColor(int color) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawFilled(boolean enabled) {
    }
}
