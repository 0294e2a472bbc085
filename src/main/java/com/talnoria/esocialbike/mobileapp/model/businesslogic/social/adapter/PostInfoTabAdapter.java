package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialCommentListFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialLikeListFragment;

/**
 * The two tabs of a post's info screen: its likes (position 0) and its comments (position 1),
 * each titled with its count. The fragments are kept in the fragment manager and re-attached.
 */
public class PostInfoTabAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final Context context;
    private final boolean openComment;
    private final String contentId;
    /** The likes and the comments, by position. */
    private final int[] counts;
    private FragmentTransaction transaction;

    /**
     * @param openComment true to open the comment tab ready to write a comment
     */
    public PostInfoTabAdapter(FragmentManager fragmentManager, Context context, boolean openComment, int comments,
                              int likes, String contentId) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.openComment = openComment;
        this.contentId = contentId;
        this.counts = new int[]{likes, comments};
    }

    @Override
    public int getCount() {
        return counts.length;
    }

    private Fragment getItem(int position) {
        return position == 0
                ? SocialLikeListFragment.newInstance(contentId)
                : SocialCommentListFragment.newInstance(openComment, contentId);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = "post_info:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int plural = position == 0 ? R.plurals.numberOfLikes : R.plurals.numberOfComments;
        return context.getResources().getQuantityString(plural, counts[position], counts[position]);
    }

    /**
     * Sets the count shown in the title of the tab; getTabView gives the updated view.
     */
    public void setTabTitle(int position, int count) {
        counts[position] = count;
    }

    /**
     * @return a view showing the title of the tab
     */
    public View getTabView(int position) {
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(getPageTitle(position));
        return title;
    }
}
