/*
 * Loads the user's alarm route history through SecurityLogic and shows it as a list grouped under
 * year headers, with pull-to-refresh. onCreate sends the first request and the refresh listener
 * sends later ones. Either way the result comes back to this fragment as a VolleyResponseListener.
 * onResponseSuccess flattens each year's tracks into the rows list and records where each year
 * begins in sections, then hands the sections to the sectioned adapter built in onCreateView. Both
 * response handlers use views and lists created in onCreateView, so they rely on it having run
 * first.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security;

import app.util.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.AlarmHistoryAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.AlarmHistorySectionedRVAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.AlarmRouteHistoryEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.TracksEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.recyclerview.RecyclerViewEmptySupport;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecurityHistoryFragment extends Fragment implements VolleyResponseListener {

    public static final String TAG = SecurityHistoryFragment.class.getSimpleName();
    private ImageView serverErrorIcon;
    /**
     * Flat list of every track row across all years, highest id first within each year. The same
     * list object is passed to historyAdapter, so it is cleared and refilled rather than replaced.
     */
    private List<AlarmRouteHistoryRow> rows;
    /**
     * One header per year entry, holding the flat row index where that year's tracks start.
     */
    private List<AlarmHistorySectionedRVAdapter.Section> sections;
    private RecyclerViewEmptySupport alarmRoutesList;
    private AlarmHistoryAdapter historyAdapter;
    private AlarmHistorySectionedRVAdapter sectionedAdapter;
    private RefreshLayout refreshLayout;
    /**
     * Last parsed response; an empty body yields an empty array, which leaves the list empty.
     */
    private AlarmRouteHistoryEntity[] alarmRouteEntities;

    public static SecurityHistoryFragment newInstance(Bundle args) {
        SecurityHistoryFragment fragment = new SecurityHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first request goes out before any view exists; the second argument is false here and
        // true for pull-to-refresh.
        SecurityLogic.getInstance().getAlarmRouteHistory(this, false);
    }

    @Override
    public void onResponseSuccess(String tag, String response) {

        // Only the alarmRoutesHistory tag rebuilds the list, but the spinner and error icon below
        // are updated for any successful response.
        if (tag.equals("alarmRoutesHistory")) {
            if (!response.isEmpty()) {
                alarmRouteEntities = AppHelpers.parseJson(response, AlarmRouteHistoryEntity[].class);
            } else {
                alarmRouteEntities = new AlarmRouteHistoryEntity[0];
            }

            if (sections != null) {
                sections.clear();
            }

            if (rows != null) {
                rows.clear();
            }
            // Running count of rows added so far, which is the flat position of the next year's
            // first track. For example, years with 3 and 2 tracks get sections at 0 and 3, and
            // rows 0 to 4.
            int currentTrackPosition = 0;
            for (AlarmRouteHistoryEntity arhe : alarmRouteEntities) {
                sections.add(new AlarmHistorySectionedRVAdapter.Section(currentTrackPosition, arhe.getYear()));
                currentTrackPosition = currentTrackPosition + arhe.getTracks().length;
                // Tracks are copied into a new list so they can be sorted without reordering the
                // entity's own array.
                ArrayList<TracksEntity> tracksEntities = new ArrayList<>(Arrays.asList(arhe.getTracks()));
                Collections.sort(tracksEntities, new TrackEntityComparator());
                for (TracksEntity trckE : tracksEntities) {
                    AlarmRouteHistoryRow alarmRowHistory = new AlarmRouteHistoryRow();
                    alarmRowHistory.setDate(trckE.getDate());
                    alarmRowHistory.setDuration(trckE.getDuration());
                    alarmRowHistory.setAlarmRouteId(trckE.getId());
                    rows.add(alarmRowHistory);
                }
            }

            // The array is sized to the list so toArray fills it instead of allocating another.
            AlarmHistorySectionedRVAdapter.Section[] dummy = new AlarmHistorySectionedRVAdapter.Section[sections.size()];
            sectionedAdapter.setSections(sections.toArray(dummy));
            sectionedAdapter.notifyDataSetChanged();
        }
        // Stops the pull-to-refresh spinner when this response answered a refresh.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        // A successful response hides the error icon that onResponseError may have shown.
        serverErrorIcon.setVisibility(View.GONE);
    }

    @Override
    public void onResponseParsed(String tag, Object parsedObject) {
    }

    @Override
    public void onResponseError(String tag, int code) {
        // Ends the spinner so a failed refresh does not leave it running, then shows the server
        // error icon; the rows already loaded stay on screen.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        serverErrorIcon.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_security_history, container, false);

        alarmRoutesList = layout.findViewById(R.id.alarmRoutes);
        alarmRoutesList.setHasFixedSize(true);
        alarmRoutesList.setLayoutManager(new LinearLayoutManager(getActivity()));

        serverErrorIcon = layout.findViewById(R.id.server_error);
        View emptyView = layout.findViewById(R.id.empty_list);
        alarmRoutesList.setEmptyView(emptyView);

        // set up the RecyclerView
        if (rows == null) {
            rows = new ArrayList<>();
        }
        if (sections == null) {
            sections = new ArrayList<>();
        }

        // historyAdapter gets the rows list that onResponseSuccess later refills, and the
        // sectioned adapter wraps it and places year headers using the sections.
        historyAdapter = new AlarmHistoryAdapter(getActivity(), rows);
        // On first creation sections are still empty here, so the list shows no headers until the
        // first response. A recreated view reuses the rows and sections already loaded.
        AlarmHistorySectionedRVAdapter.Section[] dummy = new AlarmHistorySectionedRVAdapter.Section[sections.size()];
        sectionedAdapter = new AlarmHistorySectionedRVAdapter(getActivity(), R.layout.section_recycler_view,
                R.id.section_text, historyAdapter);
        sectionedAdapter.setSections(sections.toArray(dummy));
        alarmRoutesList.setAdapter(sectionedAdapter);

        refreshLayout = layout.findViewById(R.id.refreshLayout);
        // MaterialHeader without the wave; load-more is off and the list content does not move
        // while the header is pulled.
        refreshLayout.setRefreshHeader(new MaterialHeader(layout.getContext()).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableHeaderTranslationContent(false);

        //SETUP PULL TO REFRESH
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                // Offline, no request is sent, so no response would call finishRefresh; the
                // spinner is stopped here and a toast explains why.
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    SecurityLogic.getInstance().getAlarmRouteHistory(SecurityHistoryFragment.this, true);
                } else {
                    Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                }
            }
        });
        return layout;
    }


    /**
     * One displayed history entry, holding the date, duration and id copied from a TracksEntity.
     */
    public class AlarmRouteHistoryRow {
        private int alarmRouteId;
        private String date;
        private String duration;

        public int getAlarmRouteId() {
            return alarmRouteId;
        }

        public void setAlarmRouteId(int alarmRouteId) {
            this.alarmRouteId = alarmRouteId;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }

    /**
     * Orders tracks by descending id: for ids 4 and 9, compare(4, 9) returns 5, so 9 comes first.
     */
    public class TrackEntityComparator implements Comparator<TracksEntity>{
        @Override
        public int compare(TracksEntity tr1, TracksEntity tr2) {
            return tr2.getId() - tr1.getId();
        }
    }
}
