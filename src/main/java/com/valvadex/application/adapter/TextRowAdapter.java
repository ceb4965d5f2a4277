package com.valvadex.application.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of an EditTextSpinner's list: one line of text per item, the text given by getText.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

    private ArrayList<T> itemArrayList;

    TextRowAdapter(ArrayList<T> itemArrayList) {
        this.itemArrayList = itemArrayList;
    }

    abstract String getText(T item);

    @Override
    public int getCount() {
        return itemArrayList.size();
    }

    @Override
    public T getItem(int position) {
        return itemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tvText = convertView.findViewById(android.R.id.text1);
        tvText.setText(getText(itemArrayList.get(position)));
        return convertView;
    }
}
