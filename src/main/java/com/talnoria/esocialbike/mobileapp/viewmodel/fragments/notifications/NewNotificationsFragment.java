/*
 * Shows a pull-to-refresh list of the notifications held by the shared NotificationsUpdateLogic
 * instance, and rebuilds the list adapter whenever the view is created or a download callback
 * arrives. Each row gets a relative age label, read or unread styling, and an icon chosen by its
 * numeric type: a fixed drawable, the sender's image from the server, or a rounded content image.
 * Follow requests of type 17 also get confirm and deny buttons, which call the server and then
 * refresh. Tapping a row marks it read and, depending on its type, opens a social post, a ticket
 * or message thread, a crash-detection screen or a route. onCreate must run before onCreateView,
 * because onCreateView reads notificationsLogic.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.notifications;

import app.util.AppHelpers;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.NotificationsUpdateLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.InboxEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.NotificationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSON;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewInboxCommentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.NewRoutesActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionContactListActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionReceivedRequestsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewNotificationsFragment extends Fragment implements NotificationsUpdateLogic.NotificationLogicCallback {

    public static final int MINUTE_THRESHOLD = 60; //sec in a minute
    public static final int HOUR_THRESHOLD = MINUTE_THRESHOLD * MINUTE_THRESHOLD; //sec in an hour
    /**
     * A day is 86,400 seconds and a week 604,800 seconds. timeAgo compares the elapsed seconds
     * against these thresholds.
     */
    public static final int DAY_THRESHOLD = HOUR_THRESHOLD * 24;
    public static final int WEEK_THRESHOLD = DAY_THRESHOLD * 7;

    /**
     * Types 5 and 6 share the support icon. On tap, type 5 opens a ticket thread and type 6 opens
     * a message thread.
     */
    public static final int TICKET_COMMENT_TYPE = 5;
    public static final int MESSAGE_COMMENT_TYPE = 6;

    public static final String TAG = NewNotificationsFragment.class.getSimpleName();
    private ListView listView;
    private RelativeLayout emptyView;
    /**
     * Shared instance set in onCreate. Every list rebuild reads the current notifications from it.
     */
    private NotificationsUpdateLogic notificationsLogic;
    /**
     * A new adapter replaces this field on each updateList call.
     */
    private ArrayAdapter<NotificationEntity> adapter;
    /**
     * Overwritten on every row tap by getRelatedUserId, then handed to the message or route screen
     * for that tap.
     */
    private String userId;

    /**
     * Assigned in onCreateView. Refresh paths stop its spinner in every outcome, so a pull never
     * stays stuck.
     */
    private RefreshLayout refreshLayout;

    /**
     * Expects postDate in milliseconds and turns the gap from now into whole seconds. Each band
     * includes its upper bound: 60 s shows "60 s", 61 s shows "1 m", 3,600 s shows "60 m", 5,400 s
     * shows 5400/3600 = "1 h", and 90,000 s shows "1 d". Anything past a week is shown as a
     * dd/MM/yy date.
     */
    static String timeAgo(long postDate) {

        long now = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
        String res="";

        // Integer division drops the fraction, so 1,999 ms counts as 1 s.
        long timeDiff = (now-postDate)/1000;
        // A postDate later than the device clock gives a negative gap, and the row then shows no
        // time label.
        if(timeDiff<0){
            res = "";
        }else if(timeDiff<=MINUTE_THRESHOLD){
            res = timeDiff+" s";
        }else if((timeDiff>MINUTE_THRESHOLD) && (timeDiff<=HOUR_THRESHOLD)){
            res = (timeDiff/MINUTE_THRESHOLD)+" m";
        }else if((timeDiff>HOUR_THRESHOLD) && (timeDiff<=DAY_THRESHOLD)){
            res = (timeDiff/HOUR_THRESHOLD)+" h";
        }else if((timeDiff>DAY_THRESHOLD) && (timeDiff<=WEEK_THRESHOLD)){
            res = ((int) timeDiff/DAY_THRESHOLD)+" d";
        }else{
            // Formatted with the device's default locale and time zone.
            res = sdf.format(postDate);
        }

        return res;
    }

    /**
     * Maps alarm, lock and battery types to drawables. The adapter only calls this for types 7–13
     * and 23–25, and every value in those ranges has a case, so the default 0 is not reached from
     * the adapter.
     */
    static int iconForType(NewNotificationsFragment activity, int type) {
        switch (type) {
            case 7:
                return R.drawable.esb_list_alarm;
            case 9:
                return R.drawable.esb_list_lock_on;
            case 8:
                return R.drawable.esb_list_lock_off;
            case 11:
                return R.drawable.esb_list_battery_charged;
            case 12:
            case 23:
                return R.drawable.esb_list_battery_middle;
            case 24:
                return R.drawable.esb_list_battery_critical;
            case 10:
            case 13:
            case 25:
                return R.drawable.esb_list_battery_discharged;
            default:
                return 0;
        }
    }

    /**
     * Toggles the empty-state view, installs a new adapter over the given list, and reinstalls the
     * row click handler. It runs again for every download callback.
     */
    private void updateList(List<NotificationEntity> notifications) {
        if (notifications.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter = new ArrayAdapter<NotificationEntity>(getActivity(), R.layout.single_notification_layout, notifications) {
            @SuppressLint("InflateParams")
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Each call inflates a fresh row, so the listeners and visibility set below always
                // start from the layout's initial state.
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("ViewHolder") final View rowview = inflater.inflate(R.layout.single_notification_layout, null);
                final TextView textTV = (TextView) rowview.findViewById(android.R.id.text1);
                final TextView timeTV = (TextView) rowview.findViewById(R.id.regTime);
                final ImageView iconIV = (ImageView) rowview.findViewById(android.R.id.icon);
                final View iconContainer = rowview.findViewById(R.id.icon_container);
                final ImageView confirmFollow = (ImageView) rowview.findViewById(R.id.confirm);
                final ImageView denyFollow = (ImageView) rowview.findViewById(R.id.deny);

                final NotificationEntity n = getItem(position);
                // The message text is treated as HTML, so tags in it render as formatting.
                textTV.setText(Html.fromHtml(n.getMsg()));
                // The creation date arrives as seconds in a string and is scaled to milliseconds
                // for timeAgo, so a value of 90 becomes 90,000. A non-numeric value makes
                // Long.valueOf throw.
                final long date = 1000 * Long.valueOf(n.getCreationDate());
                final String rTime = timeAgo(date);
                timeTV.setText(rTime);

                // customize icon based on notification type
                if (n.getType() == TICKET_COMMENT_TYPE || n.getType() == MESSAGE_COMMENT_TYPE) {
                    // The branches are tested in order: support types first, then the two
                    // device-alert ranges, then the image-based types.
                    final int iconDrawableId = R.drawable.esb_list_cs;
                    iconIV.setImageResource(iconDrawableId);
                } else if (n.getType() >= 7 && n.getType()<= 13 ) {
                    // Types 7–13 and 23–25 use fixed device icons and ignore any image link.
                    iconIV.setImageResource(iconForType(NewNotificationsFragment.this, n.getType()));
                } else if (n.getType() >= 23 && n.getType() <= 25) {
                    iconIV.setImageResource(iconForType(NewNotificationsFragment.this, n.getType()));
                } else {
                    // A missing image link wins over the type checks below. Such a row loads the
                    // user's picture from the server, with the general icon as placeholder and
                    // fallback. A type-17 row with no link therefore gets no confirm or deny
                    // buttons.
                    if ( n.getImageLink() == null) {
                        final ApplicationSingleton app = ApplicationSingleton.getApplication();
                        // Builds the URL as server path, then the "userGetImage" path, then
                        // "?image=", the user id and ".jpg".
                        final String requestPath = AppHelpers.newBuilderPair(app.getServerPath() + app.getPath("userGetImage"), "?image=")
                                .append(n.getUserId())
                                .append(".jpg")
                                .toString();
                        Picasso.with(getActivity())
                                .load(Uri.parse(requestPath))
                                .placeholder(R.drawable.esb_list_general)
                                .error(R.drawable.esb_list_general)
                                .into(iconIV);
                    } else if (n.getType() == 22
                                || n.getType() == 21
                                || n.getType() == 20
                                || n.getType() == 15
                                 || n.getType() == 16) {
                        // Types 15, 16 and 20–22 that have a link show it as a 36dp circle with a
                        // 2dp border.
                        Picasso.with(getActivity())
                                .load(n.getImageLink())
                                .placeholder(R.drawable.esb_post_photo_placeholder)
                                .error(R.drawable.esb_post_photo_placeholder)
                                .transform(new CircleTransformation(true, UserInterfaceHelper.fromDpToPx(getActivity(), 2), ContextCompat.getColor(getActivity(), R.color.roundedImageBorderColor)))
                                .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp)
                                .centerCrop()
                                .into(iconIV);
                    } else if (n.getType() == 17) {
                        // follow request: show the image plus confirm/deny buttons
                        Picasso.with(getActivity())
                                .load(n.getImageLink())
                                .placeholder(R.drawable.esb_post_photo_placeholder)
                                .error(R.drawable.esb_post_photo_placeholder)
                                .transform(new CircleTransformation(true, UserInterfaceHelper.fromDpToPx(getActivity(), 2), ContextCompat.getColor(getActivity(), R.color.roundedImageBorderColor)))
                                .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp)
                                .centerCrop()
                                .into(iconIV);
                        // Only follow requests reveal the confirm and deny buttons.
                        iconContainer.setVisibility(View.VISIBLE);
                        // Confirm sends followApproval with true for the request's content id.
                        // Success reloads notifications, and a failure only shows a toast.
                        confirmFollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The connectivity check comes first, so offline taps show a toast
                                // and send no request.
                                if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                                    AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
                                    return;
                                }
                                UserLogic logic = new UserLogic();
                                logic.followApproval(n.getContentId(), true, new VolleyResponseListener() {
                                    @Override
                                    public void onResponseError(String error, int responseCode) {
                                        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onResponseSuccess(String resultData, String entityTag) {
                                        // The refreshed list arrives through
                                        // onNotificationDownloaded. This handler does not change
                                        // the rows itself.
                                        refreshNotifications();
                                    }

                                    @Override
                                    public void onResponseParsed(String s, Object o) {

                                    }
                                });
                            }
                        });
                        // Deny mirrors confirm but sends false to followApproval.
                        denyFollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                                    AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
                                    return;
                                }
                                UserLogic logic = new UserLogic();
                                logic.followApproval(n.getContentId(), false, new VolleyResponseListener() {
                                    @Override
                                    public void onResponseError(String error, int responseCode) {
                                        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onResponseSuccess(String resultData, String entityTag) {
                                        refreshNotifications();
                                    }

                                    @Override
                                    public void onResponseParsed(String s, Object o) {

                                    }
                                });
                            }
                        });
                    } else {
                        // Any other type that has a link falls back to the general icon, and the
                        // link is not loaded.
                        iconIV.setImageResource(R.drawable.esb_list_general);
                    }
                }

                // Passes the list position so that read rows can alternate background colours.
                styleItem(position, rowview, n);

                return rowview;
            }
        };
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // When offline, the tap shows the host's noNet alert, which requires the host activity to
        // be a BaseActivity. The item is then left unread.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!ConnectionHelper.isConnected(getActivity())) {
                ((BaseActivity) getActivity()).noNet.show();
            } else {
                final NotificationEntity entry = (NotificationEntity) parent.getItemAtPosition(position);
                // The tapped item is marked read in memory and restyled at once, before any
                // navigation. Types with no case below, such as 17 or the device alerts, only get
                // this restyle.
                entry.setDownload(true);
                styleItem(position, view, entry);
                // A one-element array lets both the lambda and SocialDetailListener store the
                // intent they build.
                final Intent[] i = new Intent[1];

                final int notificationType = entry.getType();

                userId = getRelatedUserId(notificationType, entry);
                String elementId = entry.getContentId();

                // elementId is the notification's content id. For types 6 and 2 it must parse as
                // an int, or the parse throws.
                switch (notificationType) {
                    case 20:
                    case 21:
                    case 22:
                        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
                            return;
                        }
                        // This dialog stays open until SocialDetailListener dismisses it on error
                        // or after parsing.
                        ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.please_wait_dialog_progress);
                        progressDialog.show(((BaseActivity)getActivity()).getSupportFragmentManager(), ProgressDialog.TAG);
                        SocialLogic socialLogic = new SocialLogic();
                        // The post screen opens asynchronously, once the content detail has been
                        // fetched and parsed.
                        socialLogic.getContentDetail(entry.getContentId(), new SocialDetailListener(this, progressDialog, i, entry));
                        break;
                    case TICKET_COMMENT_TYPE:
                        openTicketDetail(elementId);
                        break;
                    case MESSAGE_COMMENT_TYPE:
                        openMessageDetail(userId, Integer.parseInt(elementId));
                        break;
                    case 15:
                        i[0] = new Intent(getActivity(), CrashDetectionReceivedRequestsActivity.class);
                        startActivity(i[0]);
                        break;
                    case 16:
                        i[0] = new Intent(getActivity(), CrashDetectionContactListActivity.class);
                        startActivity(i[0]);
                        break;
                    // Type 2 opens the route with its owner and id, showing the fragment but not
                    // the comments.
                    case 2:
                        i[0] = new Intent(getActivity(), NewRoutesActivity.class);
                        i[0].putExtra("userId", userId);
                        i[0].putExtra("routeId", Integer.parseInt(elementId));
                        i[0].putExtra("showFragment", true);
                        i[0].putExtra("showComment", false);
                        startActivity(i[0]);
                        break;
                }
            }
        });
    }

    /**
     * Type 0 relates to the notification's own user id, and every other type relates to the status
     * owner's id.
     */
    private String getRelatedUserId(int notificationType, NotificationEntity entry) {
        if (notificationType == 0) {
            return entry.getUserId();
        } else {
            return entry.getUserStatusOwnerId();
        }
    }

    /**
     * Unread rows show the bar on a tinted background with a transparent container. Read rows hide
     * the bar and sit on white, and their container alternates by position: even rows are white
     * and odd rows use the alarm route colour, so position 3 gets the latter.
     */
    private void styleItem(long id, View rowview, NotificationEntity n) {
        final RelativeLayout background = (RelativeLayout) rowview.findViewById(R.id.notification_item_layout);
        final RelativeLayout notRead = (RelativeLayout) rowview.findViewById(R.id.notReadBar);
        final LinearLayout container = (LinearLayout) rowview.findViewById(R.id.container);
        if (!n.isDownload()) {
            notRead.setVisibility(View.VISIBLE);
            background.setBackgroundColor(getResources().getColor(R.color.notifications_background));
            container.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            notRead.setVisibility(View.GONE);
            background.setBackgroundColor(getResources().getColor(R.color.solid_white));
            // alternate row colors for read items
            if (id % 2 == 0) {
                container.setBackgroundColor(getResources().getColor(R.color.solid_white));
            } else {
                container.setBackgroundColor(getResources().getColor(R.color.alarm_route_box_color));
            }
        }
    }

    /**
     * Fetches the inbox entry and comments for a message before opening the thread. The Handler is
     * created on the thread that calls this method, the UI thread for row taps, so replies are
     * handled there.
     */
    private void openMessageDetail(String userId, final int code) {
        final InboxLogic inboxLogic = new InboxLogic();
        inboxLogic.getMessageDetailsFromNotifications(userId, code, new Handler() {


            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The screen may have been left before the reply came.
                if (getActivity() == null) {
                    return;
                }

                // Codes 0 and 3 count as success but open nothing unless a result map is attached.
                // Code 503 shows the no-network toast, code 2 shows the server-error toast, and
                // any other code is ignored.
                switch (msg.what) {
                    case 0:
                    case 3:
                        InboxEntity inbox = new InboxEntity();
                        List<?> comments = new ArrayList<>();
                        if (msg.obj != null) {
                            // The map must carry "inbox" and "comments". A missing inbox would
                            // fail on getGruppo below.
                            Map<String, Object> map = (Map<String, Object>) msg.obj;
                            inbox = (InboxEntity) map.get("inbox");
                            comments = (List<?>) map.get("comments");
                            Intent i = new Intent(getActivity(), NewInboxCommentActivity.class);
                            i.putExtra("code", code);
                            i.putExtra("isTicket", false);
                            i.putExtra("gruppo", inbox.getGruppo());
                            i.putExtra("blacklist", inbox.getBlacklist());
                            // The comments travel to the thread screen as a JSON string extra.
                            i.putExtra("comments", JSON.serialize(comments));
                            i.putExtra("titleLabel", getResources().getString(R.string.notification_message_detail));
                            startActivity(i);
                        }
                        break;
                    case 503:
                        Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Tickets open directly with no fetch, using the fixed group "ticket" and not blacklisted. A
     * non-numeric elementNum makes the parse throw.
     */
    private void openTicketDetail(String elementNum) {
        Intent i = new Intent(getActivity(), NewInboxCommentActivity.class);
        i.putExtra("code", (int) Integer.parseInt(elementNum));
        i.putExtra("isTicket", true);
        i.putExtra("gruppo", "ticket");
        i.putExtra("blacklist", false);
        i.putExtra("titleLabel", getResources().getString(R.string.notification_ticket_detail));
        startActivity(i);
    }

    /**
     * Used by pull-to-refresh and by follow approvals.
     */
    private void refreshNotifications() {
        // Offline, the method shows a toast on the current activity and ends any running refresh
        // animation instead of waiting for a request.
        if (!ConnectionHelper.isConnected(getActivity())) {
            Toast.makeText(BaseActivity.currentActivity, getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            return;
        }
        NotificationsUpdateLogic.Updater up = new NotificationsUpdateLogic.Updater();
        // The new list reaches this screen through the attached callback. This handler only
        // reports errors and stops the spinner.
        up.downloadNotifications(new Handler() {


            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Codes 2 and 503 both show the server-error toast, and other codes show nothing.
                switch (msg.what) {
                    case 2:
                    case 503:
                        Toast.makeText(BaseActivity.currentActivity, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        break;
                }
                // Runs whatever the outcome, so the header always collapses.
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
            }
        }, false);
    }



    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Reads the "download" flag from the private "notifiche" preferences. When the flag is
        // set, every cached notification is marked read. The flag is not cleared here.
        SharedPreferences sp = getActivity().getSharedPreferences("notifiche", 0);
        boolean alreadyReadList = sp.getBoolean("download", false);
        if (alreadyReadList) {
            final List<NotificationEntity> notifications = notificationsLogic.getNotifications();
            for (NotificationEntity n : notifications)
                n.setDownload(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads from this instance.
        notificationsLogic = NotificationsUpdateLogic.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the list from the cached notifications before any refresh happens.
        final View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        listView = (ListView) view.findViewById(R.id.listNotifications);
        emptyView = (RelativeLayout) view.findViewById(R.id.list_empty);
        List<NotificationEntity> notifications = notificationsLogic.getNotifications();
        updateList(notifications);

        // Registers this fragment so that finished downloads call onNotificationDownloaded.
        NotificationsUpdateLogic.Updater.attachCallback(this);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // The refresh header has no load-more and does not push the list down while refreshing.
        refreshLayout.setRefreshHeader(new MaterialHeader(view.getContext()).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setOnRefreshListener(
                refreshLayout -> {
                    refreshNotifications();
                });

        return view;
    }

    @Override
    public void onNotificationDownloaded() {
        // Callbacks can arrive after the fragment has left its activity. In that case the list is
        // not rebuilt, because the adapter needs the activity.
        if (getActivity() != null) {
            final List<NotificationEntity> notifications = notificationsLogic.getNotifications();
            updateList(notifications);
        }
    }
}
