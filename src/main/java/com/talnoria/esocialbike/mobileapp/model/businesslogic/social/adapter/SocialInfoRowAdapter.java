/*
 * Binds a list of SocialInfoRow entries to rows that each show an icon, a title and a subtitle,
 * with alternating row backgrounds. The row list and context come from the constructor, and the
 * item count and bound data are read straight from that list.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialInfoRow;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;

import java.util.List;

/**
 * <b> SocialInfoRowAdapter class </b>
 * <p>
 * <p> {@link RecyclerView.Adapter} implementation
 * for linking the {@link SocialInfoRow} data to the {@link ViewHolder}.
 * </p>
 */
public class SocialInfoRowAdapter extends RecyclerView.Adapter<SocialInfoRowAdapter.ViewHolder> {

    private List<SocialInfoRow> rows;
    private Context context;

    public SocialInfoRowAdapter(Context context, List<SocialInfoRow> rows) {

        this.context = context;
        this.rows = rows;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public SocialInfoRowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_info_item, parent, false);
        return new SocialInfoRowAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        SocialInfoRow item = rows.get(position);
        holder.icon.setImageResource(item.getImageResId());
        holder.title.setText(getContext().getString(item.getTitleResId()));
        // Title and icon come from resource ids held by the row. The subtitle text is passed
        // through UserInterfaceHelper.getValueOrNotAvailable before it is displayed.
        holder.subtitle.setText(UserInterfaceHelper.getValueOrNotAvailable(getContext(), item.getSubtitle()));

        // Rows with an even position are white and odd ones are grey, so position 0 is white and
        // position 1 is grey.
        if (position % 2 == 0)
            holder.parent.setBackgroundColor(ContextCompat.getColor(context, R.color.solid_white));
        else
            holder.parent.setBackgroundColor(ContextCompat.getColor(context, R.color.color_grey_alternate));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }


    /**
     * Looks up the row's views once per holder. The background is set on the view found by the
     * row-parent id inside the inflated item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView subtitle;
        private View parent;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.row_image);
            title = itemView.findViewById(R.id.row_title);
            subtitle = itemView.findViewById(R.id.row_subtitle);
            parent = itemView.findViewById(R.id.social_info_row_parent);
        }
    }
}
