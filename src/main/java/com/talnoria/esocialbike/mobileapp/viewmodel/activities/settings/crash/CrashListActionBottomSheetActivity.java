/*
 * Shows a bottom-sheet styled screen of actions for one crash contact, identified entirely by
 * intent extras. The name and round-cropped photo come from the extras, and the phone-call row
 * appears only when EXTRA_PHONE_RELATED_ROW is true. Choosing call or delete sends the contact's
 * id and type through CrashLogic. On a successful response the activity sets RESULT_REFRESH and
 * closes without an exit animation, while errors and missing connectivity only show a toast and
 * keep the sheet open. Tapping outside the sheet closes it with no result set.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CrashLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.squareup.picasso.Picasso;

public class CrashListActionBottomSheetActivity extends BaseActivity implements BaseActivity.OnDispatchActivityEventListener {

    /**
     * Boolean extra; when absent it reads as false, which hides the phone-call row.
     */
    public static final String EXTRA_PHONE_RELATED_ROW = "EXTRA_PHONE_RELATED_ROW";
    public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    public static final String EXTRA_IMAGE_LINK = "EXTRA_IMAGE_LINK";
    public static final String EXTRA_NAME = "EXTRA_NAME";
    /**
     * Passed unchanged as the contact id to both CrashLogic calls.
     */
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    /**
     * Must hold a serialized CrashContactDTO.CrashUserType, since it is cast to that type before
     * each request; if the extra is absent the cast yields null.
     */
    public static final String EXTRA_USER_TYPE = "EXTRA_USER_TYPE";
    /**
     * Result code set only after a successful call or delete, telling the caller to reload its
     * list.
     */
    public static final int RESULT_REFRESH = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_crash_list_actions_bottom_sheet);

        ImageView imageView = findViewById(R.id.author_image);
        RelativeLayout phoneCall = findViewById(R.id.set_phone_call);
        phoneCall.setVisibility(getIntent().getBooleanExtra(EXTRA_PHONE_RELATED_ROW, false) ?
                View.VISIBLE : View.GONE);
        phoneCall.setOnClickListener(view -> callUser());
        findViewById(R.id.delete_from_list).setOnClickListener(view -> deleteFromList());
        TextView mTvAuthor = findViewById(R.id.content_title);

        // The transparent area around the sheet dismisses it without setting a result.
        findViewById(R.id.touch_outside).setOnClickListener(view -> closeWithoutAnimation());

        // A failed load falls back to the placeholder drawable, and CircleTransformation crops the
        // photo round.
        Picasso.with(this).load(getIntent().getStringExtra(EXTRA_IMAGE_LINK)).fit().centerCrop()
                .error(R.drawable.esb_photo_placeholder).placeholder(R.drawable.esb_photo_placeholder)
                .transform(new CircleTransformation())
                .into(imageView);

        mTvAuthor.setText(getIntent().getStringExtra(EXTRA_NAME));
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state) {
        // Not used here
    }

    private void deleteFromList() {
        if(ConnectionHelper.isConnected(this)) {
            // Success is judged in onResponseSuccess while onResponseParsed is left empty, so the
            // sheet closes as soon as the raw response arrives.
            new CrashLogic().deleteUserFromList(getIntent().getStringExtra(EXTRA_USER_ID),
                    (CrashContactDTO.CrashUserType) getIntent().getSerializableExtra(EXTRA_USER_TYPE), new VolleyResponseListener() {
                        @Override
                        public void onResponseError(String errorMessage, int statusCode) {
                            Toast.makeText(CrashListActionBottomSheetActivity.this,
                                    R.string.alert_server_error,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponseSuccess(String requestTag, String result) {
                            finishWithResult(CrashListActionBottomSheetActivity.this);
                        }

                        @Override
                        public void onResponseParsed(String requestTag, Object object) {

                        }
                    });
        } else {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeWithoutAnimation() {
        finish();
        // Called after finish to suppress the exit animation, so the sheet vanishes at once.
        overridePendingTransition(0, 0);
    }

    private void callUser() {
        if(ConnectionHelper.isConnected(this)) {
            // Like deleteFromList, this closes with RESULT_REFRESH on success and stays open with
            // a toast on error.
            new CrashLogic().setUserForPhoneCall(getIntent().getStringExtra(EXTRA_USER_ID),
                    (CrashContactDTO.CrashUserType) getIntent().getSerializableExtra(EXTRA_USER_TYPE),
                    true, new VolleyResponseListener() {
                        @Override
                        public void onResponseError(String errorMessage, int statusCode) {
                            Toast.makeText(CrashListActionBottomSheetActivity.this,
                                    R.string.alert_server_error,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponseSuccess(String requestTag, String result) {
                            finishWithResult(CrashListActionBottomSheetActivity.this);
                        }

                        @Override
                        public void onResponseParsed(String requestTag, Object object) {

                        }
                    });
        } else {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A static helper, so the anonymous listeners can finish the sheet. The result must be set
     * before closing for the caller to receive it.
     */
    static void finishWithResult(CrashListActionBottomSheetActivity context) {
        context.setResult(RESULT_REFRESH);
        context.closeWithoutAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeWithoutAnimation();
    }
}
