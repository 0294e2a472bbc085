/*
 * Lets the user choose load weight, assist level, riding surface and route profile for the current
 * bike, then requests a reach calculation. setupSpinner fills each spinner from a string array
 * whose first entry is a disabled hint, and it passes only real choices (position above 0) to a
 * per-field lambda. Each lambda stores a value in a field and calls updateButtonState, which
 * enables the calculate button only when all four fields are set. For load weight the stored value
 * is the shown label. For the other three it is a key from a parallel keys array. The assist-level
 * labels and keys are both chosen by the bike's type code. The click passes the four values to
 * BikeListLogic.getCalculatedReach together with a CalculateReachResponseListener.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class CalculateReachActivity extends BaseActivity
{

    /**
     * Views are looked up once in onCreate, and any spinner listener can change calculateButton
     * through updateButtonState.
     */
    private Spinner loadWeightSpinner;
    private Spinner assistLevelSpinner;
    private Spinner ridingSurfaceSpinner;
    private Spinner routeProfileSpinner;
    private MaterialButton calculateButton;

    /**
     * Each field holds the current choice and stays null until a non-hint row is picked.
     * loadWeight holds the label text, while the other three hold the key that matches the chosen
     * label, and these are the values getCalculatedReach receives.
     */
    private String loadWeight;
    private String assistLevel;
    private String ridingSurface;
    private String routeProfile;

    SpinnerSelectionListener loadWeightListener = (position, item, spinner) ->
    {
        loadWeight = item;
        updateButtonState();
    };

    /**
     * Picks the keys array by the current bike's type code in the same way onCreate picks the
     * label array. SC, RR and SP have their own arrays, and PC, any other code, a null code or no
     * current bike all use the PC array. If the two switches ever differ, position - 1 would index
     * a different list from the one on screen.
     */
    SpinnerSelectionListener assistLevelListener = (position, item, spinner) -> {
        BikeEntity bikeEntity = UserSingleton.get().getUser().getCurrentBike();

        int resKey = R.array.calculate_reach_assist_level_keys_pc;
        if (bikeEntity != null && UserSingleton.get().getUser().getCurrentBike().getTypeCode() != null) {
            switch (UserSingleton.get().getUser().getCurrentBike().getTypeCode()) {
                case "PC":
                    //do nothing, already default
                    break;
                case "SC":
                    resKey = R.array.calculate_reach_assist_level_keys_sc;
                    break;
                case "RR":
                    resKey = R.array.calculate_reach_assist_level_keys_rr;
                    break;
                case "SP":
                    resKey = R.array.calculate_reach_assist_level_keys_sp;
                    break;
                default:
                    //default is already set
                    break;
            }
        }

        String[] assistLevelKeys = getResources().getStringArray(resKey);
        // The keys arrays have no hint entry, so the spinner row is shifted down by one: row 3
        // reads key index 2.
        assistLevel = new LinkedList<>(Arrays.asList(assistLevelKeys)).get(position - 1);
        updateButtonState();
    };

    SpinnerSelectionListener ridingSurfaceListener = (position, item, spinner) ->
    {
        // Uses the same one-row offset as assist level, so row 1, the first real surface, maps to
        // key index 0.
        String[] values = getResources().getStringArray(R.array.calculate_reach_riding_surface_keys);
        ridingSurface = new LinkedList<>(Arrays.asList(values)).get(position - 1);
        updateButtonState();
    };
    SpinnerSelectionListener routeProfileListener = (position, item, spinner) ->
    {
        String[] values = getResources().getStringArray(R.array.calculate_reach_route_profile_keys);
        routeProfile = new LinkedList<>(Arrays.asList(values)).get(position - 1);
        updateButtonState();
    };

    /**
     * Sends the four stored values with a response listener bound to this activity. The button
     * only becomes enabled through updateButtonState, once all four values are non-empty.
     */
    View.OnClickListener calculateClickListener = view -> BikeListLogic.getCalculatedReach(loadWeight,
            assistLevel, ridingSurface, routeProfile, new CalculateReachResponseListener(CalculateReachActivity.this));

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener()
    {
        // Supplies no dispatch-event listener to BaseActivity for this screen.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_reach);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        addToolbar(getString(R.string.calculate_reach), true);

        loadWeightSpinner = findViewById(R.id.calculate_reach_insert_load_weight_spinner);
        assistLevelSpinner = findViewById(R.id.calculate_reach_select_assist_level_spinner);
        ridingSurfaceSpinner = findViewById(R.id.calculate_reach_select_riding_surface_spinner);
        routeProfileSpinner = findViewById(R.id.calculate_reach_select_route_profile_spinner);
        calculateButton = findViewById(R.id.calculate_reach_button);

        calculateButton.setOnClickListener(calculateClickListener);

        // Chooses the assist-level label array from the bike's type code. assistLevelListener
        // repeats this choice for the keys, so the two switches must change together.
        BikeEntity bikeEntity = UserSingleton.get().getUser().getCurrentBike();

        int resId = R.array.calculate_reach_assist_level_pc;
        if (bikeEntity != null && UserSingleton.get().getUser().getCurrentBike().getTypeCode() != null) {
            switch (UserSingleton.get().getUser().getCurrentBike().getTypeCode()) {
                case "PC":
                    //do nothing, already default
                    break;
                case "SC":
                    resId = R.array.calculate_reach_assist_level_sc;
                    break;
                case "RR":
                    resId = R.array.calculate_reach_assist_level_rr;
                    break;
                case "SP":
                    resId = R.array.calculate_reach_assist_level_sp;
                    break;
                default:
                    //default is already set
                    break;
            }
        }

        // Each spinner gets its label array and the listener that turns a chosen row into its
        // field value.
        setupSpinner(resId, assistLevelSpinner, assistLevelListener);
        setupSpinner(R.array.calculate_reach_load_weight, loadWeightSpinner, loadWeightListener);
        setupSpinner(R.array.calculate_reach_riding_surface, ridingSurfaceSpinner, ridingSurfaceListener);
        setupSpinner(R.array.calculate_reach_route_profile, routeProfileSpinner, routeProfileListener);

    }

    private void updateButtonState()
    {
        // All four fields must be non-null and non-empty. For example, after choosing only load
        // weight and assist level the button stays disabled.
        if ((loadWeight == null || loadWeight.isEmpty()) || (assistLevel == null || assistLevel.isEmpty()) ||
                (ridingSurface == null || ridingSurface.isEmpty()) || (routeProfile == null || routeProfile.isEmpty()))
        {
            calculateButton.setEnabled(false);
        } else
        {
            calculateButton.setEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.menu_calculate_reach, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if (item.getItemId() == R.id.info)
        {
            // Shows the reach info text in a dialog whose positive button only dismisses it.
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.calculate_reach)).
                    setMessage(getString(R.string.calculated_reach_info)).setPositiveButton(android.R.string.yes,
                    (dialog1, whichButton) -> dialog1.dismiss()).create();

            // The positive button is recolored in the show listener, after the dialog has been
            // shown and its buttons exist.
            dialog.setOnShowListener(dialog12 -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.color_esb_blue)));
            dialog.show();
        }

        // Returns the base class result for every item, including the info item after its dialog
        // is shown.
        return super.onOptionsItemSelected(item);
    }

    private void setupSpinner(int resId, Spinner spinner, SpinnerSelectionListener listener)
    {
        // Copies the resource array into a list for the adapter. Entry 0 is treated as a hint, not
        // as a choice.
        ArrayList<String> someList = new ArrayList<>(Arrays.asList(getResources().getStringArray(resId)));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, someList)
        {


            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // In the drop-down, the hint row is drawn gray and the real choices black.
                if (position == 0)
                {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else
                {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position)
            {
                // Disable the first item from Spinner
                // First item will be use for hint
                return position != 0;
            }

        };

        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                String selectedItem = (String) parent.getItemAtPosition(pos);
                // Selecting row 0, the hint, never reaches the listener, so the field keeps
                // whatever value it had.
                if (pos > 0)
                {
                    // Passes the raw spinner row, and the key-based listeners subtract one from
                    // it.
                    listener.onItemChosen(pos, selectedItem, spinner);
                }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });


    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture)
    {

    }

    /**
     * setupSpinner calls this for each non-hint choice, so position is always at least 1.
     */
    private interface SpinnerSelectionListener
    {
        void onItemChosen(int position, String item, Spinner spinnerView);
    }
}
