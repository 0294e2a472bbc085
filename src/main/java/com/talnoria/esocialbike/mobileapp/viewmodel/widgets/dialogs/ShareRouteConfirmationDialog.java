package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;

/**
 * Offers to share the route just saved. The Facebook box can be ticked only by a user connected
 * with Facebook. Share reports SHARE with the box state; Close, back or an outside tap report
 * FINISH. Nothing is shared on Twitter from here.
 */
public class ShareRouteConfirmationDialog extends TwoButtonDialog<ShareRouteConfirmationDialog.OnFinishButtonClickedListener> {

    public static final String TAG = ShareRouteConfirmationDialog.class.getSimpleName();

    /**
     * The order matters: listeners switch on the ordinal.
     */
    public enum DismissAction {
        SHARE,
        FINISH
    }

    public interface OnFinishButtonClickedListener {
        void onFinishButtonClicked(ShareRouteConfirmationDialog dialog, DismissAction dismissAction, boolean isFacebookActive, boolean isTwitterActive);

        void showAllowTwitterError();
    }

    public static ShareRouteConfirmationDialog newInstance(OnFinishButtonClickedListener listener) {
        ShareRouteConfirmationDialog dialog = new ShareRouteConfirmationDialog();
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CheckBox facebook = new CheckBox(requireActivity());
        facebook.setText(R.string.facebook);
        facebook.setEnabled(FacebookManager.getInstance().userIsConnectedWithFacebook());
        int padding = UserInterfaceHelper.fromDpToPx(requireActivity(), 16);
        facebook.setPadding(padding, padding, padding, padding);

        return newBuilder(R.string.share_route_share, R.string.close,
                l -> l.onFinishButtonClicked(this, DismissAction.SHARE, facebook.isEnabled() && facebook.isChecked(), false))
                .setTitle(R.string.share_route_title)
                .setView(facebook)
                .create();
    }

    @Override
    protected void onNegative(@NonNull OnFinishButtonClickedListener listener) {
        listener.onFinishButtonClicked(this, DismissAction.FINISH, false, false);
    }
}
