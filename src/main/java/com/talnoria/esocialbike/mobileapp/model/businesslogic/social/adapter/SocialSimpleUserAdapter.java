/*
 * Binds a list of SocialSimpleUser entries into rows, each showing a circular profile photo and a
 * full name on alternating white and grey backgrounds. onCreateViewHolder inflates each row, and
 * ItemViewHolder caches its views. onBindViewHolder fills those views and sets a click listener
 * that calls openUserProfile with the row's user id. For the signed-in user, openUserProfile opens
 * their own profile directly. For any other user it needs a connection: it requests that user's
 * personal page through PersonalPageLogic and launches ProfileOtherActivity with the parsed data
 * as intent extras.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialSimpleUser;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SocialSimpleUserAdapter extends RecyclerView.Adapter<SocialSimpleUserAdapter.ItemViewHolder> {

    /**
     * The caller's list is stored by reference, so its size and order decide the rows, and changes
     * to it show only after the adapter is notified.
     */
    private List<SocialSimpleUser> users;
    /**
     * Used to resolve colours and strings, load images, show toasts and start the profile
     * activities.
     */
    private Context context;

    class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row view, kept so the binder can set its background colour and click listener.
         */
        final View rootView;
        final TextView description;
        final ImageView profileIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            description = itemView.findViewById(R.id.item_description);
            profileIcon = itemView.findViewById(R.id.profile_icon);
        }
    }

    public SocialSimpleUserAdapter(Context context, List<SocialSimpleUser> users) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        // Even positions get white and odd ones grey, so rows 0, 1 and 2 come out white, grey,
        // white. Both branches set a colour because a recycled view keeps the previous row's
        // background.
        if (position % 2 == 0) {
            holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.solid_white));
        } else {
            holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_grey_alternate));
        }

        SocialSimpleUser user = users.get(position);

        // The surname is appended after a space only when present: "Ana" with "Ruiz" gives "Ana
        // Ruiz", and with a null surname just "Ana".
        String fullName = user.getName();
        if (user.getSurname() != null)
            fullName = fullName.concat(" ").concat(user.getSurname());

        holder.description.setText(fullName);

        // Shows the placeholder while loading and if loading fails, fits and center-crops the
        // image to the icon's size, then clips it to a circle.
        Picasso.with(context)
                .load(user.getUrlImage())
                .fit()
                .centerCrop()
                .error(R.drawable.esb_photo_placeholder)
                .placeholder(R.drawable.esb_photo_placeholder)
                .transform(new CircleTransformation())
                .into(holder.profileIcon);

        // The listener is replaced on every bind, so a recycled row opens the profile of the user
        // now bound to it.
        holder.rootView.setOnClickListener(v -> openUserProfile(user.getUserId()));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // applies its layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_social_like_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    private void openUserProfile(String userId) {
        // A tap on the signed-in user's own row skips the network request and goes to the else
        // branch that opens their own profile.
        if (!userId.equals(UserSingleton.get().getUser().getUserId())) {
            // Other users' profiles are fetched from the server, so a tap while offline only shows
            // a toast.
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                PersonalPageLogic personalPageLogic = new PersonalPageLogic();
                personalPageLogic.getPersonalPage(userId, true, new VolleyResponseListener() {
                    @Override
                    public void onResponseParsed(String code, Object response) {
                        // The parsed response is cast to User, and its fields are copied into
                        // extras for ProfileOtherActivity.
                        final User user = (User) response;
                        Intent profileIntent = new Intent(context, ProfileOtherActivity.class);
                        profileIntent.putExtra("EXTRA_NAME", user.getUsernameToShow());
                        profileIntent.putExtra("EXTRA_IMAGE_URL", user.getUrlProfileImage());
                        profileIntent.putExtra("EXTRA_USER_ID", user.getUserId());
                        // The bike image and model extras are added only when the user has a
                        // current bike; otherwise those extras are absent.
                        if (user.getCurrentBikeLite() != null) {
                            profileIntent.putExtra("EXTRA_BIKE_IMAGE", user.getCurrentBikeLite().getImageLink());
                            profileIntent.putExtra("EXTRA_BIKE_MODEL_NAME", user.getCurrentBikeLite().getBikeModel());
                        }
                        profileIntent.putExtra("EXTRA_ROUTES", user.getSharedRoutes());
                        profileIntent.putExtra("EXTRA_ACHIEVEMENTS", user.getSharedAchievements());
                        profileIntent.putExtra("EXTRA_FOLLOWING", user.getFollowing());
                        profileIntent.putExtra("EXTRA_FOLLOWER", user.getFollowers());
                        profileIntent.putExtra("EXTRA_CITY", user.getCity());
                        profileIntent.putExtra("EXTRA_YOU_ARE_FOLLOWING", user.getFollowed());
                        profileIntent.putExtra("EXTRA_PRIVATE_PROFILE", user.hasPrivateProfile());
                        // The pending flag is a nullable wrapper and is put only when set, so a
                        // missing value leaves the extra absent rather than false.
                        if (user.isPending() != null)
                            profileIntent.putExtra("EXTRA_REQUEST_PENDING", user.isPending());
                        context.startActivity(profileIntent);
                    }

                    // Left empty: this listener acts only on the parsed response and on errors.
                    @Override
                    public void onResponseSuccess(String code, String serverResponse) {
                    }

                    @Override
                    public void onResponseError(String response, int code) {
                        // Every request error shows the same generic server-error toast.
                        Toast.makeText(context, context.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(ApplicationSingleton.getApplication(), context.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Opens the signed-in user's own profile, passing EXTRA_SHOULD_ENABLE_BACK as true.
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("EXTRA_SHOULD_ENABLE_BACK", true);
            context.startActivity(intent);
        }
    }
}
