/*
 * Shows received crash-support requests as rows with a full name, a circular avatar, and confirm
 * and cancel buttons. Both buttons pass the row's crash user id to an OnItemClickListener, which
 * may be null. The adapter reads the list it was given directly for item counts and binding, so
 * changes to that list appear only after the adapter is notified.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.adapter;

import app.util.AppHelpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.CrashSupportContact;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CrashReceivedRequestAdapter extends RecyclerView.Adapter<CrashReceivedRequestAdapter.CrashContactViewHolder> {

    private List<CrashSupportContact> mUsers;
    private Context mContext;
    private OnItemClickListener mListener;

    public CrashReceivedRequestAdapter(Context context, List<CrashSupportContact> users, OnItemClickListener onItemClickListener) {
        this.mUsers = users;
        this.mContext = context;
        this.mListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.mUsers.size();
    }

    @Override
    public void onBindViewHolder(CrashContactViewHolder holder, int position) {
        // Even positions are white and odd positions grey, giving a striped list.
        if ((position % 2) == 0) {
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.solid_white));
        } else {
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_grey_alternate));
        }

        CrashSupportContact user = mUsers.get(position);

        String fullNameStr = user.getName();
        // The surname is appended after a space only when it is present, for example "Ada" and
        // "Lee" become "Ada Lee"; otherwise the first name stands alone.
        if (user.getSurname() != null) {
            fullNameStr = fullNameStr.concat(" ");
            fullNameStr = fullNameStr.concat(user.getSurname());
        }
        holder.mContentDescription.setText(fullNameStr);

        // The image is fitted and centre-cropped to the icon and made circular, with the
        // placeholder shown while loading and when loading fails.
        Picasso.with(mContext)
            .load(user.getImageLink())
            .fit()
            .centerCrop()
            .error(R.drawable.esb_photo_placeholder)
            .placeholder(R.drawable.esb_photo_placeholder)
            .transform(new CircleTransformation())
            .into(holder.mProfileIcon);

        // The confirm button disappears once the request is confirmed, while the cancel button
        // stays visible in every case.
        holder.mConfirmIcon.setVisibility(user.isConfirmed() ? View.GONE : View.VISIBLE);
        // Each bind replaces both click listeners, so a recycled holder always reports the id of
        // the request it currently shows.
        holder.mConfirmIcon.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onConfirmClicked(user.getCrashUserId());
            }
        });

        holder.mCancelIcon.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onCancelClicked(user.getCrashUserId());
            }
        });
    }

    @Override
    public CrashContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = AppHelpers.inflateView(parent, R.layout.fragment_crash_received_request_item, parent, false);
        return new CrashContactViewHolder(view);
    }

    class CrashContactViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final TextView mContentDescription;
        final ImageView mProfileIcon;
        final ImageView mConfirmIcon;
        final ImageView mCancelIcon;

        CrashContactViewHolder(View viewItem) {
            super(viewItem);
            mView = viewItem;
            mContentDescription = (TextView) viewItem.findViewById(R.id.item_description);
            mProfileIcon = (ImageView) viewItem.findViewById(R.id.profile_icon);
            mConfirmIcon = (ImageView) viewItem.findViewById(R.id.confirm_icon);
            mCancelIcon = (ImageView) viewItem.findViewById(R.id.delete_icon);
        }
    }

    /**
     * Both callbacks receive the crash user id of the tapped row, not its position.
     */
    public interface OnItemClickListener {
        void onCancelClicked(String userId);

        void onConfirmClicked(String userId);
    }
}
