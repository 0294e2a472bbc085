/*
 * Shows the motor's assist-level thrust factors in a list and writes edited values to the bike
 * controller over Bluetooth. The controller data is a flat list whose first item is the level
 * count, followed by two items per level. onCreateView reads the odd positions into currentValues
 * and gives the whole list to the adapter. saveMotorSetup sends the adapter's values and waits up
 * to WRITE_TIMER ms for a reply. It checks the reply against what was sent, then stores it in the
 * controller data, the adapter and currentValues. A looping loader runs while waiting and is
 * swapped for a confirm animation on success.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.MotorSetupLevelAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotorSetupFragment extends Fragment {

    /**
     * Reply timeout in milliseconds; when it runs out, the timer's onFinish ends the wait and
     * shows the tuning error.
     */
    public static final int WRITE_TIMER = 10000;

    public static final String TAG = MotorSetupFragment.class.getSimpleName();

    private LottieAnimationView writeLoader;
    MotorSetupLevelAdapter levelAdapter;
    View waitLayout;

    /**
     * True only between starting a write and its reply or timeout; volatile because the timer
     * clears it while the Bluetooth reply callback reads it before posting to the UI thread.
     */
    private volatile boolean waiting = false;
    /**
     * Maps each level index to the value the controller is known to hold, taken from the odd
     * positions of the controller list; used to skip a write when nothing changed.
     */
    private Map<Integer, Integer> currentValues = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_motor_setup, container, false);
        final RecyclerView assistLevelList = view.findViewById(R.id.assist_levels);
        View saveMotorSetup = view.findViewById(R.id.save_motor_setup);
        View defaultMotorSetup = view.findViewById(R.id.default_motor_setup);

        writeLoader = view.findViewById(R.id.write_bike_loader);
        // The listener restarts the animation every time it ends, so the loader loops until that
        // listener is removed.
        writeLoader.addAnimatorListener(loaderListener);

        waitLayout = view.findViewById(R.id.waitLayout);

        // Maps level i to list item 2i+1 while that index exists. Example: a list of size 7 fills
        // keys 0, 1 and 2 from items 1, 3 and 5; at i = 3, index 7 is out of range.
        for (int i = 0; i < DataLoggerLogic.get().getControllerLiveData().getThrustFactor().size(); i++) {
            if (((i * 2) + 1) < DataLoggerLogic.get().getControllerLiveData().getThrustFactor().size()) {
                currentValues.put(i, DataLoggerLogic.get().getControllerLiveData().getThrustFactor().get((i * 2) + 1));
            }
        }

        //The first value of the thrust factor values array it's the number of assist levels
        final int numOfAssistLevels = DataLoggerLogic.get().getControllerLiveData().getThrustFactor().get(0);

        // The adapter gets the level count separately, plus the whole list with the count still in
        // it.
        levelAdapter = new MotorSetupLevelAdapter(view.getContext(), numOfAssistLevels, DataLoggerLogic.get().getControllerLiveData().getThrustFactor());

        assistLevelList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        assistLevelList.setAdapter(levelAdapter);
        assistLevelList.setHasFixedSize(true);

        // Manual saves pass fromProfile false, so the reply is read at its odd positions.
        saveMotorSetup.setOnClickListener(v -> saveMotorSetup(levelAdapter.getCurrentValues(),false));

        defaultMotorSetup.setOnClickListener(v ->
            OkCancelDialog.newInstance(new MotorSetupDefaultsListener(this), R.string.motor_tuning_reset, getString(R.string.motor_tuning_reset_title)).show(((BaseActivity) getActivity()).getSupportFragmentManager(), OkCancelDialog.TAG)
        );

        NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll);
        nestedScrollView.getParent().requestChildFocus(nestedScrollView, nestedScrollView);

        return view;
    }

    /**
     * Keeps the write loader looping; the getActivity check stops the replays once the fragment is
     * detached.
     */
    private Animator.AnimatorListener loaderListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (getActivity() != null) {
                writeLoader.playAnimation();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    };

    /**
     * Writes only while the bike stands still. values is indexed by level. fromProfile picks which
     * reply positions are compared with values: the even positions after the count when true, the
     * odd positions when false.
     */
    final void saveMotorSetup(List<Integer> values, boolean fromProfile) {
        final List<Integer> updatedValues = new ArrayList<>();
        // Exact comparison with zero: any nonzero actual speed blocks the write and shows the
        // speed warning instead.
        if (DataLoggerLogic.get().getControllerLiveData().getControllerActualSpeed().floatValue() == 0) {
            waitLayout.setVisibility(View.VISIBLE);

            // One-shot timeout; only onFinish acts, and onTick is empty.
            final CountDownTimer loaderTimer = new CountDownTimer(WRITE_TIMER, 5000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Clearing waiting first makes a reply that arrives after the timeout do
                    // nothing.
                    waiting = false;
                    if (getActivity() != null) {
                        waitLayout.setVisibility(View.GONE);
                        ErrorDialog.newInstance(R.string.motor_tuning_error, getString(R.string.alert_title_warning)).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                    }
                }
            };

            // Compares the new values with currentValues by level index; any difference means a
            // write is needed.
            boolean equalValues = true;
            for (int i = 0; i < values.size(); i++) {
                if (currentValues.get(i).intValue() != values.get(i).intValue()) {
                    equalValues = false;
                    break;
                }
            }
            if (!equalValues) {
                // The timer starts before the command is sent, so a missing reply still ends the
                // wait.
                loaderTimer.start();
                waiting = true;

                BleCommandSendManager.setThrustFactors(values, bytes -> {
                    // A reply counts only while waiting is true; cancelling the timer keeps its
                    // error dialog from also appearing.
                    if (waiting) {
                        loaderTimer.cancel();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                boolean sameValues;
                                List<Integer> receivedValues = new ArrayList<>();

                                //Keep only the received values that are not the 255 filler
                                if (FormatUtils.checkCorrectLength(bytes, 20)) {
                                    for (byte value : bytes) {
                                        // Each byte is read as an unsigned value from 0 to 255, so
                                        // the filler is compared as 255 rather than as a negative
                                        // byte.
                                        if (255 != (int) FormatUtils.convertFromLittleEndianToUnsigned(new byte[]{value})) {
                                            receivedValues.add((int) FormatUtils.convertFromLittleEndianToUnsigned(new byte[]{value}));
                                        }
                                    }
                                }

                                // Accepts only a reply made of the count followed by two items per
                                // level. Example: a first value of 3 needs exactly 7 values; 6 or
                                // 8 leave updatedValues empty, so the check below fails.
                                if (!receivedValues.isEmpty() && receivedValues.size() == (receivedValues.get(0) * 2) + 1) {
                                    for (int i = 0; i < receivedValues.size(); i++) {
                                        // Example with reply [3, a1, b1, a2, b2, a3, b3]:
                                        // fromProfile takes positions 2, 4 and 6, giving [b1, b2,
                                        // b3]; otherwise it takes 1, 3 and 5, giving [a1, a2, a3].
                                        // Adding at index i appends, since i rises by one each
                                        // time the condition holds.
                                        if (fromProfile) {
                                            if (i != 0 && (i * 2) < receivedValues.size()) {
                                                updatedValues.add(receivedValues.get((i * 2)));
                                            }
                                        } else {
                                            if (((i * 2) + 1) < receivedValues.size()) {
                                                updatedValues.add(i, receivedValues.get((i * 2) + 1));
                                            }
                                        }
                                    }
                                }

                                //check if the values received are the same we have send
                                if (updatedValues.size() == values.size()) {
                                    sameValues = true;
                                    for (int i = 0; i < updatedValues.size(); i++) {
                                        if (!updatedValues.get(i).equals(values.get(i))) {
                                            sameValues = false;
                                            break;
                                        }
                                    }
                                } else {
                                    sameValues = false;
                                }

                                // The reply is stored as the controller state even when it differs
                                // from what was sent, so the list and currentValues show what the
                                // controller actually holds. A reply of filler bytes alone holds no list.
                                if (!receivedValues.isEmpty()) {
                                    DataLoggerLogic.get().getControllerLiveData().setThrustFactor(receivedValues);
                                    levelAdapter.setData(DataLoggerLogic.get().getControllerLiveData().getThrustFactor());
                                    levelAdapter.notifyDataSetChanged();

                                    // Refills currentValues from the stored reply the same way
                                    // onCreateView does, so the next save compares against the
                                    // controller's actual state.
                                    for (int i = 0; i < DataLoggerLogic.get().getControllerLiveData().getThrustFactor().size(); i++) {
                                        if (((i * 2) + 1) < DataLoggerLogic.get().getControllerLiveData().getThrustFactor().size()) {
                                            currentValues.put(i, DataLoggerLogic.get().getControllerLiveData().getThrustFactor().get((i * 2) + 1));
                                        }
                                    }
                                }

                                if (sameValues) {
                                    // The looping listener is removed first; otherwise it would
                                    // replay the confirm animation each time it ends.
                                    writeLoader.removeAnimatorListener(loaderListener);
                                    writeLoader.cancelAnimation();
                                    writeLoader.setAnimation("confirm.json");
                                    writeLoader.addAnimatorListener(new ConfirmAnimationListener(this));
                                    writeLoader.playAnimation();
                                } else {
                                    // A mismatched or malformed reply, or one made only of filler,
                                    // ends here with the tuning error.
                                    waitLayout.setVisibility(View.GONE);
                                    ErrorDialog.newInstance(R.string.motor_tuning_error, getString(R.string.alert_title_warning)).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                                }
                            });
                        }
                    }
                });
            } else {
                // Nothing changed: the wait layout shown above is hidden again and the host
                // activity closes without sending anything.
                waitLayout.setVisibility(View.GONE);
                if(getActivity() != null){
                    getActivity().finish();
                }
            }
        } else {
            ErrorDialog.newInstance(R.string.motor_tuning_speed, getString(R.string.alert_title_warning)).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
        }
    }
}
