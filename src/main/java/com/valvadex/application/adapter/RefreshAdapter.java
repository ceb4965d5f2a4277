package com.valvadex.application.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the settings refresh picker: one line per interval, showing its title.
 */
public class RefreshAdapter extends BaseAdapter {

    private ArrayList<Refresh> refreshArrayList;

    public RefreshAdapter(ArrayList<Refresh> refreshArrayList) {
        this.refreshArrayList = refreshArrayList;
    }

    @Override
    public int getCount() {
        return refreshArrayList.size();
    }

    @Override
    public Refresh getItem(int position) {
        return refreshArrayList.get(position);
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
        TextView tvRefreshTitle = convertView.findViewById(android.R.id.text1);
        tvRefreshTitle.setText(refreshArrayList.get(position).getRefreshTitle());
        return convertView;
    }

    /**
     * A refresh interval: its id and the title shown.
     */
    public static class Refresh {

        private int refreshID;
        private String refreshTitle;

        public void setRefreshID(int refreshID) {
            this.refreshID = refreshID;
        }

        public String getRefreshTitle() {
            return refreshTitle;
        }

        public void setRefreshTitle(String refreshTitle) {
            this.refreshTitle = refreshTitle;
        }
    }
}
