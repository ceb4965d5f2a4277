/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: the
 * chart View the line and candle charts share. It has no renderer and draws nothing, not even the
 * no-data text. It keeps the data, axes, legend, description and no-data text/colour it is given;
 * setData also fits every axis range that no setter fixed to the data (X to the entries' x, left
 * and right Y to the lowest and highest value). Zoom, scroll, animation and touch settings are
 * accepted and ignored.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private String noDataText = "No chart data available.";
    private int noDataTextColor;
    protected T data;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
        invalidate();
    }

    public float getYMin() {
        return data.getYMin();
    }

    public float getYMax() {
        return data.getYMax();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public int getNoDataTextColor() {
        return noDataTextColor;
    }

    public void animateX(int durationMillis) {
    }

    public void setScaleMinima(float scaleX, float scaleY) {
    }

    public void zoomToCenter(float scaleX, float scaleY) {
    }

    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
    }

    public void resetTracking() {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }
}
