/*
 * Shows a two-tab pager of crash-contact candidates, followed app users and phone contacts, under
 * a search field. Every change to the field is pushed to the registered FilterListListener
 * objects. When a tab reports a pick through onUserSelected, the activity checks connectivity,
 * reads the contact's photo bytes from its URI, and sends the contact with CrashLogic. Success
 * sets result code 2 and finishes; a server error only shows a toast. Filter listeners must call
 * addListener themselves, as the activity registers none.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashSelectUserListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CrashLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TabbedFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.CrashDetectionContactListFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash.CrashContactListFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash.CrashFollowFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.util.AppHelpers;

/**
 * Picks a new crash contact among the users the user follows and the phone's contacts, one tab
 * each; the search text filters both. The contact picked is sent to the server, and the screen
 * closes with result code 2, on which the contact list reloads. The contacts already chosen
 * ({@link CrashDetectionContactListFragment#EXTRA_SELECTED_USERS}) are handed to both tabs.
 */
public class CrashSearchUserActivity extends TabbedFragmentActivity implements CrashSelectUserListener,
        SocialSearchResultFragment.OnListFragmentInteractionListener {

    /**
     * Told each time the search text changes.
     */
    public interface FilterListListener {
        void onFilterList(String filterString);
    }

    /**
     * Listeners are kept for the activity's whole life; nothing here removes one, and a listener
     * added twice is told twice.
     */
    private final List<FilterListListener> filterListeners = new ArrayList<>();

    /**
     * @param listener told from now on of the search text
     */
    public void addListener(final FilterListListener listener) {
        filterListeners.add(listener);
    }

    @Override
    protected int getLayoutResId() {
        // The layout must contain R.id.search_text, which onCreate looks up.
        return R.layout.activity_search_tabbed_fragment;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.CrashSearchUserActivity));

        final EditText searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Each listener gets the full current text in the order added, e.g. typing 'b'
                // after 'a' sends 'ab', and clearing the field sends an empty string.
                for (final FilterListListener listener : filterListeners) {
                    listener.onFilterList(s.toString());
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    @Override
    protected AbstractPagerAdapter getFragmentPagerAdapter(final FragmentManager fragmentManager) {
        // Read once per adapter and handed unchanged to both tabs; it is null when the caller set
        // no such extra.
        final String selectedUsers = getIntent().getStringExtra(CrashDetectionContactListFragment.EXTRA_SELECTED_USERS);
        return new AbstractPagerAdapter(fragmentManager) {

            // Both tab fragments are made once with the adapter, so each position always maps to
            // the same instance; they differ only in the second factory argument.
            private final Fragment followFragment = CrashFollowFragment.newInstance(1, true, true, selectedUsers);
            private final Fragment contactFragment = CrashContactListFragment.newInstance(1, false, true, selectedUsers);

            @Override
            protected Fragment getCurrentItem(final int position) {
                // Position 0 is the followed users; any other position gives the phone contacts.
                return position == 0 ? followFragment : contactFragment;
            }

            @Override
            public int getNumberOfItems() {
                return 2;
            }

            @Override
            protected CharSequence getAbstractPageTitle(final int position) {
                return getString(position == 0 ? R.string.crash_search_app_users : R.string.crash_search_phone_contacts);
            }
        };
    }

    @Override
    public void onUserSelected(final CrashContactDTO.CrashUserType type, final String userId, final String name,
                               final String surname, final String phoneNumber, final String image, final String contactId) {
        // Offline, nothing is sent and the screen stays open.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            return;
        }
        // The photo is read on the calling thread before the request; both its bytes and its URI
        // string are passed on.
        new CrashLogic().setNewCrashUser(type, userId, name, surname, phoneNumber, readPhoto(image), image,
                new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(final String tag, final String response) {
                        // No data intent is set; the code alone tells the caller a contact was
                        // added.
                        setResult(2);
                        finish();
                    }

                    @Override
                    public void onResponseParsed(final String tag, final Object data) {
                    }

                    @Override
                    public void onResponseError(final String tag, final int errorCode) {
                        // The screen stays open so the user can pick again.
                        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * @return the bytes of the contact photo at the given URI, or null when there is none
     */
    private byte[] readPhoto(final String image) {
        // Null or empty means the contact has no photo, and the content resolver is not asked.
        if (image == null || image.isEmpty()) {
            return null;
        }
        // try-with-resources closes the stream; openInputStream can return null, which counts as
        // no photo.
        try (InputStream input = getContentResolver().openInputStream(Uri.parse(image))) {
            return input == null ? null : IOUtils.toByteArray(input);
        } catch (final IOException exception) {
            // A read failure, including a missing file, is logged to Crashlytics and treated as no
            // photo, so the contact is still sent.
            FirebaseCrashlytics.getInstance().recordException(exception);
            return null;
        }
    }

    /**
     * The search-result listener methods do nothing here; the tabs report picks through
     * onUserSelected instead.
     */
    @Override
    public void onListFragmentInteraction(final Object item) {
    }

    @Override
    public void onLoadMore(final int position) {
    }

    @Override
    public void onRefreshList() {
    }

    @Override
    public void enableRefreshLayout(final boolean enabled) {
    }
}
