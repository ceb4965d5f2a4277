/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: the
 * data a chart is given, holding one data set (all the app passes) and its X and Y range.
 */
package com.github.mikephil.charting.data;

public abstract class ChartData<S extends DataSet<?>> {

    private final S dataSet;

    public ChartData(S dataSet) {
        this.dataSet = dataSet;
    }

    public S getDataSet() {
        return dataSet;
    }

    public float getXMin() {
        return dataSet.getXMin();
    }

    public float getXMax() {
        return dataSet.getXMax();
    }

    public float getYMin() {
        return dataSet.getYMin();
    }

    public float getYMax() {
        return dataSet.getYMax();
    }
}
