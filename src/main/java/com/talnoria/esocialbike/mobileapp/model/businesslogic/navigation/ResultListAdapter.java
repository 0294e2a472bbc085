/*
 * Shows Places autocomplete predictions as tappable search-result rows in a RecyclerView. Each
 * bound row gets an alternating white or grey background, the prediction's primary and secondary
 * text, and an icon chosen from the ordinal of its first place type. A tap passes the prediction
 * at the row's current adapter position to the OnItemClickListener given at construction. The
 * adapter reads the list it was given by reference, so that list's size and contents drive what is
 * shown.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation;

import app.util.AppHelpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.zentatec.ngx.SKCoordinate;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for the recycler list, to keep a hook on the user search
 */

public class ResultListAdapter extends RecyclerView.Adapter<ResultListAdapter.ViewHolder> {

    /**
     * Passed to getPrimaryText and getSecondaryText, which apply it to the parts of the text that
     * match the query, so matches render in normal weight.
     */
    private static final CharacterStyle plainStyle = new StyleSpan(Typeface.NORMAL);
    private final OnItemClickListener itemClickListener;
    /**
     * Held by reference, so changes made by the owner show up once the adapter is notified.
     */
    private List<AutocompletePrediction> predictions;
    private Context context;

    public ResultListAdapter(Context context, List<AutocompletePrediction> predictions, OnItemClickListener clickListener) {
        this.predictions = predictions;
        this.itemClickListener = clickListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    public void sort(final SKCoordinate center) {

        Collections.sort(this.predictions, new Comparator<Object>() {
            @Override
            public int compare(Object o, Object o1) {
                AutocompletePrediction autocompletePredictionO  = (AutocompletePrediction)o;
                AutocompletePrediction autocompletePredictionO1 = (AutocompletePrediction)o1;

                return 1;
            }
        });

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AutocompletePrediction prediction = predictions.get(holder.getAdapterPosition());

        // Even positions are white and odd ones grey, so the stripes follow the position.
        if (position % 2 == 0) {
            holder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.solid_white));
        } else {
            holder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_grey_alternate));
        }

        holder.titleView.setText(prediction.getPrimaryText(plainStyle));
        if (prediction.getSecondaryText(plainStyle)!=null)
            holder.subtitleView.setText(prediction.getSecondaryText(plainStyle));

        // Cleared first, so a recycled row without place types shows no leftover icon.
        holder.iconView.setImageDrawable(null);
        if (prediction.getPlaceTypes().size() > 0) {
            prediction.getPlaceTypes().get(0).toString();

            // Only a few ordinals of the first place type map to specific drawables; any other
            // value keeps the placeholder.
            int resId = R.drawable.esb_poi_placeholder;

            // icon chosen by the ordinal of the first place type
            switch (predictions.get(holder.getAdapterPosition()).getPlaceTypes().get(0).ordinal()) {
                case 7:
                    resId = R.drawable.esb_poi_airport;
                    break;

                case 17:
                    resId = R.drawable.esb_poi_bike_parking;
                    break;

                case 20:
                    resId = R.drawable.esb_poi_bus;
                    break;

                case 62:
                    resId = R.drawable.esb_poi_hospital;
                    break;

                case 134:
                case 135:
                    resId = R.drawable.esb_poi_train;
                    break;

                case 87:
                    resId = R.drawable.esb_poi_parking;
                    break;

                default:
                    resId = R.drawable.esb_poi_placeholder;

            }

            holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, resId));
        }

        // The position is read when the click happens rather than when the row is bound, so
        // inserts or moves after binding still resolve to the right prediction. NO_POSITION means
        // the row is being removed, and the tap is ignored.
        holder.rowView.setOnClickListener(
                view -> {
                    int clickedPosition = holder.getAdapterPosition();
                    if (clickedPosition != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(predictions.get(clickedPosition));
                    }
                }
        );
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout root must be a RelativeLayout, or the cast fails.
        RelativeLayout view = (RelativeLayout) AppHelpers.inflateView(parent, R.layout.location_search_result_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Listener interface to receive callbacks when a place is clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(AutocompletePrediction prediction);
    }

    /**
     * Looks up the row's views by id once per holder, so binding does not repeat the lookups.
     */
    public static class ViewHolder
            extends RecyclerView.ViewHolder {

        private final View rowView;
        private TextView titleView;
        private TextView subtitleView;

        private final ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            this.titleView = (TextView) itemView.findViewById(R.id.location_search_item_title);
            this.subtitleView = (TextView) itemView.findViewById(R.id.location_search_item_subtitle);
            this.iconView = (ImageView) itemView.findViewById(R.id.result_icon);
        }
    }
}
