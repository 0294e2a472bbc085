/*
 * Response listener for crash detection server updates. It shows a server error toast only while
 * the fragment is still attached, and ignores successful responses.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.Context;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;

class CrashSettingsErrorListener implements VolleyResponseListener
{
    final CrashDetectionSettingsFragment fragment;

    CrashSettingsErrorListener(CrashDetectionSettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onResponseError(String reason, int errorCode)
    {
        Context context = fragment.getActivity();
        // A null activity means the fragment has been detached, so there is no context to show the
        // toast in.
        if (context == null)
        {
            return;
        }
        Toast.makeText(context, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Success needs no action because the cached user was already updated before the request was
     * sent.
     */
    @Override
    public void onResponseSuccess(String jsonObjectStr, String jwtToken)
    {

    }

    @Override
    public void onResponseParsed(String content, Object result)
    {

    }
}
