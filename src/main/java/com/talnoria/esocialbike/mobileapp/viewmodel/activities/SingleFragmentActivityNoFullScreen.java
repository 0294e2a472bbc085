package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.squareup.picasso.Picasso;

import app.util.AppHelpers;

/**
 * A base Activity containing a single {@link Fragment} inside its layout.
 */
public abstract class SingleFragmentActivityNoFullScreen extends BaseActivity {

    /**
     * The {@link Toolbar} in the layout.
     *
     * If there isn't any in the layout, this is null at the end of {@link #onCreate(Bundle)}.
     */
    protected Toolbar mToolbar;

    /**
     * The {@link FrameLayout} in the layout.
     */
    protected FrameLayout mFrameLayout;

    /**
     * The {@link ImageView} overlaying the background image.
     */
    protected ImageView mOverlayImage;


    /**
     * The layout must be set before the lookups, and the toolbar must become the action bar before
     * the title is set. setUpToolbarImage needs R.id.backgroundImage in this layout. Subclass data
     * for the fragment must be ready before super.onCreate.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // applying the layout defined by subclasses
        setContentView(getLayoutResId());

        // finding the toolbar defined inside the layout
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        if (mToolbar != null) { // if the layout has one
            // subscribe this Toolbar as the Toolbar of this Activity
            setSupportActionBar(mToolbar);
        }

        // set the default Title
        setToolbarTitle(getString(R.string.app_label));
        // finding the FrameLayout defined inside the layout
        mFrameLayout = (FrameLayout) findViewById(R.id.fragmentContainer);
        // The overlay is optional. If the layout lacks R.id.backgroundImageOverlay this field is
        // null.
        mOverlayImage = (ImageView) findViewById(R.id.backgroundImageOverlay);
        setUpToolbarImage();
        // attaching the Fragment
        commitFragment(0);
        int flags;
        int currentApiVersion = Build.VERSION.SDK_INT;
        // on Lollipop and above, hide the navigation bar keeping a stable layout
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP){
            // HIDE_NAVIGATION on its own is cleared by the system at the first touch, so the
            // navigation bar comes back as soon as the user interacts. LAYOUT_STABLE keeps content
            // insets from jumping while the bar shows and hides.
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |  View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            getWindow().getDecorView().setSystemUiVisibility(flags);
        }


    }


    /**
     * Subclasses may override this method in order to define which layout to show instead
     * of the default one.
     *
     * @return an {@code int} identifying the layout to inflate and show inside this Activity.
     */
    @LayoutRes
    protected int getLayoutResId(){
        return R.layout.activity_single_no_fullscreen_fragment;
    }

    /**
     * Puts the {@link FrameLayout} below the Toolbar, by giving it a top margin.
     */
    protected void putFragmentContainerUnderToolbar() {
        // Only meaningful after onCreate has found the container. The container's parent must be a
        // RelativeLayout, or this cast throws. The pixel dimension is truncated to int.
        if (mFrameLayout != null) {
            // getting and changing the Layout Parameters
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
            params.setMargins(0,
                    (int) getResources().getDimension(R.dimen.marginTop_fragment_container),
                    0,
                    0);
            mFrameLayout.setLayoutParams(params);
        }
    }

    /**
     * The {@link String} identifying the {@link Fragment} inside this Activity.
     *
     * @return the {@link String} value of the Tag assigned to the Fragment.
     *
     * @see Fragment#getTag()
     */
    protected abstract String getFragmentTag(final int itemId);

    /**
     * The actual {@link Fragment} created by this Activity, using the arguments given to
     * {@link #commitFragment(int)}.
     * If you need to send arguments to the Fragment, this override is the right place to do it
     * inside.
     *
     * @return the actual {@link Fragment}.
     */
    protected abstract Fragment createFragment(final int itemId);

    /**
     * Used to actually put the Fragment created by the subclasses inside the {@link
     * FrameLayout} of the layout defined.
     * This is useful because it factors out a common block of code that can possibly be needed
     * if you have to instantiate Fragments multiple times in a run.
     *
     * @param itemId the {@code int} argument that defines the Fragment identity.
     */
    protected void commitFragment(final int itemId) {
        // getting the FragmentManager of the Activity
        FragmentManager manager = getSupportFragmentManager();
        // creating a new Fragment
        Fragment fragment = createFragment(itemId);
        // adding it to the Transaction
        manager.beginTransaction()
                // giving a tag to the Fragment
                .replace(R.id.fragmentContainer, fragment, getFragmentTag(itemId))
                // showing it
                .commit();
    }

    /**
     * Sets a {@link android.view.View.OnClickListener} to the {@link Toolbar} nav icon.
     *
     * @param toolbar  unused; the listener is set on {@link #mToolbar}.
     * @param listener the {@link View.OnClickListener} to be set as the Navigation Icon Listener.
     */
    protected void setToolbarNavigationListener(@NonNull final Toolbar toolbar,
                                                @NonNull final View.OnClickListener listener) {
        // Does nothing when the layout has no toolbar.
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(listener);
        }
    }

    /**
     * Takes a color resource id, not a color value.
     */
    protected void changeToolbarBackgroundColor(@ColorRes int color){
        if(mToolbar != null){
            mToolbar.setBackgroundColor(getResources().getColor(color));
        }
    }

    /**
     * Sets a {@link DrawableRes} identifying a Drawable as the {@link Toolbar} navigation icon.
     *
     * @param toolbar the {@link Toolbar} to which assigning the icon.
     * @param resource the {@link DrawableRes} identifying the Drawable in the available Resource
     *                 package/bundle.
     */
    protected void setToolbarNavigationIcon(@NonNull final Toolbar toolbar, @DrawableRes int resource){
        // The icon goes to the toolbar passed in, but only when the layout provided a toolbar.
        if(mToolbar != null) {
            toolbar.setNavigationIcon(resource);
        }
    }

    /**
     * Sets the title of the {@link Toolbar}.
     * @param title the {@link String} to be set as the Title of the Toolbar.
     */
    protected void setToolbarTitle(final String title){
        // Does nothing before an action bar exists, so calls made before super.onCreate have no
        // effect.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /*
     * Loads the current bike's image, blurred, into the background ImageView.
     */
    protected void setUpToolbarImage() {
        ImageView bkg = (ImageView) findViewById(R.id.backgroundImage);

        String imgUrl = "";

        // Without a current bike the URL stays empty. Otherwise it is the server path for
        // "bikeGetImage", then "?image=" and the bike's image name.
        if(UserSingleton.get().getCurrentBike() != null) {
            imgUrl = AppHelpers.newBuilderPair(AppHelpers.appendServerAndPath(new StringBuilder(),
                    "bikeGetImage"), "?image=")
                    .append(UserSingleton.get().getCurrentBike().getImg()).toString();
        }
        // The default background is both placeholder and error image, so it shows until a bike
        // image loads and whenever one can't.
        Picasso.with(this)
                .load(Uri.parse(imgUrl))
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default)
                .transform(new BlurTransformation(getApplicationContext()))
                .into(bkg);
    }
}
