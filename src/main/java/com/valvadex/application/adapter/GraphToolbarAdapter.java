package com.valvadex.application.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the graph toolbar's coin picker: one line of text per coin name.
 */
public class GraphToolbarAdapter extends BaseAdapter {

    private ArrayList<String> titleArrayList;

    public GraphToolbarAdapter(ArrayList<String> titleArrayList) {
        this.titleArrayList = titleArrayList;
    }

    @Override
    public int getCount() {
        return titleArrayList.size();
    }

    @Override
    public String getItem(int position) {
        return titleArrayList.get(position);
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
        TextView tvTitle = convertView.findViewById(android.R.id.text1);
        tvTitle.setText(titleArrayList.get(position));
        return convertView;
    }
}
