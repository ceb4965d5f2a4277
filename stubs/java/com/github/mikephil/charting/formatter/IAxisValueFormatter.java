/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: the
 * label formatter an axis keeps. Nothing here calls it, since the stand-in draws no labels.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
