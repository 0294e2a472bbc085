package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics list of a bike: one row per value, with its icon and label, shown exactly as the
 * rows of a route's details.
 */
public class BikeStatsAdapter extends RouteDetailsAdapter {

    public static class BikeStatsViewHolderItem extends RouteDetailsViewHolderItem {

        public BikeStatsViewHolderItem(int imageDrawableId, int labelStringId, String value) {
            super(imageDrawableId, labelStringId, value);
        }
    }

    public BikeStatsAdapter(Context context, List<BikeStatsViewHolderItem> items) {
        super(context, new ArrayList<>(items));
    }
}
