/*
 * Shows per-distance statistics for a route as a striped table, with one row per RouteKmStats
 * entry. Each row shows its distance mark, cadence, elevation gain and loss, and a main value
 * whose kind depends on statType. On every bind, statType is compared with the speed, pace and
 * elevation strings resolved through the same context, so it must equal one of those resolved
 * strings. If statType matches none of them, the value view is left untouched.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.response.routes.RouteKmStats;

import java.util.List;

public class RouteStatsAdapter extends RecyclerView.Adapter<RouteStatsAdapter.StatsViewHolder> {

    class StatsViewHolder extends RecyclerView.ViewHolder {

        TextView kmView;
        TextView valueView;
        TextView elevationLossView;
        TextView elevationGainView;
        TextView cadenceView;

        public StatsViewHolder(View itemView) {
            super(itemView);
            this.cadenceView = (TextView) itemView.findViewById(R.id.route_stats_cadence);
            this.elevationGainView = (TextView) itemView.findViewById(R.id.route_stats_elevationgain);
            this.elevationLossView = (TextView) itemView.findViewById(R.id.route_stats_elevationloss);
            this.valueView = (TextView) itemView.findViewById(R.id.route_stats_value);
            this.kmView = (TextView) itemView.findViewById(R.id.route_stats_km);
        }
    }

    private Context context;
    private List<RouteKmStats> stats;
    /**
     * The distance step between rows. A row's mark is kmIncrement times its position; for example,
     * an increment of 5 at position 3 shows 15, and the first row always shows 0.
     */
    private int kmIncrement;
    private String statType;

    public RouteStatsAdapter(Context context, List<RouteKmStats> stats, int kmIncrement, String statType) {
        this.context = context;
        this.stats = stats;
        this.kmIncrement = kmIncrement;
        this.statType = statType;
    }

    @Override
    public int getItemCount() {
        return stats.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StatsViewHolder holder, int position) {
        holder.kmView.setText(kmIncrement * position + "");
        // String.format without an explicit locale uses the default locale, so the decimal
        // separator follows the device settings.
        holder.cadenceView.setText(String.format("%1.2f", stats.get(position).getCadence()));
        holder.elevationGainView.setText(String.format("%1.2f", stats.get(position).getElevationGain()));
        holder.elevationLossView.setText(String.format("%1.2f", stats.get(position).getElevationLoss()));

        if(statType.equals(context.getString(R.string.speed))) {
            holder.valueView.setText(String.format("%1.2f", stats.get(position).getSpeed()));
        }

        if(statType.equals(context.getString(R.string.pace))) {
            // Represent the pace = decimal minutes per distance unit by minutes:seconds
            if (stats.get(position).getPace() > 0) {
                // Decimal minutes become minutes:seconds. For example, 5.75 splits into 5 and
                // 0.75, and 0.75 times 60 is 45, giving "05:45"; the seconds are truncated, not
                // rounded.
                Integer integerPart = (int) stats.get(position).getPace();

                Float decimalPart = stats.get(position).getPace();
                decimalPart -= integerPart;
                decimalPart *= 60; // Decimal to seconds in advance for formatting

                String avgPaceString = String.format("%02d:%02d", integerPart, (int) decimalPart.floatValue());
                // A distance unit of 1 selects the avg_pace_km string, and any other value selects
                // avg_pace_mi.
                if (UserSingleton.get().getDistanceUnit() == 1) {
                    // Metric system
                    avgPaceString = context.getString(R.string.avg_pace_km, avgPaceString);
                } else {
                    // Imperial system
                    avgPaceString = context.getString(R.string.avg_pace_mi, avgPaceString);
                }
                holder.valueView.setText(avgPaceString);
            } else {
                // Show not available when value is 0
                holder.valueView.setText(context.getString(R.string.not_available));
            }
        }

        if(statType.equals(context.getString(R.string.elevation))) {
            holder.valueView.setText(String.format("%1.2f", stats.get(position).getElevation()));
        }

        // Uses the same striping as the details table: odd positions get solid_white and even
        // positions get color_silver_row_odd, and both branches set a colour so recycled rows stay
        // correct.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.solid_white)
            );
        } else {
            holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.color_silver_row_odd)
            );
        }
    }

    @NonNull
    @Override
    public StatsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.route_stats_item, parent, false);
        return new StatsViewHolder(view);
    }
}
