package com.valvadex.application.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the settings market picker: one line per market, showing its name. The row id is the
 * list position, not the market id.
 */
public class MarketAdapter extends BaseAdapter {

    private ArrayList<Market> marketArrayList;

    public MarketAdapter(ArrayList<Market> marketArrayList) {
        this.marketArrayList = marketArrayList;
    }

    @Override
    public int getCount() {
        return marketArrayList.size();
    }

    @Override
    public Market getItem(int position) {
        return marketArrayList.get(position);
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
        TextView tvMarketName = convertView.findViewById(android.R.id.text1);
        tvMarketName.setText(marketArrayList.get(position).getMarketName());
        return convertView;
    }

    /**
     * A price source: the id stored in the Market preference and the name shown.
     */
    public static class Market {

        private int marketID;
        private String marketName;

        public int getMarketID() {
            return marketID;
        }

        public void setMarketID(int marketID) {
            this.marketID = marketID;
        }

        public String getMarketName() {
            return marketName;
        }

        public void setMarketName(String marketName) {
            this.marketName = marketName;
        }
    }
}
