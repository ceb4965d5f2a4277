/*
 * LinearLayout that measures itself to a third of the width its parent offers and saves its state
 * through a BundleSavedState wrapper. Every constructor switches saving on via init.
 * onRestoreInstanceState expects exactly the wrapper that onSaveInstanceState returns.
 */
package com.valvadex.application.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aceauttapong.template.view.state.BundleSavedState;

public class CustomNavigationView extends LinearLayout {

    public CustomNavigationView(Context context) {
        super(context);
        init();
    }

    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initWithAttrs(attrs, 0, 0);
    }

    public CustomNavigationView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        init();
        initWithAttrs(attrs, defStyle, 0);
    }

    @TargetApi(21)
    public CustomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        initWithAttrs(attrs, defStyleAttr, defStyleRes);
    }

    private void initWithAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    }

    private void init() {
        // Android saves and restores a view's state only when saving is enabled and the view has
        // an id.
        setSaveEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the LinearLayout state so that restore can unwrap it again.
        return new BundleSavedState(superState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast throws ClassCastException for any Parcelable that onSaveInstanceState above did
        // not produce.
        BundleSavedState savedState = (BundleSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        savedState.getBundle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Take a third of the available width
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Children are laid out in exactly a third of the width, so 900 px offered gives 300 px.
        // The height is the offered size, whatever its measure mode.
        int newSpec = MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.EXACTLY);
        super.onMeasure(newSpec, heightMeasureSpec);
        setMeasuredDimension(width / 3, height);

    }

}
