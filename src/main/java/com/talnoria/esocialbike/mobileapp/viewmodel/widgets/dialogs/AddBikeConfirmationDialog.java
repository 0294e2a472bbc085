/*
 * Shows a full-width confirmation sheet at the bottom of the screen after a bike is added, with
 * the current bike's image and name, a Facebook share toggle and a finish button. The caller's
 * listener hears the outcome: the finish button reports SHARE with whether the Facebook toggle is
 * on, and a cancel reports FINISH with both flags false. The toggle is the Facebook button's
 * activated state, and turning it on may first need a login through FacebookManager. The
 * three-argument show raises a flag on the given Wizard, and onDismiss lowers it again.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookInteractionCallback;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.Wizard;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

public class AddBikeConfirmationDialog extends AppDialog<AddBikeConfirmationDialog.OnFinishButtonClickedListener> {

    public static final String TAG = AddBikeConfirmationDialog.class.getSimpleName();
    Activity activity;
    private OnFinishButtonClickedListener finishListener;
    private Wizard wizard;

    /**
     * Listener and activity go into fields, not arguments. A cancel such as the back key reaches
     * onCancel.
     */
    public static AddBikeConfirmationDialog newInstance(final OnFinishButtonClickedListener finishListener, final Activity activity) {
        AddBikeConfirmationDialog dialog = new AddBikeConfirmationDialog();
        dialog.finishListener = finishListener;
        dialog.activity = activity;
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel counts as finishing without sharing, so both flags are false.
        if (this.finishListener != null) {
            this.finishListener.onFinishButtonClicked(this, DismissAction.FINISH, false, false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.add_bike_success_connection_dialog, null);
        Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        //social buttons
        final ImageButton shareFacebookButton = (ImageButton) dialogView.findViewById(R.id.buttonShareFacebook);
        // The toggle starts off each time the dialog is built, so the finish button reports false
        // until the user turns it on.
        shareFacebookButton.setActivated(false);
        // Without a linked Facebook profile the button only shows a toast. Clearing focusable also
        // marks this case for the check further down.
        if(! FacebookManager.getInstance().userIsConnectedWithFacebook()) {
            shareFacebookButton.setFocusable(false);
            shareFacebookButton.setOnClickListener(view -> Toast.makeText(view.getContext(), getString(R.string.facebook_no_profile_linked), Toast.LENGTH_SHORT).show());
        }
        ImageButton shareEsbButton = (ImageButton) dialogView.findViewById(R.id.buttonShareESB);
        shareEsbButton.setOnClickListener(v -> Toast.makeText(activity, R.string.esb_share_always_on, Toast.LENGTH_SHORT).show());
        //end social buttons

        //common content
        ImageView bikeImage = (ImageView) dialogView.findViewById(R.id.bikeImage);
        TextView bikeModelName = (TextView) dialogView.findViewById(R.id.bikeModelName);

        FloatingActionButton fab = (FloatingActionButton) dialogView.findViewById(R.id.action_finish);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishListener != null) {
                    // Facebook sharing is requested only when the button is both enabled and
                    // toggled on. Both listener calls in this class pass false as the last flag.
                    finishListener.onFinishButtonClicked(AddBikeConfirmationDialog.this, DismissAction.SHARE, shareFacebookButton.isEnabled() && shareFacebookButton.isActivated(), false);
                }
            }
        });


        // Without a current bike, the image and name views keep their layout defaults.
        if (UserSingleton.get().getCurrentBike() != null) {
            // The URL is the server's bikeGetImage path built by AppHelpers, followed by ?image=
            // and the bike's image value.
            String imagePath = AppHelpers.newBuilderPair(AppHelpers.appendServerAndPath(new StringBuilder(), "bikeGetImage"), "?image=").append(UserSingleton.get().getCurrentBike().getImg()).toString();

            Picasso.with(getActivity())
                    .load(Uri.parse(imagePath))
                    .placeholder(R.drawable.esb_addbike_placeholder) // optional
                    .error(R.drawable.esb_addbike_placeholder)      // optional
                    .into(bikeImage);
            bikeModelName.setText(UserSingleton.get().getCurrentBike().getBrandEntity().getName() + " - " +
                    UserSingleton.get().getCurrentBike().getDisplayName());
        }
        //end common content

        //process facebook button
        if(shareFacebookButton.isFocusable()) {
            // This runs only while focusable is still set, so never for the unlinked case above.
            // When it runs, this listener takes the place of any earlier one on the button.
            shareFacebookButton.setOnClickListener(view -> {
                // Demo accounts get an error dialog, and the toggle is left as it was.
                if(UserSingleton.get().getUser() != null && AppHelpers.isDemoAccount() && getActivity() != null) {
                    ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                    return;
                }
                //check current active state, to know if something must be done!
                if(! view.isActivated()) {
                    //try to login -> finish process when login is done
                    if(! FacebookManager.getInstance().userIsLoggedWithFacebook()) {
                        // The toggle turns on only when login succeeds; an error or a cancel
                        // leaves it off.
                        FacebookManager.getInstance().login(AddBikeConfirmationDialog.this.activity, new FacebookInteractionCallback() {
                            @Override
                            public void onSuccess(SuccessAction action) {
                                view.setActivated(true);
                            }

                            @Override
                            public void onError(FacebookError error) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                    else {
                        view.setActivated(true);
                    }
                }
                else {
                    // The view is already activated here, so this switches sharing off.
                    view.setActivated(! view.isActivated());
                }
            });
        }

        dialog.setContentView(dialogView);
        // The window fills the screen and sits at the bottom. ADJUST_PAN pans it when the keyboard
        // appears instead of resizing it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // This clears the flag raised by the three-argument show. Dialogs shown without a wizard
        // skip it.
        if (this.wizard != null) {
            this.wizard.setConfirmationDialogOpen(false);
        }
        super.onDismiss(dialog);
    }

    /**
     * The wizard is stored after the add is queued, and its flag stays true until onDismiss clears
     * it.
     */
    public void show(FragmentManager fm, String tag, Wizard wizard) {
        this.show(fm, tag);
        this.wizard = wizard;
        if (this.wizard != null){
            this.wizard.setConfirmationDialogOpen(true);
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // instead of throwing. The add can then be lost if that saved state is restored.
        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
        mFragmentTransaction.add(this, tag);
        mFragmentTransaction.commitAllowingStateLoss();
    }


    public enum DismissAction {
        SHARE,
        FINISH
    }

    public interface OnFinishButtonClickedListener {
        public void onFinishButtonClicked(AddBikeConfirmationDialog dialog, DismissAction dismissAction, boolean isFacebookActive, boolean isEbsActive);
        public void showAllowTwitterError();
    }
}
