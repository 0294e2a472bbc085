/*
 * Hosts a NewTicketCommentFragment built from the "type" and "testo" extras, and handles its send
 * callback to post a support ticket for the user's current bike. A send runs onSendTicket →
 * submitTicket → postTicket. onSendTicket requires a current bike with a bike serial. submitTicket
 * checks connectivity and non-blank text, and asks for confirmation first when the ZEG brand
 * setting is on. postTicket calls InboxLogic and reacts to the result code delivered on a Handler.
 * On success the activity finishes, either at once or when the ZEG confirmation dialog is
 * dismissed.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Toast;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.NewTicketCommentFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

public class NewTicketCommentActivity extends SingleFragmentActivity implements NewTicketCommentFragment.OnSendTicketListener, BaseActivity.OnDispatchActivityEventListener
{
    @Override
    protected Fragment createFragment(final int id)
    {
        // A missing "type" or "testo" extra reaches the fragment as null.
        return NewTicketCommentFragment.newInstance(getIntent().getStringExtra("type"), getIntent().getStringExtra("testo"));
    }

    @Override
    protected String getFragmentTag(int id)
    {
        return NewTicketCommentFragment.TAG;
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener()
    {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getSupportActionBar() is used without a null check, so this activity requires a theme
        // that provides an action bar.
        this.setToolbarTitle(getString(R.string.NewTicketSelectTypeActivity));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
    }

    @Override
    public void onSendTicket(final String type, final String text)
    {
        // Without a current bike or a bike serial, the send is dropped with no toast or dialog.
        if(UserSingleton.get().getUser().getCurrentBike() != null && UserSingleton.get().getUser().getCurrentBike().getBikeSerial() != null)
        {
            submitTicket(type, text);
        }
    }

    private void submitTicket(String type, String ticketText)
    {
        if (ConnectionHelper.isConnected(mApp))
        {
            // Only the exact strings "" and " " are treated as empty; for example, "  " (two
            // spaces) passes and is posted.
            if (!ticketText.equals("") && !ticketText.equals(" "))
            {
                // Under the ZEG brand the post waits for OK in the confirmation dialog; cancel
                // does nothing and leaves the screen open.
                if (ApplicationSingleton.getApplication().getSettings().isBrandZEG())
                {
                    final OkCancelDialog.OkCancelDialogListener okCancelDialogListener = new OkCancelDialog.OkCancelDialogListener()
                    {
                        @Override
                        public void onOkPressed(final OkCancelDialog dialogOk)
                        {
                            postTicket(type, ticketText);
                        }

                        @Override
                        public void onCancelPressed(final OkCancelDialog dialogCancel)
                        {
                        }
                    };

                    final OkCancelDialog okCancelDialog = OkCancelDialog.newInstance(okCancelDialogListener, R.string.zeg_confirm_ticket_send, getString(R.string.zeg_confirm_ticket_send_title));
                    okCancelDialog.show(this.getSupportFragmentManager(), OkCancelDialog.TAG);
                }
                else
                {
                    postTicket(type, ticketText);
                }
            }
            else
            {
                Toast.makeText(this, R.string.empty_field, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // noNet is the inherited no-connection dialog, and it is also reused for the 503
            // result below.
            this.noNet.show();
        }
    }

    private void postTicket(String type, String ticketText)
    {
        // A fresh InboxLogic is created per post, and the result arrives on the Handler created
        // here, which is bound to the calling thread's Looper.
        final InboxLogic inboxLogic = new InboxLogic();
        final Activity mContext = NewTicketCommentActivity.this;

        inboxLogic.postNewTicket(AppHelpers.getUserId(), UserSingleton.get().getUser().getCurrentBike().getBatterySerial(), UserSingleton.get().getUser().getCurrentBike().getBikeSerial(), ticketText, type, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Result codes: 0 is success, 2 shows a server-error toast and 503 shows the
                // no-connection dialog. Any other code is ignored and leaves the screen open.
                switch (msg.what)
                {
                    case 0: // OK
                    {
                        // For ZEG, finish() runs only when the sent-confirmation dialog is
                        // dismissed. Otherwise an achievement popup is shown and the activity
                        // finishes right away.
                        if (ApplicationSingleton.getApplication().getSettings().isBrandZEG())
                        {
                            final ErrorDialog.ErrorDialogListener dialogListener = new ErrorDialog.ErrorDialogListener() {
                                @Override
                                public void onDismiss(ErrorDialog dialog) {
                                    NewTicketCommentActivity.this.finish();
                                }
                            };
                            final ErrorDialog errorDialog = ErrorDialog.newInstance(R.string.zeg_confirm_ticket_sent, getString(R.string.zeg_confirm_ticket_sent_title), dialogListener);
                            errorDialog.show(NewTicketCommentActivity.this.getSupportFragmentManager(), ErrorDialog.TAG);
                        }
                        else
                        {
                            showPopUpAch(R.drawable.placeholder_achievement, getString(R.string.popup_send), 0, true);
                            NewTicketCommentActivity.this.finish();
                        }
                        break;
                    }
                    case 2:
                    {
                        Toast.makeText(mContext, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 503:
                    {
                        noNet.show();
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the result to the callback manager
        if (requestCode == 64206 && data != null)
        {
            ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The keyboard is hidden as the activity is destroyed, before the superclass teardown
        // runs.
        OSUtils.hideKeyboard(this);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar up arrow behaves like the back key.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * tintLayoutForAlarm is not declared in this class, so this call resolves to the inherited
     * implementation.
     */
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
