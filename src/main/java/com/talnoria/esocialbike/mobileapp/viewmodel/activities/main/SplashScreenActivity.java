/*
 * Entry screen that sets up the local database, requests four runtime permissions, starts a
 * map-version check and then, 1500 ms later, attempts an automatic login from stored credentials.
 * performAutoLogin chooses email/password or Facebook login from the stored login type and hands
 * the result to LoginResponseListener; with no stored user it goes to the login screen. Results
 * with request codes 3 and 4 lead on to the main page or to fetching the privacy policy. If
 * LifecycleManager reports the app already active, the activity finishes at once.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LogoutLogic;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.versioning.SKVersioningManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

import java.util.List;
import java.util.Locale;

public class SplashScreenActivity extends BaseActivity
{
    /**
     * Does nothing unless both a user object and a user id exist. BikeListLogic is given this
     * activity as caller before the request, and the Handler adds no handling of its own.
     */
    final void loadBikeList()
    {
        if (UserSingleton.get().getUser() != null)
        {
            if (AppHelpers.getUserId() != null)
            {
                BikeListLogic.get().setCaller(this);
                BikeListLogic.get().getBikeList(AppHelpers.getUserId(), new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 with RESULT_OK opens the main page directly, skipping openMainPage's
        // personal-page request and bike-list load. Request 3 with any other result does nothing.
        if (requestCode == 3 && resultCode == RESULT_OK)
        {
            final Intent intent = new Intent(this, MainPageActivity.class);
            startActivity(intent);
            finish();
        }
        else if (requestCode == 4)
        {
            // For request 4, RESULT_OK fetches the privacy policy through
            // PrivacyPolicyResponseListener. Any other result, cancel included, goes straight to
            // openMainPage.
            if (resultCode == RESULT_OK)
            {
                final LoginLogic loginLogic = LoginLogic.get();
                loginLogic.getPrivacyPolicy(new PrivacyPolicyResponseListener(this));
            }
            else
            {
                this.openMainPage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate must still run before finishing, because Android throws if an activity's
        // onCreate does not call through to the superclass.
        if(LifecycleManager.get().isAlreadyActive())
        {
            //If already active finish this activity
            super.onCreate(savedInstanceState);
            this.finish();
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_splash_screen_layout);

        /** Database operations */
        this.initializeDB();

        /** Request the runtime permissions */
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).withListener(new MultiplePermissionsListener()
        {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report)
            {
                if (report.areAllPermissionsGranted())
                {
                    // All three branches (library initialized now, already initialized, or
                    // initialized before this check) repeat the same steps: register a versioning
                    // listener, start a version check with argument 10, and schedule auto-login
                    // 1500 ms later.
                    if (!SKMaps.getInstance().isSKMapsInitialized())
                    {
                        SKMaps.getInstance().initializeSKMaps(getApplication(), new SKMapsInitializationListener()
                        {
                            @Override
                            public void onLibraryInitialized(boolean b)
                            {
                                SKVersioningManager.getInstance().setMapVersioningListener(new SKMapVersioningListener()
                                {
                                    @Override
                                    public void onNewVersionDetected(int newMapVersion)
                                    {
                                        // A newly detected map version is applied immediately. The
                                        // other callbacks ignore their outcomes, so a timeout or
                                        // no new version never blocks login.
                                        SKVersioningManager.getInstance().updateMapsVersion(newMapVersion);
                                    }

                                    @Override
                                    public void onMapVersionSet(int version)
                                    {
                                    }

                                    @Override
                                    public void onVersionFileDownloadTimeout()
                                    {
                                    }

                                    @Override
                                    public void onNoNewVersionDetected()
                                    {
                                    }
                                });
                                SKVersioningManager.getInstance().checkNewVersion(10);

                                final Handler handler = new Handler();
                                // The delay is fixed, and login does not wait for the version
                                // check to complete.
                                handler.postDelayed(() -> performAutoLogin(SplashScreenActivity.this), 1500);
                            }

                            @Override
                            public void onLibraryAlreadyInitialized()
                            {
                                SKVersioningManager.getInstance().setMapVersioningListener(new SKMapVersioningListener()
                                {
                                    @Override
                                    public void onNewVersionDetected(int newMapVersion)
                                    {
                                        SKVersioningManager.getInstance().updateMapsVersion(newMapVersion);
                                    }

                                    @Override
                                    public void onMapVersionSet(int version)
                                    {
                                    }

                                    @Override
                                    public void onVersionFileDownloadTimeout()
                                    {
                                    }

                                    @Override
                                    public void onNoNewVersionDetected()
                                    {
                                    }
                                });
                                SKVersioningManager.getInstance().checkNewVersion(10);

                                final Handler handler = new Handler();
                                handler.postDelayed(() -> performAutoLogin(SplashScreenActivity.this), 1500);
                            }
                        });
                    }
                    else
                    {
                        SKVersioningManager.getInstance().setMapVersioningListener(new SKMapVersioningListener()
                        {
                            @Override
                            public void onNewVersionDetected(int newMapVersion)
                            {
                                SKVersioningManager.getInstance().updateMapsVersion(newMapVersion);
                            }

                            @Override
                            public void onMapVersionSet(int version)
                            {
                            }

                            @Override
                            public void onVersionFileDownloadTimeout()
                            {
                            }

                            @Override
                            public void onNoNewVersionDetected()
                            {
                            }
                        });
                        SKVersioningManager.getInstance().checkNewVersion(10);

                        final Handler handler = new Handler();
                        handler.postDelayed(() -> performAutoLogin(SplashScreenActivity.this), 1500);
                    }
                }
                else
                {
                    AppHelpers.showToast(R.string.required_permissions, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
            {
                // The request continues straight to the system prompt without showing a rationale.
                token.continuePermissionRequest();
            }
        }).onSameThread().check();
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener()
    {
        // Returns null, so the splash registers no tracker-event listener.
        return null;
    }

    /**
     * Requires a non-null user, since getUserId() is dereferenced first. It starts the recursive
     * personal-page request and the bike-list load, then switches to the main page and finishes.
     */
    final void openMainPage()
    {
        /** Protocol Recursive Message */
        final HTTPClientUtil clientUtil = HTTPClientUtil.getInstance();

        clientUtil.getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());

        /** Main Page */
        // Load Bike list
        loadBikeList();

        // Perform switch to main activity.
        final Intent intent = new Intent(this, MainPageActivity.class);
        // With CLEAR_TOP, an existing MainPageActivity in the task has the activities above it
        // cleared instead of gaining a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns false when there is no user. With a user, it returns true if the name or surname is
     * null or empty, or if the height, weight or contact email is null; for example, name "Ann"
     * with surname "" gives true.
     */
    static boolean isProfileIncomplete(SplashScreenActivity splashScreenActivity)
    {
        return UserSingleton.get().getUser() != null &&
                (UserSingleton.get().getUser().getName() == null
                        || UserSingleton.get().getUser().getName().isEmpty()
                        || UserSingleton.get().getUser().getSurname() == null
                        || UserSingleton.get().getUser().getSurname().isEmpty()
                        || UserSingleton.get().getUser().getHeight() == null
                        || UserSingleton.get().getUser().getWeight() == null
                        || UserSingleton.get().getUser().getContactEmail() == null);
    }

    /**
     * Static, taking the activity explicitly. A stored login type of "eb" uses email and password,
     * and any other stored type uses Facebook login. Both paths share one LoginResponseListener
     * built with the stored DTO. The login type must be non-null whenever a logged user is stored.
     */
    static void performAutoLogin(SplashScreenActivity activity)
    {
        /**DTO*/
        User dto = null;
        UserDAO userDAO = new UserDAO();

        if (userDAO.isLoggedUser())
        {
            final String loginType = userDAO.getLoginType();
            dto = userDAO.getLoginInfo();

            if (loginType.equals("eb"))
            {
                /** Credentials Login*/
                LoginLogic.get().login(dto.getEmail(),dto.getPassword(),new LoginResponseListener(activity, dto));
            }
            else
            {
                LoginFacebookRequest request = new LoginFacebookRequest();
                request.setFbId(dto.getFbId());
                // The request carries the lowercased app name and the device language code, for
                // example "it" on an Italian-locale device.
                request.setApp(ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
                request.setLanguage(Locale.getDefault().getLanguage());
                request.setAutoLogin(true);
                LoginLogic.get().loginWithFacebook(request, new LoginResponseListener(activity, dto));
            }
        }
        else
        {
            // With no stored user, the activity logs out and opens the login screen.
            activity.logoutAndGoToLogin();
        }
    }

    final void logoutAndGoToLogin()
    {
        /** Log out*/
        final Intent toLogin = new Intent(this, NewLoginActivity.class);
        // The login screen is started and finish() is called before the logout steps. Those steps
        // still run, because finish() only schedules destruction and does not stop this method.
        toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toLogin);
        this.finish();

        final LogoutLogic logoutLogic = new LogoutLogic();
        logoutLogic.processLogout(this);

        FacebookManager.getInstance().logOut();
    }
}
