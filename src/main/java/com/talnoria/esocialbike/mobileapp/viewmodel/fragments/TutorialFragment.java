/*
 * Shows a swipeable tutorial slideshow whose content depends on the TutorialType stored in its
 * arguments. onCreateView starts with a single placeholder slide in a SlideshowPagerAdapter, links
 * an optional CircleIndicator to the pager, and then asks PresentationLogic for the discover or
 * add-bike tutorial. TutorialPresentationListener receives the response and replaces the shared
 * slide list, then refreshes the same adapter. The adapter's callback backs out of the host
 * activity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PresentationLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowPagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowSlideItem;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} subclass for Tutorial.
 */
public class TutorialFragment extends Fragment {

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// MEMBERS
	//
	// ------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * The tag.
	 */
	public static final String TAG = TutorialFragment.class.getSimpleName();
	/**
	 * Constant for TUtorial Type
	 */
	private static final String ARG_TUTORIAL_TYPE = "ARG_TUTORIAL_TYPE";

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// CONSTRUCTOR
	//
	// ------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Instantiates a new fragment for a specific {@link TutorialType}  .
	 *
	 * @param type the {@link TutorialType}
	 * @return a new instance of tutorial fragment using the provided parameters
	 */
	public static TutorialFragment newInstance(TutorialType type) {
		Bundle args = new Bundle();
		TutorialFragment fragment = new TutorialFragment();
		// The type is stored by ordinal, so reordering the TutorialType constants would change
		// which tutorial an already stored argument selects.
		args.putInt(ARG_TUTORIAL_TYPE, type.ordinal());
		fragment.setArguments(args);
		return fragment;
	}
	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// INHERITED METHODS
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		CircleIndicator circleIndicator = (CircleIndicator) view.findViewById(R.id.circleIndicator);
		List<SlideshowSlideItem> slides = new ArrayList<>();

		// This placeholder stays visible until a non-empty response replaces it. It also remains
		// if the request fails.
		slides.add(new SlideshowSlideItem(R.layout.layout_tutorial_item));
		// When the adapter invokes this callback, the host activity goes back. The callback is
		// ignored once the fragment has no activity.
		SlideshowPagerAdapter pagerAdapter = new SlideshowPagerAdapter(view.getContext(), slides, () -> {

			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		viewPager.setAdapter(pagerAdapter);

		// The indicator is optional in the layout. When it is absent, the pager works without page
		// dots.
		if (circleIndicator != null) {
			circleIndicator.setViewPager(viewPager);
		}

		// Both branches pass the same slide list and adapter to the listener, so the response
		// updates this pager in place. A type matching neither ordinal sends no request.
		if (getArguments().getInt(ARG_TUTORIAL_TYPE) == TutorialType.DISCOVER.ordinal()) {
			PresentationLogic presentation = new PresentationLogic();
			presentation.getTutorial(new TutorialPresentationListener(this,slides, R.layout.layout_tutorial_item, pagerAdapter));
		} else if (getArguments().getInt(ARG_TUTORIAL_TYPE) == TutorialType.ADD_BIKE.ordinal()) {
			PresentationLogic presentation = new PresentationLogic();
			presentation.getAddBikeTutorial(new TutorialPresentationListener(this,slides, R.layout.layout_tutorial_item, pagerAdapter));
		}

		return view;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// INNER CLASSES
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	public enum TutorialType {
		/**
		 * DISCOVER has ordinal 0 and ADD_BIKE has ordinal 1. These are the values that newInstance
		 * stores.
		 */
		DISCOVER,
		ADD_BIKE
	}
}
