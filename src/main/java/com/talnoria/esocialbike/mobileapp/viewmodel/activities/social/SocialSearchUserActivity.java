/*
 * Lets the user search other users across two tabs, each backed by a SocialSearchResultFragment
 * that the inner pager adapter holds. Typing goes through a 200 ms debounce watcher. Both that
 * watcher and a tab switch reset page to 1 and call searchUsers with replace set, or they clear
 * the current tab when the text is empty. searchUsers sends the query through SocialLogic and
 * hands the parsed users to notifyTabAtIndex, which pushes them into the fragment at the given
 * tab. The fragment calls back onLoadMore and onRefreshList to fetch further or fresh pages, and
 * these share the page and pageSize fields with the other paths.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TabbedFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;

import java.util.ArrayList;
import java.util.List;

public class SocialSearchUserActivity extends TabbedFragmentActivity implements SocialSearchResultFragment.OnListFragmentInteractionListener {


	/**
	 * Search box; its text is read again by the page listener, notifyTabAtIndex, onLoadMore and
	 * onRefreshList rather than being cached.
	 */
	private EditText searchText;


	/**
	 * Page sent with the next request; it starts at 1 and is set back to 1 before every search
	 * that replaces the list.
	 */
	private int page = 1;
	/**
	 * Results per page; onLoadMore raises it above 20, and onRefreshList keeps any larger value,
	 * lifting it only when it is below 20.
	 */
	private int pageSize = 20;


	/**
	 * Delays each search until the text has been still for delayMillis; the no-argument Handler
	 * binds to the thread that creates the watcher, the UI thread in onCreate, so the runnable
	 * runs there.
	 */
	private class SearchDebounceWatcher implements TextWatcher {

		final Handler handler = new Handler();
		private int delayMillis;

		SearchDebounceWatcher( int delay ) {
			delayMillis = delay;
		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

		}

		@Override
		public void onTextChanged( final CharSequence text, int start, int before, int count ) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Uses the text captured at the last keystroke; an empty box skips the request
					// and blanks the current tab instead.
					if ( text.length() > 0 ) {
						page = 1;
						searchUsers( text.toString(), true );
					}
					else {
						notifyTabAtIndex( mViewPager.getCurrentItem(), new ArrayList<>(), true);
					}

				}
			};

			// Dropping every pending runnable first means only the last edit in a burst searches:
			// typing b within 200 ms of a cancels the search for a.
			handler.removeCallbacksAndMessages( null );
			handler.postDelayed( runnable, delayMillis );
		}

		@Override
		public void afterTextChanged( Editable s ) {

		}
	}

	private void searchUsers( final String query, boolean replace ) {

		if ( ConnectionHelper.isConnected(ApplicationSingleton.getApplication()) ) {

			// Captured before the request so the results land in the tab that asked for them, even
			// if the user swipes away before the response arrives.
			final int tabIndex = mViewPager.getCurrentItem();
			// Tells searchUser which of the two tabs the query is for.
			final boolean firstTabSelected = ( tabIndex == 0 );
			// Without a user id no request is made and the list is left as it is.
			if ( AppHelpers.getUserId() == null ) {
				return;
			}
			new SocialLogic().searchUser( AppHelpers.getUserId(), page, pageSize, query, firstTabSelected, new VolleyResponseListener() {
				@Override
				public void onResponseSuccess( String TAG, String response ) {
					SocialSearchUserDTO searchResult = (SocialSearchUserDTO) AppHelpers.parseJson( response, SocialSearchUserDTO.class );
					// replace is forwarded as forceRefresh; it is true from the watcher, a tab
					// switch and a refresh, and false only from onLoadMore.
					notifyTabAtIndex( tabIndex, searchResult.getUsers(), replace );
				}

				@Override
				public void onResponseError( String TAG, int error ) {

				}

				@Override
				public void onResponseParsed( String TAG, Object object ) {

				}
			} );
		}
		else {
			// When offline, only a short toast is shown; page and the lists are untouched.
			Toast.makeText( ApplicationSingleton.getApplication(), getString( R.string.alert_no_net ), Toast.LENGTH_SHORT ).show();
		}
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.activity_search_tabbed_fragment;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		searchText = (EditText)findViewById( R.id.search_text );
		// Searches start 200 ms after the last keystroke.
		searchText.addTextChangedListener( new SearchDebounceWatcher( 200 ) );
		mViewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled( int i, float v, int i1 ) {

			}

			@Override
			public void onPageSelected( int state ) {
				// A tab switch reruns the current query for the newly selected tab, since each
				// tab's results come from a separate search.
				if ( searchText.getText().length() > 0 ) {
					page = 1;
					searchUsers( searchText.getText().toString(), true );
				}
				else {
					notifyTabAtIndex( mViewPager.getCurrentItem(), new ArrayList<>(), true );
				}
			}

			@Override
			public void onPageScrollStateChanged( int i ) {

			}
		} );
	}

	@Override
	protected AbstractPagerAdapter getFragmentPagerAdapter( final FragmentManager fragmentManager ) {
		return new SearchPagerAdapter( fragmentManager );
	}


	protected void notifyTabAtIndex( int tabIndex, List<SocialSearchResultItem> items, boolean forceRefresh ) {
		// Results that arrive after the box was cleared are replaced by an empty list, so a late
		// response cannot refill a cleared search.
		if ( searchText.getText().length() == 0 ) {
			items = new ArrayList<>();
		}
		AbstractPagerAdapter pagerAdapter = (AbstractPagerAdapter)mViewPager.getAdapter();

		Fragment fragment = pagerAdapter.getItem( tabIndex );

		if ( fragment instanceof SocialSearchResultFragment ) {
			( (SocialSearchResultFragment)fragment ).updateSearchResultList( items, forceRefresh );
		}
	}

	/**
	 * Called whenever the contents of the recycler view are scrolled to the bottom of the list.
	 * Can be used to trigger an asynchronous task to get more list items.
	 *
	 * @param position the position of the last element of the list
	 */
	@Override
	public void onLoadMore( int position ) {
		// With position 3, page becomes 4 and pageSize becomes 24 for this request, which does not
		// replace the list.
		page = position + 1;
		pageSize = 20 + page;
		searchUsers( searchText.getText().toString(), false );
	}

	/**
	 * Ask a renewal of the list. Might be overridden to use swipe-to-refresh.
	 */
	@Override
	public void onRefreshList() {
		// With an empty box, a refresh does nothing.
		if ( searchText.getText().length() > 0 ) {
			page = 1;
			if ( pageSize < 20 ) {
				pageSize = 20;
			}
			searchUsers( searchText.getText().toString(), true );
		}
	}


	/**
	 * Called whenever a list item is clicked/selected (onClick).
	 *
	 * @param item        the item object that has been clicked
	 */
	@Override
	public void onListFragmentInteraction( Object item ) {
	}

	/**
	 * Enables or disables the possibility to refresh the list (e.g. swipe-to-refresh).
	 *
	 * @param status <code>true</code> to enable, <code>false</code> to disable
	 */
	@Override
	public void enableRefreshLayout( boolean status ) {

	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle action bar item clicks here; the Home/Up button goes back.
		int id = item.getItemId();

		// Home acts as back, and the item is still passed to the superclass afterwards.
		if ( id == android.R.id.home ) {
			onBackPressed();
		}

		return super.onOptionsItemSelected( item );
	}


	/**
	 * This pager adapter provides the two search result fragments - the app users search
	 * and the Facebook search.
	 */
	private class SearchPagerAdapter extends AbstractPagerAdapter {

		/**
		 * Built once in the constructor; getCurrentItem returns these same objects for positions 0
		 * and 1.
		 */
		private Fragment firstFragment, secondFragment;

		SearchPagerAdapter( FragmentManager fm ) {
			super( fm );
			firstFragment = SocialSearchResultFragment.newInstance( 1 );
			secondFragment = SocialSearchResultFragment.newInstance( 1 );
		}

		@Override
		protected CharSequence getAbstractPageTitle( int position ) {
			CharSequence title = null;

			// Positions other than 0 and 1 get a null title.
			switch ( position ) {
				case 0:
					title = getString( R.string.app_label );
					break;
				case 1:
					title = getString( R.string.social_search_facebook );
					break;
				default:
					break;
			}

			return title;
		}

		@Override
		protected Fragment getCurrentItem( int position ) {
			Fragment currentItem = null;

			switch ( position ) {
				case 0:
					currentItem = firstFragment;
					break;
				case 1:
					currentItem = secondFragment;
					break;
			}

			return currentItem;
		}
		@Override
		public int getNumberOfItems() {
			// Two tabs, matching the two cases in getCurrentItem.
			return 2;
		}

	}

}
