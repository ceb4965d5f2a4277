/*
 * Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting), not the library itself: the
 * chart legend keeps only its enabled flag.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
