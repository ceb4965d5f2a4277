package com.valvadex.application.adapter;

import java.util.ArrayList;

/**
 * Rows of the settings market picker: one line per market, showing its name. The row id is the
 * list position, not the market id.
 */
public class MarketAdapter extends TextRowAdapter<MarketAdapter.Market> {

    public MarketAdapter(ArrayList<Market> marketArrayList) {
        super(marketArrayList);
    }

    @Override
    String getText(Market item) {
        return item.getMarketName();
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
