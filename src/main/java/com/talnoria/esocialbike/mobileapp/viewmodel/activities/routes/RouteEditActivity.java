/*
 * Lets the user change a route's title and star severity, or delete the route after a confirmation
 * dialog. Either request is sent through RouteDetailLogic only when the device is online. The
 * route arrives serialized in the launching intent, and onCreate fills the form fields from it.
 * saveRoute copies the fields back into that same object before sending it. Both requests use
 * ResultListener, which shows a server-error toast on failure and leaves the screen open; on
 * success each callback sets its result code and finishes.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import app.util.AppHelpers;

/**
 * Edits the title and the severity of the route given in
 * {@link RouteDetailActivity#EXTRA_ROUTE_ENTITY}, or deletes it. Once the server has stored the
 * change, the screen ends with result code {@link #RESULT_ROUTE_UPDATED} and the edited route, or
 * with {@link #RESULT_ROUTE_DELETED}.
 */
public class RouteEditActivity extends BaseActivity {

    /**
     * Result codes read by the screen that started this one. Both differ from the platform's
     * RESULT_OK and RESULT_CANCELED, and leaving with back keeps RESULT_CANCELED.
     */
    public static final int RESULT_ROUTE_DELETED = 2795;
    public static final int RESULT_ROUTE_UPDATED = 2796;

    private RouteEntityV2 route;
    private EditText titleInput;
    private RatingBar severityBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_edit);
        addToolbar(getString(R.string.RouteEditActivity), true);

        route = (RouteEntityV2) getIntent().getSerializableExtra(RouteDetailActivity.EXTRA_ROUTE_ENTITY);
        titleInput = findViewById(R.id.route_edit_title);
        titleInput.setText(route.getTitle());
        severityBar = findViewById(R.id.route_edit_severity);
        // A negative stored severity shows as zero stars, e.g. -1 gives 0.
        severityBar.setRating(Math.max(route.getSeverity(), 0));

        // Deletion runs only from the dialog's callback, so a tap on the button by itself sends no
        // request.
        findViewById(R.id.route_edit_delete).setOnClickListener(v ->
                OkCancelDialog.newInstance(dialog -> deleteRoute(), R.string.route_edit_delete_confirm,
                        getString(R.string.route_edit_delete))
                        .show(getSupportFragmentManager(), OkCancelDialog.TAG));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.confirm_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            saveRoute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveRoute() {
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        route.setTitle(titleInput.getText().toString());
        // The cast drops any fraction of the bar's rating, e.g. 3.5 is sent as 3.
        route.setSeverity((int) severityBar.getRating());
        RouteDetailLogic.update(route, new ResultListener() {
            @Override
            public void onResponseSuccess(final String tag, final String response) {
                final Intent data = new Intent();
                // The route sent back is the edited object, so the caller can show the new title
                // and severity without reloading.
                data.putExtra(RouteDetailActivity.EXTRA_ROUTE_ENTITY, route);
                setResult(RESULT_ROUTE_UPDATED, data);
                finish();
            }
        });
    }

    private void deleteRoute() {
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        RouteDetailLogic.deleteRoute(route.getId(), new ResultListener() {
            @Override
            public void onResponseSuccess(final String tag, final String response) {
                // No data intent is set: the caller gets only the code, as the route no longer
                // exists.
                setResult(RESULT_ROUTE_DELETED);
                finish();
            }
        });
    }

    /**
     * A reply whose failure is shown to the user.
     */
    private abstract static class ResultListener implements VolleyResponseListener {

        @Override
        public void onResponseParsed(final String tag, final Object data) {
        }

        @Override
        public void onResponseError(final String tag, final int errorCode) {
            // Errors of either request end here; the screen stays open so the user can try again.
            AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }
}
