package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.AlarmRouteDetailActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.SecurityHistoryFragment.AlarmRouteHistoryRow;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the alarm route history list.
 */
public class AlarmHistoryAdapter extends
        RecyclerView.Adapter<AlarmHistoryAdapter.AlarmHistoryViewHolder> {

    /** Constant to identify the alarm route id. */
    public static final String ALARM_ROUTE_ID = "ALARM_ROUTE_ID";

    private final Context context;

    /**
     * Never null: the constructor replaces a null list with an empty one.
     */
    private List<AlarmRouteHistoryRow> rows;

    /**
     * Constructor.
     * @param context Holds the application context.
     * @param rows    Holds the alarm route history rows.
     */
    public AlarmHistoryAdapter(Context context, List<AlarmRouteHistoryRow> rows) {

        this.context = context;

        if (rows != null) {
            this.rows = rows;
        } else {
            this.rows = new ArrayList<AlarmRouteHistoryRow>();
        }
    }

    /**
     * Method to add rows in the list.
     * @param row      Holds the row to add.
     * @param position Holds the position to add an item in the list, -1 to append it.
     */
    public void add(AlarmRouteHistoryRow row, int position) {

        // -1 appends at the end. Any other value must be between 0 and the current size, or add()
        // throws.
        position = position == -1 ? getItemCount() : position;
        rows.add(position, row);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {

        return rows.size();
    }

    /**
     * Method to remove a row.
     * @param position Holds the row's position.
     */
    public void remove(int position) {

        // Positions at or past the end are ignored. A negative position still reaches
        // rows.remove() and throws.
        if (position < getItemCount()) {
            rows.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public void onBindViewHolder(final AlarmHistoryViewHolder holder, final int position) {

        // Render the current item
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d");
        String dateStr;
        // With no date, the label shows the pattern text "MMMM d" itself.
        if (rows.get(position).getDate() == null) {
            dateStr = sdf.toPattern();
        } else {
            // Starts as the current time, so a date that fails to parse is reported to Crashlytics
            // and shown as today. A "yyyy-MM-dd" value prints as the month name and day in the
            // default locale.
            Date date1 = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date1 = simpleDateFormat.parse(rows.get(position).getDate());
            } catch (ParseException parseException) {
                FirebaseCrashlytics.getInstance().recordException(parseException);
            }
            dateStr = sdf.format(date1);
        }

        holder.date.setText(dateStr);
        holder.duration.setText(rows.get(position).getDuration());

        // Open the route details view
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // To show the Alarm Route details
                Intent intent = new Intent(context, AlarmRouteDetailActivity.class);
                // Reads the row at click time using the position captured at bind. This assumes
                // the list has not shifted since the row was bound.
                intent.putExtra(ALARM_ROUTE_ID, rows.get(position).getAlarmRouteId());

                context.startActivity(intent);
            }
        });

        // Changing the option list color
        if (position % 2 == 0) {
            // Even positions are white and odd ones use the alarm route box color, giving
            // alternating rows.
            holder.view.setBackgroundColor(holder.view.getResources().getColor(R.color.solid_white));
        } else {
            holder.view.setBackgroundColor(holder.view.getResources().getColor(R.color.alarm_route_box_color));
        }
    }

    @Override
    public AlarmHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.alarm_history_item, parent, false);
        return new AlarmHistoryViewHolder(view);
    }

    /**
     * View Holder.
     */
    public static class AlarmHistoryViewHolder extends RecyclerView.ViewHolder {

        /** View. */
        public final View view;
        /** Date box. */
        public final TextView date;
        /** Duration value field. */
        public final TextView duration;

        public AlarmHistoryViewHolder(View view) {

            super(view);

            this.view = view;
            date = (TextView) view.findViewById(R.id.date);
            duration = (TextView) view.findViewById(R.id.duration_value);
        }

    }
}
