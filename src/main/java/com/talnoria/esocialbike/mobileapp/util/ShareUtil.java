package com.talnoria.esocialbike.mobileapp.util;

import app.util.AppHelpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.facebook.share.model.ShareLinkContent;

/**
 * This singleton class manages the share of a bike or a route
 */
public class ShareUtil {

    /**
     * Callbacks for one share. onShareError also fires at once from share() when the parameters
     * are rejected, before anything is sent.
     */
    public interface ShareListener {
        void onShareError();

        void onShareSuccess();
    }

    /**
     * All share state is static, so only one share is tracked at a time. Each share() call
     * overwrites what the previous call stored.
     */
    private static Context appContext;
    private static ShareUtil instance;
    /* Variables for creation of Share Text */
    private static BaseActivity activity;
    private static String shareId = "";
    private static ShareListener shareListener;
    private static boolean sharingInProgress;
    private static boolean facebookShare;
    private static SocialContentBean.ContentType contentType;
    private static String distanceText;
    private static String durationText;
    private static String imageName;
    private static String bikeName;
    private static String routePrefix;

    /**
     * Initialize the class
     */
    private ShareUtil(Context context) {
        appContext = context;
    }

    /**
     * Retrieve the current instance of the class
     *
     * @return the instance of the class, throw exception if the instance is null
     */
    public static ShareUtil get() {
        // Throws until initializeSingletonInstance has been called once.
        if (instance != null)
            return instance;
        else
            throw new ExceptionInInitializerError("Please first initialize the ShareUtil");
    }

    /**
     * Build the complete description for the route to share
     *
     * @param facebookShare true if the social is facebook, false otherwise
     */
    @NonNull
    private static String buildRouteDescription(boolean facebookShare) {
        // The literal text "null" as bike name selects the no-bike strings. A null reference never
        // gets here from share(), which rejects it.
        if (bikeName.equalsIgnoreCase("null")) {
            //if we don't have a bike
            return appContext.getResources().getString(
                    facebookShare ? R.string.fb_bundle_description_route_no_bike : R.string.tw_bundle_description_route_no_bike,
                    distanceText, durationText, appContext.getString(R.string.app_label));
        } else {
            // Format arguments are distance, duration, app label, then bike name. The string
            // resources must use their placeholders in this order.
            return appContext.getResources().getString(
                    facebookShare ? R.string.fb_bundle_description_route : R.string.tw_bundle_description_route,
                    distanceText, durationText, appContext.getString(R.string.app_label), bikeName);
        }
    }

    /**
     * Post the share content to the server to track that the user has actually shared the content
     *
     * @param id          the id of the content shared
     * @param contentType the type of the content shared
     */
    private static void postShareContent(String id, SocialContentBean.ContentType contentType) {
        String descriptionWeb;
        // ordinal 1 is a route, 2 and 3 are bikes
        switch (contentType.ordinal()) {
            // The switch relies on enum ordinals, so reordering the ContentType constants changes
            // which branch a type takes.
            case 2:
            case 3:
                descriptionWeb = appContext.getResources().getString(R.string.fb_bundle_description_bike, bikeName);
                break;
            case 1:
                descriptionWeb = buildRouteDescription(true);
                break;
            // Any other content type is posted with an empty description.
            default:
                descriptionWeb = "";
                break;
        }

        // When offline no request is made and the listener gets an error right away.
        if (ConnectionHelper.isConnected(appContext)) {
            SocialLogic logic = new SocialLogic();
            logic.shareContent(id, contentType, descriptionWeb, new VolleyResponseListener() {
                @Override
                public void onResponseError(String data, int code) {
                    Toast.makeText(ApplicationSingleton.getApplication(), appContext.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    // The flag is cleared before the callback, so isSharingInProgress() already
                    // reads false inside onShareError.
                    sharingInProgress = false;
                    shareListener.onShareError();
                }

                @Override
                public void onResponseSuccess(String data, String result) {
                    if (shareListener != null) {
                        sharingInProgress = false;
                        shareListener.onShareSuccess();
                    }
                    // The success toast shows only when the share_button_show integer resource is
                    // 0.
                    if (appContext.getResources().getInteger(R.integer.share_button_show) == 0)
                        Toast.makeText(ApplicationSingleton.getApplication(), appContext.getResources().getString(R.string.share_ok), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseParsed(String data, Object result) {
                }
            });
        } else {
            Toast.makeText(ApplicationSingleton.getApplication(), appContext.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            sharingInProgress = false;
            shareListener.onShareError();
        }
    }

    /**
     * Initialize the singleton instance
     *
     * @param context the context to use
     */
    public static void initializeSingletonInstance(Context context) {
        // A null context is rejected even when an instance already exists.
        if (context == null) {
            throw new ExceptionInInitializerError("Context must not be null");
        }
        // Later calls are ignored, so the first context is kept for the life of the process.
        if (instance == null) {
            instance = new ShareUtil(context);
        }
    }

    /**
     * Check if there is a sharing in progress
     *
     * @return true if a sharing is in progress, false otherwise
     */
    public boolean isSharingInProgress() {
        return sharingInProgress;
    }

    /**
     * Callback invoked by the OS when a sharing activity is finished
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        to pass to the activated activity
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the Facebook callback manager only when the last share was a
        // Facebook one. Otherwise they are dropped.
        if (facebookShare)
            ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Share bike or route
     *
     * @param currentPath   it is needed to know the prefix of the route map image
     * @param facebookShare true if the social is facebook, false otherwise
     * @param allDataExist  true if we have all data for sharing, false otherwise
     * @param id            the id of the bike
     * @param contentType   the type of the content shared
     * @param bikeName      the name of the bike
     * @param imageName     the name of the image of the bike to share
     * @param distance      the distance of the route, ignored if contentType != ROUTE
     * @param duration      al the duration o the route, ignored if contentType != ROUTE
     * @param shareListener the class implementing the shareListener to get its callbacks
     * @param currentLocation the activity that ask for the sharing
     */
    public void share(String currentPath,
                      boolean facebookShare,
                      boolean allDataExist,
                      String id,
                      SocialContentBean.ContentType contentType,
                      String bikeName,
                      String imageName, Double distance, Long duration,
                      @NonNull ShareListener shareListener,
                      @NonNull BaseActivity currentLocation) {

        // Reset before validation, so a rejected call leaves no share marked as in progress.
        sharingInProgress = false;
        // These assignments go to the static fields, shared by every caller.
        this.shareListener = shareListener;
        this.activity = currentLocation;
        this.facebookShare = facebookShare;

        /* Check Params */
        if (contentType == null
                || bikeName == null
                || imageName == null
                || id == null
                || id.equals("0")
                || currentPath == null) {
            // Invalid input reports the error synchronously and stores no share data. An id of "0"
            // counts as missing.
            this.shareListener.onShareError();
            activity = null;
        } else {
            ShareUtil.bikeName = bikeName;

            // Duration is in milliseconds and the division is on a long, so 90,500 ms becomes 90
            // s. If duration is null, the previous durationText is kept.
            if (duration != null) {
                durationText = DateHelper.calculateTime(appContext, duration / 1000);
            }

            // Distance is in km and converted to whole metres, e.g. 12.3456 km becomes 12345 m. If
            // distance is null, the previous distanceText is kept.
            if (distance != null) {
                String dis = DistanceHelper.getDistanceUserRelated(
                        Double.valueOf(distance * 1000).intValue(),
                        UserSingleton.get().getUser().isMetric()
                );
                dis += " ";
                distanceText = dis + (UserSingleton.get().getUser().isMetric() ? appContext.getString(R.string.route_km) : appContext.getString(R.string.route_miglia));
            }
            ShareUtil.imageName = imageName;
            ShareUtil.contentType = contentType;
            ShareUtil.routePrefix = currentPath;
            shareId = id;
            // Marked in progress only once all fields are stored. The activity then continues the
            // flow through shareWithPermission.
            sharingInProgress = true;
            this.activity.shareWithPermission();
        }
    }

    /**
     * Share Content to Facebook
     */
    public void shareContent() {
        // Reads the state stored by the latest share() call.
        String description;
        String authorName = "";
        String shareImage = "";
        String baseBundleUrlPart;
        String domain;

        if (facebookShare) {
            FacebookManager fbManager = FacebookManager.getInstance();

            // ordinal 1 is a route, 2 and 3 are bikes
            switch (contentType.ordinal()) {
                case 1: {
                    description = buildRouteDescription(true);
                    // The route map image name is routePrefix, "_", the share id, then "_map.jpg".
                    shareImage = AppHelpers.appendTwo(new StringBuilder().append(routePrefix).append("_"), shareId, "_map.jpg");
                    // authorName becomes the last path segment of the share URL.
                    authorName = "route";
                    break;
                }
                case 2:
                case 3: {
                    description = appContext.getResources().getString(R.string.fb_bundle_description_bike, bikeName);
                    shareImage = imageName;
                    authorName = "bike";
                    break;
                }
                default: {
                    shareImage = "";
                    description = "";
                    break;
                }
            }

            //used for the default bike of the partner brand
            final String redirectUri;
            // A case-insensitive match on one fixed partner bike name selects a separate redirect
            // link.
            if (bikeName.equalsIgnoreCase("E.ON Mobility")) {
                redirectUri = appContext.getString(R.string.share_link_eon);
            } else {
                redirectUri = appContext.getString(R.string.share_link);
            }

            baseBundleUrlPart = ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton.getApplication().getPath("share_fb_url");
            // The host of the server path is passed as a query parameter next to the full URL.
            domain = Uri.parse(ApplicationSingleton.getApplication().getServerPath()).getHost();
            // appendQueryParameter encodes each value, so a description with spaces or '&' stays a
            // single parameter.
            final Uri contentUri = Uri.parse(baseBundleUrlPart).buildUpon()
                    .appendPath(authorName)
                    .appendQueryParameter("redirect_uri", redirectUri)
                    .appendQueryParameter("title", description)
                    .appendQueryParameter("description", appContext.getResources().getString(R.string.fb_bundle_caption))
                    .appendQueryParameter("imageName", shareImage)
                    .appendQueryParameter("host", domain).build();

            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(contentUri)
                    .build();

            FacebookManager.FacebookManagerShareListener facebookManagerShareListener = new FacebookManager.FacebookManagerShareListener() {

                // Cancel, error and success all post the share to the server, so the server
                // records the attempt whatever the outcome.
                @Override
                public void onFacebookShareCanceled() {
                    AppHelpers.showToast(R.string.share_failed_fb, Toast.LENGTH_SHORT);
                    ShareUtil.postShareContent(shareId, contentType);
                }

                @Override
                public void onFacebookShareError(String error) {
                    if ("FB_ID_ERROR".equals(error)) {
                        AppHelpers.showToast(R.string.alert_wrong_fb_id, Toast.LENGTH_SHORT);
                    } else {
                        AppHelpers.showToast(R.string.share_failed_fb, Toast.LENGTH_SHORT);
                    }
                    ShareUtil.postShareContent(shareId, contentType);
                }

                @Override
                public void onFacebookShareSuccess(String postId) {
                    ShareUtil.postShareContent(shareId, contentType);
                    AppHelpers.showToast(R.string.share_success_fb, Toast.LENGTH_SHORT);
                }
            };

            fbManager.share(activity, shareLinkContent, facebookManagerShareListener);
        }

        /* Send share socialContent for eSocialBike user */
        if (!facebookShare) {
            postShareContent(shareId, contentType);
        }
        activity = null;
    }

}
