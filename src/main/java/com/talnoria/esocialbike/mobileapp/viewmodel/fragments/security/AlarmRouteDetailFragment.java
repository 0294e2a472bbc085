/*
 * Shows the detail of one alarm route: its date, duration, bike information and the route drawn on
 * a map. onCreate reads ALARM_ROUTE_ID and asks SecurityLogic for the detail. onResponseSuccess
 * parses the JSON reply with Gson into routeDetail and calls fillView, which fills the texts and
 * then calls drawRoute. The map surface arrives separately through onSurfaceCreated, which also
 * calls drawRoute. drawRoute draws only when both the surface and route positions are present, so
 * whichever of the two events comes second does the drawing. onInAlarm swaps the toolbar
 * background, and the map holder receives the fragment's pause and resume calls.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security;

import app.util.AppHelpers;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.AlarmRouteDetailEntity;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.AlarmRouteDetailActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKMapViewStyle;
import com.zentatec.ngx.map.SKPolyline;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlarmRouteDetailFragment extends Fragment implements VolleyResponseListener, AlarmRouteDetailActivity.OnAlarmEventListener, SKMapSurfaceCreatedListener {
    public static final String TAG = AlarmRouteDetailFragment.class.getSimpleName();
    private int routeId;
    private AlarmRouteDetailEntity routeDetail;
    private TextView yearText;
    private TextView dateText;
    private TextView durationText;
    private TextView brandBikeText;
    private TextView bikeModelText;
    private SKMapViewHolder mapViewHolder;
    private SKMapSurfaceView mapSurfaceView;
    private ImageView backgroundImage;
    /**
     * Source of annotation ids, raised once for each pointer added, so the start and end pointers
     * get different ids.
     */
    private int annotationCounter = 0;

    /**
     * location holds latitude at index 0 and longitude at index 1. The marker is an inflated
     * layout, shown from zoom level 0 upward and added without animation.
     */
    private void addPointerAnnotation(int annotationId, int pointerResourceId, final double[] location) {
        SKAnnotation skAnnotation = new SKAnnotation(annotationId);
        SKCoordinate newMarkerCoordinate = new SKCoordinate(location[0], location[1]);
        skAnnotation.setLocation(newMarkerCoordinate);
        SKAnnotationView pointerAnnotation = new SKAnnotationView();
        View markerLayout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(pointerResourceId, null, false);
        pointerAnnotation.setView(markerLayout);
        skAnnotation.setAnnotationView(pointerAnnotation);
        skAnnotation.setMinimumZoomLevel(0);
        mapSurfaceView.addAnnotation(skAnnotation, SKAnimationSettings.ANIMATION_NONE);
    }

    private void drawRoute() {
        // Make sure mapSurfaceView is already initialized
        if (mapSurfaceView != null && routeDetail != null && routeDetail.getPositions() != null && routeDetail.getPositions().length > 0) {
            // Retrieve positions from route
            SKCoordinate max_lat = new SKCoordinate(routeDetail.getPositions()[0].getLatitude(), routeDetail.getPositions()[0].getLongitude());
            // All four extremes start at the first position, so the bounding box begins as a
            // single point and grows from there.
            SKCoordinate max_lon = new SKCoordinate(routeDetail.getPositions()[0].getLatitude(), routeDetail.getPositions()[0].getLongitude());
            SKCoordinate min_lat = new SKCoordinate(routeDetail.getPositions()[0].getLatitude(), routeDetail.getPositions()[0].getLongitude());
            SKCoordinate min_lon = new SKCoordinate(routeDetail.getPositions()[0].getLatitude(), routeDetail.getPositions()[0].getLongitude());

            ArrayList<SKCoordinate> mapRoadRoutePoints = new ArrayList<>();
            for (int i = 0; i < routeDetail.getPositions().length; i++) {
                SKCoordinate point = new SKCoordinate(routeDetail.getPositions()[i].getLatitude(), routeDetail.getPositions()[i].getLongitude());
                // A point is added only when the list is empty, or when it differs in latitude or
                // longitude from the element that AppHelpers.getFromEnd(mapRoadRoutePoints, 1)
                // returns. Only added points can widen the bounding box.
                if (mapRoadRoutePoints.isEmpty() || ((SKCoordinate) AppHelpers.getFromEnd(mapRoadRoutePoints, 1)).getLongitude() != point.getLongitude() || ((SKCoordinate) AppHelpers.getFromEnd(mapRoadRoutePoints, 1)).getLatitude() != point.getLatitude()) {
                    // Add new point to route points
                    mapRoadRoutePoints.add(point);

                    // Compute square area for future zoom
                    if (point.getLatitude() > max_lat.getLatitude()) max_lat = point;
                    // For example, the points (40.1, -3.7) and (40.3, -3.5) leave max_lat and
                    // max_lon at the second point and min_lat and min_lon at the first. The box
                    // then runs from north-west (40.3, -3.7) to south-east (40.1, -3.5).
                    if (point.getLatitude() < min_lat.getLatitude()) min_lat = point;
                    if (point.getLongitude() > max_lon.getLongitude()) max_lon = point;
                    if (point.getLongitude() < min_lon.getLongitude()) min_lon = point;

                    // Draw first point pointer (start point)
                    if (i == 0 && routeDetail.getPositions().length != 1) {
                        // With a single position, i == 0 is also the last index, so this start
                        // pointer is skipped and only the end pointer below is drawn.
                        addPointerAnnotation(annotationCounter++, R.layout.layout_pointer_red, new double[]{point.getLatitude(), point.getLongitude()});
                    }
                }

                // Draw last point pointer (end point), also when it repeats the point before it
                if (i == routeDetail.getPositions().length - 1) {
                    // Drawn for the last index whether or not that point was added to the
                    // polyline.
                    addPointerAnnotation(annotationCounter++, R.layout.layout_pointer_red_shadow, new double[]{point.getLatitude(), point.getLongitude()});
                }
            }

            // Bounding box of the route borders, used for the zoom
            SKCoordinate northWestCoord = new SKCoordinate(max_lat.getLatitude(), min_lon.getLongitude());
            // The north-west corner takes the highest latitude and lowest longitude, and the
            // south-east corner takes the lowest latitude and highest longitude.
            SKCoordinate southEastCoord = new SKCoordinate(min_lat.getLatitude(), max_lon.getLongitude());
            SKBoundingBox box = new SKBoundingBox(northWestCoord, southEastCoord);

            // Draw route
            SKPolyline mapRoadRoute = new SKPolyline();
            // The map expects colours as RGBA floats from 0 to 1, so the resource colour goes
            // through colorToGlArray; the line and its outline use the same red.
            mapRoadRoute.setColor(colorToGlArray(ContextCompat.getColor(getActivity(), R.color.color_esb_red)));
            mapRoadRoute.setLineSize(8);
            mapRoadRoute.setIdentifier(9999);
            mapRoadRoute.setNodes(mapRoadRoutePoints);
            mapRoadRoute.setOutlineSize(8);
            mapRoadRoute.setOutlineColor(colorToGlArray(ContextCompat.getColor(getActivity(), R.color.color_esb_red)));
            mapSurfaceView.addPolyline(mapRoadRoute);
            // The route is fitted on screen with margins of 20, 20, 40 and 20 dp, each converted
            // to pixels for the screen density.
            mapSurfaceView.fitBoundingBox(box, UserInterfaceHelper.fromDpToPx(getActivity(), 20), UserInterfaceHelper.fromDpToPx(getActivity(), 20), UserInterfaceHelper.fromDpToPx(getActivity(), 40), UserInterfaceHelper.fromDpToPx(getActivity(), 20));
        }
    }

    /**
     * The args must hold an int under "ALARM_ROUTE_ID"; onCreate reads it and sends the request.
     */
    public static AlarmRouteDetailFragment newInstance(Bundle args) {
        AlarmRouteDetailFragment fragment = new AlarmRouteDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Utility to fill view with gotten info (routeDetail)
     */
    public void fillView() {
        // These formatters use the default locale, so the month name appears in the device
        // language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        String dateResult;
        String yearResult;

        // Parse date
        if (routeDetail.getDate() == null) {
            // With no date, the texts show the pattern strings themselves, "MMMM d" and "yyyy".
            dateResult = dateFormat.toPattern();
            yearResult = yearFormat.toPattern();
        } else {
            // The date starts as the current time, so if parsing fails the exception is recorded
            // in Crashlytics and the texts show today.
            Date date = new Date();
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The server date is expected in the yyyy-MM-dd form.
                date = inputFormat.parse(routeDetail.getDate());
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            dateResult = dateFormat.format(date);
            yearResult = yearFormat.format(date);
        }
        dateText.setText(dateResult);
        yearText.setText(yearResult);

        // Set duration
        durationText.setText(routeDetail.getDuration());

        // Set bike info
        if (routeDetail.getBikeNickname() == null || routeDetail.getBikeNickname().isEmpty()) {
            // Without a nickname, the brand line shows the brand and the model line shows the
            // model. With a nickname, the brand line shows "brand model" and the model line shows
            // the nickname.
            bikeModelText.setText(routeDetail.getBikeModel());
            brandBikeText.setText(routeDetail.getBrandName());
        } else {
            brandBikeText.setText(routeDetail.getBrandName() + " " + routeDetail.getBikeModel());
            bikeModelText.setText(routeDetail.getBikeNickname());
        }

        // Set map up too
        drawRoute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get alarm id
        routeId = getArguments().getInt("ALARM_ROUTE_ID");

        // Make request
        SecurityLogic.getInstance().getAlarmRouteDetail(AppHelpers.getUserId(), routeId, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_route_detail, container, false);
        yearText = view.findViewById(R.id.dateYear);
        dateText = view.findViewById(R.id.dateDetail);
        durationText = view.findViewById(R.id.durationDetail);
        brandBikeText = view.findViewById(R.id.brandBikeAlarmDetail);
        bikeModelText = view.findViewById(R.id.bikeModelAlarmDetail);

        //MapView
        mapViewHolder = (SKMapViewHolder) view.findViewById(R.id.map_surface_holder);
        // The map surface is created later, and onSurfaceCreated receives it.
        mapViewHolder.setMapSurfaceCreatedListener(this);

        // Toolbar view
        backgroundImage = view.findViewById(R.id.backgroundImageToolbar);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapViewHolder = null;
    }

    @Override
    public void onInAlarm(boolean inAlarm) {
        // Uses backgroundImage, which is bound in onCreateView, so this must be called only after
        // the view exists.
        if (inAlarm) {
            backgroundImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_bg_overlay_alarm));
        } else {
            backgroundImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_bg_overlay));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the map holder, which is bound in onCreateView and set to null
        // only in onDestroy.
        mapViewHolder.onPause();
    }

    @Override
    public void onResponseError(String tag, int errorCode) {
        // Do nothing
    }

    @Override
    public void onResponseParsed(String tag, Object response) {
        // Do nothing
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void onResponseSuccess(String tag, String res) {
        Gson gson = new Gson();
        // Only the "alarmRouteDetail" tag is handled; responses with other tags are ignored.
        // A reply that comes after the screen is left is not shown.
        if (tag.equals("alarmRouteDetail") && getActivity() != null) {
            // Gson fills the AlarmRouteDetailEntity from the JSON fields of the reply.
            routeDetail = gson.fromJson(res, AlarmRouteDetailEntity.class);
            fillView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.onResume();
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        // Kept for drawRoute and addPointerAnnotation, which both draw on this surface.
        mapSurfaceView = skMapViewHolder.getMapSurfaceView();
        SKMapSettings mapSettings = mapSurfaceView.getMapSettings();
        // A flat, static view of a recorded route: zooming and rotation are allowed, but there is
        // no heading, no following and no current position.
        mapSettings.setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapSettings.setMapZoomingEnabled(true);
        mapSettings.setMapRotationEnabled(true);
        mapSettings.setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSettings.setFollowPositions(false);
        mapSettings.setCurrentPositionShown(false);
        // The style is loaded from the "grayscalestyle/" folder under the map resources path,
        // using the file grayscalestyle.json.
        mapSurfaceView.getMapSettings().setMapStyle(new SKMapViewStyle(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "grayscalestyle/", "grayscalestyle.json"));

        // Draw route if its data has already been loaded
        drawRoute();
    }

    /**
     * Utility function to transform a color in int into a representation in an float array.
     *
     * @param color the color, in integer format
     * @return a float array
     */
    private float[] colorToGlArray(int color) {
        int pinCircleColor = color;
        // Each channel from 0 to 255 is divided by 255. For example, 0xFF800000 gives r = 128 /
        // 255 ≈ 0.502, g = 0, b = 0 and alpha = 1.
        float r = Color.red(pinCircleColor) / 255f;
        float g = Color.green(pinCircleColor) / 255f;
        float b = Color.blue(pinCircleColor) / 255f;
        float alpha = Color.alpha(pinCircleColor) / 255f;
        return new float[]{r, g, b, alpha};
    }
}
