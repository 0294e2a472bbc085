/*
 * Lists the device's phone contacts so the user can pick crash contacts. Each phone row from the
 * contacts provider becomes a PhoneContact in `contacts`, and the adapter gets that list, filtered
 * by text from the host search activity. Picking an entry with an international number goes
 * straight to the host's CrashSelectUserListener. Otherwise a dialog offers to edit the contact,
 * and on a successful return the list is reloaded and the remembered `pendingContact` is selected
 * again. The host must implement both listener interfaces, and `contacts` exists only from
 * onActivityCreated on.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashSelectUserListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.PhoneContact;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.SelectedUsersBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.adapter.CrashPhoneContactListAdapter;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashSearchUserActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.google.gson.Gson;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Fragment with an adapter for each section header and item.
 */
public class CrashContactListFragment extends Fragment implements SocialSearchResultFragment.OnListFragmentInteractionListener, CrashSearchUserActivity.FilterListListener {

    // rc
    private static final int REQUEST_CONTACT = 5;

    // array
    private List<PhoneContact> contacts;
    /**
     * Projection for the per-contact name lookup in loadContacts; only given and family name are
     * read back.
     */
    String[] nameColumns = {
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
    };

    /* LISTENERS */
    private SocialSearchResultFragment.OnListFragmentInteractionListener interactionListener;
    /**
     * Host activity that receives the chosen contact; set in bindListeners and, unlike
     * interactionListener, not cleared on detach.
     */
    private CrashSelectUserListener selectUserListener;

    /* ADAPTER*/
    protected CrashPhoneContactListAdapter mAdapter;
    /**
     * Copy of the last list passed to updateContactList; it is created in onCreate, and its null
     * check there guards calls made before that.
     */
    protected List<PhoneContact> mDataset;

    // ui
    private SmartRefreshLayout refreshLayout;

    // others
    private PhoneContact pendingContact;

    // bundle
    private static final String ARG_SELECTED_USERS = "ARG_SELECTED_USERS";

    /**
     * Delegates to the adapter's Filter, which runs asynchronously, so the narrowed list shows up
     * after this returns.
     */
    public void filter(CharSequence text) {
        mAdapter.getFilter().filter(text);
    }

    @Override
    public void onFilterList(String text) {
        // Resets the adapter to the full contact list before filtering, so narrowing always starts
        // from all contacts; an empty text just shows everything.
        updateContactList(contacts, text);
    }

    /**
     * load  phones
     *
     * @param reselectPending to reselect after add contact
     */
    @SuppressWarnings("ConstantConditions")
    private void loadContacts(boolean reselectPending) {
        // Cleared first so that a refresh or a reload after an edit replaces the entries instead
        // of appending duplicates.
        contacts.clear();
        // retrieve
        String sortClause = "lower(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ")  ASC ";
        // One row per phone number, sorted case-insensitively by display name, so a contact with
        // two numbers yields two entries.
        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, sortClause);
        // With no cursor, the load stops here and the adapter keeps whatever it showed before.
        if (phones == null)
            return;
        while (phones.moveToNext()) {
            // id
            String contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            // uri
            String lookup = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
            // This URI is what the edit intent opens and what the reselect loop compares after an
            // edit.
            Uri contactUri = ContactsContract.Contacts.getLookupUri(phones.getLong(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)), lookup);
            // name
            String givenName = null;
            String familyName = null;
            // A second query per phone row fetches the structured-name row of the same contact,
            // with the id bound as a selection argument.
            Cursor nameCur = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, nameColumns,
                    ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' AND "
                            + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (nameCur != null) {
                // Only the first name row is used; with none, both parts stay null.
                if (nameCur.moveToNext()) {
                    givenName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    familyName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                }
                // Closed inside the null check, since a null cursor has nothing to release.
                nameCur.close();
            }
            // number
            String phone = "";
            int numberIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // getColumnIndex gives -1 for a missing column, in which case the number stays empty.
            if (numberIdx != -1) {
                phone = phones.getString(numberIdx);
            }
            // image
            String imageUri = "";
            int imageIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
            if (imageIdx != -1) {
                imageUri = phones.getString(imageIdx);
            }
            String name = "";
            // Fallback order is "given family", then either part alone, then the number without
            // whitespace, e.g. "+39 333 12" becomes "+3933312". Without a name row both parts stay
            // null, so the number is used.
            if (givenName != null && familyName != null)
                name = AppHelpers.concatThree(givenName, " ", familyName);
            else if (givenName != null)
                name = givenName;
            else if (familyName != null)
                name = familyName;
            else {
                // getString can return null for an empty column, hence the null check before
                // stripping whitespace.
                if (phone != null && !phone.isEmpty()) {
                    name = phone.replaceAll("\\s", "");      // removing spaces
                }
            }
            contacts.add(new PhoneContact(name, phone, imageUri, contactId, contactUri));
        }
        // The full list is pushed with an empty constraint, so any search text typed before the
        // reload is not applied again here.
        phones.close();
        updateContactList(contacts, "");
        // reselect
        if (reselectPending && pendingContact != null) {
            for (PhoneContact contact : contacts) {
                if (contact.getContactUri().equals(pendingContact.getContactUri())) {
                    selectContact(contact);
                }
            }
        }
    }

    private void loadContactsLater(final boolean reselectPending) {
        // Posts to the calling thread's looper, so the load runs later on that same thread, after
        // the current callback returns.
        Handler handler = new Handler(Looper.myLooper());
        handler.post(() -> loadContacts(reselectPending));
    }

    /**
     * Bind click listener to :Activity and :List item menu element listeners
     *
     * @param context the receiver of the selected friend context
     */
    @SuppressWarnings("RedundantCast")
    private void bindListeners(Context context) {
        // Registers for search-text changes so that onFilterList is called by the activity.
        if (context instanceof CrashSearchUserActivity) {
            ((CrashSearchUserActivity) context).addListener(this);
        }
        // Fails fast at attach time if the host cannot take list interactions.
        if (context instanceof SocialSearchResultFragment.OnListFragmentInteractionListener) {
            interactionListener = (SocialSearchResultFragment.OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
        if (context instanceof CrashSelectUserListener) {
            selectUserListener = (CrashSelectUserListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement CrashSelectUserListener");
        }
    }

    private void selectContact(PhoneContact crashUser) {
        // Entries with a null number are ignored without any feedback.
        if (selectUserListener != null && crashUser.getPhoneNumber() != null) {
            // Only numbers starting with "00" or "+" are accepted; "+39 333 12" is sent as
            // "+3933312", while "333 12" leads to the dialog.
            if (crashUser.getPhoneNumber().matches("(00|\\+).+")) {
                selectUserListener.onUserSelected(CrashContactDTO.CrashUserType.PHONE, null,
                        crashUser.getName(), "", crashUser.getPhoneNumber().replaceAll("\\s", ""),
                        crashUser.getImage(), crashUser.getContactId());
            } else {
                OkCancelDialog.newInstance(new OkCancelDialog.OkCancelDialogListener() {
                            @Override
                            public void onOkPressed(OkCancelDialog dialog) {
                                // Remembered so that onActivityResult can reload and reselect this
                                // contact after the edit.
                                CrashContactListFragment.this.pendingContact = crashUser;
                                Intent intentEdit = new Intent(Intent.ACTION_EDIT);
                                intentEdit.setDataAndType(crashUser.getContactUri(), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                                // Asks the contacts editor to finish after saving, so control
                                // comes back to onActivityResult.
                                intentEdit.putExtra("finishActivityOnSaveCompleted", true);
                                CrashContactListFragment.this.startActivityForResult(intentEdit, REQUEST_CONTACT);
                            }

                            @Override
                            public void onCancelPressed(OkCancelDialog dialog) {

                            }
                        }, R.string.number_format_not_correct,
                        getString(R.string.number_format_not_correct_title)).show(((BaseActivity) getActivity()).getSupportFragmentManager(), OkCancelDialog.TAG);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static CrashContactListFragment newInstance(int columnCount, boolean loadsState, boolean hidesInvitesSection, String selectedUsers) {
        CrashContactListFragment fragment = new CrashContactListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SELECTED_USERS, selectedUsers);
        fragment.setArguments(args);
        return fragment;
    }


    /* OVERRIDE MANDATORY METHODS */

    /**
     * initializes the lists and loads the phone contacts.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView, and the first load is posted so that it runs once this
        // callback has finished.
        contacts = new ArrayList<>();
        mDataset = new ArrayList<>();
        Handler handler = new Handler(Looper.myLooper());
        handler.post(() -> loadContacts(false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit triggers a reload, with reselection of pendingContact.
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
            Handler handler = new Handler(Looper.myLooper());
            handler.post(() -> loadContacts(true));
        }
    }

    /**
     * auxiliary method to bind handlers to interfaces when fragment is instantiated
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindListeners(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view, so updateContactList can run as soon as the adapter exists.
        mDataset = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_socialfollow_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        Gson gson = new Gson();
        // The arguments must hold the JSON given to newInstance, and its user list goes to the
        // adapter.
        SelectedUsersBean selectedUsersBean = gson.fromJson(this.getArguments().getString(ARG_SELECTED_USERS), SelectedUsersBean.class);
        mAdapter = new CrashPhoneContactListAdapter(getActivity(), context, this, selectedUsersBean.getUsers());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only near the top: at first-visible position 2 it
                // stays enabled, and at 3 it is disabled.
                if (interactionListener != null && recyclerView.getLayoutManager() instanceof StickyHeaderLayoutManager) {
                    StickyHeaderLayoutManager layoutManager = ((StickyHeaderLayoutManager) recyclerView.getLayoutManager());
                    final RecyclerView.ViewHolder firstItem = layoutManager.getFirstVisibleItemViewHolder(true);
                    if (firstItem != null) {
                        int surrentPosition = recyclerView.getLayoutManager().getPosition(firstItem.itemView);

                        boolean enabled = surrentPosition > 2 ? false : true;
                        refreshLayout.setEnabled(enabled);
                    }
                }
            }
        });
        // Assigned after the scroll listener is added, but before any scroll can call it.
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        //设置 Header 为 MaterialHeader
        refreshLayout.setRefreshHeader(new MaterialHeader(view.getContext()).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(true);
        // A refresh reloads without reselection; finishRefresh(500) hides the header after 500 ms,
        // whether or not the load has finished.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            loadContactsLater(false);
            refreshlayout.finishRefresh(500);
        });
        //刷新之后 Header的位置
        refreshLayout.setEnableHeaderTranslationContent(false);
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Only this listener is dropped; selectUserListener and the activity's filter registration
        // stay.
        interactionListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The older Activity overload also binds, so the same checks apply on either attach path.
        bindListeners(activity);
    }

    // Delegate the interface methods

    @Override
    public void onLoadMore(int requestPosition) {

    }

    @Override
    public void enableRefreshLayout(boolean enable) {

    }

    @Override
    public void onRefreshList() {

    }

    @Override
    public void onListFragmentInteraction(Object item) {
        // Items from the adapter are PhoneContact instances, so the cast hands them straight to
        // the selection logic.
        selectContact((PhoneContact) item);
    }

    /**
     * The adapter gets requestList itself, here the `contacts` list, then all sections are
     * refreshed; a non-empty constraint is applied afterwards through filter.
     */
    public void updateContactList(List<PhoneContact> requestList, CharSequence constraint) {
        if (mDataset != null) {
            mDataset.clear();
            mDataset.addAll(requestList);
            mAdapter.setResultList(requestList);
            mAdapter.notifyAllSectionsDataSetChanged();
            if (constraint != null && (constraint.length() != 0)) {
                filter(constraint);
            }

        }
    }
}
