/*
 * Fills a single text field from the intent and, on the confirm item, returns its text to the
 * caller; nothing is stored here.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;

/**
 * Edits the phone number of the security settings, given and returned as "PHONE_NUMBER". The
 * confirm item ends the screen with result code {@link NewSecuritySettingsActivity#OPEN_EDIT_PHONE}
 * and the number typed; the settings screen stores it.
 */
public class NewSecurityEditPhoneNumberActivity extends BaseActivity {

    private EditText phoneInput;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_edit_phone_number);
        addToolbar(getString(R.string.NewSecurityEditPhoneNumberActivity), true);

        phoneInput = findViewById(R.id.security_phone_number);
        // A missing extra gives null, which the text field shows as empty.
        phoneInput.setText(getIntent().getStringExtra("PHONE_NUMBER"));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.edit_phone_security_settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.confirm_phone) {
            final Intent data = new Intent();
            // The same key the number was read from, so the caller reads back under the key it
            // sent.
            data.putExtra("PHONE_NUMBER", phoneInput.getText().toString());
            // The result code is the request constant OPEN_EDIT_PHONE rather than RESULT_OK;
            // leaving with back keeps RESULT_CANCELED and returns no number.
            setResult(NewSecuritySettingsActivity.OPEN_EDIT_PHONE, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }
}
