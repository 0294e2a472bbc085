/*
 * Shows warranty rows in a RecyclerView; each row has an icon, a title and a body, and rows
 * alternate background colours. The constructor resolves the theme's selectable-item background
 * once, and every new row view receives it. The item list is kept by reference, so changes to it
 * must be followed by the adapter's notify calls to show up.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.warrantyinfo.WarrantyInfoFragment;

import java.util.List;

public class WarrantyInfoListAdapter extends RecyclerView.Adapter<WarrantyInfoListAdapter.ViewHolder>
{

	/**
	 * Reused only during construction to resolve the theme attribute into a resource id.
	 */
	private final TypedValue typedValue = new TypedValue();
	private int selectableBackgroundId;
	private List<WarrantyInfoFragment.SingleRowWarrantyInfo> items;
	private Context context;

	/**
	 * Instantiates a new warranty info list adapter.
	 *
	 * @param context the context
	 * @param items the items
	 */
	public WarrantyInfoListAdapter(Context context, List<WarrantyInfoFragment.SingleRowWarrantyInfo> items)
	{
		this.context = context;
		// The resolved resourceId is stored once and applied to each view created in
		// onCreateViewHolder.
		context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
		this.selectableBackgroundId = typedValue.resourceId;
		this.items = items;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = AppHelpers.inflateView(parent, R.layout.item_warranty_info, parent, false);
		// The selectable background goes on the row's root, while onBindViewHolder colours the
		// inner container, so both stay visible.
		view.setBackgroundResource(selectableBackgroundId);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
	{
		// getImageIcon must return a drawable resource id, since it is resolved through the
		// context's resources.
		holder.mImageView.setImageDrawable(context.getResources().getDrawable(items.get(position).getImageIcon()));
		holder.mTitle.setText(items.get(position).getTitle());
		holder.mBodyRow.setText(items.get(position).getBody());
		// Even positions get solid_white and odd ones alarm_route_box_color; for example, 0 is
		// white and 1 is the box colour. The colour is set on every bind so recycled holders never
		// keep a stale colour.
		if (position % 2 == 0)
			holder.mRelativeLayout.setBackgroundColor(holder.mView.getResources().getColor(R.color.solid_white));
		else
			holder.mRelativeLayout.setBackgroundColor(holder.mView.getResources().getColor(R.color.alarm_route_box_color));
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Gets the SingleRowWarrantyInfo at position.
	 *
	 * @param position the position
	 * @return the SingleRowWarrantyInfo
	 */
	public WarrantyInfoFragment.SingleRowWarrantyInfo getValueAt(int position)
	{
		// No bounds check is made, so a position outside the list throws from List.get.
		return items.get(position);
	}

	/**
	 * The Class ViewHolder.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{

		/** The m view. */
		public final View mView;

		/** The m image view. */
		public final ImageView mImageView;

		/** The m title. */
		public final TextView mTitle;

		/** The m body text. */
		public final TextView mBodyRow;

		/** The m relative layout. */
		public final LinearLayout mRelativeLayout;

		/**
		 * Instantiates a new view holder.
		 *
		 * @param view the view
		 */
		public ViewHolder(View view)
		{
			super(view);
			mView = view;
			// The child views are looked up once per holder, so binding does not search the view
			// tree again.
			mImageView = (ImageView) view.findViewById(R.id.icon);
			mTitle = (TextView) view.findViewById(R.id.title);
			mBodyRow = (TextView) view.findViewById(R.id.text_body);
			mRelativeLayout = (LinearLayout) view.findViewById(R.id.container);
		}
	}
}
