/*
 * Shows the privacy and terms text in a portrait-locked PrivacyPolicyFragment, passing on the
 * "privacy" extra and the LOAD_PRIVACY_ANCHOR flag. The optional "caller" extra selects between
 * two modes. With a caller, the screen offers only an up arrow. Without one, it inflates a menu
 * whose confirm item records acceptance through LoginLogic.updatePrivacyPolicyVersion, with a
 * PrivacyPolicyHandler holding this activity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.PrivacyPolicyFragment;

public class NewPrivacyPolicyActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener
{
    public static final String TAG = NewPrivacyPolicyActivity.class.getSimpleName();
    /**
     * The same key names both the incoming intent extra and the fragment argument.
     */
    public static final String LOAD_PRIVACY_ANCHOR = "LOAD_PRIVACY_ANCHOR";
    /**
     * Set in onCreate; null means no "caller" extra was supplied, which hides the up arrow and
     * enables the confirm menu.
     */
    private String caller = null;

    @Override
    protected Fragment createFragment(int id)
    {
        final Bundle bundle = new Bundle();
        // getExtras() is dereferenced without a check, so the launching intent must carry extras.
        final String termsToLoad = getIntent().getExtras().getString("privacy");
        bundle.putString("privacy", termsToLoad);
        bundle.putBoolean(LOAD_PRIVACY_ANCHOR, getIntent().getBooleanExtra(LOAD_PRIVACY_ANCHOR, false));
        return PrivacyPolicyFragment.newInstance(bundle);
    }

    @Override
    protected String getFragmentTag(int id)
    {
        return PrivacyPolicyFragment.TAG;
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener()
    {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setToolbarTitle(this.getString(R.string.privacy_and_terms));

        putFragmentContainerUnderToolbar();

        caller = getIntent().getStringExtra("caller");

        // The up arrow is shown only when a caller was given and an action bar exists.
        if(caller != null && this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void setUpToolbarImage()
    {

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // The confirm menu appears only when no caller extra was supplied; true is returned either
        // way so the menu is displayed.
        if(this.caller == null)
        {
            getMenuInflater().inflate(R.menu.edit_phone_security_settings_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            // The confirm_phone item comes from the reused phone-settings menu resource. It
            // returns true without finishing, so any navigation after the update depends on
            // PrivacyPolicyHandler.
            case R.id.confirm_phone:
                final LoginLogic loginLogic = new LoginLogic();
                loginLogic.updatePrivacyPolicyVersion(new PrivacyPolicyHandler(this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // finish() is called explicitly after the superclass back handling, so back always ends
        // this activity.
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state)
    {
        // Only the third tracker state tints the layout for an alarm
        if (state.ordinal() != 2)
        {
            tintLayoutForAlarm(false);
        }
        else
        {
            tintLayoutForAlarm(true);
        }
    }
}
