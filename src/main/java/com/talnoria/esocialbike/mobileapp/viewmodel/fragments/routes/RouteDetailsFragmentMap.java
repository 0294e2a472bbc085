/*
 * Shows one route's statistics and its track on a map, as a page of the route detail activity.
 * onCreateView reads the serialized route from the arguments, binds the views, starts the map
 * library if needed and fills the statistics through updateViews. When the map surface exists,
 * onSurfaceCreated styles the map and calls paintRouteDirection, which has DownloadService save
 * the route's GPX file to a fixed path. gpxResultReceiver parses that file once progress reaches
 * 100, turns the first segment of the first track into LocationEntity points and passes them to
 * drawRoute, which adds the polyline and end markers and fits the camera. Activity route updates
 * re-run updateViews, and map gestures call onMapInteraction.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.routes;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.LocationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.RouteDetailActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteDetailsAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.services.DownloadService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKMapViewStyle;
import com.zentatec.ngx.map.SKPolyline;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteJsonAnswer;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteSettings;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Of the listener interfaces implemented here, only the map-surface callback and the route-update
 * callback do work; the routing, library-initialization, annotation and Observer callbacks have
 * empty bodies.
 */
public class RouteDetailsFragmentMap extends Fragment implements Observer, SKMapSurfaceCreatedListener, SKRouteListener, SKMapsInitializationListener, SKAnnotationListener, RouteDetailActivity.RouteUpdatedListener {


  /**
   * The entry {@link RouteEntityV2} that will be shown
   */
  private RouteEntityV2 route;


  /* Controls and general layout */

  private SKMapViewHolder mapHolder;
  /**
   * Null until onSurfaceCreated assigns it; drawRoute returns without drawing while it is null.
   */
  private SKMapSurfaceView mapSurface;
  private NestedScrollView scrollView;
  private TextView distanceText;
  private TextView durationText;
  private LinearLayout kcalContainer;
  private TextView kcalText;
  private TextView routeTypeLabel;
  private RecyclerView detailsRecycler;
  private LinearLayout scrollLinearLayout;

  /**
   * Loaded in onCreateView before the first updateViews call, which formats the distance with
   * them.
   */
  private String distanceKmFormat;
  private String distanceMiFormat;


  /* Route-drawing-related variables */
  public String FILEPATH;
  /**
   * Applied after drawRoute has fitted the route's bounding box, so the final zoom level is this
   * constant and not the one the fit chose.
   */
  public final float MAP_ZOOM = 12f;
  public final int MAP_ANIMATION_DURATION = 1000;
  /**
   * Incremented for every marker so each annotation gets its own id; it is never reset, so a
   * second drawing keeps counting from where the first stopped.
   */
  private int annotationCount = 0;
  /**
   * The Handler is built when the fragment is constructed, so results are delivered on that
   * thread's looper; only the final progress report leads to parsing and drawing.
   */
  private ResultReceiver gpxResultReceiver = new ResultReceiver(new Handler()) {
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);

      // Intermediate progress values are ignored; anything at 100 or above means the file at
      // FILEPATH is complete.
      if (resultData.getInt("progress") >= 100) {
        try {
          GPXParser parser = new GPXParser();
          Gpx parsedGpx = null;
          // A read or parse failure is only printed here, leaving parsedGpx null so nothing is
          // drawn.
          try {

            File file = new File(FILEPATH);
            // try-with-resources closes the stream even when the parser throws.
            try (FileInputStream in = new FileInputStream(file)) {
              parsedGpx = parser.parse(in);
            }

          } catch (Exception e) {
            e.printStackTrace();
          }

          if (parsedGpx != null) {

            SKRouteSettings route = new SKRouteSettings();
            route.setRouteMode(SKRouteSettings.SKRouteMode.BICYCLE_FASTEST);

            ArrayList<SKPosition> routePoints = new ArrayList<>();
            List<LocationEntity> locations = new ArrayList<>();

            // Only the first segment of the first track is read; an empty track or segment list
            // makes get(0) throw, which the outer catch records.
            if (parsedGpx.getTracks() != null) {
              if (parsedGpx.getTracks().get(0).getTrackSegments() != null) {
                if (parsedGpx.getTracks().get(0).getTrackSegments().get(0).getTrackPoints() != null) {
                  List<TrackPoint> points = parsedGpx.getTracks().get(0).getTrackSegments().get(0).getTrackPoints();
                  for (int i = 0; i < points.size(); i++) {
                    routePoints.add(new SKPosition(points.get(i).getLatitude(), points.get(i).getLongitude()));
                    LocationEntity loc = new LocationEntity();
                    // LocationEntity stores coordinates as strings, so they are written as text
                    // here and parsed back to doubles in drawRoute.
                    loc.setLat(Double.toString(points.get(i).getLatitude()));
                    loc.setLon(Double.toString(points.get(i).getLongitude()));
                    locations.add(loc);
                  }
                }
              }
            }

            // mapSurface has already been assigned, because the download is started from
            // onSurfaceCreated after it is set.
            RouteDetailsFragmentMap.drawRoute(RouteDetailsFragmentMap.this, locations);
            mapSurface.setZoom(MAP_ZOOM);
          }
        } catch (Exception e) {
          // Any failure in parsing or drawing is sent to Crashlytics instead of being thrown to
          // the main looper.
          FirebaseCrashlytics.getInstance().recordException(e);
        }
      }

    }
  };


  /*---------- Initialization ------*/

  /**
   * Method that draws the route in GPX format
   *
   * @param mapFragment fragment containing the map
   * @param locations   list used to draw the route
   */
  static void drawRoute(final RouteDetailsFragmentMap mapFragment, List<LocationEntity> locations) {

    // Static, but it reads and changes the given fragment's map surface, annotation counter and
    // activity.
    if (null == mapFragment.mapSurface) return;

    // route not valid if empty
    if (locations.isEmpty()) return;

    // All four extremes start at the first point, so every comparison below is against a real
    // coordinate.
    SKCoordinate northernmostCoordinate = new SKCoordinate(Double.parseDouble(locations.get(0).getLat()),
      Double.parseDouble(locations.get(0).getLon()));
    SKCoordinate easternmostCoordinate = new SKCoordinate(Double.parseDouble(locations.get(0).getLat()),
      Double.parseDouble(locations.get(0).getLon()));
    SKCoordinate southernmostCoordinate = new SKCoordinate(Double.parseDouble(locations.get(0).getLat()),
      Double.parseDouble(locations.get(0).getLon()));
    SKCoordinate westernmostCoordinate = new SKCoordinate(Double.parseDouble(locations.get(0).getLat()),
      Double.parseDouble(locations.get(0).getLon()));

    // Holds the points with consecutive duplicates removed; it becomes the polyline's nodes.
    ArrayList<SKCoordinate> coordinateList = new ArrayList<>();

    for (int i = 0; i < locations.size(); i++) {

      // Double.parseDouble throws on malformed text; when called from gpxResultReceiver that
      // exception ends in its outer catch.
      SKCoordinate currentPos = new SKCoordinate(Double.parseDouble(((LocationEntity) locations.get(i)).getLat()),
        Double.parseDouble(((LocationEntity) locations.get(i)).getLon()));

      // if two subsequent points have same position, skip the duplicate
      if (!coordinateList.isEmpty() &&
        ((SKCoordinate) AppHelpers.getFromEnd(coordinateList, 1)).getLongitude() == currentPos.getLongitude() &&
        ((SKCoordinate) AppHelpers.getFromEnd(coordinateList, 1)).getLatitude() == currentPos.getLatitude()) {
        // A duplicate final point still gets the end marker: for A, B, B the first B is kept and
        // the second is skipped, yet the marker is placed there.
        if (i == locations.size() - 1) {
          mapFragment.addAnnotation(mapFragment.annotationCount++, R.layout.layout_pointer_blue_shadow, new double[]{currentPos.getLatitude(), currentPos.getLongitude()});
        }
        continue;
      }

      coordinateList.add(currentPos);

      // Each coordinate that is kept widens the north, south, east and west extremes used for the
      // camera bounds.
      if (currentPos.getLatitude() > northernmostCoordinate.getLatitude())
        northernmostCoordinate = currentPos;
      if (currentPos.getLatitude() < southernmostCoordinate.getLatitude())
        southernmostCoordinate = currentPos;
      if (currentPos.getLongitude() > easternmostCoordinate.getLongitude())
        easternmostCoordinate = currentPos;
      if (currentPos.getLongitude() < westernmostCoordinate.getLongitude())
        westernmostCoordinate = currentPos;

      // The start marker is only added for routes of two or more points; a single point gets
      // exactly one marker, from the end check below, since i is then both 0 and the last index.
      if (i == 0 && locations.size() != 1) {
        mapFragment.addAnnotation(mapFragment.annotationCount++, R.layout.layout_pointer_blue_shadow, new double[]{currentPos.getLatitude(), currentPos.getLongitude()});
      }

      if (i == locations.size() - 1) {
        mapFragment.addAnnotation(mapFragment.annotationCount++, R.layout.layout_pointer_blue_shadow, new double[]{currentPos.getLatitude(), currentPos.getLongitude()});
      }
    }

    // The box corners pair north with west and south with east: lats 45.1 to 45.3 and lons 7.6 to
    // 7.8 give top (45.3, 7.6) and bottom (45.1, 7.8).
    SKCoordinate top = new SKCoordinate(northernmostCoordinate.getLatitude(), westernmostCoordinate.getLongitude());
    SKCoordinate bottom = new SKCoordinate(southernmostCoordinate.getLatitude(), easternmostCoordinate.getLongitude());
    SKBoundingBox bounds = new SKBoundingBox(top, bottom);

    SKPolyline polyline = new SKPolyline();
    int color = ContextCompat.getColor(mapFragment.getActivity(), R.color.color_esb_blue);
    // The map wants colors as float RGBA components, so the packed ARGB resource color goes
    // through toGlColor.
    polyline.setColor(mapFragment.toGlColor(color));
    polyline.setLineSize(8);
    // Every drawing uses the fixed identifier 9999.
    polyline.setIdentifier(9999);
    polyline.setNodes(coordinateList);
    polyline.setOutlineSize(8);
    polyline.setOutlineColor(mapFragment.toGlColor(ContextCompat.getColor(mapFragment.getActivity(), R.color.color_esb_blue)));
    mapFragment.mapSurface.addPolyline(polyline);

    // The padding values are given in dp (20, 20, 40, 20) and turned into pixels for the current
    // screen density.
    mapFragment.mapSurface.fitBoundingBox(bounds,
      UserInterfaceHelper.fromDpToPx(mapFragment.getActivity(), 20),
      UserInterfaceHelper.fromDpToPx(mapFragment.getActivity(), 20),
      UserInterfaceHelper.fromDpToPx(mapFragment.getActivity(), 40),
      UserInterfaceHelper.fromDpToPx(mapFragment.getActivity(), 20));

  }

  /**
   * Update the view elements using a {@link RouteEntityV2}
   */
  private void updateViews() {

    // Without a logged-in user the distance is always shown in km; with one, the unit preference
    // decides.
    if (UserSingleton.get().getUser() == null) {
      distanceText.setText(String.format(distanceKmFormat, route.getDistanceKm()));
    } else {
      if (!AppHelpers.isMetricUnits()) {
        // Miles are derived with a 0.62 factor, so 10 km is shown as 6.2.
        distanceText.setText(String.format(distanceMiFormat, (route.getDistanceKm() * 0.62)));
      } else {
        distanceText.setText(String.format(distanceKmFormat, route.getDistanceKm()));
      }
    }

    // Duration needs a positive time, while kcal accepts zero, so a zero kcal value is printed
    // rather than reported as not available.
    durationText.setText(route.getTime() > 0 ? DateHelper.calculateTime(getActivity(), route.getTime()) : getString(R.string.not_available));
    kcalText.setText(route.getkCal() >= 0 ? getString(R.string.double_zero_precision, route.getkCal()) : getString(R.string.not_available));

    // recyclerview that contains various detailed informations about the route
    Context context = getActivity();
    // A new layout manager, item list and adapter are built on every call, so onRouteUpdated
    // replaces all detail rows.
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    detailsRecycler.setLayoutManager(layoutManager);
    detailsRecycler.setHasFixedSize(true);
    // Nested scrolling is turned off so that the surrounding NestedScrollView alone scrolls the
    // rows.
    detailsRecycler.setNestedScrollingEnabled(false);
    RouteDetailsAdapter adapter;
    Activity activity = getActivity();
    List<RouteDetailsAdapter.RouteDetailsViewHolderItem> itemList = new ArrayList<>();

    // avg pace
    String paceAvgValue;

    // The pace is read as decimal minutes: the integer part gives minutes and the fraction times
    // 60 gives seconds, truncated, so 3.75 becomes 03:45.
    if (route.getPaceAvg() > 0) {

      Integer timeInt = (int) route.getPaceAvg();
      float time = route.getPaceAvg();
      Integer minutes = timeInt;
      Integer seconds = (int) ((time - minutes) * 60);
      String paceValue = String.format("%02d:%02d", minutes, seconds);

      // Distance unit 1 selects the per-km label, any other value the per-mile one, the same test
      // formatStat uses.
      if (UserSingleton.get().getDistanceUnit() == 1) {
        paceAvgValue = getActivity().getString(R.string.avg_pace_km, paceValue);
      } else {
        paceAvgValue = getActivity().getString(R.string.avg_pace_mi, paceValue);
      }

    } else {
      paceAvgValue = getString(R.string.not_available);
    }

    // The pace row is left out when the app settings report no hardware configuration.
    if (!ApplicationSingleton.getApplication().getSettings().isNoHWConfig())
      itemList.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_avgpace, R.string.avg_pace, paceAvgValue));

    // average speed
    String avgSpeedValue = formatStat("getAvgSpeedInUnit", R.string.avg_speed_unit_km, R.string.avg_speed_unit_mi);
    // Each statistic is read by name through reflection in formatStat, which also chooses the km
    // or mile format.
    itemList.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_avgspeed, R.string.avg_speed, avgSpeedValue));

    // max speed
    String maxSpeedValue = formatStat("getMaxSpeedInUnit", R.string.avg_speed_unit_km, R.string.avg_speed_unit_mi);
    itemList.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_maxspeed, R.string.max_speed, maxSpeedValue));

    // elevation gain
    String elevationGain = formatStat("getElevationGainInUnit", R.string.elevation_meters, R.string.elevation_miles);
    itemList.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_elevationgain, R.string.social_info_elevation_gain, elevationGain));

    // elevation loss
    String elevationLoss = formatStat("getElevationLossInUnit", R.string.elevation_meters, R.string.elevation_miles);
    itemList.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_elevationloss, R.string.social_info_elevation_loss, elevationLoss));

    // max elevation
    String maxElevation = formatStat("getMaxElevationInUnit", R.string.elevation_meters, R.string.elevation_miles);
    itemList.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_maxelevation, R.string.max_elevation, maxElevation));

    // Cadence rows also depend on the hardware configuration, and both use the average-cadence
    // icon.
    if (!ApplicationSingleton.getApplication().getSettings().isNoHWConfig()) {
      // avg cadence
      String avgCadence = formatStat("getCadenceAvg", R.string.value_rpm);
      itemList.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_avgcadence, R.string.avg_cadence, avgCadence));

      // max cadence
      String maxCadence = formatStat("getCadenceMax", R.string.value_rpm);
      itemList.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_avgcadence, R.string.route_maxcadence, maxCadence));
    }

    adapter = new RouteDetailsAdapter(activity, itemList);
    detailsRecycler.setAdapter(adapter);

    // Focus moves to the container so that the RecyclerView does not take it when its rows are
    // set.
    detailsRecycler.setFocusable(false);
    scrollLinearLayout.requestFocus();

    // A missing type shows the not-available text instead of a type label.
    if (route.getType() != null) {
      routeTypeLabel.setText(RouteEntityV2.RouteTypes.getLabel(getActivity(), route.getType()));
    } else {
      routeTypeLabel.setText(getString(R.string.not_available));
    }

    ((RouteDetailActivity) getActivity()).disableViewPagerSwipe();
  }

  /**
   * Stops the scroll view from intercepting the rest of the touch gesture, so panning or zooming
   * the map does not scroll the page.
   */
  private void onMapInteraction() {
    scrollView.requestDisallowInterceptTouchEvent(true);
    ((RouteDetailActivity) getActivity()).disableViewPagerSwipe();
  }

  /**
   * The arguments need a Serializable RouteEntityV2 under "EXTRA_ROUTE_ENTITY"; onCreateView reads
   * it from there.
   */
  public static Fragment getInstance(Bundle args) {

    RouteDetailsFragmentMap fragment = new RouteDetailsFragmentMap();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAllRoutesCompleted() {

  }

  @Override
  public void onAnnotationSelected(SKAnnotation annotation) {

  }

  @Override
  public void onLibraryAlreadyInitialized() {
  }

  @Override
  public void onLibraryInitialized(boolean successful) {
  }

  @Override
  public void onOnlineRouteComputationHanging(int routingServiceStatus) {

  }

  @Override
  public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {

  }

  @Override
  public void onRouteCalculationFailed(SKRoutingErrorCode errorCode) {

  }

  @Override
  public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer routeJsonAnswer) {

  }

  /**
   * Adds an annotation on the map
   *
   * @param annotationId The id of the annotation
   * @param resLayoutId  The id of the annotation displayed
   * @param coordinates  The latitude and longitude of the annotation
   */
  private void addAnnotation(int annotationId, int resLayoutId, double[] coordinates) {
    // annotation cannot be added when the fragment is not attached to an activity
    if (getActivity() == null) {
      return;
    }
    // The location is taken from the array as latitude at index 0 and longitude at index 1.
    SKAnnotation annotation = new SKAnnotation(annotationId);
    annotation.setLocation(new SKCoordinate(coordinates[0], coordinates[1]));
    SKAnnotationView annotationView = new SKAnnotationView();

    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The marker layout is inflated without a parent, so it is not attached to any view hierarchy.
    annotationView.setView(layoutInflater.inflate(resLayoutId, null, false));

    annotation.setAnnotationView(annotationView);
    annotation.setMinimumZoomLevel(0);
    // The marker appears without animation.
    mapSurface.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);

  }

  /**
   * Format a stat for display, retrieved from method returning result in current metric units
   * Stats have optional field unit: if the method returns a value in units
   * (i.e. if method has "...InUnit" signature) controlled by user's current preference
   * String.format() will be formatted with specific unit strings depending on user preference
   *
   * @param methodName Name of the method to be invoked on route to get the stat
   * @param unitFormat One or more resource references to String.format()-compatible
   *                   format string(s) for unit-related display (optional)
   *                   One:  string will be used in any case (used for stats in unique unit)
   *                   Two:  one string for K/m units, another for M/mi units
   *                   More: first string will be used for anything
   * @return the formatted value (by using units) or the "not available" string
   */
  private String formatStat(String methodName, int... unitFormat) {
    // Any failure (unknown method name, a non-Float return, a null result that cannot be unboxed)
    // is caught, and the not-available text is returned.
    try {
      // getMethod only finds public methods with no parameters, so the name must match exactly
      // such a getter on the route class.
      Method method = route.getClass().getMethod(methodName);
      Float resultValue = (Float) method.invoke(route);
      // Zero and negative values are treated as missing: for example getAvgSpeedInUnit returning
      // 18.5 with distance unit 1 yields avg_speed_unit_km formatted with 18.5, while 0 yields not
      // available.
      if (resultValue > 0) {
        if (2 == unitFormat.length) {
          if (UserSingleton.get().getDistanceUnit() == 1) {
            return getActivity().getString(unitFormat[0], resultValue);
          } else {
            return getActivity().getString(unitFormat[1], resultValue);
          }
        } else if (0 < unitFormat.length) return getActivity().getString(unitFormat[0], resultValue);
        else return resultValue.toString();
      } else return getString(R.string.not_available);
    } catch (Exception e) {
      e.printStackTrace();

    }
    return getString(R.string.not_available);
  }

  /*---------- Lifecycle ------*/

  @Override
  public void onAttach(Context context) {
    // Runs before the pager shows the page.
    super.onAttach(context);

    // we subscribe this fragment to route updates, or else changes to the route wouldn't be notified
    if (getActivity() instanceof RouteDetailActivity) {
      ((RouteDetailActivity) getActivity()).setRouteUpdatedListener(this);
    }
  }

  @Override
  public void onDetach() {
    // Unsubscribed when the pager drops the page, so that an update does not reach a page without its activity
    if (getActivity() instanceof RouteDetailActivity) {
      ((RouteDetailActivity) getActivity()).setRouteUpdatedListener(null);
    }
    super.onDetach();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Paired with the detach in onDestroyView, so the observer registration lasts as long as the
    // view.
    DataLoggerLogic.get().attach(this);
    View view = inflater.inflate(R.layout.fragment_route_details_page_one, container, false);

    Bundle bundle = getArguments();
    // The route must be set here, before updateViews reads it below.
    route = (RouteEntityV2) bundle.getSerializable("EXTRA_ROUTE_ENTITY");

    scrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
    distanceText = (TextView) view.findViewById(R.id.route_detail_distance);
    durationText = (TextView) view.findViewById(R.id.route_detail_duration);
    kcalContainer = (LinearLayout) view.findViewById(R.id.route_detail_kcal_cotainer);
    // The kcal block is hidden, even though updateViews still fills its text.
    kcalContainer.setVisibility(View.GONE);
    kcalText = (TextView) view.findViewById(R.id.route_detail_kcal);
    routeTypeLabel = (TextView) view.findViewById(R.id.route_type_label_map);

    final View v = view;
    // The map holder is wired at once when the library is ready; otherwise the library is
    // initialized first and the same wiring runs from either callback.
    if (SKMaps.getInstance().isSKMapsInitialized()) {
      // The null check keeps an existing holder from being looked up and wired a second time.
      if (mapHolder == null) {
        mapHolder = (SKMapViewHolder) view.findViewById(R.id.map_surface_holder);
        mapHolder.setMapSurfaceCreatedListener(this);
      }

    } else {
      // Both callbacks do the same wiring, and it runs on the view captured in v.
      SKMaps.getInstance().initializeSKMaps(ApplicationSingleton.getApplication(), new SKMapsInitializationListener() {
        @Override
        public void onLibraryAlreadyInitialized() {
          if (mapHolder == null) {
            mapHolder = (SKMapViewHolder) v.findViewById(R.id.map_surface_holder);
            mapHolder.setMapSurfaceCreatedListener(RouteDetailsFragmentMap.this);
          }
        }

        @Override
        public void onLibraryInitialized(boolean successful) {
          if (mapHolder == null) {
            mapHolder = (SKMapViewHolder) v.findViewById(R.id.map_surface_holder);
            mapHolder.setMapSurfaceCreatedListener(RouteDetailsFragmentMap.this);
          }
        }
      });
    }
    detailsRecycler = (RecyclerView) view.findViewById(R.id.route_details_recyclerview);
    scrollLinearLayout = (LinearLayout) view.findViewById(R.id.nested_scroll_linear_layout);

    // The file name is fixed, so every instance of this fragment downloads to, and parses, the
    // same file in the app's files directory.
    FILEPATH = new File(getActivity().getFilesDir(), "route.gpx").getPath();
    distanceKmFormat = getActivity().getString(R.string.route_description_value_km);
    distanceMiFormat = getActivity().getString(R.string.route_description_value_mi);

    // Must come after the views, route and format strings above are set, because updateViews uses
    // all of them.
    updateViews();
    return view;
  }

  @Override
  public void onDestroyView() {
    // Clearing mapHolder lets the next onCreateView look up and wire the holder of the new view.
    DataLoggerLogic.get().detach(this);
    mapHolder = null;
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The map holder only gets pause and resume calls while it is bound.
    if (mapHolder != null)
      mapHolder.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mapHolder != null) {
      mapHolder.onResume();
    }
  }

  @Override
  public void onRouteUpdated(RouteEntityV2 routeEntity) {
    // Only the statistics are refreshed; the map drawing is left as it was.
    this.route = routeEntity;
    updateViews();
  }

  @Override
  public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {

    // The surface comes from the field mapHolder set in onCreateView, not from the callback
    // argument.
    mapSurface = mapHolder.getMapSurfaceView();
    mapHolder.setMapAnnotationListener(this);

    mapSurface.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
    mapSurface.getMapSettings().setMapZoomingEnabled(true);
    mapSurface.getMapSettings().setMapPanningEnabled(true);
    mapSurface.getMapSettings().setMapRotationEnabled(true);
    mapSurface.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
    mapSurface.getMapSettings().setFollowPositions(false);
    mapSurface.getMapSettings().setCurrentPositionShown(false);
    // The grayscale style is loaded from a folder inside the map library's resource path.
    SKMapViewStyle style = new SKMapViewStyle(SKMaps.getInstance().getMapInitSettings().
      getMapResourcesPath() + "grayscalestyle/", "grayscalestyle.json");
    mapSurface.getMapSettings().setMapStyle(style);

    // The download starts only once the surface exists and the map is configured, so drawRoute has
    // a surface to draw on.
    paintRouteDirection();

    // Pans, zooms and every kind of tap all go to onMapInteraction.
    mapHolder.setPanListener(() -> onMapInteraction());
    mapHolder.setZoomListener(() -> onMapInteraction());
    mapHolder.setMapTapListener(new SKMapTapListener() {
      @Override
      public void onDoubleTap(SKScreenPoint skScreenPoint) {
        onMapInteraction();
      }

      @Override
      public void onLongPress(SKScreenPoint skScreenPoint) {
        onMapInteraction();
      }

      @Override
      public void onSingleTap(SKScreenPoint skScreenPoint) {
        onMapInteraction();
      }
    });
    ((RouteDetailActivity) getActivity()).disableViewPagerSwipe();
  }

  /*---------- Inner methods for map drawing ------*/

  /**
   * method used for downloading the GPX of the current route,
   * and draw it on the map
   */
  public void paintRouteDirection() {
    // Without a GPX link nothing is downloaded and the map shows no route.
    if (route.getGpxLink() == null || route.getGpxLink().isEmpty()) {
      return;
    }

    // download gpx link using service, then draw it
    DownloadService.download(getActivity(), route.getGpxLink(), FILEPATH, gpxResultReceiver);
  }

  /**
   * Get a float[] from an int composite color
   *
   * @param color packed ARGB color
   * @return the red, green, blue and alpha components in the range 0..1
   */
  private float[] toGlColor(int color) {
    // Each channel is shifted down, masked to 0..255 and scaled to 0..1: 0xFF3366CC gives r 0.2, g
    // 0.4, b 0.8, a 1.0, returned in RGBA order.
    float a = (float) (color >> 24 & 255) / 255.0F;
    float r = (float) (color >> 16 & 255) / 255.0F;
    float g = (float) (color >> 8 & 255) / 255.0F;
    float b = (float) (color & 255) / 255.0F;
    return new float[]{r, g, b, a};
  }

  @Override
  public void update(Observable o, Object arg) {

  }

}
