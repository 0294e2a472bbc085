/*
 * Handles the server's reply to a bike removal. On success it shows a toast and lowers the user's
 * owned-bike count. It then resets the cached bike list for this user, stops the bike connection
 * and fetches the bike list again. The user is sent to the main page when fewer than two bikes
 * remain, and to the bike selection screen otherwise. A 412 error shows an information dialog, and
 * other errors show a toast. onResponseSuccess is left empty; success is handled in
 * onResponseParsed.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.bikeinfo;

import android.content.Intent;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.NewSelectBikeActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShowInfoDialog;
import com.google.gson.Gson;

import java.util.List;

class RemoveBikeResponseListener implements VolleyResponseListener
{

	final BikeDetailFragment fragment;


	RemoveBikeResponseListener(BikeDetailFragment fragment)
	{
		this.fragment = fragment;
	}


	@Override
	public void onResponseParsed(String url, Object model)
	{
		Toast.makeText(fragment.context, fragment.getString(R.string.bike_removed_successfully), Toast.LENGTH_SHORT).show();
		// The local count is lowered by one rather than reloaded from the server.
		UserSingleton.get().getUser().setOwnedBikeNumber(UserSingleton.get().getUser().getOwnedBikeNumber() - 1);
		// The cache key is the "bikeUserList" path, an underscore and the user id; for user 42 it
		// ends in "_42".
		VolleyRestHelper.getInstance().resetCache(fragment.context, ApplicationSingleton.getApplication().getPath("bikeUserList") + "_" + UserSingleton.get().getUser().getUserId());
		// The force-stop flag is set before the connection is closed and its data sent.
		BikeConnectionLogic.getInstance().setmForceStopConnection(true);
		BikeConnectionLogic.getInstance().closeConnectionAndSendToServer(true);

		// Built before the list request so the inner callback can add the list and start it. The
		// flags reuse an existing selection screen and clear the activities above it.
		final Intent selectBikeIntent = new Intent(fragment.getActivity(), NewSelectBikeActivity.class);
		selectBikeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		selectBikeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		BikeListLogic.getBikeList(new VolleyResponseListener() {
			@Override
			public void onResponseError(String url, int errorCode) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponseParsed(String url, Object model) {
				List<BikeEntity> bikeList = (List<BikeEntity>) model;
				// The list is serialized as a BikeEntity array and passed as one JSON string
				// extra.
				String jsonBikeTemp = new Gson().toJson(bikeList.toArray(), BikeEntity[].class);
				selectBikeIntent.putExtra("BIKE_LIST", jsonBikeTemp);

				// With one bike left (or none) the user goes to the main page; with two or more,
				// to the selection screen. For example, three bikes minus the removed one leaves
				// two, so the selection screen opens.
				if(bikeList.size() < 2) {
					Intent i = new Intent(fragment.getActivity(), MainPageActivity.class);
					i.putExtra("requestCode", 111);
					// Result code 111 is set on the current activity before MainPageActivity
					// starts with the same code in its extras.
					fragment.getActivity().setResult(111, i);
					fragment.startActivity(i);
				} else
					fragment.getActivity().startActivity(selectBikeIntent);
			}

			@Override
			public void onResponseSuccess(String url, String response) {

			}
		});
	}

	@Override
	public void onResponseError(String url, int errorCode)
	{
		// Only status 412 gets the dialog, which shows the remove_bike_antitheft_is_on message;
		// every other code gets the server-error toast.
		if(errorCode == 412)
		{
			ShowInfoDialog.newInstance(fragment.getString(R.string.remove_bike), fragment.getString(R.string.remove_bike_antitheft_is_on))
					.show(fragment.getFragmentManager(), ShowInfoDialog.TAG);
		} else
			Toast.makeText(fragment.context, fragment.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponseSuccess(String url, String response) {

	}
}
