/*
 * Fetches presentation content (a tutorial, an add-bike tutorial or a welcome slider) with a GET
 * sent without API key or user id, and hands the raw reply text to a VolleyResponseListener. The
 * three public methods each pick a PresentationScreen constant and pass it to requestPresentation,
 * which builds the URL and parameters and maps status-code replies to error codes.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentationLogic extends BaseLogic
{

	public void getAddBikeTutorial(@NotNull VolleyResponseListener replyListener)
	{
		this.requestPresentation(PresentationScreen.TUTORIAL_BIKE,replyListener);
	}

	public void getTutorial(@NotNull VolleyResponseListener replyListener)
	{
		this.requestPresentation(PresentationScreen.TUTORIAL,replyListener);
	}

	public void getWelcome(@NotNull VolleyResponseListener replyListener)
	{
		this.requestPresentation(PresentationScreen.SLIDER,replyListener);
	}

	/**
	 * Requests the content of the given presentation screen
	 * @param presentationType the screen to request
	 * @param listener the response listener
	 */
	private void requestPresentation(PresentationScreen presentationType, @NotNull final VolleyResponseListener listener)
	{
		final String path = mApp.getPath("presentationScreen");
		// The constant's name is appended as a final path segment; for example TUTORIAL_BIKE
		// yields the server path plus the presentationScreen path followed by /TUTORIAL_BIKE.
		final Uri uri = Uri.parse(getServerPath() + path).buildUpon().appendPath(presentationType.toString()).build();
		final String url = uri.toString();

		JSONObject jsonParams = new JSONObject();
		final User requestUser = UserSingleton.get().getUser();
		try
		{
			// requestUserId is sent only when a user is present in the singleton, and the request
			// goes out either way.
			if(requestUser != null)
			{
				jsonParams.put("requestUserId", requestUser.getUserId());
			}
			// customVersion is the app_name string lowercased, and language is the default
			// locale's language code, such as "en".
			jsonParams.put("customVersion", ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
			jsonParams.put("language", Locale.getDefault().getLanguage());

			VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
					"GET", url, jsonParams, false, null,
					null,
					presentationType.toString(), socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp),
					new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							super.handleMessage(msg);
							if (msg.what == 0)
							{
								// A null obj ends the handler with no callback.
								if (msg.obj == null)
								{
									return;
								}
								//obtain response from message
								String response = String.valueOf(msg.obj);
								// 500 and 502 become 500, 503 stays 503, and 404, 401, 405 or 400
								// become 505; any other text, other codes included, reaches
								// onResponseSuccess unparsed.
								if (response.equals(String.valueOf(500))
										|| response.equals(String.valueOf(502)))
								{
									listener.onResponseError(path, 500);
								} else if (response.equals(String.valueOf(503)))
								{
									listener.onResponseError(path, 503);
								} else if (response.equals(String.valueOf(404))
										|| response.equals(String.valueOf(401))
										|| response.equals(String.valueOf(405))
										|| response.equals(String.valueOf(400))
										|| response.equals(String.valueOf(502))
								)
								{
									listener.onResponseError(path, 505);
								} else
								{
									//obtain response from message
									String jsonResp = String.valueOf(msg.obj);

									listener.onResponseSuccess(path, jsonResp);
								}

							} else
							{
								// A what other than 0 is reported as 503.
								listener.onResponseError(path, 503);
							}

						}
					});
		} catch (JSONException e)
		{
			// Only a failure putting a parameter lands here, reported as 505, and the request is
			// then not sent.
			listener.onResponseError(path, 505);
		}

	}

	/**
	 * Constant names go verbatim through toString into the URL, so renaming one changes the
	 * requested resource.
	 */
	private enum PresentationScreen
	{
		TUTORIAL,SLIDER,TUTORIAL_BIKE
	}
}
