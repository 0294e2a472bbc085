/*
 * Shows place predictions in a RecyclerView, one address row per Prediction. onCreateViewHolder
 * inflates the item_address layout and the ViewHolder looks up its four views once.
 * onBindViewHolder fills those views from the prediction's terms and types and stripes the
 * background by position. A row click posts a NavigationDestinationItemClicked event with the
 * prediction and its description on the BusManager bus, so listeners get the choice without
 * holding the adapter. The constructor keeps the list reference it is given, so later changes to
 * that list must be followed by the RecyclerView notify calls.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.NavigationDestinationItemClicked;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.place.Prediction;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.place.Term;

import java.util.List;

public class NewNavigationDestinationAdapter extends RecyclerView.Adapter<NewNavigationDestinationAdapter.ViewHolder> {

    private final Context context;
    private List<Prediction> predictions;

    public NewNavigationDestinationAdapter(Context context, List<Prediction> predictions) {
        this.predictions = predictions;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    /**
     * Indexes the list directly, so a position outside 0 to size minus 1 throws
     * IndexOutOfBoundsException from List.get.
     */
    public Prediction getValueAt(int position) {
        return predictions.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Attach a click listener to the entire row view
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the row is bound, so the
                // click resolves the item that is there now even after rows have moved.
                // NO_POSITION means the row is being removed or a layout is pending, and the click
                // is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION)
                    return;
                BusManager.getInstance().post(new NavigationDestinationItemClicked(getValueAt(adapterPosition), getValueAt(adapterPosition).getDescription()));
            }
        });

        String detail = "";

        List<Term> terms = getValueAt(holder.getAdapterPosition()).getTerms();

        // The first term becomes the place name and every later term is joined with a comma and a
        // space into the detail line. For example, terms Via Roma, Milano and Italy give the name
        // Via Roma and the detail Milano, Italy. With only one term the detail line is empty.
        for (int i = 0; i < terms.size(); i++) {
            if (i == 0) {
                holder.mPlaceName.setText(terms.get(i).getValue());
            } else {
                if (detail.isEmpty())
                    detail = detail.concat(terms.get(i).getValue());
                else
                    detail = detail.concat(", ").concat(terms.get(i).getValue());
            }
        }

        holder.mPlaceDetail.setText(detail);

        // Predictions whose types include point_of_interest get the place icon; all others get the
        // address icon.
        if (getValueAt(holder.getAdapterPosition()).getTypes().contains("point_of_interest"))
            holder.mPlaceIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_maps_place_icon));
        else
            holder.mPlaceIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_maps_address_icon));

        // Uses the bind position, so rows 0 and 2 get default_color and row 1 gets
        // color_grey_alternate.
        if (position % 2 == 0) // The index is even
        {
            holder.mListItemBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.default_color));
        } else // The index is odd
        {
            holder.mListItemBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_grey_alternate));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = AppHelpers.inflateView(parent, R.layout.item_address, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPlaceIcon;
        public LinearLayout mListItemBackground;
        public TextView mPlaceName;
        public TextView mPlaceDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            mPlaceIcon = (ImageView) itemView.findViewById(R.id.place_icon);
            mListItemBackground = (LinearLayout) itemView.findViewById(R.id.list_item_background_layout);
            mPlaceName = (TextView) itemView.findViewById(R.id.place_name);
            mPlaceDetail = (TextView) itemView.findViewById(R.id.place_detail);
        }
    }
}
