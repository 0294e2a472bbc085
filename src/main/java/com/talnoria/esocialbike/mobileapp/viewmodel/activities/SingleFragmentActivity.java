package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.app.FragmentManager;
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

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.squareup.picasso.Picasso;

import app.util.AppHelpers;

/**
 * An abstract Activity which is expected to be simple, containing a single FrameLayout inside a
 * regular layout.
 * <p>
 * The framework takes care of attaching a Fragment for you in {@link #onCreate(Bundle)}.
 * <p>
 * There is an easy way to put the FrameLayout below the Toolbar in order to prevent Actionbar
 * overlapping: just call {@code putFragmentContainerUnderToolbar()}.
 * <p>
 * To effectively display your Fragment, you need to override two abstract methods ({@link
 * #createFragment(int)} and {@link #getFragmentTag(int)}).
 * <p>
 * The first one is the one creating the Fragment, while the second one tags it (for Android's
 * internal use).
 * If you need to do more than a simple {@code return MyFragment.newInstance(argument)} you
 * should do it by simply overriding {@link #onCreate(Bundle)}, calling {@code super} AFTER you
 * finished your work (so preparing the data you need to pass to the Fragment).
 * <p>
 * The title of the Toolbar is set up by the Activity: by default "@string/app_name" is used.
 * You can modify it calling {@code setToolbarTitle(String title)} inside {@code onCreate()}.
 * <p>
 * Useful methods include:
 * <ul>
 * <li>{@link #setToolbarNavigationListener(Toolbar, View.OnClickListener)}: easily setting the
 * Listener for a {@link View.OnClickListener} to the Toolbar's navigation button</li>
 * <li>{@link #setToolbarNavigationIcon(Toolbar, int)}: quickly set the Navigation Icon</li>
 * <li>{@link #setToolbarTitle(String)}: changes the title of the Toolbar wherever it is placed in
 * the layout</li>
 * <li>{@link #putFragmentContainerUnderToolbar()}: inserts the FrameLayout below the Toolbar to
 * prevent overlapping</li>
 * </ul>
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    /**
     * The {@link Toolbar} in the layout.
     * <p>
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
     * The {@link Fragment} contained inside this Activity.
     */
    protected Fragment mCurrentFragment;

    /**
     * The order matters. The layout must be set before any lookup, and the toolbar must become the
     * action bar before setToolbarTitle, which goes through getSupportActionBar. The fragment is
     * committed last, so a subclass must prepare its data before calling super.onCreate.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // applying the layout defined by subclasses
        setContentView(getLayoutResId());

        // finding the toolbar defined inside the layout
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        if (mToolbar != null) { // if the layout has one
            // if using Lollipop or above, give the Toolbar a spot under the statusbar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Top padding equal to the status bar height keeps the toolbar's content below the
                // status bar.
                mToolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
            }
            // subscribe this Toolbar as the Toolbar of this Activity
            setSupportActionBar(mToolbar);
        }

        // set the default Title
        setToolbarTitle(getString(R.string.app_name));
        // finding the FrameLayout defined inside the layout
        mFrameLayout = (FrameLayout) findViewById(R.id.fragmentContainer);
        // The overlay is optional. If the layout lacks R.id.backgroundImageOverlay this field is
        // null.
        mOverlayImage = (ImageView) findViewById(R.id.backgroundImageOverlay);
        // attaching the Fragment
        commitFragment(0);
    }


    /**
     * Subclasses may override this method in order to define which layout to show instead
     * of the default one.
     *
     * @return an {@code int} identifying the layout to inflate and show inside this Activity.
     */
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    /**
     * Puts the {@link FrameLayout} below the Toolbar, by giving it a top margin.
     */
    protected void putFragmentContainerUnderToolbar() {
        // Only meaningful after onCreate has found the container. The container's parent must be a
        // RelativeLayout, or this cast throws. The dimension is in pixels and is truncated to int,
        // e.g. 56.7 becomes 56.
        if (mFrameLayout != null) {
            // getting and changing the Layout Parameters
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
            params.setMargins(0,
                    (int) getResources().getDimension(R.dimen.marginTop_fragment_container),
                    0,
                    0);
            // Setting the params again makes the new margin take effect on the next layout pass.
            mFrameLayout.setLayoutParams(params);
        }
    }

    /**
     * The {@link String} identifying the {@link Fragment} inside this Activity.
     *
     * @return the {@link String} value of the Tag assigned to the Fragment.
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
        FragmentManager manager = getFragmentManager();
        // creating a new Fragment
        mCurrentFragment = createFragment(itemId);
        // adding it to the Transaction
        manager.beginTransaction()
                // giving a tag to the Fragment
                .replace(R.id.fragmentContainer, mCurrentFragment, getFragmentTag(itemId))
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
        // Does nothing before an action bar exists. A title set before super.onCreate is lost,
        // because onCreate then sets the default title.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public Toolbar getmToolbar() {
        return mToolbar;
    }

    /**
     * Only replaces the field. The new toolbar is not installed as the action bar, but later
     * helpers act on it.
     */
    public void setmToolbar(final Toolbar mToolbar) {
        this.mToolbar = mToolbar;
    }

    /**
     * Plays or stops the alarm sound and switches the {@link Toolbar} background between the
     * alarm gradient and the normal one.
     *
     * @param isAlarming a {@code boolean} value indicating the alarm state.
     */
    protected void tintLayoutForAlarm(final boolean isAlarming) {
        // Expects a toolbar in the layout, since mToolbar is used directly.
        if (isAlarming) { // alarm triggered
            // playing the sound
            mediaPlayerHelpers.handleAlarmSound(1);
            // setting background
            mToolbar.setBackground(getResources().getDrawable(R.drawable.deep_gradient_alarm_horizontal));
        } else { // alarm not triggered
            // stopping the sound
            mediaPlayerHelpers.handleAlarmSound(0);
            // setting normal background
            mToolbar.setBackground(getResources().getDrawable(R.drawable.deep_gradient_horizontal));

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
        // image loads and whenever one can't. The layout must contain R.id.backgroundImage.
        Picasso.with(this)
                .load(Uri.parse(imgUrl))
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default)
                .transform(new BlurTransformation(getApplicationContext()))
                .into(bkg);
    }
}
