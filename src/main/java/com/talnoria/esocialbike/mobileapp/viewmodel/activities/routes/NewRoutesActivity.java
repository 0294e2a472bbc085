/*
 * Lists the user's routes in a RecyclerView added to the drawer's content frame. loadRoutes turns
 * the server's list into header and item rows in the shared rows list, which the adapter reads. A
 * tap fetches the full route before opening the detail screen. A deletion result from that screen
 * triggers a reload that bypasses the cache.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteHeaderRow;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteItemRow;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteRow;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteSectionedAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.AppHelpers;

/**
 * The routes of the user, a section of the navigation drawer: in the order the server gives them,
 * under a header for each month. A route opens in {@link RouteDetailActivity}; when it was deleted
 * there, the list is loaded again.
 */
public class NewRoutesActivity extends NavigationDrawerActivity implements RouteSectionedAdapter.RouteListItemClickListener {

    /**
     * Matches the detail screen's result in onActivityResult.
     */
    private static final int ROUTE_DETAIL_REQUEST_CODE = 1;

    /**
     * This same list object is handed to the adapter. loadRoutes therefore changes it in place and
     * then notifies the adapter, rather than building a new list.
     */
    private final List<RouteRow> rows = new ArrayList<>();
    private RouteSectionedAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.NewRoutesActivity));

        // The list is built in code and placed in content_frame rather than declared in a layout.
        final RecyclerView routeList = new RecyclerView(this);
        routeList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RouteSectionedAdapter(this, rows, this, AppHelpers.getUserId());
        routeList.setAdapter(adapter);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(routeList);

        // The first load may be answered from the cached list.
        loadRoutes(false);
    }

    /**
     * Asks the server for the routes; with {@code refresh}, past the cached list.
     */
    private void loadRoutes(final boolean refresh) {
        RouteDetailLogic.getRouteList(AppHelpers.getUserId(), new VolleyResponseListener() {
            @Override
            public void onResponseParsed(final String tag, final Object data) {
                @SuppressWarnings("unchecked")
                final List<RouteEntity> routes = (List<RouteEntity>) data;
                // The header title is "month#year": the adapter shows the two parts in two weights.
                final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM#yyyy", Locale.getDefault());
                // Starting from null makes the first route always open a header.
                String currentMonth = null;
                // Old rows are dropped before new ones are built, so a reload replaces the whole
                // list.
                rows.clear();
                for (final RouteEntity route : routes) {
                    // The save time is read as milliseconds since the epoch, which is what new
                    // Date(long) takes.
                    final String month = monthFormat.format(new Date(route.getSaveTime()));
                    // Only the previous route's month is compared. Routes saved in May, May, April
                    // and May give: header May, two routes, header April, one route, header May,
                    // one route. Because the year is part of the key, the same month in two years
                    // gets two headers.
                    if (!month.equals(currentMonth)) {
                        rows.add(new RouteHeaderRow(month));
                        currentMonth = month;
                    }
                    rows.add(new RouteItemRow(route));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseSuccess(final String tag, final String response) {
            }

            @Override
            public void onResponseError(final String tag, final int errorCode) {
                AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
            }
        }, refresh);
    }

    @Override
    public void onClick(final int routeId) {
        // The list holds only summaries, so the full route is fetched first. The detail screen
        // opens only when it arrives; a failed request shows a toast and opens nothing.
        RouteDetailLogic.getRouteV2Details(AppHelpers.getUserId(), routeId, new VolleyResponseListener() {
            @Override
            public void onResponseParsed(final String tag, final Object route) {
                final Intent intent = new Intent(NewRoutesActivity.this, RouteDetailActivity.class);
                intent.putExtra(RouteDetailActivity.EXTRA_ROUTE_ENTITY, (RouteEntityV2) route);
                startActivityForResult(intent, ROUTE_DETAIL_REQUEST_CODE);
            }

            @Override
            public void onResponseSuccess(final String tag, final String response) {
            }

            @Override
            public void onResponseError(final String tag, final int errorCode) {
                AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onLongClick(final RouteEntity route) {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2795: the route was deleted in the detail screen.
        if (requestCode == ROUTE_DETAIL_REQUEST_CODE && resultCode == 2795) {
            // true skips the cache, so the deleted route no longer shows.
            loadRoutes(true);
        }
    }

    @Override
    protected int getSectionId() {
        // The drawer item id that stands for this section.
        return R.id.navigation_drawer_item_routes;
    }
}
