/*
 * Shows route detail rows in a RecyclerView, each row an icon, a label and a value. Each
 * RouteDetailsViewHolderItem holds resource ids rather than resolved objects, and onBindViewHolder
 * resolves them through the adapter's context each time a row is bound. onCreateViewHolder
 * inflates the row layout, and the holder caches its three child views. Row backgrounds alternate
 * by position.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;

public class RouteDetailsAdapter extends RecyclerView.Adapter<RouteDetailsAdapter.RouteDetailsViewHolder> {

    /**
     * Mutable holder for one row. imageDrawableId must be a drawable resource id and labelStringId
     * a string resource id, because binding passes them to ContextCompat.getDrawable and
     * Context.getString; value is shown exactly as given.
     */
    public static class RouteDetailsViewHolderItem {
        private int imageDrawableId;
        private int labelStringId;
        private String value;

        public RouteDetailsViewHolderItem(int imageDrawableId, int labelStringId, String value) {
            this.imageDrawableId = imageDrawableId;
            this.labelStringId = labelStringId;
            this.value = value;
        }

        public int getImageDrawableId() {
            return imageDrawableId;
        }

        public int getLabelStringId() {
            return labelStringId;
        }

        public String getValue() {
            return value;
        }

        public void setImageDrawableId(int imageDrawableId) {
            this.imageDrawableId = imageDrawableId;
        }

        public void setLabelStringId(int labelStringId) {
            this.labelStringId = labelStringId;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Finds the three child views once per inflated row, so binding does not repeat findViewById
     * for each row.
     */
    class RouteDetailsViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        TextView valueView;
        ImageView imageView;

        public RouteDetailsViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.route_detail_item_label);
            valueView = itemView.findViewById(R.id.route_detail_item_value);
            imageView = itemView.findViewById(R.id.route_detail_item_image);
        }
    }

    private Context context;
    /**
     * The caller's list is stored by reference and read by position on every bind and on every
     * count, so the caller must notify the adapter after changing it.
     */
    private List<RouteDetailsViewHolderItem> items;

    public RouteDetailsAdapter(Context context, List<RouteDetailsViewHolderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RouteDetailsViewHolder holder, int position) {
        // The drawable and the label text are fetched from their resource ids on every bind, not
        // stored as objects in the item.
        holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, items.get(position).getImageDrawableId()));
        holder.labelView.setText(context.getString(items.get(position).getLabelStringId()));
        holder.valueView.setText(items.get(position).getValue());

        // Odd positions (1, 3, ...) get solid_white and even positions (0, 2, ...) get
        // color_silver_row_odd. Both branches set a colour, so a recycled row never keeps the
        // stripe of its previous position.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.solid_white));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_silver_row_odd));
        }
    }

    @NonNull
    @Override
    public RouteDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the list itself.
        View itemView = AppHelpers.inflateView(parent, R.layout.recycler_route_details_item, parent, false);
        return new RouteDetailsViewHolder(itemView);
    }
}
