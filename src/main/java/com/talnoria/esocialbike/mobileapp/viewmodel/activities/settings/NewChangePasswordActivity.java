/*
 * Shows ChangePasswordFragment, forwards the toolbar's confirm tap to it, and reacts to the
 * outcome events it posts on the Otto bus. Success closes the screen, while a wrong old password
 * or a server error shows an error dialog and keeps the screen open. The activity listens on the
 * bus only between onResume and onPause.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.ChangePasswordFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

/**
 * The change of the password, entered in {@link ChangePasswordFragment}; the confirm item of the
 * toolbar starts it.
 */
public class NewChangePasswordActivity extends TitledSingleFragmentActivity {

    /**
     * Told when the user confirms the new password.
     */
    public interface ChangePasswordListener {
        void onNewChangePassword();
    }

    /**
     * The hosted fragment, kept so the confirm item can reach it.
     */
    private ChangePasswordListener changePasswordListener;

    @Override
    protected Fragment createFragment(final int id) {
        final ChangePasswordFragment fragment = ChangePasswordFragment.newInstance(new Bundle());
        changePasswordListener = fragment;
        return fragment;
    }

    @Override
    protected String getFragmentTag(final int id) {
        return ChangePasswordFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.NewChangePasswordActivity;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.confirm_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            // The fragment reads its fields and sends the request; its outcome comes back as one
            // of the bus events handled below.
            changePasswordListener.onNewChangePassword();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onPasswordChanged(final ChangePasswordFragment.ResponseReceivedEvent event) {
        // Success ends the screen without setting a result.
        finish();
    }

    @Subscribe
    public void onOldPasswordNotFound(final ChangePasswordFragment.NotFoundErrorEvent event) {
        // The dialog leaves the screen open so the user can correct the old password.
        ErrorDialog.newInstance(R.string.reset_pwd_old_pwd_error, getString(R.string.reset_pwd_dialog_title))
                .show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    @Subscribe
    public void onServerError(final ChangePasswordFragment.ServerErrorEvent event) {
        ErrorDialog.newInstance(R.string.alert_server_error).show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the fragment's results come on the bus while the screen is in front
        BusManager.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume, so events posted while the
        // screen is paused do not reach it.
        BusManager.getInstance().unregister(this);
    }
}
