/*
 * Binds inbox list rows by copying each row's icon, title, HTML body, relative creation time and
 * click listener into a recycled ViewHolder. The icon is a bundled drawable id held by the row,
 * or, when that id is -1, a brand image fetched with Picasso from the diagnostic server. Rows
 * alternate background colours by position parity. Every inflated row view also gets the theme's
 * selectable background, resolved once in the constructor.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox.InboxFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.customtextview.RelativeTimeTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * InboxRecyclerViewAdapter class, adapter to handle all inbox content
 */
public class InboxRecyclerViewAdapter extends RecyclerView.Adapter<InboxRecyclerViewAdapter.ViewHolder> {

    private final TypedValue typedValue = new TypedValue();
    private int backgroundResId;

    private Context context;
    private List<InboxFragment.SingleRowInbox> rows;

    /**
     * Instantiates a new Inbox recycler view adapter.
     *
     * @param context     the context
     * @param inboxList   the inbox list
     */
    public InboxRecyclerViewAdapter(Context context, List<InboxFragment.SingleRowInbox> inboxList) {
        // The theme attribute is resolved once here, and onCreateViewHolder reuses the resulting
        // id for every row.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        backgroundResId = typedValue.resourceId;
        this.context = context;
        rows = inboxList;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Get value at input position
     *
     * @param position  the position
     * @return  the InboxFragment.SingleRowInbox
     */
    public InboxFragment.SingleRowInbox getValueAt(int position) {
        return rows.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // An icon value of -1 marks a row that has no bundled drawable and needs its brand image
        // loaded.
        if (rows.get(position).getImageIcon() != -1){
            // Cancelling first stops a pending brand-image load from this holder's previous row
            // from later replacing the drawable set next.
            Picasso.with(context).cancelRequest(holder.mImageView);
            holder.mImageView.setImageDrawable(context.getResources().getDrawable(rows.get(position).getImageIcon()));
        }
        else {
            ApplicationSingleton app = ApplicationSingleton.getApplication();
            String path = app.getDiagnosticServerPath() + app.getPath("inboxGetBrandImage");
            // The URL is the server path, then "?image=", then the row's brand.
            String urlRequest = AppHelpers.newBuilderPair(path, "?image=").append(rows.get(position).getBrand()).toString();
            Picasso.with(context).
                    load(Uri.parse(urlRequest)).
                    placeholder(R.drawable.esb_list_message).
                    error(R.drawable.esb_list_message).
                    into(holder.mImageView);
        }
        holder.mTitle.setText(rows.get(position).getTitle());
        holder.mBodyRow.setText(Html.fromHtml(rows.get(position).getBody()));
        // creationDate is a string of seconds and RelativeTimeTextView takes milliseconds, so "90"
        // becomes 90000. Long.valueOf throws on non-numeric text.
        holder.mTimeRow.setReferenceTime(Long.valueOf(rows.get(position).getCreationDate()) * 1000L);
        // Each row supplies its own listener; a null listener clears the one left on a recycled
        // holder.
        holder.mRelativeLayout.setOnClickListener(rows.get(position).getOnClickListener());
        // -- Paint And color ----------------------------------------
        if ((position % 2) == 0){
            holder.mRelativeLayout.setBackgroundColor(holder.mView.getResources().getColor(R.color.solid_white));
        }
        else {
            holder.mRelativeLayout.setBackgroundColor(holder.mView.getResources().getColor(R.color.alarm_route_box_color));
        }
        // -----------------------------------------------------------
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Inflation of layout
        final View view = AppHelpers.inflateView(parent, R.layout.item_inbox_message, parent, false);
        view.setBackgroundResource(backgroundResId);
        return new ViewHolder(view);
    }


    /**
     * View holder class
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The M view.
         */
        public final View mView;
        /**
         * The M image view.
         */
        public final ImageView mImageView;
        /**
         * The M body row.
         */
        public final TextView mBodyRow;
        /**
         * The M title.
         */
        public final TextView mTitle;
        /**
         * The M relative layout.
         */
        public final LinearLayout mRelativeLayout;
        /**
         * The M time row.
         */
        public final RelativeTimeTextView mTimeRow;

        /**
         * Looks up the row's views once, so binding does not repeat findViewById.
         */
        public ViewHolder(final View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.icon);
            mTitle = view.findViewById(R.id.title);
            mBodyRow = view.findViewById(R.id.text_body);
            mRelativeLayout = view.findViewById(R.id.container);
            mTimeRow = view.findViewById(R.id.regTime);
        }
    }

}
