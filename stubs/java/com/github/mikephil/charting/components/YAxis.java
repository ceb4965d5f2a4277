/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: a Y
 * axis, with the side a data set or a view move refers to.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
