package com.talnoria.esocialbike.mobileapp.viewmodel.activities.security;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.AlarmHistoryAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.AlarmRouteDetailFragment;

/**
 * The route of one alarm ({@link AlarmHistoryAdapter#ALARM_ROUTE_ID}), shown by
 * {@link AlarmRouteDetailFragment}, which is told of the alarm state and of the back key.
 */
public class AlarmRouteDetailActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    /**
     * Told of the alarm state of the bike and of the back key.
     */
    public interface OnAlarmEventListener {
        void onInAlarm(boolean inAlarm);

        void onBackPressed();
    }

    private OnAlarmEventListener alarmEventListener;

    @Override
    protected Fragment createFragment(final int id) {
        final Bundle args = new Bundle();
        args.putInt(AlarmHistoryAdapter.ALARM_ROUTE_ID, getIntent().getIntExtra(AlarmHistoryAdapter.ALARM_ROUTE_ID, 0));
        final AlarmRouteDetailFragment fragment = AlarmRouteDetailFragment.newInstance(args);
        alarmEventListener = fragment;
        return fragment;
    }

    @Override
    protected String getFragmentTag(final int id) {
        return AlarmRouteDetailFragment.TAG;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which sets the default title.
        setToolbarTitle(getString(R.string.AlarmRouteDetailActivity));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        alarmEventListener.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
        alarmEventListener.onInAlarm(trackerState == TrackerState.ALARM);
    }
}
