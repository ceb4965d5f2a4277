package com.valvadex.application.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field used as a drop-down. It is not typed into: a tap opens a list of the adapter's
 * rows below it, and picking a row records its position and calls the OnItemClickListener. The
 * shown text is left to the caller.
 */
public class EditTextSpinner extends AppCompatEditText {

    private ListPopupWindow listPopupWindow;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    // -1 until a row is picked
    private int selectedItemPosition = AdapterView.INVALID_POSITION;

    public EditTextSpinner(Context context) {
        super(context);
        init();
    }

    public EditTextSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * No keyboard, no cursor, no focus: the field only reacts to taps.
     */
    private void init() {
        setKeyListener(null);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setCursorVisible(false);
        setLongClickable(false);
        setClickable(true);

        listPopupWindow = new ListPopupWindow(getContext());
        listPopupWindow.setAnchorView(this);
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItemPosition = position;
                listPopupWindow.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to list without an adapter.
                if (adapter != null && !listPopupWindow.isShowing()) {
                    listPopupWindow.show();
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        listPopupWindow.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The position of the last picked row, or -1 if no row has been picked yet.
     */
    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
