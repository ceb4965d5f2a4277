package com.valvadex.application.adapter;

import java.util.ArrayList;

/**
 * Rows of the graph toolbar's coin picker: one line of text per coin name.
 */
public class GraphToolbarAdapter extends TextRowAdapter<String> {

    public GraphToolbarAdapter(ArrayList<String> titleArrayList) {
        super(titleArrayList);
    }

    @Override
    String getText(String title) {
        return title;
    }
}
