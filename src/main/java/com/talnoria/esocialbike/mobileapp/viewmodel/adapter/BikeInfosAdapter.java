package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * One row per key of the map. The key is looked up as a string resource name for the label, and
 * key + "_hint" for the empty-value hint. Unmatched names fall back to the raw key and to
 * not_available.
 */
public class BikeInfosAdapter extends RecyclerView.Adapter<BikeInfosAdapter.InfoViewHolder> {

    private String[] mKeys;
    private HashMap<String, String> mData;
    private Context context;
    private View.OnClickListener listener;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String[] getmKeys() {
        return mKeys;
    }

    public void setmKeys(String[] mKeys) {
        this.mKeys = mKeys;
    }

    public HashMap<String, String> getmData() {
        return mData;
    }

    public void setmData(HashMap<String, String> mData) {
        this.mData = mData;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }


    class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView valueView;
        ImageView iconView;

        public InfoViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.propertyName);
            this.valueView = view.findViewById(R.id.propertyValue);
            this.iconView = view.findViewById(R.id.icon);

        }

    }

    public BikeInfosAdapter(Context context, HashMap<String, String> data, View.OnClickListener listener) {
        this.context = context;
        mData = data;
        // Row order follows the HashMap's key iteration order, not insertion order. setmData alone
        // does not rebuild mKeys, so keys and data must be set together.
        mKeys = data.keySet().toArray(new String[data.size()]);
        this.listener = listener;

    }




    /**
     * Called when RecyclerView needs a new ViewHolder of the given type to represent
     * an item.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new InfoViewHolder that holds a View of the given view type.
     */
    @NonNull
    @Override
    public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bike_info_item_list_view, parent, false);
        return new InfoViewHolder(view);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {


        String key = mKeys[position];
        // Every key in mKeys must map to a non-null value in mData.
        String value = mData.get(key).trim();
        // getIdentifier returns 0 when no string resource has that name.
        int stringId = context.getResources().getIdentifier(key, "string", context.getPackageName());


        //setting property_name field
        if (stringId > 0)
            holder.nameView.setText(context.getString(context.getResources()
                .getIdentifier(key, "string", context.getPackageName())));
        //If there's no mapping for the name of the property, use the key instead
        else
            holder.nameView.setText(key);

        //associating the hint to the propertyValue field, which will be shown if there is no value to show
        if (context.getResources().getIdentifier(AppHelpers.concatStrings(key, "_hint"), "string", context.getPackageName()) > 0) {


            // The hint is what shows when the value text is empty.
            holder.valueView.setHint(context.getString(context.getResources()
                    .getIdentifier(AppHelpers.concatStrings(key, "_hint"), "string", context.getPackageName())));
        }

        //If there is no hint mapping, a message saying that value is not available is printed
        else
            holder.valueView.setHint(R.string.not_available);

        //We put in the view the same tag of the property key to show
        holder.valueView.setTag(key);


        // Keys are compared with getResourceName, which gives the full "package:string/name" form,
        // so keys must use that form to match. The purchase date is in seconds and is multiplied
        // by 1000 in long arithmetic: "1500000000" becomes 1500000000000 ms.
        if (key.equals(context.getResources().getResourceName(R.string.bike_info_purchase_date)) && (value != null && !value.isEmpty()))
            holder.valueView.setText(FormatUtils.formatDate(new Date((Long.parseLong(value)) * 1000), context));
        else if (key.equals(context.getResources().getResourceName(R.string.bike_info_distance_recorded)) && (value != null && !value.isEmpty())) {
            if (context != null)
                if (AppHelpers.isMetricUnits()) {
                    // The stored distance is in kilometres. Metric shows it unchanged with the km
                    // suffix, otherwise it is converted to miles.
                    String kilometers = AppHelpers.newBuilderPair(value, " ").append(context.getResources().getString(R.string.route_km)).toString();
                    holder.valueView.setText(kilometers);
                } else {
                    String miles = DistanceHelper.fromKmToMiles(Double.valueOf(value).doubleValue()) + " " + context.getResources().getString(R.string.route_miglia);
                    holder.valueView.setText(miles);
                }
        } else {
            holder.valueView.setText(value);
        }


        //setting the visibility of the icon associated to the property of the bike
        if (key.equals(context.getResources().getResourceName(R.string.bike_info_bike_model))) {

            //The visibility depends on the value assigned to can_change_model
            if (context.getResources().getInteger(R.integer.can_change_model) == 0) {
                // The change icon appears only on the bike model row, and only when
                // can_change_model is 0.
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.esb_change_icon_circle);

            } else {
                holder.iconView.setVisibility(View.GONE);
            }

        } else {
            // Visibility is set in every branch because holders are recycled, so a reused row
            // never keeps the icon.
            holder.iconView.setVisibility(View.GONE);
        }

        // Rows alternate colours: row 0 white, row 1 grey, row 2 white.
        if (position % 2 == 1) {

            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_grey_alternate));

        } else {

            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.solid_white));

        }


        // The same listener is set on every row; the clicked property can be read from valueView's
        // tag.
        holder.itemView.setOnClickListener(this.listener);

    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return mKeys.length;
    }
}
