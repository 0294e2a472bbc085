package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;

/**
 * First page of the add-bike wizard: it tells the user to switch the bike on and keep it near the
 * phone, and starts the search (the next page) on request. Its arguments are handed on to that
 * page.
 */
public class AddBikeFragmentPage1 extends Fragment {

    public static AddBikeFragmentPage1 newInstance(Bundle arguments) {
        AddBikeFragmentPage1 fragment = new AddBikeFragmentPage1();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_bike_page_1, container, false);
        v.findViewById(R.id.add_bike_start_search).setOnClickListener(view -> {
            if (getActivity() != null) {
                ((AddBikeWizardActivity) getActivity()).getWizard().navigateNext(getArguments());
            }
        });
        return v;
    }
}
