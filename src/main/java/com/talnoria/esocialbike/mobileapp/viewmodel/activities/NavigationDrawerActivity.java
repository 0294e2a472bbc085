/*
 * Base activity for screens that share a toolbar and a side navigation drawer. onCreate wires the
 * toolbar, drawer toggle, menu fonts and profile header. onResume records the subclass's section
 * id and calls updateMenuUI, whose bike-list response decides which drawer items show through
 * applyMenuVisibility. A tap on a drawer item goes through setCurrentAttachedSection to
 * changeCurrentSection, which starts the target activity. Some targets start only after an
 * asynchronous step: map initialization, the bike list or a notifications download. The current
 * section id and the two badge views are static, so every drawer activity shares them, and logout
 * runs from the confirm dialog into doLogout.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.ProfileUpdatedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.FirstPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LogoutLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.NotificationsUpdateLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.CustomTypefaceSpan;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.NewSelectBikeActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewInboxActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.notifications.NewNotificationsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.NewRoutesActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialFollowActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.BadgeView;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.InboxBadgeView;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for the logout dialog buttons, badge visibility requests, the notifications
 * download and profile updates, so one instance reacts to all of them while it is registered.
 */
public abstract class NavigationDrawerActivity extends BaseActivity
        implements OkCancelDialog.OkCancelDialogListener, BadgeView.CheckVisibilityListener, InboxBadgeView.CheckInboxVisibilityListener,
        NotificationsUpdateLogic.NotificationLogicCallback, ProfileUpdatedListener {
    /**
     * The same tag is used to show the logout dialog and to recognise it again in onOkPressed, so
     * both places must keep using this constant.
     */
    protected static final String LOGOUT_DIALOG_TAG = "LOGOUT_DIALOG_TAG";
    /**
     * Read in onCreate to decide whether the menu icon replaces the default navigation icon, and
     * again at click time to choose between onToolbarNavigationClicked and opening the drawer. A
     * subclass has to set it before super.onCreate for the icon choice to see it.
     */
    protected boolean shouldEnableBack;
    /**
     * Assigned in onCreate only when a toolbar was found. closeDrawer, isDrawerOpen and
     * onBackPressed dereference it.
     */
    DrawerLayout drawerLayout;
    protected Toolbar mToolbar;
    protected Menu mToolbarMenu;

    /**
     * Static and shared by all drawer activities. onProfileUpdated rebinds it to the notifications
     * item's action view, and setGone, setVisibile and onNotificationDownloaded need that to have
     * happened first.
     */
    static BadgeView notificationBadge;
    /**
     * Static like the notification badge. onProfileUpdated binds it to the inbox item's action
     * view before updateInboxBadge, setInboxGone or setInboxVisibile can use it.
     */
    private static InboxBadgeView inboxBadge;
    /**
     * Static menu id of the section the user is in. onResume sets it from getSectionId, and
     * setCurrentAttachedSection moves it. It is restored to the previous value when an
     * asynchronous section switch fails.
     */
    private static int currentSectionId;
    private NavigationView navigationView;
    private NavigationView.OnNavigationItemSelectedListener navigationItemListener;
    private ActionBarDrawerToggle drawerToggle;
    private TextView headerUserName;
    private ImageView headerUserImage;
    private ImageView headerBikeImage;
    private RelativeLayout headerContainer;

    /**
     * Decides drawer item visibility from the bike count. With 3 bikes, add bike is hidden,
     * everything else is shown, and the select-bike label reads 3 followed by the number-of-bikes
     * string. With 1 bike, only select bike is hidden. With 0 bikes, only add bike, home, logout,
     * profile, settings and app info are shown. A final pass then overrides any of these results.
     */
    static void applyMenuVisibility(final NavigationDrawerActivity thisActivity, final List<BikeEntity> responseList,
            final Menu menu) {

        // Title and icon of the add bike item are set again on every call, before its visibility
        // is decided.
        menu.findItem(R.id.navigation_drawer_item_add_bike).setTitle(R.string.navigation_drawer_item_add_bike);
        menu.findItem(R.id.navigation_drawer_item_add_bike).setIcon(R.drawable.esb_menu_addbike);

        if (!responseList.isEmpty()) {
            if (responseList.size() > 1) {
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getItemId() == R.id.navigation_drawer_item_add_bike) {
                        menu.getItem(i).setVisible(false);
                    } else {
                        menu.getItem(i).setVisible(true);
                        if (menu.getItem(i).getItemId() == R.id.navigation_drawer_item_select_bike) {
                            // The select-bike item carries an action view whose menu_text_view
                            // shows the count in medium font next to the label in light font.
                            final TextView selectBikeMenuItem = menu.getItem(i).getActionView().findViewById(R.id.menu_text_view);
                            UserInterfaceHelper.mediumAndLightFontFamily(thisActivity, String.valueOf(responseList.size()),
                                    thisActivity.getString(R.string.navigation_drawer_number_of_bikes), R.string.font_path_medium, R.string.font_path_light,
                                    selectBikeMenuItem, true, false, false);

                        }
                    }
                }
            } else {
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getItemId() == R.id.navigation_drawer_item_select_bike) {
                        menu.getItem(i).setVisible(false);
                    } else {
                        menu.getItem(i).setVisible(true);
                    }
                }
            }
        } else {
            for (int i = 0; i < menu.size(); i++) {
                final int currentItem = menu.getItem(i).getItemId();
                if (currentItem == R.id.navigation_drawer_item_add_bike || currentItem == R.id.navigation_drawer_item_home
                        || currentItem == R.id.navigation_drawer_item_logout || currentItem == R.id.navigation_drawer_item_profile
                        || currentItem == R.id.navigation_drawer_item_settings || currentItem == R.id.navigation_drawer_item_app_info) {
                    menu.getItem(i).setVisible(true);
                } else {
                    menu.getItem(i).setVisible(false);
                }
            }
        }

        // Runs after the bike-count branches, so its choices win. Followers, following, manuals,
        // website and shop always end hidden, and inbox and notifications always end shown, even
        // with zero bikes.
        for (int i = 0; i < menu.size(); i++) {
            final int currentItem = menu.getItem(i).getItemId();
            if (currentItem == R.id.navigation_drawer_followers || currentItem == R.id.navigation_drawer_following) {
                menu.getItem(i).setVisible(false);
            }
            if (currentItem == R.id.navigation_drawer_item_inbox || currentItem == R.id.navigation_drawer_item_notifications) {
                menu.getItem(i).setVisible(true);
            }
            if (currentItem == R.id.navigation_drawer_item_manuals || currentItem == R.id.navigation_drawer_item_website
                    || currentItem == R.id.navigation_drawer_item_shop) {
                menu.getItem(i).setVisible(false);
            }
        }
    }

    /**
     * Gives BaseActivity no dispatch listener for drawer activities.
     */
    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    /**
     * Builds a typeface from the light font asset path and spans the whole title with it, from
     * index 0 to its length. A new typeface is created on every call.
     */
    private void applyMenuFont(final MenuItem menuItem) {
        final Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_path_light));
        final SpannableString mNewTitle = new SpannableString(menuItem.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(mNewTitle);
    }

    /**
     * Starts the screen for the chosen drawer item. previousSectionId is used only by the
     * select-bike and notifications cases, which restore currentSectionId when their request
     * fails. Most in-app targets use CLEAR_TOP plus SINGLE_TOP, so an instance already in the back
     * stack is brought forward instead of a second copy being stacked.
     */
    protected void changeCurrentSection(final int itemId, final int previousSectionId) {
        // A one-element array lets the anonymous callbacks below assign the intent, because
        // captured locals must be effectively final.
        final Intent[] intent = new Intent[1];
        switch (itemId) {
        case R.id.navigation_drawer_item_home:
            // The main page is started directly only once the map library reports it is
            // initialized. Otherwise it is started from whichever initialization callback fires.
            if (SKMaps.getInstance().isSKMapsInitialized()) {
                intent[0] = new Intent(currentActivity, MainPageActivity.class);
                intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                currentActivity.startActivity(intent[0]);
            } else {
                SKMaps.getInstance().initializeSKMaps(ApplicationSingleton.getApplication(), new SKMapsInitializationListener() {
                    @Override
                    public void onLibraryInitialized(final boolean successful) {
                        intent[0] = new Intent(currentActivity, MainPageActivity.class);
                        intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        currentActivity.startActivity(intent[0]);
                    }

                    @Override
                    public void onLibraryAlreadyInitialized() {
                        intent[0] = new Intent(currentActivity, MainPageActivity.class);
                        intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        currentActivity.startActivity(intent[0]);

                    }
                });
            }
            break;
        case R.id.navigation_drawer_item_profile:
            // Profile is started without flags, so each tap pushes a new instance.
            intent[0] = new Intent(currentActivity, ProfileActivity.class);
            currentActivity.startActivity(intent[0]);
            break;
        case R.id.navigation_drawer_item_routes:
            intent[0] = new Intent(currentActivity, NewRoutesActivity.class);
            intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            currentActivity.startActivity(intent[0]);
            break;
        case R.id.navigation_drawer_item_select_bike:

            // The intent is built now but started only after the bike list arrives, with the list
            // attached as an extra.
            intent[0] = new Intent(currentActivity, NewSelectBikeActivity.class);
            intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            final VolleyResponseListener volleyResponseListener = new VolleyResponseListener() {

                @Override
                public void onResponseSuccess(final String requestId, final String defaultOkCode) {
                }

                @Override
                public void onResponseParsed(final String requestId, final Object responseList) {
                    final List<BikeEntity> bikeBindList = (List<BikeEntity>) responseList;
                    final Gson parseGson = new Gson();
                    // The list is serialized with Gson as a JSON array of BikeEntity and carried
                    // in the BIKE_LIST string extra.
                    final String resultString = parseGson.toJson(bikeBindList.toArray(), BikeEntity[].class);
                    intent[0].putExtra("BIKE_LIST", resultString);

                    currentActivity.startActivity(intent[0]);
                }

                @Override
                public void onResponseError(final String requestId, final int error) {
                    Toast.makeText(currentActivity, NavigationDrawerActivity.this.getString(R.string.alert_server_error), Toast.LENGTH_SHORT)
                            .show();
                    // setCurrentAttachedSection already moved currentSectionId to select bike.
                    // Without this restore, a second tap on select bike would match the current id
                    // and be ignored.
                    currentSectionId = previousSectionId;
                }
            };

            BikeListLogic.getBikeList(volleyResponseListener);
            break;
        case R.id.navigation_drawer_item_add_bike:
            intent[0] = new Intent(currentActivity, AddBikeWizardActivity.class);
            intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 3 is the one onActivityResult checks to refresh the menu after the
            // add-bike wizard.
            currentActivity.startActivityForResult(intent[0], 3);
            break;
        case R.id.navigation_drawer_item_settings:
            intent[0] = new Intent(currentActivity, NewSettingsActivity.class);
            intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            currentActivity.startActivity(intent[0]);
            break;
        case R.id.navigation_drawer_item_manuals:
            // Opens an external web page through ACTION_VIEW, which hands the address to whatever
            // app handles it.
            intent[0] = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/ExampleManufacturer"));
            currentActivity.startActivity(intent[0]);
            break;
        case R.id.navigation_drawer_item_inbox:
            // The unread inbox count is zeroed in preferences, in the user object and on the badge
            // before the inbox opens, so all three agree.
            SharedPreferenceManager.get().save("INBOX_UNREAD_MESSAGES", 0);
            UserSingleton.get().getUser().setUnreadInbox(0);
            updateInboxBadge(0);
            intent[0] = new Intent(currentActivity, NewInboxActivity.class);
            intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            currentActivity.startActivity(intent[0]);
            break;
        case R.id.navigation_drawer_item_shop:
            intent[0] = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.manufacturer.example/de/shop"));
            currentActivity.startActivity(intent[0]);
            break;
        case R.id.navigation_drawer_item_notifications:
            // The notifications screen is not started here. attachCallback registers this
            // activity, and onNotificationDownloaded starts the screen once the download
            // completes.
            NotificationsUpdateLogic.Updater notificationsUpdaterLogic = new NotificationsUpdateLogic.Updater();
            NotificationsUpdateLogic.Updater.attachCallback(this);

            // A Handler built with no looper runs on the calling thread's looper, here the UI
            // thread. Codes 2 and 503 show a server error and put the previous section back. Any
            // other code is ignored here.
            notificationsUpdaterLogic.downloadNotifications(new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == 2 || msg.what == 503) {
                        Toast.makeText(currentActivity, NavigationDrawerActivity.this.getString(R.string.alert_server_error), Toast.LENGTH_SHORT)
                                .show();
                        currentSectionId = previousSectionId;
                    }
                }

            }, false);

            break;
        case R.id.navigation_drawer_item_app_info:
            intent[0] = new Intent(currentActivity, AppInfoActivity.class);
            currentActivity.startActivity(intent[0]);
            break;
        case R.id.navigation_drawer_item_logout:
            // Logout only asks for confirmation here. The teardown runs in onOkPressed when the
            // dialog with the logout tag is confirmed.
            OkCancelDialog.newInstance(this, R.string.logout_text, getString(R.string.logout_title))
                    .show(getSupportFragmentManager(), NavigationDrawerActivity.LOGOUT_DIALOG_TAG);
            break;
        case R.id.navigation_drawer_followers:

            // Both social cases need a network connection and show a no-network toast otherwise.
            // They differ only in the boolean extra passed to SocialFollowActivity.
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                intent[0] = new Intent(currentActivity, SocialFollowActivity.class);
                intent[0].putExtra("EXTRA_FOLLOWERS", true);
                currentActivity.startActivity(intent[0]);
            } else {
                Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            }

            break;
        case R.id.navigation_drawer_following:

            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                intent[0] = new Intent(currentActivity, SocialFollowActivity.class);
                intent[0].putExtra("EXTRA_FOLLOWING", true);
                currentActivity.startActivity(intent[0]);
            } else {
                Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            }

            break;
        case R.id.navigation_drawer_item_website:
            intent[0] = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.manufacturer.example/"));
            currentActivity.startActivity(intent[0]);
            break;
        // Unknown ids start nothing, but setCurrentAttachedSection has already stored them as the
        // current section.
        default:
            break;
        }
    }

    /**
     * Closes the drawer on the start edge. It needs drawerLayout, which exists only when the
     * layout had a toolbar.
     */
    protected void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Tears down the session in a fixed order. It kills background processes, shows the spinner,
     * then stops and closes the bike connection. Next it clears the data logger, bike list and
     * diagnostic singletons, pauses one second, and empties the fragment back stack. Finally it
     * drops the stored user and the Volley cache and calls the logout service. The first page is
     * opened only when FirstPageLogic reports code 0.
     */
    protected void doLogout() {

        final ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks the system to kill background processes for every running app process name the
        // ActivityManager reports.
        for (final ActivityManager.RunningAppProcessInfo appProcess : mngr.getRunningAppProcesses()) {
            mngr.killBackgroundProcesses(appProcess.processName);
        }
        // Show logging out
        try {
            // Failures while showing the spinner are recorded in Crashlytics so that logout
            // carries on.
            if (spinner != null) {
                spinner.show();
            }
        } catch (final Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        // Stops connection loop
        bikeConnectionLogic.stopConnectionForLogout();

        // And closes the connection
        bikeConnectionLogic.closeConnectionAndSendToServer(false);

        // Detach the navigation fragment from the data logger
        DataLoggerLogic.get().setNavigationFragment(null);
        DataLoggerLogic.clear();

        // Clear static vars
        BikeListLogic.clear();
        // The three diagnostic managers are reset so values from this session do not carry over to
        // the next login.
        AutonomyManager.getInstance().resetInstance();
        AssistLevelManager.getInstance().resetInstance();
        StateOfChargeManager.getInstance().resetInstance();

        try {
            // Blocks the calling thread, the UI thread when reached from the dialog, for 1000 ms.
            // An interrupt is only recorded.
            Thread.sleep(1000);
        } catch (final Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        // Flushes fragment's backstack
        final FragmentManager fragManager = getFragmentManager();
        // popBackStack is asynchronous, so the entry count does not drop during the loop. The loop
        // queues one pop per entry counted. This is the platform FragmentManager, not the support
        // manager used for the dialog.
        for (int i = 0; i < fragManager.getBackStackEntryCount(); i++) {
            fragManager.popBackStack();
        }

        // Removes stored UserSingleton
        final SharedPreferences.Editor mEditor = prefBase.edit();
        // Removes the persisted user. apply writes the change asynchronously.
        mEditor.remove("UserSingleton");

        mEditor.apply();

        // Invalidate previous cache
        VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache().clear();

        // Call logout service
        final LogoutLogic logoutLogic = new LogoutLogic();
        // The logout service call is started before the first-page lookup, and the code does not
        // wait between them.
        logoutLogic.processLogout(this);

        // Callback when request is done
        FirstPageLogic.showFirstPage(new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);

                // Only code 0 continues. Any other code leaves the spinner up and this activity
                // open.
                switch (msg.what) {
                case 0:
                    if (spinner != null) {
                        spinner.dismiss();
                    }

                    final SharedPreferences.Editor mEditor = prefBase.edit();
                    // The isLogout flag ends as true in preferences before the first page starts.
                    mEditor.remove("isLogout");
                    mEditor.putBoolean("isLogout", true);
                    mEditor.apply();

                    @SuppressWarnings("unchecked")
                    final Class<Activity> activityClass = (Class<Activity>) msg.obj;
                    final Intent intent = new Intent(NavigationDrawerActivity.this, activityClass);
                    // NEW_TASK together with CLEAR_TASK discards the whole task, so Back cannot
                    // return to screens of the logged-out session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                default:

                    break;
                }
            }
        });
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Subclasses return the drawer menu id of their own section. onResume stores it so that
     * selecting the section already shown does nothing.
     */
    protected abstract int getSectionId();

    /**
     * Builds the profile image address from the server path, the userGetImage path, the image
     * query and the user id with a .jpg suffix, in that order, through AppHelpers. For user id 42
     * the address ends in image=42.jpg.
     */
    protected String getProfileImageUrl(final User user) {
        return AppHelpers.newBuilderPair(AppHelpers.appendPath(mApp, "userGetImage", new StringBuilder().append(mApp.getServerPath())),
                "?image=").append(user.getUserId()).append(".jpg").toString();
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }


    /**
     * Checks the navigation view itself rather than a gravity, so it needs both drawerLayout and
     * navigationView.
     */
    protected boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(navigationView);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Code 3 marks a return from the add-bike wizard. The menu is refreshed whatever the
        // result, because the bike count may have changed.
        if (requestCode == 3) {
            updateMenuUI();
            if (currentActivity == null) {
                return;
            }
            // Reconnects to the current bike only when no bike is connected, and only if
            // currentActivity is a BaseActivity.
            if (!BTConnectionManager.isBikeConnected()) {
                ((BaseActivity) currentActivity).connectToCurrentBike();
            }

            if (resultCode == Activity.RESULT_OK) {
                // The main page handles a successful result itself. Elsewhere the owned bike count
                // is raised locally. When that makes it 1, the count went from 0 to 1, and the
                // tutorial opens if the device is online.
                if (currentActivity instanceof MainPageActivity) {
                    ((MainPageActivity) currentActivity).processActivityResult(requestCode, resultCode);
                } else {
                    final User user = UserSingleton.get().getUser();
                    user.setOwnedBikeNumber(user.getOwnedBikeNumber() + 1);
                    if (UserSingleton.get().getUser().getOwnedBikeNumber() == 1) {
                        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                            startActivity(new Intent(this, TutorialActivity.class));
                        }

                    }

                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The content view must be set before any findViewById. The drawer toggle and toolbar
     * listeners are wired only when setUpToolbar found a toolbar, but the navigation view and
     * header are set up in every case.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());
        setUpToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_mainmenu);
        }

        if (mToolbar != null) {
            drawerLayout = findViewById(R.id.drawer_layout);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            if (!shouldEnableBack) {
                mToolbar.setNavigationIcon(R.drawable.esb_menu_icon);
            }
            // Direct toolbar navigation clicks open the drawer. The toggle listener set below
            // covers clicks routed through the toggle.
            mToolbar.setNavigationOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));

            // Both the open and close accessibility descriptions use the same string resource.
            drawerToggle = new NavigationDrawerToggle(this, drawerLayout, mToolbar, R.string.common_open_on_phone, R.string.common_open_on_phone);
            // With the indicator disabled, the icon set above stays instead of the toggle's
            // animated indicator.
            drawerToggle.setDrawerIndicatorEnabled(false);

            drawerLayout.addDrawerListener(drawerToggle);
            // With the indicator disabled, the toggle routes toolbar navigation clicks here
            drawerToggle.setToolbarNavigationClickListener(view -> {
                if (shouldEnableBack) {
                    onToolbarNavigationClicked();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }

        navigationView = findViewById(R.id.navigation_drawer);
        // A selection closes the drawer first and then routes the item id through
        // setCurrentAttachedSection. Returning true marks the item as selected.
        navigationItemListener = menuItem -> {
            closeDrawer();
            setCurrentAttachedSection(menuItem.getItemId());
            return true;
        };
        navigationView.setNavigationItemSelectedListener(navigationItemListener);

        navigationView.setBackgroundResource(R.drawable.deep_gradient_horizontal);
        navigationView.setItemTextColor(ContextCompat.getColorStateList(this, R.color.esb_menu_item_text));
        navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.esb_menu_item_text));
        navigationView.setItemTextAppearance(R.style.NavDrawerTextStyle);
        final Menu menu = navigationView.getMenu();
        // The light font is applied to each top-level item and to each item of a non-empty
        // submenu.
        for (int i = 0; menu.size() > i; i++) {
            final MenuItem menuItem = menu.getItem(i);
            final SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; subMenu.size() > j; j++) {
                    final MenuItem subMenuItem = subMenu.getItem(j);
                    applyMenuFont(subMenuItem);
                }
            }
            applyMenuFont(menuItem);
        }


        final View headerLayout = navigationView.getHeaderView(0); // 0-index header
        headerUserImage = headerLayout.findViewById(R.id.header_user_image);
        headerUserName = headerLayout.findViewById(R.id.header_user_name);
        headerBikeImage = headerLayout.findViewById(R.id.header_current_bike_image);
        headerContainer = headerLayout.findViewById(R.id.header_container);

        // The header gets a click handler only when a user is loaded at creation. The section
        // switch to profile starts at once, while the drawer closes 250 ms later.
        if (UserSingleton.get().getUser() != null) {
            refreshHeaderProfile(UserSingleton.get().getUser());
            headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 250);

                    setCurrentAttachedSection(R.id.navigation_drawer_item_profile);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNotificationDownloaded() {
        if (currentSectionId == R.id.navigation_drawer_item_notifications) {
            notificationBadge.setVisibility(View.GONE);
            SharedPreferenceManager.get().save("NOTIFICATION_UNREAD", 0);
            UserSingleton.get().getUser().setUnreadNotifications(0);
            final Intent intent = new Intent(currentActivity, NewNotificationsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            currentActivity.startActivity(intent);
        }
    }

    @Override
    public void onOkPressed(final OkCancelDialog dialog) {
        // Only the dialog with the logout tag triggers doLogout. Other dialogs using this listener
        // are ignored.
        if (dialog.getTag().equals(NavigationDrawerActivity.LOGOUT_DIALOG_TAG)) {
            doLogout();
        }
    }

    @Override
    public void onCancelPressed(final OkCancelDialog dialog) {
        // Nothing to do here.
    }

    @Override
    protected void onPause() {
        // Paired with registerListener in onResume, so profile updates reach this activity only
        // while it is in the foreground.
        new PersonalPageLogic().unregisterListener(this);
        super.onPause();
    }

    /**
     * Persists the user's unread counts when they are present, then rebinds the static badges to
     * this activity's menu views if they still point elsewhere. It reads the counts back from
     * preferences and updates badges and counters. A stored value is used even when the user field
     * is null.
     */
    @Override
    public void onProfileUpdated() {
        if (UserSingleton.get().getUser() == null) {
            return;
        }

        if (UserSingleton.get().getUser().getUnreadInbox() != null) {
            SharedPreferenceManager.get().save("INBOX_UNREAD_MESSAGES", UserSingleton.get().getUser().getUnreadInbox().intValue());
        }

        if (UserSingleton.get().getUser().getUnreadNotifications() != null) {
            SharedPreferenceManager.get().save("NOTIFICATION_UNREAD", UserSingleton.get().getUser().getUnreadNotifications().intValue());
        }

        // Reference comparison: the static badge may still hold the view of another drawer
        // activity, so it is replaced and its listener pointed at this one.
        if (notificationBadge != navigationView.getMenu().findItem(R.id.navigation_drawer_item_notifications).getActionView()) {
            notificationBadge = (BadgeView) navigationView.getMenu().findItem(R.id.navigation_drawer_item_notifications).getActionView();
            notificationBadge.setListener(NavigationDrawerActivity.this);
        }

        if (inboxBadge != navigationView.getMenu().findItem(R.id.navigation_drawer_item_inbox).getActionView()) {
            inboxBadge = (InboxBadgeView) navigationView.getMenu().findItem(R.id.navigation_drawer_item_inbox).getActionView();
            inboxBadge.setListener(NavigationDrawerActivity.this);

        }

        final int unreadInboxMessage = SharedPreferenceManager.get().getInt("INBOX_UNREAD_MESSAGES", 0);
        final int newNotificationCount = SharedPreferenceManager.get().getInt("NOTIFICATION_UNREAD", 0);

        updateInboxBadge(unreadInboxMessage);
        // Posted to the calling thread's looper. A count of 0 hides the badge, and any other count
        // shows it with that number.
        new Handler().post(() -> {
            notificationBadge.setText(String.valueOf(newNotificationCount));
            if (newNotificationCount == 0) {
                notificationBadge.setVisibility(View.GONE);
            } else {
                notificationBadge.setVisibility(View.VISIBLE);
            }
        });

        final Menu menu = navigationView.getMenu();
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getRoutes() != null) {

            // A route count of 5 shows 5, while 0 shows empty text. Followers and following below
            // follow the same rule.
            final TextView routesBadge = menu.findItem(R.id.navigation_drawer_item_routes).getActionView().findViewById(R.id.menu_text_view);

            routesBadge.setText(UserSingleton.get().getUser().getRoutes() != 0 ? UserSingleton.get().getUser().getRoutes().toString() : "");
        }

        final Menu menu1 = navigationView.getMenu();
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getFollowers() != null) {

            final TextView followersBadge = menu1.findItem(R.id.navigation_drawer_followers).getActionView().findViewById(R.id.menu_text_view);

            followersBadge.setText(UserSingleton.get().getUser().getFollowers() != 0 ? UserSingleton.get().getUser().getFollowers().toString() : "");
        }

        final Menu menu2 = navigationView.getMenu();
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getFollowing() != null) {

            final TextView followingBadge = menu2.findItem(R.id.navigation_drawer_following).getActionView().findViewById(R.id.menu_text_view);

            followingBadge.setText(UserSingleton.get().getUser().getFollowing() != 0 ? UserSingleton.get().getUser().getFollowing().toString() : "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        new PersonalPageLogic().registerListener(this);

        currentSectionId = getSectionId();
        updateMenuUI();
    }


    /**
     * A given file is loaded with NO_CACHE and NO_STORE, so a just-changed image is not served
     * from memory. Without a file, the image URL comes from the stored user, not from the user
     * argument. The name is set only when the argument is not null.
     */
    public void refreshHeaderProfile(final User user, final File profileFile) {
        if (profileFile != null) {
            Picasso.with(this).load(profileFile).placeholder(R.drawable.esb_photo_placeholder).error(R.drawable.esb_photo_placeholder)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .transform(new CircleTransformation(true, UserInterfaceHelper.fromDpToPx(this, 2),
                            ContextCompat.getColor(this, R.color.roundedImageBorderColor)))
                    .resizeDimen(R.dimen.sixty_four_dp, R.dimen.sixty_four_dp).centerCrop().into(headerUserImage);
        } else {
            // An empty string stands for no stored user and leads to the placeholder image.
            final String imageUrl = UserSingleton.get().getUser() != null ? UserSingleton.get().getUser().getUrlProfileImage() : "";
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Picasso.with(this).load(imageUrl).placeholder(R.drawable.esb_photo_placeholder).error(R.drawable.esb_photo_placeholder)
                        .transform(new CircleTransformation(true, UserInterfaceHelper.fromDpToPx(this, 2),
                                ContextCompat.getColor(this, R.color.roundedImageBorderColor)))
                        .resizeDimen(R.dimen.sixty_four_dp, R.dimen.sixty_four_dp).centerCrop().into(headerUserImage);
            } else {
                headerUserImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_photo_placeholder));
            }
        }

        headerContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));

        if (user != null) {
            headerUserName.setText(user.getUsernameToShow());
        }
    }

    /**
     * Does nothing when the requested section is already current. For other sections, the new id
     * is stored before changeCurrentSection runs, with the old id passed along for rollback. For
     * example, going from routes to inbox stores inbox and passes routes. Logout leaves the stored
     * section alone and passes -1.
     */
    protected void setCurrentAttachedSection(final int sectionResourceId) {
        if (currentSectionId != sectionResourceId) {
            int mSectionId = currentSectionId;
            if (sectionResourceId != R.id.navigation_drawer_item_logout) { // Logout
                // doesn't
                                                                           // change
                                                                           // section
                currentSectionId = sectionResourceId;
            } else {
                mSectionId = -1;
            }

            changeCurrentSection(sectionResourceId, mSectionId);
        }
    }

    /**
     * Badge listener callbacks act on the static badge views, so onProfileUpdated must have bound
     * them first.
     */
    @Override
    public void setGone() {
        notificationBadge.setVisibility(View.GONE);
    }

    @Override
    public void setInboxGone() {
        inboxBadge.setVisibility(View.GONE);
    }

    @Override
    public void setInboxVisibile() {
        inboxBadge.setVisibility(View.VISIBLE);
    }

    /**
     * On API 21 and above the toolbar gets top padding equal to the status bar height.
     */
    protected void setToolbarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    public void setToolbarTitle(final String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * mToolbar.getMenu runs before the null check, so layouts used here need a toolbar view. The
     * title defaults to the app label.
     */
    protected void setUpToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbarMenu = mToolbar.getMenu();
        if (mToolbar != null) {
            setToolbarPadding();
            setSupportActionBar(mToolbar);
        }
        setToolbarTitle(getString(R.string.app_label));
    }

    @Override
    public void setVisibile() {
        notificationBadge.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the bike connection loop and sets the force-stop flag to keep it stopped. Unlike
     * doLogout, it does not close the connection.
     */
    protected void shutdownConnectionOperations() {
        // Stops the bike connection and forces it to stay stopped
        bikeConnectionLogic.stopConnectionForLogout();
        bikeConnectionLogic.setmForceStopConnection(true);
    }

    /**
     * Posting to the main looper lets callers on any thread update the badge. A count of 0 hides
     * it, and any other count shows the number.
     */
    protected void updateInboxBadge(final int unreadInboxMessage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                inboxBadge.setText(String.valueOf(unreadInboxMessage));
                if (unreadInboxMessage == 0) {
                    inboxBadge.setVisibility(View.GONE);
                } else {
                    inboxBadge.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Empty hook that subclasses can override. It runs on toolbar navigation clicks when
     * shouldEnableBack is true.
     */
    protected void onToolbarNavigationClicked() {
    }

    /**
     * Loads the current bike's image blurred into the header and refreshes the profile, then
     * requests the bike list. A parsed list drives applyMenuVisibility. A success without a parsed
     * list counts as zero bikes. An error leaves the menu unchanged.
     */
    protected void updateMenuUI() {
        final Menu menu = navigationView.getMenu();
        if (UserSingleton.get().getUser() != null) {
            final User currentUser = UserSingleton.get().getUser();
            if (currentUser.getCurrentBikeLite() != null && currentUser.getCurrentBikeLite().getImageLink() != null) {
                Picasso.with(this).load(currentUser.getCurrentBikeLite().getImageLink()).placeholder(R.drawable.esb_background_default)
                        .error(R.drawable.esb_background_default).transform(new BlurTransformation(this)).into(headerBikeImage);
            }
            refreshHeaderProfile(UserSingleton.get().getUser());
        }
        final VolleyResponseListener volleyResponseListener = new VolleyResponseListener() {

            @Override
            public void onResponseParsed(final String requestId, final Object responseList) {
                final List<BikeEntity> bikeBindList = (List<BikeEntity>) responseList;
                applyMenuVisibility(NavigationDrawerActivity.this, bikeBindList, menu);
            }

            @Override
            public void onResponseSuccess(final String requestId, final String defaultOkCode) {
                applyMenuVisibility(NavigationDrawerActivity.this, new ArrayList<BikeEntity>(), menu);

            }

            @Override
            public void onResponseError(final String requestId, final int error) {
            }
        };
        BikeListLogic.getBikeList(volleyResponseListener);
    }

    /**
     * Passes no file, so the image comes from the stored user's URL or the placeholder.
     */
    public void refreshHeaderProfile(final User user) {
        refreshHeaderProfile(user, null);
    }

    /**
     * Subclasses may supply another layout, but it needs the toolbar, drawer_layout and
     * navigation_drawer views that onCreate looks up.
     */
    protected int getLayoutResId() {
        return R.layout.activity_drawer_main_container;
    }

    /**
     * Refreshes the header profile each time the drawer finishes opening, so the name and image
     * reflect the latest stored user.
     */
    private class NavigationDrawerToggle extends ActionBarDrawerToggle {

        NavigationDrawerToggle(final Activity activity, final DrawerLayout drawerLayout, final Toolbar toolbar, @StringRes final int openDrawerContentDescRes,
                @StringRes final int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(final View drawerView) {
            super.onDrawerOpened(drawerView);
            refreshHeaderProfile(UserSingleton.get().getUser());
        }

    }

}
