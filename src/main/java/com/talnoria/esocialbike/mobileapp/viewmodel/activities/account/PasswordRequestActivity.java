/*
 * Lets a user request a password reset by email. doForgotPasswordRequest checks connectivity and
 * the email format, then sendDataToServer shows a spinner and sends the request. The reply is
 * handled in a Handler according to its status code. A success dialog is shown with the tag
 * FINISH_ON_DISMISS, and onDismiss recognises that tag to close the screen. onCreate also fills a
 * slideshow from the welcome content and shows a touch-blocking overlay while the soft keyboard is
 * open.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.CustomActivityIndicator;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PresentationLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationResponse;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowPagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowSlideItem;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRequestActivity extends BaseActivity implements ErrorDialog.ErrorDialogListener,
                                                                     BaseActivity.OnDispatchActivityEventListener
{
    /**
     * Built once in onCreate and reused for every offline case; onStop cancels it.
     */
    private Toast noNetToast;

    public void doForgotPasswordRequest(View view)
    {
        // When offline, only the toast is shown and the email field is never read.
        if (ConnectionHelper.isConnected(mApp))
        {
            EditText editEmail = (EditText) findViewById(R.id.requestEmail);
            String strEmail = editEmail.getText().toString();

            // Input that fails validation gets one of two dialogs: an empty field gets the
            // empty-email message, and anything else gets the format message.
            if (FormatUtils.isValidEmail(strEmail))
            {
                sendDataToServer(strEmail);
            }
            else
            {
                if(strEmail.equalsIgnoreCase("") || strEmail.isEmpty())
                {
                    ErrorDialog.newInstance(R.string.forgot_password_empty_email, getString(R.string.forgot_password_title_dialog)).show(getSupportFragmentManager(), ErrorDialog.TAG);
                }
                else
                {
                    ErrorDialog.newInstance(R.string.register_error_email_format, getString(R.string.forgot_password_title_dialog)).show(getSupportFragmentManager(), ErrorDialog.TAG);
                }
            }
        }
        else
        {
            noNetToast.show();
        }
    }

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        isFullscreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_password_request_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        addToolbar("", true);

        final View overlay = findViewById(R.id.overlay);
        // Returning true consumes every touch on the overlay, so while it is visible nothing
        // beneath it reacts.
        overlay.setOnTouchListener((v, event) -> true);

        noNetToast = Toast.makeText(this, getString(R.string.alert_no_net), Toast.LENGTH_SHORT);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        final CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);
        // One default slide is added so the pager has content before the welcome request answers.
        List<SlideshowSlideItem> items = new ArrayList<>();
        items.add(new SlideshowSlideItem());
        SlideshowPagerAdapter adapter = new SlideshowPagerAdapter(this, items);
        viewPager.setAdapter(adapter);

        if(circleIndicator != null)
        {
            circleIndicator.setViewPager(viewPager);
        }

        PresentationLogic pl = new PresentationLogic();
        pl.getWelcome(new VolleyResponseListener()
        {
            @Override
            public void onResponseParsed(String reqTag, Object data)
            {
            }

            @Override
            public void onResponseError(String reqTag, int statusCode)
            {

            }

            @Override
            public void onResponseSuccess(String reqTag, String data)
            {
                ScreenPresentationResponse response = (ScreenPresentationResponse) AppHelpers.parseJson(data, ScreenPresentationResponse.class);
                // A null or empty list leaves the default slide in place. Otherwise the list given
                // to the adapter is cleared and refilled, and the adapter is told to redraw.
                if(response.getList() != null && !response.getList().isEmpty())
                {
                    items.clear();
                    for (ScreenPresentationDTO dto : response.getList())
                    {
                        SlideshowSlideItem item = new SlideshowSlideItem(dto.getImageLink(), dto.getTitle(), dto.getDescription(),dto.getIconLink());
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // The overlay follows the keyboard: it is visible while the keyboard is open and gone when
        // it closes.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> overlay.setVisibility(isOpen ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onDismiss(ErrorDialog dialog)
    {
        super.onDismiss(dialog);
        // Only the dialog shown with FINISH_ON_DISMISS, the reset-accepted message, closes the
        // activity; other dialogs simply go away.
        if(dialog.getTag().equals("FINISH_ON_DISMISS"))
        {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        forceFullScreenActivity();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Cancelling here keeps a queued or visible offline toast from appearing once the screen
        // is no longer shown.
        noNetToast.cancel();
    }

    public void sendDataToServer(String email)
    {
        // The base-class spinner is created on first use and reused by later requests.
        if (spinner == null)
        {
            spinner = new CustomActivityIndicator(this, R.drawable.spinner);
        }

        // If showing the spinner throws, the failure is recorded to Crashlytics and the request is
        // still sent.
        try
        {
            spinner.show();
        }
        catch (Exception e)
        {
            // Unable to show spinner
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        LoginLogic loginLogic = new LoginLogic();
        // A Handler built without a Looper is bound to the calling thread's looper, so
        // handleMessage runs on the thread that called sendDataToServer.
        loginLogic.passwordRequest(email, new Handler()
        {
            @Override
            public void handleMessage(Message response)
            {
                super.handleMessage(response);
                // The spinner is dismissed before the switch, so every reply hides it, including
                // codes that are otherwise ignored.
                spinner.dismiss();

                switch (response.what)
                {
                    case 0: //success
                        // A null body does nothing beyond hiding the spinner.
                        if (response.obj != null)
                        {
                            String responseBody = String.valueOf(response.obj);
                            JSONObject jsonObject;

                            try
                            {
                                jsonObject = new JSONObject(responseBody);
                                // The body must be a JSON object with a boolean "response". True
                                // shows the accepted message tagged to finish on dismiss, and
                                // false shows the rejected message with the normal tag. Bad JSON
                                // or a missing key is only recorded to Crashlytics, with no
                                // message to the user.
                                if (jsonObject.getBoolean("response"))
                                {
                                    ErrorDialog.newInstance(R.string.forgot_password_mex_ok, getString(R.string.forgot_password_title_dialog)).show(getSupportFragmentManager(), "FINISH_ON_DISMISS");
                                }
                                else
                                {
                                    ErrorDialog.newInstance(R.string.forgot_password_mex_ko, getString(R.string.forgot_password_title_dialog)).show(getSupportFragmentManager(), ErrorDialog.TAG);
                                }
                            }
                            catch (JSONException e)
                            {
                                // Error parsing received json
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                        break;

                    case 500: // errore lato server
                        Toast.makeText(PasswordRequestActivity.this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        break;

                    case 503: // Service unavailable, e.g. no internet connection
                        noNetToast.show();
                        break;

                    // Any other code is ignored apart from the spinner dismissal above.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener()
    {
        // Returns this so the base class routes dispatch events here; the tracker events that
        // arrive are ignored.
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state)
    {

    }
}
