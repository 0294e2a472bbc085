/*
 * Shows a sectioned list in which RouteHeaderRow entries become section titles and RouteItemRow
 * entries become route cards. getItemViewType turns each row's RouteRowViewType into an int
 * through viewTypeByRowType, and onCreateViewHolder turns that int back into a type to pick the
 * layout and holder class. onBindViewHolder fills each card from the row's RouteEntity and picks
 * metric or imperial units from the current user. It clears any field that has no value, so
 * recycled views never show stale data, and it forwards clicks to RouteListItemClickListener. The
 * own-route indicator depends only on the userId given to the constructor.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteHeaderRow;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteItemRow;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteRow;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RouteSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every row kind needs an entry in viewTypeByRowType, because getItemViewType unboxes the
     * value it looks up there.
     */
    public enum RouteRowViewType {
        HEADER,
        ITEM;
    }

    private final Context context;
    private List<RouteRow> rows;
    /**
     * Compared on every bind with the signed-in user's id. It is the same for every row, so the
     * indicator shows on all item cards or on none.
     */
    private final String userId;

    private final RouteListItemClickListener listener;

    /**
     * Shared by all instances and filled once in the static block. Its int values are the view
     * type codes that RecyclerView passes back to onCreateViewHolder.
     */
    private static Map<RouteRowViewType, Integer> viewTypeByRowType =  new HashMap<>();
    static {
        viewTypeByRowType.put(RouteRowViewType.HEADER, 0);
        viewTypeByRowType.put(RouteRowViewType.ITEM, 1);
    }

    /**
     * Distance format strings, read once in the constructor and applied with String.format to the
     * distance value.
     */
    private final String kmFormat;
    private final String miFormat;

    public RouteSectionedAdapter(Context context, List<RouteRow> rows, RouteListItemClickListener listener, String userId) {
        this.rows = rows;
        @SuppressWarnings("unused")
        String dayFormat = context.getString(R.string.route_description_duration_days);
        @SuppressWarnings("unused")
        String minuteFormat = context.getString(R.string.route_description_duration_minutes);
        @SuppressWarnings("unused")
        String hourFormat = context.getString(R.string.route_description_duration_hours);
        kmFormat = context.getString(R.string.route_description_value_km);
        miFormat = context.getString(R.string.route_description_value_mi);
        this.context = context;
        this.listener = listener;
        this.userId = userId;
    }

    /**
     * Inner class. It represents the viewHolder for the route section header info
     */
	class HeaderViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.section_title);
		}
	}

    /**
     * Inner class. It represents the viewHolder for a route item
     */
	class ItemViewHolder extends RecyclerView.ViewHolder {

        public RatingBar evaluationBar;
		public TextView severityView;
		public LinearLayout evaluationLayout;
		public TextView durationView;
		public TextView distanceView;
		public TextView titleView;
		public TextView dateTimeView;
		public TextView speedAvgView;
		public TextView elevationLossView;
		public TextView elevationGainView;
		public RelativeLayout rootLayout;
        public ImageView routeImage;
        public View indicator;

		public ItemViewHolder(View itemView) {
			super(itemView);
			rootLayout = itemView.findViewById(R.id.route_item_root);
			evaluationLayout = itemView.findViewById(R.id.item_evaluation_layout);
			titleView = itemView.findViewById(R.id.route_title);
			durationView = itemView.findViewById(R.id.item_duration_value);
			distanceView = itemView.findViewById(R.id.item_distance_value);
			speedAvgView = itemView.findViewById(R.id.item_speed_avg);
			elevationLossView = itemView.findViewById(R.id.item_elevationLoss);
			elevationGainView = itemView.findViewById(R.id.item_elevationGain);
            indicator = itemView.findViewById(R.id.indicator);
			severityView = itemView.findViewById(R.id.item_severity);
            evaluationBar = itemView.findViewById(R.id.item_evaluation);
            routeImage = itemView.findViewById(R.id.route_image);
			dateTimeView = itemView.findViewById(R.id.item_datetime);
		}
	}

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Turns the row's enum type into its int code; for example, a header row gives 0 and an
        // item row gives 1.
        return viewTypeByRowType.get(rows.get(position).getType());
    }

    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final RouteRow routeRow = rows.get(position);
		// Rows are dispatched by their class, not by getType, so a row's class must match the
		// holder class created for its view type, or the casts below fail.
		if (routeRow instanceof RouteHeaderRow) {
			// The title must contain a '#'. The text before it is shown in the medium font and the
			// text after it in the light font; for example, "Today#3 routes" gives "Today" and "3
			// routes". Only the first two pieces are used.
			String[] split = ((RouteHeaderRow) routeRow).getTitle().split("\\#");
	        String medium = split[0];
 	        String light = split[1];

 	        UserInterfaceHelper.mediumAndLightFontFamily(
					context,
					medium,
					light,
					R.string.font_path_light,
					R.string.font_path_medium,
					((HeaderViewHolder)viewHolder).titleView,
					true,
					false,
					false
					);
		} else if (routeRow instanceof RouteItemRow) {
			final RouteItemRow itemRow = (RouteItemRow) routeRow;
			final RouteEntity route = itemRow.getRouteEntity();

			long timeStamp = itemRow.getRouteEntity().getSaveTime();
			// getTime is divided by 1000 with integer division before it goes to
			// DateHelper.calculateTime; for example, 90500 becomes 90.
			long duration = itemRow.getRouteEntity().getTime();
			float speedAvg = itemRow.getRouteEntity().getSpeedAvg();
			// Elevation values are multiplied by 1000 here and later truncated to int before
			// formatting; for example, 0.0425 becomes 42.5 and then 42.
			float elevationLoss = itemRow.getRouteEntity().getElevationLoss() * 1000;
			float elevationGain = itemRow.getRouteEntity().getElevationGain() * 1000;
			int severity = itemRow.getRouteEntity().getSeverity();
			int userEvaluation = itemRow.getRouteEntity().getEval();

			// A new formatter is built on every bind using the default locale, and the pattern
			// gives text such as "Monday, 05 - 14.30".
			String dateTimeDescription = new SimpleDateFormat("EEEE, dd - HH.mm", Locale.getDefault()).format(new Date(timeStamp));

			String distanceString;
			String speedUnits;
			String elevationUnits;

			// Metric units need both a signed-in user and the metric setting, so with no user the
			// card falls back to imperial units.
			boolean metric = UserSingleton.get().getUser() != null && AppHelpers.isMetricUnits();
			if(metric) {
				distanceString = String.format(kmFormat, itemRow.getRouteEntity().getKm());
				speedUnits = context.getString(R.string.speed_unit_km);
				elevationUnits = "m";
			} else {
				// The imperial distance is the km value times 0.62; for example, 10 km is
				// formatted as 6.2 with miFormat.
				distanceString = String.format(miFormat, itemRow.getRouteEntity().getKm().doubleValue() * 0.62);
				speedUnits = context.getString(R.string.speed_unit_mi);
				elevationUnits = "mi";
			}

			((ItemViewHolder) viewHolder).dateTimeView.setText(dateTimeDescription);
			((ItemViewHolder) viewHolder).distanceView.setText(distanceString);
			((ItemViewHolder) viewHolder).durationView.setText(DateHelper.calculateTime(context, duration / 1000));

			// Title, speed, elevation, rating and image are written only when a value is present.
			// Otherwise the view is cleared.
			if(route.getTitle() != null && !route.getTitle().isEmpty()) {
				((ItemViewHolder) viewHolder).titleView.setText(route.getTitle());
			} else {
				((ItemViewHolder) viewHolder).titleView.setText("");
			}

			// Speed is formatted with the double_one_precision string, and the unit suffix is then
			// appended. A value of zero or less clears the text.
			if(speedAvg > 0) {
				((ItemViewHolder)viewHolder).speedAvgView.setText(context.getString(R.string.double_one_precision, speedAvg) + speedUnits);
			} else {
				((ItemViewHolder)viewHolder).speedAvgView.setText("");
			}

			// The elevation text comes from DistanceHelper, using the metric flag and a
			// two-decimal pattern, and is followed by the unit suffix chosen above.
			if(elevationGain > 0) {
				((ItemViewHolder)viewHolder).elevationGainView.setText(DistanceHelper.getDistanceUserRelated((int)elevationGain, Boolean.valueOf(metric), "%.2f ")+ elevationUnits);
			} else {
				((ItemViewHolder)viewHolder).elevationGainView.setText("");
			}

			if(elevationLoss > 0) {
				((ItemViewHolder)viewHolder).elevationLossView.setText(DistanceHelper.getDistanceUserRelated((int)elevationLoss, Boolean.valueOf(metric), "%.2f ")+ elevationUnits);
			} else {
				((ItemViewHolder)viewHolder).elevationLossView.setText("");
			}

			// A severity of zero or less hides the whole evaluation layout instead of clearing its
			// text.
			if(severity > 0) {
				((ItemViewHolder)viewHolder).evaluationLayout.setVisibility(View.VISIBLE);
				((ItemViewHolder)viewHolder).severityView.setText(String.valueOf(severity));
			} else {
				((ItemViewHolder)viewHolder).evaluationLayout.setVisibility(View.GONE);
			}

			// A rating of zero or less resets the bar to 0, so a recycled card does not keep an
			// earlier rating.
			if(userEvaluation > 0) {
				((ItemViewHolder)viewHolder).evaluationBar.setRating(userEvaluation);
			} else {
				((ItemViewHolder)viewHolder).evaluationBar.setRating(0);
			}

			if(route.getPathImage() != null && !route.getPathImage().isEmpty()) {
                Picasso.with(context)
                        .load(Uri.parse(route.getPathImage()))
                        .placeholder(R.drawable.no_route_image)
                        .error(R.drawable.no_route_image)
                        .into(((ItemViewHolder)viewHolder).routeImage);
            } else {
                // Cancelling first stops a Picasso load still pending from this view's previous
                // row from replacing the placeholder later.
                Picasso.with(context).cancelRequest(((ItemViewHolder)viewHolder).routeImage);
                ((ItemViewHolder)viewHolder).routeImage.setImageResource(R.drawable.no_route_image);
            }


			((ItemViewHolder)viewHolder).rootLayout.setOnClickListener(view -> {
                // With a null listener, clicks do nothing. onClick receives only the route id,
                // while onLongClick receives the whole entity.
                if(listener != null) {
                    listener.onClick(((RouteItemRow) routeRow).getRouteEntity().getId());
                }
            });

            ((ItemViewHolder) viewHolder).rootLayout.setOnLongClickListener(view -> {
                if(listener != null) {
                    listener.onLongClick(((RouteItemRow) routeRow).getRouteEntity());
                }

                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            });

            // Only indicate the routes that have been created by current user
            if(userId != null && UserSingleton.get().getUser() != null && userId.equals(UserSingleton.get().getUser().getUserId()))
                ((ItemViewHolder)viewHolder).indicator.setVisibility(View.VISIBLE);
            else
                ((ItemViewHolder)viewHolder).indicator.setVisibility(View.GONE);
        } else if (routeRow == null) {
            // Only a null row throws here; a non-null row of any other class leaves the holder
            // unbound.
            throw new IllegalStateException("Incorrect ViewHolder found");
        }
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
        RouteRowViewType viewTypeResult = RouteRowViewType.ITEM;
        // Reverse lookup over the map: the first entry whose value equals viewType gives the row
        // type, and ITEM remains the result if no entry matches.
        for (Map.Entry<RouteRowViewType, Integer> entry : viewTypeByRowType.entrySet()) {
            if (Integer.valueOf(viewType).equals(entry.getValue())) {
                viewTypeResult = entry.getKey();
                break;
            }
        }

        switch (viewTypeResult) {
        	case HEADER: {
                View view = AppHelpers.inflateView(parent, R.layout.recycler_section_header, parent, false);
				// Headers get the color_esb_deep background when the holder is created, so each
				// header holder keeps that colour across binds.
				view.setBackgroundColor(this.context.getResources().getColor(R.color.color_esb_deep));
				viewHolder = new HeaderViewHolder(view);
        		break;
        	}
        	case ITEM: {
                View view = AppHelpers.inflateView(parent, R.layout.recycler_route_list_item, parent, false);
        		viewHolder = new ItemViewHolder(view);
        		break;
        	}
            default: {
                throw new IllegalStateException("Incorrect ViewType found");
            }
        }
        
        return viewHolder;
	}

    /**
     * Callbacks are for item cards only; header rows have no click handling.
     */
    public interface RouteListItemClickListener {
        void onClick(int routeId);
        void onLongClick(RouteEntity route);
    }
}
