package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnProfileUpdatedEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.ProfileUpdatedListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialInfoRow;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.SocialInfoRowAdapter;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.NewRoutesActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's shared-route count and a list of profile rows. It refreshes on resume and
 * whenever a profile update arrives, either through the event bus or through PersonalPageLogic.
 */
public class SocialInfoFragment extends Fragment implements ProfileUpdatedListener {

    /**
     * The {@link TextView} where the sharedRoutes amount is shown.
     */
    private TextView sharedRoutesView;

    /**
     * The {@link List} of all {@link SocialInfoRow} which populates
     * the {@link RecyclerView}.
     */
    private List<SocialInfoRow> rows;

    /**
     * The {@link View} view within the layout which contains the sharedRoutes
     * information, so we can subscribe it to a click listener to navigate
     * to the routes screen.
     */
    private View routesView;

    /**
     * The {@link SocialInfoRowAdapter} socialInfo to manage
     * on the {@link RecyclerView}.
     */
    private SocialInfoRowAdapter rowAdapter;

    /**
     * Updates the value of the user's sharedRoutes in the UI.
     */
    private void updateSharedRoutes() {
        // With no user loaded, the text view keeps whatever it showed before.
        if (UserSingleton.get().getUser() == null) return;
        sharedRoutesView.setText(UserInterfaceHelper.getValueOrNotAvailable(getActivity(), String.valueOf(UserSingleton.get().getUser().getSharedRoutes())));
    }

    /**
     * Creates a new SocialInfoFragment.
     *
     * @return a newly created SocialInfoFragment.
     */
    public static SocialInfoFragment newInstance() {
        return new SocialInfoFragment();
    }

    /*
     * Default callbacks.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_social_info, container, false);

        RecyclerView socialInfoRecyclerView = (RecyclerView) view.findViewById(R.id.social_info_recyclerView);

        rows = new ArrayList<>();
        // The adapter is created with this list instance. notifyDataSetChanged in updateView only
        // shows changes made to that same instance.
        rows = SocialInfoRow.populateList(rows, getActivity());
        rowAdapter = new SocialInfoRowAdapter(getActivity(), rows);
        socialInfoRecyclerView.setAdapter(rowAdapter);
        socialInfoRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        sharedRoutesView = (TextView) view.findViewById(R.id.shared_routes);
        routesView = view.findViewById(R.id.routes);

        routesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment has left its activity. Without an activity
                // there is nothing to start from.
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), NewRoutesActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        // Matches the registration in onResume, so updates are received only while the fragment is
        // resumed.
        BusManager.getInstance().unregister(this);
        new PersonalPageLogic().unregisterListener(this);
        super.onPause();
    }

    @Subscribe
    public void onProfileUpdated(OnProfileUpdatedEvent event) {
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();

        BusManager.getInstance().register(this);
        new PersonalPageLogic().registerListener(this);
        // Catches up on profile changes that happened while the fragment was paused and
        // unregistered.
        updateView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the count as soon as the view exists, before onResume runs its own update.
        updateSharedRoutes();
    }

    /**
     * Changes the UI according to the current user profile.
     *
     * @see UserInterfaceHelper
     */
    protected void updateView() {
        updateSharedRoutes();

        rows = SocialInfoRow.populateList(rows, getActivity());
        rowAdapter.notifyDataSetChanged();
    }

    /*
     * Profile Update Listener callback.
     */

    @Override
    public void onProfileUpdated() {
        updateView();
    }
}
