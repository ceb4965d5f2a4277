/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: the
 * enabled flag shared by the axes, the legend and the description. Nothing is drawn.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
