package com.valvadex.application.adapter;

import java.util.ArrayList;

/**
 * Rows of the settings refresh picker: one line per interval, showing its title.
 */
public class RefreshAdapter extends TextRowAdapter<RefreshAdapter.Refresh> {

    public RefreshAdapter(ArrayList<Refresh> refreshArrayList) {
        super(refreshArrayList);
    }

    @Override
    String getText(Refresh item) {
        return item.getRefreshTitle();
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
