/*
 * Shows a full-width bottom dialog for the current bike with shortcut buttons, a Bluetooth status
 * row and an anti-theft switch. onCreateDialog inflates the view, casts the host activity to
 * HomeBikeFragmentListener and sets the switch and status row from the arguments bundle. After
 * that, bus events received between onResume and onPause keep them updated. connectedListener
 * turns a flip of the switch into an anti-theft command to the activity, while
 * disconnectedListener only undoes the flip. The listener is removed around programmatic
 * setChecked calls so that restoring state sends no command. The finish button and cancel report
 * to the listener given to newInstance, and the other buttons dismiss the dialog and call the host
 * activity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.NotifyAlarmLand;
import com.talnoria.esocialbike.mobileapp.eventbus.events.NotifyAntitheftStatusLand;
import com.talnoria.esocialbike.mobileapp.eventbus.events.UpdateBTStateHomeBikeBottomLand;
import com.talnoria.esocialbike.mobileapp.interfaces.HomeBikeFragmentListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.MediaPlayerHelpers;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeBikeFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

public class HomeBikeFragmentBottomDialog extends AppDialog<HomeBikeFragmentBottomDialog.OnFinishButtonClickedListener> {

  public static final String TAG = HomeBikeFragmentBottomDialog.class.getSimpleName();

  public enum DismissAction {FINISH}

  public interface OnFinishButtonClickedListener {
    void onFinishButtonClicked(HomeBikeFragmentBottomDialog dialog, DismissAction dismissAction);
  }

  private RelativeLayout antitheftLayout;

  private SwitchCompat antitheftSwitch;

  private LinearLayout morphLayout;

  private ImageButton securityButton, diagnosticButton, infoButton, warrantyButton;

  private ImageView bluetoothStatusIcon;
  private TextView bluetoothStatusText;

  private TextView antitheftLabel;

  /**
   * Host activity, set in onCreateDialog; it is null until then, which is why the click handlers
   * and connectedListener check it.
   */
  private HomeBikeFragmentListener fragmentListener;

  /**
   * Kept in a field and not in the arguments, so an instance recreated by the system has no
   * listener and finish or cancel report nothing.
   */
  private OnFinishButtonClickedListener listener;

  // LOGIC RELATED
  private CompoundButton.OnCheckedChangeListener disconnectedListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView,
                                     final boolean isChecked) {
          // CompoundButton does not call its listener again while it is already notifying, so this
          // returns the switch to its previous position with no second callback and no command.
          antitheftSwitch.setChecked(!isChecked);
        }
      };

  /**
   * Attached while the bike is connected: a flip becomes an anti-theft command to the host
   * activity.
   */
  private CompoundButton.OnCheckedChangeListener connectedListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView,
                                     final boolean isChecked) {
          // Without the host activity nothing is sent and the switch keeps the user's new
          // position.
          if (fragmentListener != null) {

            if (isChecked) {
              // Turn on anti-theft.
              fragmentListener.setStatusAntitheft("ANTITHEFT_ON");
            } else {
              // Stop antitheft alarm (if any).
              MediaPlayerHelpers.getInstance(getActivity().getApplicationContext()).handleAlarmSound(0);
              // Turn off anti-theft.
              fragmentListener.setStatusAntitheft("ANTITHEFT_OFF");
            }

            // Both commands invalidate the cached alarm route list.
            SecurityLogic.getInstance().invalidateAlarmRouteListCache();

            // The switch goes back to its old position; the new one appears later, when
            // onUpdateAntitheftStatus or an alarm notification sets it with the listener removed.
            antitheftSwitch.setChecked(!isChecked);
          }
        }
      };

  /**
   * Shows the Bluetooth status while the bike is neither connected nor connecting.
   */
  static void updateBluetoothStatus(HomeBikeFragmentBottomDialog dialog, HomeBikeFragment.BluetoothState bluetoothState) {
    // Does nothing once detached, or while the bike is connected or connecting, so a connection
    // status shown by updateBluetoothState is not overwritten by the adapter check.
    if (dialog.getActivity() != null && !BTConnectionManager.isBikeConnected()
        && !BikeConnectionLogic.getInstance().isConnectionInProgress()) {
      // Works on the enum ordinal, so reordering HomeBikeFragment.BluetoothState changes the text;
      // every handled case shows image level 0, and ordinals 0 and 2 share the same off text.
      switch (bluetoothState.ordinal()) {
        case 0:
          dialog.bluetoothStatusIcon.setImageLevel(0);
          dialog.bluetoothStatusText.setText(dialog.getString(R.string.bt_text_off));
          break;
        case 1:
          dialog.bluetoothStatusIcon.setImageLevel(0);
          dialog.bluetoothStatusText.setText(dialog.getString(R.string.bt_text_ko));
          break;
        case 2:
          dialog.bluetoothStatusIcon.setImageLevel(0);
          dialog.bluetoothStatusText.setText(dialog.getString(R.string.bt_text_off));
          break;
        default:
          break;
      }
    }
  }

  @Subscribe
  public void onNotifyAlarmLand(NotifyAlarmLand event) {
    if (event.isInAlarm) {
      notifyAlarmEvent();
    } else {
      notifyNotInAlarmEvent();
    }
  }

  public void notifyAlarmEvent() {
    // Acts only when the current bike's Bluetooth name is in the stored list of bikes in alarm;
    // otherwise the call is ignored.
    if (UserSingleton.get().getCurrentBike() != null &&
        DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName())) {
      // The work is posted to the main looper because it touches views, so it runs after the
      // caller returns, for example after the rest of onCreateDialog.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // Colors and texts need a Context, so they are skipped once detached, but the switch
          // changes below still run.
          if (getActivity() != null) {
            DrawableCompat.setTintList(antitheftSwitch.getThumbDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_thumb_color_alarm));
            DrawableCompat.setTintList(antitheftSwitch.getTrackDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_switch_color_alarm));

            morphLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red));
            antitheftLabel.setText(getString(R.string.plus_antitheft_remove_alarm));
          }

          // Removing the listener first keeps setChecked(true) from sending ANTITHEFT_ON.
          antitheftSwitch.setOnCheckedChangeListener(null);
          antitheftSwitch.setChecked(true);

          // When connected, the user can turn the switch off, which stops the alarm sound and
          // sends ANTITHEFT_OFF; when disconnected, the switch is disabled and any flip is undone.
          if (BTConnectionManager.isBikeConnected()) {
            antitheftSwitch.setEnabled(true);
            antitheftSwitch.setOnCheckedChangeListener(connectedListener);
          } else {
            antitheftSwitch.setOnCheckedChangeListener(disconnectedListener);
            antitheftSwitch.setEnabled(false);
          }
        }
      });
    }
  }

  public void notifyNotInAlarmEvent() {
    // Posted to the main looper like notifyAlarmEvent, but without checking the alarm list.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (getActivity() != null) {
          DrawableCompat.setTintList(antitheftSwitch.getThumbDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_thumb_color_default));
          DrawableCompat.setTintList(antitheftSwitch.getTrackDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_switch_color_default));
          morphLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_blue));
        }

        // When disconnected, the switch is unchecked and disabled with no listener, until another
        // call enables it.
        if (!BTConnectionManager.isBikeConnected()) {
          if (getActivity() != null) {
            // Not connected and antitheft i have to show the message "Anti-theft"
            antitheftLabel.setText(getString(R.string.home_page_anti_theft));
          }

          antitheftSwitch.setOnCheckedChangeListener(null);
          antitheftSwitch.setEnabled(false);
          antitheftSwitch.setChecked(false);
        } else {
          BikeEntity currentBike = UserSingleton.get().getCurrentBike();

          // With no current bike, the switch keeps its previous checked state and listener.
          if (currentBike != null) {
            antitheftSwitch.setEnabled(true);

            if (currentBike.isAntitheftOn())
              antitheftSwitch.setChecked(true);
            else
              antitheftSwitch.setChecked(false);

            antitheftSwitch.setOnCheckedChangeListener(connectedListener);
          }
        }
      }
    });
  }

  /**
   * Enables or disables the anti-theft switch and its layout and sets the matching listener.
   *
   * @param enabled Valore imposto sull'interruttore.
   */
  private void setSwitchEnabled(boolean enabled) {
    antitheftLayout.setEnabled(enabled);
    antitheftSwitch.setEnabled(enabled);

    // The listener follows the enabled flag, so enabling the row is also what lets a flip send
    // commands.
    if (enabled)
      antitheftSwitch.setOnCheckedChangeListener(connectedListener);
    else
      antitheftSwitch.setOnCheckedChangeListener(disconnectedListener);
  }

  // Cases follow the declaration order of HomeBikeFragment.BluetoothState.
  private void updateBluetoothState(HomeBikeFragment.BluetoothState bluetoothState) {
    switch (bluetoothState.ordinal()) {
      case 0:
        setSwitchEnabled(false);
        bluetoothStatusIcon.setImageLevel(0);
        bluetoothStatusText.setText(getString(R.string.bt_text_off));
        break;
      case 1:
        // With a bike selected, this case leaves the switch and the status row untouched; only
        // ordinal 3 enables the switch, and unhandled ordinals change nothing.
        if (UserSingleton.get().getCurrentBike() == null) {
          setSwitchEnabled(false);
          bluetoothStatusIcon.setImageLevel(0);
          bluetoothStatusText.setText(getString(R.string.home_page_no_bike_added));
        }
        break;
      case 2:
        setSwitchEnabled(false);
        bluetoothStatusIcon.setImageLevel(0);
        bluetoothStatusText.setText(getString(R.string.bt_text_off));
        break;
      case 3:
        setSwitchEnabled(true);
        bluetoothStatusIcon.setImageLevel(1);
        bluetoothStatusText.setText(getString(R.string.bt_text_ok));
        break;
      case 4:
        setSwitchEnabled(false);
        bluetoothStatusIcon.setImageLevel(0);
        bluetoothStatusText.setText(getString(R.string.bt_text_ko));
        break;
      case 5:
        setSwitchEnabled(false);
        bluetoothStatusIcon.setImageLevel(2);
        bluetoothStatusText.setText(getString(R.string.home_page_connection_in_progress));
        break;
      case 6:
        setSwitchEnabled(false);
        bluetoothStatusIcon.setImageLevel(3);
        bluetoothStatusText.setText(getString(R.string.home_page_bt_error));
        break;
      default:
        break;
    }
  }

  @Subscribe
  public void onUpdateBTStateHomeBikeBottomLand(UpdateBTStateHomeBikeBottomLand event) {
    // Called on the posting thread, not posted to the main looper, and only while the dialog is
    // registered between onResume and onPause.
    updateBluetoothState(event.bluetoothState);
  }

  @Subscribe
  public void onNotifyAntitheftStatusLand(NotifyAntitheftStatusLand event) {
    onUpdateAntitheftStatus(event.antitheftStatus);
  }

  public void onUpdateAntitheftStatus(boolean antitheftStatus) {
    // Skipped while the bike is in alarm, so the alarm colors, label and switch set by
    // notifyAlarmEvent stay; also skipped with no current bike or once detached.
    if (UserSingleton.get().getCurrentBike() != null &&
        !DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName()) &&
        getActivity() != null) {
      DrawableCompat.setTintList(antitheftSwitch.getThumbDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_thumb_color_default));
      DrawableCompat.setTintList(antitheftSwitch.getTrackDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_switch_color_default));

      morphLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_esb_blue));
      antitheftLabel.setText(getString(R.string.home_page_anti_theft));

      // Removed before setChecked so that restoring the reported status is not sent back as a
      // command.
      antitheftSwitch.setOnCheckedChangeListener(null);
      // In both branches the switch ends up showing antitheftStatus; the connection only decides
      // which listener is attached afterwards.
      if (!BTConnectionManager.isBikeConnected()) {

        if (getActivity() != null) {
          antitheftSwitch.setChecked(antitheftStatus);
        }

        antitheftSwitch.setOnCheckedChangeListener(disconnectedListener);
      } else {
        if (antitheftStatus)
          antitheftSwitch.setChecked(true);
        else
          antitheftSwitch.setChecked(false);

        antitheftSwitch.setOnCheckedChangeListener(connectedListener);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Registered only while resumed, so events posted while paused are not received.
    BusManager.getInstance().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    BusManager.getInstance().register(this);
  }

  /**
   * Only the listener is set here; onCreateDialog reads the boolean "mIsAntitheftEnabled" and the
   * serializable "mBluetoothStateHomeBikeBottomLand" from getArguments(), so callers must set
   * those arguments before showing the dialog.
   */
  public static HomeBikeFragmentBottomDialog newInstance(OnFinishButtonClickedListener listener) {
    HomeBikeFragmentBottomDialog frag = new HomeBikeFragmentBottomDialog();
    frag.listener = listener;
    frag.setCancelable(true);
    return frag;
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    FragmentTransaction fragmentTransaction = manager.beginTransaction();
    fragmentTransaction.add(this, tag);
    // commitAllowingStateLoss lets the dialog be added after the activity has saved its state,
    // accepting that it may not be restored.
    fragmentTransaction.commitAllowingStateLoss();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // A cancel by back press or outside touch is reported as FINISH, the same as the finish
    // button.
    if (listener != null) listener.onFinishButtonClicked(this, DismissAction.FINISH);
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_home_bike, null);
    Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

    try {
      // The host activity must implement HomeBikeFragmentListener; otherwise dialog creation fails
      // with a ClassCastException naming the activity.
      fragmentListener = (HomeBikeFragmentListener) getActivity();
    } catch (ClassCastException e) {
      throw new ClassCastException(getActivity().toString()
          + " must implement HomeBikeFragmentListener");
    }

    Bundle args = getArguments();

    BikeListLogic logic = BikeListLogic.get();

    boolean haveABike = false;
    // With no signed-in user, haveABike stays false and the Bluetooth adapter check is skipped.
    if (UserSingleton.get().getUser() != null) {
      haveABike = logic.checkIfBike(UserSingleton.get().getUser().getUserId());
    }

    if (haveABike) {
      // Results arrive as messages on a Handler bound to this thread: what 0 and 1 both become
      // DISABLED, 2 becomes ENABLED, and other values are ignored.
      BikeListLogic.get().checkIfBTisEnabled(new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          switch (msg.what) {
            case 0:
            case 1:
              // BT off
              updateBluetoothStatus(HomeBikeFragmentBottomDialog.this, HomeBikeFragment.BluetoothState.DISABLED);
              break;

            case 2:
              // BT on
              updateBluetoothStatus(HomeBikeFragmentBottomDialog.this, HomeBikeFragment.BluetoothState.ENABLED);
              break;

            default:
              break;
          }
        }
      });
    }

    FloatingActionButton finishButton = dialogView.findViewById(R.id.action_finish);
    finishButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Finish reports FINISH without dismissing; closing is left to the listener.
        if (listener != null) listener.onFinishButtonClicked(HomeBikeFragmentBottomDialog.this, DismissAction.FINISH);
      }

    });

    securityButton = dialogView.findViewById(R.id.home_button_security_land);
    securityButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (fragmentListener != null) {
          // Each shortcut dismisses before opening its activity, and does nothing when there is no
          // host listener.
          dismiss();
          fragmentListener.onOpenSecurityActivity();
        }
      }
    });

    diagnosticButton = dialogView.findViewById(R.id.home_button_diagnostic_land);
    diagnosticButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (fragmentListener != null) {
          dismiss();
          fragmentListener.onOpenDiagnosticActivity();
        }
      }
    });

    infoButton = dialogView.findViewById(R.id.home_button_info_land);
    infoButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (fragmentListener != null) {
          dismiss();
          fragmentListener.onOpenBikeInfoActivity();
        }
      }
    });

    warrantyButton = dialogView.findViewById(R.id.home_button_warranty_land);
    warrantyButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (fragmentListener != null) {
          dismiss();
          fragmentListener.onOpenWarrantyInfoActivity();
        }
      }
    });


    morphLayout = dialogView.findViewById(R.id.morph_layout_inner_land);
    // Must follow the morphLayout lookup, because the setup returns early while morphLayout is
    // null.
    onSetupMorphLayoutInnerEvent();

    antitheftLayout = dialogView.findViewById(R.id.anti_theft_layout_land);
    bluetoothStatusIcon = dialogView.findViewById(R.id.bluetooth_status_icon_land);
    bluetoothStatusText = dialogView.findViewById(R.id.bluetooth_status_description_land);

    antitheftSwitch = dialogView.findViewById(R.id.antitheftSwitch_land);
    antitheftLabel = dialogView.findViewById(R.id.antitheft_label_land);

    boolean mIsAntitheftEnabled = args.getBoolean("mIsAntitheftEnabled");

    // Removed so that the initial setChecked below sends no command.
    antitheftSwitch.setOnCheckedChangeListener(null);

    if (!BTConnectionManager.isBikeConnected()) {
      // Disconnected
      antitheftSwitch.setChecked(mIsAntitheftEnabled);
      antitheftSwitch.setOnCheckedChangeListener(disconnectedListener);
    } else {
      // Connected
      antitheftLayout.setEnabled(true);
      antitheftSwitch.setEnabled(true);

      if (mIsAntitheftEnabled)
        antitheftSwitch.setChecked(true);
      else
        antitheftSwitch.setChecked(false);
      antitheftSwitch.setOnCheckedChangeListener(connectedListener);
    }

    // Update BT status
    HomeBikeFragment.BluetoothState bluetoothState = (HomeBikeFragment.BluetoothState) args.getSerializable("mBluetoothStateHomeBikeBottomLand");
    updateBluetoothState(bluetoothState);

    BikeEntity currentBike = UserSingleton.get().getCurrentBike();
    // The anti-theft row is visible only for plus bikes; for other bikes the hidden switch is
    // still set by the steps below.
    if (currentBike != null && currentBike.isPlus()) {
      // The alarm path posts its work, so it takes effect after the tint reset and
      // setSwitchEnabled(false) below; the non-alarm path runs now and is overridden by them.
      if (currentBike.isInAlarm()) {
        notifyAlarmEvent();
      } else {
        if (UserSingleton.get().getCurrentBike() != null) {
          onUpdateAntitheftStatus(UserSingleton.get().getCurrentBike().isAntitheftOn());
        } else {
          onUpdateAntitheftStatus(currentBike.isAntitheftOn());
        }
      }
      antitheftLayout.setVisibility(View.VISIBLE);
    } else {
      antitheftLayout.setVisibility(View.GONE);
    }

    // The default tint is applied for every bike, overwriting any tint set synchronously above.
    DrawableCompat.setTintList(antitheftSwitch.getThumbDrawable(), getResources().getColorStateList(R.color.esb_thumb_color_default));
    DrawableCompat.setTintList(antitheftSwitch.getTrackDrawable(), getResources().getColorStateList(R.color.esb_switch_color_default));

    // Initial last state of switch is disabled
    setSwitchEnabled(false);

    dialog.setContentView(dialogView);

    // Full-screen window with the content at the bottom; ADJUST_PAN pans the window instead of
    // resizing it when a keyboard appears.
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    dialog.getWindow().setGravity(Gravity.BOTTOM);

    return dialog;
  }

  /**
   * Each child gets new WRAP_CONTENT params with the same weight and vertical centering; 0.25
   * gives four visible buttons equal shares, and 0.33 gives three.
   */
  private void setMorphButtonsLayout(float fWeight, int visibility) {
    for (int i = 0; i < morphLayout.getChildCount(); i++) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT,
          fWeight);
      params.gravity = Gravity.CENTER_VERTICAL;
      morphLayout.getChildAt(i).setLayoutParams(params);
      // Only the security button's visibility depends on whether the user has a plus bike.
      if (morphLayout.getChildAt(i).getId() == R.id.home_button_security_land) {
        morphLayout.getChildAt(i).setVisibility(visibility);
      }
    }
  }

  public void onSetupMorphLayoutInnerEvent() {
    if (morphLayout == null) {
      return;
    }
    // Requires a signed-in user; owners of a plus bike see the security button with weight 0.25,
    // and for others it is hidden and the remaining buttons use 0.33.
    if (UserSingleton.get().getUser().userHasPlusBike()) {
      setMorphButtonsLayout(0.25f, View.VISIBLE);
    } else {
      setMorphButtonsLayout(0.33f, View.GONE);
    }
  }
}
