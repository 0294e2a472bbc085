/*
 * Binds inbox thread comments into chat-style rows. Each row layout holds both a received bubble
 * and a sent bubble, and only one of them is shown. onBindViewHolder picks the side by comparing
 * the row's image name with the current user's id plus ".jpg". It then fills that bubble's body,
 * short date and avatar, and sets the other bubble to GONE. An avatar and its pointer triangle
 * appear only on the first comment of a run from the same side, judged against the previous row.
 * Images load through Picasso, and onCreateViewHolder gives every row the theme's selectable
 * background, resolved once in the constructor.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox.InboxCommentFragment;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InboxCommentRecyclerViewAdapter extends RecyclerView.Adapter<InboxCommentRecyclerViewAdapter.ViewHolder> {

    /**
     * Scratch value used only by the constructor to resolve the theme attribute; backgroundResId
     * keeps the resulting resource id for every inflated row.
     */
    private final TypedValue typedValue = new TypedValue();
    private int backgroundResId;

    private Context context;
    /**
     * The list object the caller passed in is kept as is, so positions here index that same list.
     */
    private List<InboxCommentFragment.SingleRowMessageInbox> rows;

    public InboxCommentRecyclerViewAdapter(Context context, List<InboxCommentFragment.SingleRowMessageInbox> inboxCommentList) {
        // With resolveRefs set to true, typedValue.resourceId ends up holding a drawable resource
        // id, which the next line reads.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        backgroundResId = typedValue.resourceId;

        this.context = context;
        rows = inboxCommentList;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Like List.get, this throws IndexOutOfBoundsException for a position outside 0 to
     * getItemCount() - 1.
     */
    public InboxCommentFragment.SingleRowMessageInbox getValueAt(int position) {
        return rows.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        ApplicationSingleton app = ApplicationSingleton.getApplication();
        String imageName = rows.get(position).getUrl();
        // An empty image name is replaced with "user.jpg" so the user-image request below still
        // names a file. The replacement affects only this row's checks, not the previous-row
        // comparison made for the next row.
        if ("".equals(imageName)){
            imageName = "user.jpg";
        }
        // Comments not written by the current user
        if (!imageName.equalsIgnoreCase(UserSingleton.get().getUser().getUserId() + ".jpg")) {

            // This is true for every row but the first, so the first received comment always shows
            // its avatar. Example: for rows [other, other, me, other], avatars show at 0 and 3 and
            // are hidden at 1, because row 0 is not the user's.
            if ((position - 1) != -1) {

                if (rows.get(position - 1).getUrl().equalsIgnoreCase(UserSingleton.get().getUser().getUserId() + ".jpg")){
                    holder.mTringle.setVisibility(View.VISIBLE);
                    holder.mImageView.setVisibility(View.VISIBLE);
                }
                else {
                    // INVISIBLE still reserves the view's space, unlike GONE. Both states are set
                    // explicitly because a recycled holder keeps the visibility left by its
                    // previous row.
                    holder.mTringle.setVisibility(View.INVISIBLE);
                    holder.mImageView.setVisibility(View.INVISIBLE);
                }

            }
            else {
                holder.mTringle.setVisibility(View.VISIBLE);
                holder.mImageView.setVisibility(View.VISIBLE);
            }

            // Only one bubble layout is visible per row; without hiding the sent layout here, a
            // recycled holder that last showed a sent comment would show both.
            holder.mRelativeLayout.setVisibility(View.VISIBLE);
            holder.mRelativeLayoutSent.setVisibility(View.GONE);
            holder.mBodyRow.setMovementMethod(LinkMovementMethod.getInstance());
            // Newlines become <br> before Html.fromHtml because HTML parsing collapses raw line
            // breaks; the LinkMovementMethod set above makes links in the result tappable.
            holder.mBodyRow.setText(Html.fromHtml(rows.get(position).getBody().replaceAll("\\n","<br>")));
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
            // The creation date is a string of seconds scaled to milliseconds, so "90" becomes
            // 90000 ms. Non-numeric text makes Long.valueOf throw NumberFormatException, and "MMM
            // dd" formats in the default locale.
            Date date = new Date(Long.valueOf(rows.get(position).getCreationDate())*1000L);
            holder.mTimeRow.setText(formatter.format(date));

            // The row type picks the avatar source. WARRANTY uses a bundled drawable and
            // ADVERTISING loads the brand's image from the server. Any other type loads the
            // sender's image by file name with a circular crop and a 2 dp border.
            if("WARRANTY".equalsIgnoreCase(rows.get(position).getType())){
                holder.mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.esb_list_cs));
            }
            else if("ADVERTISING".equalsIgnoreCase(rows.get(position).getType())){
                String path = app.getDiagnosticServerPath() + app.getPath("inboxGetBrandImage");
                // The URL is the server path, then "?image=", then the row's brand value.
                String urlRequest = AppHelpers.newBuilderPair(path, "?image=").append(rows.get(position).getBrand()).toString();
                Picasso.with(context).
                        load(Uri.parse(urlRequest)).
                        placeholder(R.drawable.esb_list_general).
                        error(R.drawable.esb_list_general).
                        into(holder.mImageView);
            }
            else{
                String path = app.getDiagnosticServerPath() + app.getPath("inboxGetUserImage");
                // For a row with an empty URL this requests path + "?image=user.jpg".
                String urlRequest = AppHelpers.concatThree(path, "?image=", imageName);
                Picasso.with(context).
                        load(Uri.parse(urlRequest)).
                        placeholder(R.drawable.esb_list_general).
                        error(R.drawable.esb_list_general).
                        transform(new CircleTransformation(true, UserInterfaceHelper.fromDpToPx(context, 2), ContextCompat.getColor(context, R.color.roundedImageBorderColor))).
                        into(holder.mImageView);
            }

        }
        else{

            // The mirror of the received case: a sent comment hides its avatar when the previous
            // row was also the user's, so only the first of a run of the user's own comments shows
            // it.
            if ((position - 1) != -1) {

                if (rows.get(position - 1).getUrl().equalsIgnoreCase(UserSingleton.get().getUser().getUserId() + ".jpg")) {
                    holder.mTringleSent.setVisibility(View.INVISIBLE);
                    holder.mImageViewSent.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.mTringleSent.setVisibility(View.VISIBLE);
                    holder.mImageViewSent.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.mTringleSent.setVisibility(View.VISIBLE);
                holder.mImageViewSent.setVisibility(View.VISIBLE);
            }

            holder.mRelativeLayout.setVisibility(View.GONE);
            holder.mRelativeLayoutSent.setVisibility(View.VISIBLE);
            holder.mBodyRowSent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.mBodyRowSent.setText(Html.fromHtml(rows.get(position).getBody().replaceAll("\\n","<br>")));
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
            Date date = new Date(Long.valueOf(rows.get(position).getCreationDate())*1000L);
            holder.mTimeRowSent.setText(formatter.format(date));

            // The sent avatar comes from the current user's profile URL, not from the row. A null
            // or empty URL shows the default drawable without any network load.
            String urlProfileImage;

            if(UserSingleton.get().getUser() != null){
                urlProfileImage = UserSingleton.get().getUser().getUrlProfileImage();
            }
            else{
                urlProfileImage = "N/A";
            }

            if (urlProfileImage == null || urlProfileImage.isEmpty()){
                holder.mImageViewSent.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_list_general));
            }
            else {
                Picasso.with(context).
                        load(urlProfileImage).
                        placeholder(R.drawable.esb_list_general).
                        error(R.drawable.esb_list_general).
                        transform(new CircleTransformation(true, UserInterfaceHelper.fromDpToPx(context, 2), ContextCompat.getColor(context, R.color.roundedImageBorderColor))).
                        into(holder.mImageViewSent);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // One layout serves both directions; onBindViewHolder chooses which bubble is visible.
        final View view = AppHelpers.inflateView(parent, R.layout.item_inbox_message_comments, parent, false);
        view.setBackgroundResource(backgroundResId);
        return new ViewHolder(view);
    }

    /**
     * Holds the views of both bubbles of one row, so binding can switch between received and sent
     * without inflating again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public final TextView mBodyRow;
        public final RelativeLayout mRelativeLayout;
        public final TextView mTimeRow;

        public final TextView mBodyRowSent;
        public final RelativeLayout mRelativeLayoutSent;
        public final TextView mTimeRowSent;

        public final ImageView mImageViewSent;
        public final ImageView mTringle;
        public final ImageView mTringleSent;

        public ViewHolder(final View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.message_picture);
            mImageViewSent = view.findViewById(R.id.message_picture_send);
            mBodyRow = view.findViewById(R.id.text_body);
            mRelativeLayout = view.findViewById(R.id.comment_received);
            mTimeRow = view.findViewById(R.id.regTime);
            mBodyRowSent = view.findViewById(R.id.text_body_send);
            mRelativeLayoutSent = view.findViewById(R.id.comment_send);
            mTimeRowSent = view.findViewById(R.id.regTime_send);
            mTringle = view.findViewById(R.id.triangle);
            mTringleSent = view.findViewById(R.id.triangle_send);
        }

    }
}
