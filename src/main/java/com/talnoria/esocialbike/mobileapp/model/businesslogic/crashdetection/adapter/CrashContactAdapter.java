/*
 * RecyclerView adapter that shows crash contacts as rows with a circular photo, a display name,
 * and icons for phone calls and bike ownership, striping the rows white and grey. Tapping a row
 * that is not the bike owner hands the contact's id, shown name, image, phone and type to the
 * OnLongPressListener given at construction.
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
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.CrashContact;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows a list of {@link CrashContact} items.
 */
public class CrashContactAdapter extends RecyclerView.Adapter<CrashContactAdapter.CrashContactViewHolder> {

    /**
     * Held as passed, so later changes to the caller's list show up once the adapter is notified.
     */
    private List<CrashContact> mUsers;
    private Context mContext;
    private OnLongPressListener mListener;

    public CrashContactAdapter(Context context, List<CrashContact> items, OnLongPressListener listener) {
        this.mUsers = items;
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Does nothing when no listener was supplied.
     */
    private void openChooseActionContactActivity(String userId, String name, String imageUrl, String phoneNumber,
            CrashContactDTO.CrashUserType userType){
        if (mListener != null) {
            mListener.openChooseAction(userId, name, imageUrl, phoneNumber, userType);
        }
    }

    public int getItemCount() {
        return mUsers.size();
    }

    public void onBindViewHolder(final CrashContactViewHolder holder, int position) {
        // Stripes by adapter position: even rows (0, 2, ...) are white and odd rows grey.
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.solid_white));
        } else {
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_grey_alternate));
        }
        final CrashContact mItem = mUsers.get(position);
        // The display name is name plus surname, the name alone if the surname is null, or the
        // phone number if the name is null; for example "Ana" with a null surname shows "Ana".
        String name = "";
        if (mItem.getName() != null) {
            name = mItem.getName();
            if (mItem.getSurname() != null) {
                name += " " + mItem.getSurname();
            }
        } else {
            name = mItem.getPhoneNumber();
        }

        holder.mContentDescription.setText(name);
        // The placeholder shows while loading and on failure; the image is fitted, centre-cropped,
        // then cut to a circle.
        Picasso.with(mContext).load(mItem.getImageLink()).fit().centerCrop().error(R.drawable.esb_photo_placeholder)
                .placeholder(R.drawable.esb_photo_placeholder).transform(new CircleTransformation())
                .into(holder.mProfileIcon);

        // Copied into a final local so the click lambda can capture it.
        final String finalName = name;
        holder.mView.setOnClickListener(v -> {
            // Owner rows still get a listener but ignore taps.
            if (mItem.getCrashUserType() != CrashContactDTO.CrashUserType.BIKEOWNER) {
                openChooseActionContactActivity(mItem.getUserId(), finalName, mItem.getImageLink(),
                        mItem.getPhoneNumber(), mItem.getCrashUserType());
            }
        });
        // Both icons are set on every bind, so a recycled row does not keep an earlier contact's
        // state.
        holder.mPhoneCall.setVisibility(mItem.isCallUser() ? View.VISIBLE : View.GONE);
        if (mItem.getCrashUserType() == CrashContactDTO.CrashUserType.BIKEOWNER) {
            holder.mOwnerIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mOwnerIcon.setVisibility(View.GONE);
        }
    }

    public CrashContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = AppHelpers.inflateView(parent, R.layout.fragment_crash_contact_item, parent, false);
        return new CrashContactViewHolder(v);
    }

    /**
     * Looks up the row's views once so that binding avoids repeated findViewById calls.
     */
    class CrashContactViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final TextView mContentDescription;
        final ImageView mProfileIcon;
        final ImageView mPhoneCall;
        final ImageView mOwnerIcon;

        CrashContactViewHolder(View view) {
            super(view);
            mView = view;
            mContentDescription = (TextView) view.findViewById(R.id.item_description);
            mProfileIcon = (ImageView) view.findViewById(R.id.profile_icon);
            mPhoneCall = (ImageView) view.findViewById(R.id.call_icon);
            mOwnerIcon = (ImageView) view.findViewById(R.id.owner_icon);
        }
    }

    /**
     * Called from a row's click listener, not a long press, with the name as it is shown in the
     * row.
     */
    public interface OnLongPressListener {
        void openChooseAction(String userId, String name, String imageUrl, String phoneNumber,
                CrashContactDTO.CrashUserType userType);
    }
}
