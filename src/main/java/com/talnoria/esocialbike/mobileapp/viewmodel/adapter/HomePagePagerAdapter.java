/*
 * Supplies the home screen's tabs from a mutable, ordered list of fragments that callers grow or
 * shrink by position, and it also acts as a page-change listener. The paging methods read that
 * list directly, so a tab's index is its place in the list. When a page is selected, the chosen
 * fragment is told that it resumed through FragmentLifecycle. updateTabs gives a TabLayout an icon
 * and a description for each fragment type, while getCurrentPageTitle builds a spoken title that
 * names the current bike when one is set.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeBikeFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeCockpitFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeNavigationFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeSocialFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomePagePagerAdapter extends ViewPagerActivity.AbstractPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * setData and the two-argument constructor keep the given list itself, so changes the caller
     * makes to it show up here.
     */
    private List<Fragment> fragments;

    public List<Fragment> getData(){
        return fragments;
    }

    public void setData(List<Fragment> list ){
        fragments = list;
    }

    /**
     * Returns -1 when the fragment is not in the list.
     */
    public int getItemPosition(Fragment pFrag){
        return fragments.indexOf(pFrag);
    }

    public interface FragmentLifecycle {
        public void onResumeFragment();
    }

    public HomePagePagerAdapter(final FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<Fragment>();

    }

    public HomePagePagerAdapter(final FragmentManager fm, List<Fragment> list) {
        super(fm);
        fragments = list;

    }

    public void addTab(Fragment fragment) {
        fragments.add(fragment);
    }

    public void addTabToEnd(Fragment fragment) {

        // Same effect as addTab: inserting at size() appends.
        fragments.add(fragments.size(), fragment);
    }

    public void addTabToBegin(Fragment fragment) {
        // Shifts every existing tab one position to the right.
        fragments.add(0, fragment);
    }


    public void hideTab(int position) {
        // Removes by index, so each later tab moves down by one.
        fragments.remove(position);
    }


    @Override
    protected CharSequence getAbstractPageTitle(int position) {

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position){
        return  super.getPageTitle(position);

    }

    public CharSequence getCurrentPageTitle(int position) {
        Fragment f = fragments.get(position);
        if(f instanceof HomeBikeFragment){
            // A named title needs a loaded user who owns at least one bike and a chosen current
            // bike; otherwise the generic bike label is used.
            if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getOwnedBikeNumber() >=1 && UserSingleton.get().getCurrentBike() != null) {
                // With a nickname set, the title is the full name; without one, it is the brand's
                // name.
                if (UserSingleton.get().getCurrentBike().hasNickname())
                    return UserSingleton.get().getCurrentBike().getFullName();
                else return UserSingleton.get().getCurrentBike().getBrandEntity().getName();
            } else //Generic bike
                 return ApplicationSingleton.getApplication().getContext().getString(R.string.accessibility_bike);
        }
        else if(f instanceof HomeCockpitFragment){
            return ApplicationSingleton.getApplication().getContext().getString(R.string.accessibility_cockpit);
        }
        else if(f instanceof  HomeNavigationFragment){
            return ApplicationSingleton.getApplication().getContext().getString(R.string.accessibility_maps);
        }
        else if(f instanceof HomeSocialFragment){
            return ApplicationSingleton.getApplication().getContext().getString(R.string.accessibility_social);
        }
        else return "";
    }

    @Override
    protected Fragment getCurrentItem(int position) {

        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {


    }

    @Override
    public void onPageSelected(int i) {
        // Every fragment in the list must implement FragmentLifecycle, because the cast throws
        // ClassCastException otherwise; null entries are skipped.
        if(fragments.get(i) != null)
            ((FragmentLifecycle)fragments.get(i)).onResumeFragment();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getNumberOfItems() {
        return fragments.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

    public void updateTabs(TabLayout tabLayout){
        // Does nothing unless both a TabLayout and a list exist.
        if(tabLayout == null || fragments == null)
            return;

        for(Fragment f: fragments){

            // indexOf gives the first match, so a fragment listed twice styles only its first tab.
            TabLayout.Tab tab = tabLayout.getTabAt(fragments.indexOf(f));
            // Tabs that do not yet exist in the layout are skipped.
            if(tab == null)
                continue;
            // Fragments of other types keep whatever icon and description their tab already had.
            if(f instanceof HomeBikeFragment){

                tab.setIcon(R.drawable.esb_tab_bike_icon);
                tab.setContentDescription(R.string.accessibility_bike);
            }
            else if(f instanceof HomeCockpitFragment){

                tab.setIcon(R.drawable.esb_seg_cockpit_icon);
                tab.setContentDescription(R.string.accessibility_cockpit);

            }
            else if(f instanceof  HomeNavigationFragment){

                tab.setIcon(R.drawable.esb_tab_nav_icon);
                tab.setContentDescription(R.string.accessibility_navigation);

            }
            else if(f instanceof HomeSocialFragment ){

                tab.setIcon(R.drawable.esb_tab_social_icon);
                tab.setContentDescription(R.string.accessibility_social);

            }

        }
    }
}
