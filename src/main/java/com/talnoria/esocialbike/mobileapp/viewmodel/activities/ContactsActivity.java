package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * How to reach the maker of the bike; the addresses open in the app that handles them.
 */
public class ContactsActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        addToolbar(getString(R.string.ContactsActivity), true);
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }
}
