/*
 * Shows one bike, read as a BikeEntity from the fragment's arguments, with its image, brand logo,
 * badges, names and dates. Two actions start network work. Removing opens a confirmation dialog;
 * confirming calls removeBike, which asks BikeRemoveLogic to delete the bike and passes the reply
 * to RemoveBikeResponseListener. Changing the battery fetches the models of the bike's brand and
 * opens SelectBikeModelActivity with them. The options menu's confirm item is disabled for the
 * current bike, and any selected item is posted on the event bus. The bike is set in onCreateView,
 * and the context is set in onAttach.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.bikeinfo;

import app.util.AppHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ChangeCurrentBikeEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeRemoveLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeModelData;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SelectBikeModelActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelCustomDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SimpleShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BikeDetailFragment extends Fragment
{
	/**
	 * Set in both onAttach overloads; RemoveBikeResponseListener reads it for its toasts and cache
	 * reset.
	 */
	Context context;
	private BikeEntity bike;
	private OkCancelCustomDialog confirmDialog;

	/**
	 * Both buttons dismiss the dialog first. Only confirm goes on to removeBike, which does its
	 * own connectivity and null checks.
	 */
	OkCancelCustomDialog.OkCancelCustomDialogListener confirmListener = new OkCancelCustomDialog.OkCancelCustomDialogListener()
	{
		@Override
		public void onConfirmPressed() {
			confirmDialog.dismiss();
			removeBike(BikeDetailFragment.this);
		}

		@Override
		public void onCancelPressed() {
			confirmDialog.dismiss();
		}
	};

	/**
	 * Arguments for the newInstance function
	 */
	public static final String ARG_BIKE_BIKE_NAME = "ARG_BIKE_BIKE_NAME";
	public static final String ARG_BIKE_BRAND_NAME = "ARG_BIKE_BRAND_NAME";
	public static final String ARG_BIKE_BRAND_IMAGE = "ARG_BIKE_BRAND_IMAGE";
	public static final String ARG_BIKE_PURCHASE_DATE = "ARG_BIKE_PURCHASE_DATE";
	public static final String ARG_BIKE_LAST_USED_DATE = "ARG_BIKE_LAST_USED_DATE";
	public static final String ARG_BIKE_IMAGE_URL = "ARG_BIKE_IMAGE_URL";
	public static final String ARG_BIKE_IS_PLUS = "ARG_BIKE_IS_PLUS";
	public static final String ARG_BIKE_IS_CURRENT = "ARG_BIKE_IS_CURRENT";
	/**
	 * Of these keys, the fragment itself reads only this one.
	 */
	public static final String ARG_BIKE_ENTITY = "ARG_BIKE_ENTITY";

	/**
	 * The fragment should always be instantiated using this function
	 *
	 * @param bikeData the arguments of the fragment
	 * @return the new fragment with its arguments setup
	 */
	public static BikeDetailFragment newInstance(Bundle bikeData) {
		// The bundle must hold a BikeEntity under ARG_BIKE_ENTITY; onCreateView reads it from
		// these arguments.
		BikeDetailFragment fragment = new BikeDetailFragment();
		fragment.setArguments(bikeData);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.confirm_button, menu);

		// The bike stays null until onCreateView reads it, or if the arguments hold no entity; the
		// item then keeps the state set in the menu resource.
		if(bike != null)
		{
			menu.findItem(R.id.action_confirm).setEnabled(!bike.isCurrentBike());
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_bike_detail, container, false);
		// getArguments() is null unless arguments were set, as newInstance does, and the cast
		// needs a BikeEntity or null under this key.
		this.bike = (BikeEntity) this.getArguments().getSerializable(ARG_BIKE_ENTITY);

		// Built on each view creation. confirmListener reaches the dialog through this field, so
		// it must be set before the dialog is shown.
		confirmDialog = OkCancelCustomDialog.newInstance(confirmListener,getResources().getString(R.string.alert_title), getResources().getString(R.string.confirm_remove_bike));

		ImageView bikeImage = (ImageView) view.findViewById(R.id.bike_image);
		ImageView plusBadge = (ImageView) view.findViewById(R.id.plus_badge);
		ImageView currentBadge = (ImageView) view.findViewById(R.id.current_badge);
		ImageView brandLogo = (ImageView) view.findViewById(R.id.bike_brand_image);
		TextView brandTV = (TextView) view.findViewById(R.id.bike_brand_name);
		TextView bikeTV = (TextView) view.findViewById(R.id.bike_bike_name);
		TextView purchaseDateTV = (TextView) view.findViewById(R.id.bike_purchase_date);
		TextView lastUsedTV = (TextView) view.findViewById(R.id.bike_last_used_date);
		LinearLayout changeBatteryLL = (LinearLayout) view.findViewById(R.id.change_battery_action);
		LinearLayout removeBikeLL = (LinearLayout) view.findViewById(R.id.remove_bike_action);

		if(bike != null)
		{
			purchaseDateTV.setText(DateHelper.fromUnixTimestampToLocalizedDate(bike.getPurchaseDate()));
			lastUsedTV.setText(DateHelper.fromUnixTimestampToLocalizedDate(bike.getLastUsedDate()));

			// The current badge comes from the user singleton's check of the bike's BT name, while
			// the menu item uses the entity's own isCurrentBike flag.
			currentBadge.setVisibility(UserSingleton.get().isCurrentBike(bike.getBtName()) ? View.VISIBLE : View.GONE);
			plusBadge.setVisibility(bike.isPlus() ? View.VISIBLE : View.GONE);

			// Both images show their placeholder while loading and also when loading fails.
			Picasso.with(context)
					.load(UserInterfaceHelper.getBikeImageUrl(bike.getImg()))
					.placeholder(R.drawable.esb_addbike_placeholder)
					.error(R.drawable.esb_addbike_placeholder)
					.into(bikeImage);

			Picasso.with(context)
					.load(UserInterfaceHelper.getBrandImageUrl(bike))
					.placeholder(R.drawable.esb_ph_brand_landscape)
					.error(R.drawable.esb_ph_brand_landscape)
					.into(brandLogo);

			// Say the brand is "B", the display name "D" and the nickname "N". Then the brand line
			// reads "B D" and the bike line reads "N". Without a nickname the lines read "B" and
			// "D". Each part falls back to a placeholder string when it is null.
			if(bike.hasNickname())
			{
				// When the brand entity is null, the whole brand line is the placeholder and the
				// display name is dropped.
				brandTV.setText(bike.getBrandEntity() != null ? bike.getBrandEntity().getName() + " " + bike.getDisplayName() : getString(R.string.select_bike_brand_name));
				bikeTV.setText(bike.getNickname());

			} else
			{
				brandTV.setText(bike.getBrandEntity() != null ? bike.getBrandEntity().getName() : getString(R.string.select_bike_brand_name));
				bikeTV.setText(bike.getDisplayName() != null ? bike.getDisplayName() : getString(R.string.select_bike_bike_name));

			}
		}

		// The dialog only asks; removal starts from confirmListener.
		removeBikeLL.setOnClickListener( v -> {
			confirmDialog.show(getFragmentManager(), SimpleShareDialog.TAG);
		});

		changeBatteryLL.setOnClickListener( v -> {
			selectBikeModel();
		});

		return view;
	}

	/**
	 * Every item id is posted, not only the confirm button, and super still handles the item
	 * afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		BusManager.getInstance().post(new ChangeCurrentBikeEvent(item.getItemId()));
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Static and given the fragment, so the listener owns a reference to it. Being offline and a
	 * null bike both lead to the same no-network toast.
	 */
	static void removeBike(BikeDetailFragment fragment) {
		if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication()) && fragment.bike != null) {
			new BikeRemoveLogic().remove(AppHelpers.getUserId(), fragment.bike.getId(), new RemoveBikeResponseListener(fragment));
		} else
			Toast.makeText(ApplicationSingleton.getApplication(), fragment.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs bike and its brand entity to be non-null, since their ids are read before the request
	 * is sent.
	 */
	private void selectBikeModel() {
		if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication()))
		{

			BikeListLogic.get().getAllModelsByBrand(AppHelpers.getUserId(), bike.getBrandEntity().getId(), new VolleyResponseListener() {
				@Override
				public void onResponseError(String error, int errorCode) {
					AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
				}

				@Override
				public void onResponseParsed(String object, Object object2) {

				}

				@Override
				public void onResponseSuccess(String url, String response) {
					// A reply that comes after the screen is left opens nothing.
					if (getActivity() == null) return;
					// The reply must be a JSON array of BikeModelData. The TypeToken carries the
					// generic type to Gson, so it builds an ArrayList.
					List<BikeModelData> bikeModels = new Gson().fromJson(response, new TypeToken<ArrayList<BikeModelData>>() {
					}.getType());

					Intent selectModelIntent = new Intent(getActivity(), SelectBikeModelActivity.class);
					// The list is an ArrayList, as the TypeToken asks, so the cast to Serializable
					// holds.
					selectModelIntent.putExtra("EXTRA_MODELS", (Serializable) bikeModels);
					selectModelIntent.putExtra("bikeId", bike.getId());
					// The value 4 goes both into the extras and into startActivityForResult as the
					// request code.
					selectModelIntent.putExtra("requestCode", 4);

					startActivityForResult(selectModelIntent, 4);
				}
			});

		}
		else
		{
			AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
		}
	}

}
