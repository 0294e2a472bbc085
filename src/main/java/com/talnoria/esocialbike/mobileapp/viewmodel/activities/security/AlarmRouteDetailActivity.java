package com.talnoria.esocialbike.mobileapp.viewmodel.activities.security;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.AlarmHistoryAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.AlarmRouteDetailFragment;

/**
 * The route of one alarm ({@link AlarmHistoryAdapter#ALARM_ROUTE_ID}), shown by
 * {@link AlarmRouteDetailFragment}, which is told of the alarm state and of the back key.
 */
public class AlarmRouteDetailActivity extends TitledSingleFragmentActivity {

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
    protected int getTitleResId() {
        return R.string.AlarmRouteDetailActivity;
    }

    @Override
    public void onBackPressed() {
        alarmEventListener.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        super.onDispatchTrackerEvent(trackerState);
        alarmEventListener.onInAlarm(trackerState == TrackerState.ALARM);
    }
}
