/*
 * Shows the current bike's diagnostic data as swipeable pages, labels when that data was last
 * updated and keeps the screen on while open. From onCreate to onDestroy the activity observes
 * DataLoggerLogic. While the bike is connected over Bluetooth with anti-theft off, each
 * notification stamps the current time. Otherwise a "diagnosticDataFull" JSON entry in the
 * notification argument supplies the time. createPage gives each fragment either the live
 * DiagnosticDataEntity or the last diagnostic JSON saved in shared preferences under the bike's
 * id. DiagnosticPagerAdapter shows three pages, or two without the middle page for track-and-trace
 * bikes and bikes that are not Plus, and tracker events switch the layout between normal and alarm
 * styling.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewTicketCommentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic.NewDiagnosticFragmentPage1;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic.NewDiagnosticFragmentPage2;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic.NewDiagnosticFragmentPage3;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * The new diagnostic activity.
 */
public class NewDiagnosticActivity extends ViewPagerActivity implements Observer, BaseActivity.OnDispatchActivityEventListener
{
    /**
     * The constant DIAGNOSTIC_ARG.
     */
    public static final String DIAGNOSTIC_ARG = "DIAGNOSTIC_ARG";

    /**
     * The constant LAST_DIAGNOSTIC_ARG.
     */
    public static final String LAST_DIAGNOSTIC_ARG = "LAST_DIAGNOSTIC_ARG";

    /**
     * The constant LAST_DIAGNOSTIC_DATA_JSON_ARG.
     */
    public static final String LAST_DIAGNOSTIC_DATA_JSON_ARG = "LAST_DIAGNOSTIC_DATA_JSON_ARG";

    /**
     * These views are set in onCreate. rootLayout is restyled by tintLayoutForAlarm, and
     * updateTimeText is written by showLastUpdateTime and update.
     */
    private CircleIndicator pageIndicator;
    private Button reportButton;

    private TextView updateTimeText;
    private View rootLayout;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_diagnostic;
    }

    @Override
    protected int getToolbarId()
    {
        return R.id.toolbar;
    }

    @Override
    protected int getViewPagerId()
    {
        return R.id.vpPager;
    }

    @Override
    protected int getBackgroundImageId()
    {
        return R.id.backgroundImage;
    }

    @Override
    protected int getBackgroundImageOverlay()
    {
        return R.id.backgroundImageOverlay;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener()
    {
        // Supplies this activity as the base class's dispatch-event listener, which it implements
        // through onDispatchTrackerEvent.
        return this;
    }

    @Override
    protected AbstractPagerAdapter getPagerAdapter(FragmentManager fm)
    {
        return new DiagnosticPagerAdapter(fm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Starts observing DataLoggerLogic so update() runs on its notifications. The detach call
        // in onDestroy pairs with this.
        DataLoggerLogic.get().attach(this);

        addToolbar(getString(R.string.DiagnosticFragment), true);
        // Keeps the display on while diagnostics are open. The flag is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        updateTimeText = findViewById(R.id.diagnostic_update_time_text);
        pageIndicator = findViewById(R.id.circleIndicator);
        reportButton = findViewById(R.id.reportButton);
        rootLayout = findViewById(R.id.rootLayout);

        if(pageIndicator != null)
        {
            pageIndicator.setViewPager(vpPager);
        }

        if(reportButton != null)
        {
            reportButton.setOnClickListener(reportClickListener);
        }

        // Needs a current bike, because its id forms the preference key "lastDiagnosticData_" plus
        // id. The stored JSON provides an update time before any fresh data arrives, and a null
        // value leaves the text unchanged.
        String lastDiagnosticDataJson = SharedPreferenceManager.get().getString("lastDiagnosticData_" + UserSingleton.get().getCurrentBike().getId(), null);
        showLastUpdateTime(lastDiagnosticDataJson);
    }

    @Override
    protected void onDestroy()
    {
        DataLoggerLogic.get().detach(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Without a Bluetooth link, data is requested from the server 2000 ms after resuming, on
        // the main looper.
        if (!BTConnectionManager.isBikeConnected())
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> DataLoggerLogic.get().getDiagnosticDataFromServer(), 2000);
        }

        // Raises the toolbar above its sibling views in the layout.
        mToolbar.bringToFront();

    }

    @Override
    public void onDispatchTrackerEvent(TrackerState trackerState)
    {
        // only the tracker state with ordinal 2 tints the layout for the alarm
        if (trackerState.ordinal() == 2)
        {
            tintLayoutForAlarm(true);
        } else
        {
            // Every other tracker state restores the normal styling and alarm sound setting.
            tintLayoutForAlarm(false);
        }
    }

    View.OnClickListener reportClickListener = v ->
    {
        //launch next activity
        if (ConnectionHelper.isConnected(this))
        {
            // Opens the ticket comment screen only when a network connection exists. Otherwise the
            // base class's noNet indicator is shown.
            Intent intent = new Intent(NewDiagnosticActivity.this, NewTicketCommentActivity.class);
            startActivity(intent);
        } else {
            noNet.show();
        }
    };

    @Override
    public void update(Observable o, Object arg)
    {
        // With a live connection and anti-theft off the data is current, so the update time shown
        // is simply now.
        if (BTConnectionManager.isBikeConnected() && !BikeConnectionLogic.getInstance().isAntitheftOn())
        {
            String updateDate = FormatUtils.formatDateAndTime(new Date(System.currentTimeMillis()), this);
            updateTimeText.setText(String.format(getString(R.string.diagnostic_update_time_available), updateDate));
        } else
            {
            // Otherwise arg is read as a map of strings, and its "diagnosticDataFull" entry
            // carries the latest diagnostic JSON, whose own timestamp is shown. A null arg or a
            // missing key changes nothing.
            HashMap<String, String> state = (HashMap<String, String>) arg;
            if(state != null)
            {
                if(state.containsKey("diagnosticDataFull"))
                {
                    String lastDiagnosticDataJson = state.get("diagnosticDataFull");
                    showLastUpdateTime(lastDiagnosticDataJson);
                }
            }
        }
    }

    /**
     * Creates a new instance of a page for the pager of the screen.
     * @param activity The activity the page belongs to.
     * @param pageNumber The number of the page to create.
     * @return The fragment that has been created.
     */
    static Fragment createPage(NewDiagnosticActivity activity, int pageNumber)
    {
        Fragment fragment = null;

        // Chooses the page data source. With a connection and anti-theft off, the live entity goes
        // under DIAGNOSTIC_ARG. Otherwise the stored JSON is put in twice: parsed under
        // LAST_DIAGNOSTIC_ARG and raw under LAST_DIAGNOSTIC_DATA_JSON_ARG. If neither source is
        // available, the bundle stays empty.
        String lastDiagnosticDataJson = SharedPreferenceManager.get().getString("lastDiagnosticData_" + UserSingleton.get().getCurrentBike().getId(), null);
        DiagnosticDataEntity diagnosticDataEntity = ApplicationSingleton.getApplication().getDiagnosticDataEntity();
        Bundle args = new Bundle();
        if (BTConnectionManager.isBikeConnected() && !BikeConnectionLogic.getInstance().isAntitheftOn())
        {
            args.putSerializable(DIAGNOSTIC_ARG, diagnosticDataEntity);
        } else if(lastDiagnosticDataJson != null && !lastDiagnosticDataJson.isEmpty())
        {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Date fields in the stored JSON are parsed in yyyy-MM-dd form, matching
            // showLastUpdateTime.
            gsonBuilder.setDateFormat("yyyy-MM-dd");
            Gson gson = gsonBuilder.create();
            BatteryDiagnosticDataDTO batteryDiagnosticDataDTO = gson.fromJson(lastDiagnosticDataJson, BatteryDiagnosticDataDTO.class);

            args.putSerializable(LAST_DIAGNOSTIC_ARG, batteryDiagnosticDataDTO);
            args.putString(LAST_DIAGNOSTIC_DATA_JSON_ARG, lastDiagnosticDataJson);
        }

        // Page numbers 0 to 2 map to the three fragment pages, and any other number returns null.
        switch (pageNumber)
        {
            case 0:
                fragment = NewDiagnosticFragmentPage1.getInstance(args);
                break;
            case 1:
                fragment = NewDiagnosticFragmentPage2.getInstance(args);
                break;
            case 2:
                fragment = NewDiagnosticFragmentPage3.getInstance(args);
                break;
            default:
                break;
        }

        return fragment;
    }

    /**
     * Parses the JSON with the same Gson setup as createPage. lastUpdateTime is in seconds, so a
     * value of 1500 becomes 1,500,000 ms before formatting. A null JSON parses to null, and a null
     * JSON or a missing lastUpdateTime leaves the text unchanged.
     */
    private void showLastUpdateTime(String lastDiagnosticDataJson)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd");
        Gson gson = gsonBuilder.create();
        BatteryDiagnosticDataDTO batteryDiagnosticDataDTO = gson.fromJson(lastDiagnosticDataJson, BatteryDiagnosticDataDTO.class);
        if(batteryDiagnosticDataDTO != null && batteryDiagnosticDataDTO.getLastUpdateTime() != null) {
            String updateDate = FormatUtils.formatDateAndTime(new Date(batteryDiagnosticDataDTO.getLastUpdateTime().longValue() * 1000L), this);
            updateTimeText.setText(String.format(getString(R.string.diagnostic_update_time_available), updateDate));
        }
    }

    /**
     * Swaps the overlay image and root background between the alarm and normal drawables and
     * passes 1 or 0 to handleAlarmSound. The toolbar is set transparent in both cases.
     */
    private void tintLayoutForAlarm(boolean tint)
    {
        if (tint)
        {
            mediaPlayerHelpers.handleAlarmSound(1);

            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay_alarm));
            mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            rootLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.deep_gradient_alarm_horizontal));
        } else
        {
            mediaPlayerHelpers.handleAlarmSound(0);

            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay));
            mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            rootLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));
        }
    }

    /**
     * The DiagnosticPagerAdapter
     */
    private class DiagnosticPagerAdapter extends AbstractPagerAdapter
    {
        /**
         * Constructor of DiagnosticPagerAdapter
         *
         * @param fragmentManager is the FragmentManager
         */
        DiagnosticPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int getNumberOfItems()
        {
            // Returns two pages when the current bike is track-and-trace or not Plus. It returns
            // three otherwise, including when there is no current bike.
            if (UserSingleton.get().getCurrentBike() != null &&
                    (UserSingleton.get().getCurrentBike().isTrackAndTrace() || !UserSingleton.get().getCurrentBike().isPlus()))
            {
                return 2;
            } else
            {
                return 3;
            }
        }

        @Override
        protected CharSequence getAbstractPageTitle(int position)
        {
            // Pages have no title.
            return null;
        }

        @Override
        protected Fragment getCurrentItem(int position)
        {
            // Uses the same condition as getNumberOfItems. In the two-page case position 1 becomes
            // 2, which skips the middle page: position 1 → createPage(..., 2) →
            // NewDiagnosticFragmentPage3.
            if (UserSingleton.get().getCurrentBike() != null &&
                    (UserSingleton.get().getCurrentBike().isTrackAndTrace() ||
                            !UserSingleton.get().getCurrentBike().isPlus()) && position == 1)
            {
                position++;
            }

            switch (position)
            {

                case 0:
                    return createPage(NewDiagnosticActivity.this, 0);

                case 1:
                    return createPage(NewDiagnosticActivity.this, 1);

                case 2:
                    return createPage(NewDiagnosticActivity.this, 2);

                default:
                    return null;
            }
        }
    }
}
