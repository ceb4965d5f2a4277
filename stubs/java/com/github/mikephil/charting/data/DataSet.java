/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: a data
 * set keeps its entries and works out their X and Y range (0 for an empty set). Styling setters
 * are accepted and ignored; the label is not kept.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public abstract class DataSet<E extends Entry> {

    private final List<E> entries;

    public DataSet(List<E> entries, String label) {
        this.entries = entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public E getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** The lowest value an entry reaches; a candle's low. */
    protected float getLow(E entry) {
        return entry.getY();
    }

    /** The highest value an entry reaches; a candle's high. */
    protected float getHigh(E entry) {
        return entry.getY();
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (E entry : entries) {
            min = Math.min(min, entry.getX());
        }
        return entries.isEmpty() ? 0f : min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (E entry : entries) {
            max = Math.max(max, entry.getX());
        }
        return entries.isEmpty() ? 0f : max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (E entry : entries) {
            min = Math.min(min, getLow(entry));
        }
        return entries.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (E entry : entries) {
            max = Math.max(max, getHigh(entry));
        }
        return entries.isEmpty() ? 0f : max;
    }

    public void setColor(int color) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setVisible(boolean visible) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
