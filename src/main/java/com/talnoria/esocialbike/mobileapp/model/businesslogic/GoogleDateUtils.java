package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.Date;

/**
 * Gives the current date from the "Date" header of an answer of the time server (Google's; its
 * address is the setting "googleDate" of server_path.properties), so that it does not depend on the
 * phone's clock; when the server cannot be reached, the phone's date is given.
 */
public class GoogleDateUtils {

    /**
     * Receives the date, on the main thread.
     */
    public interface Callback {
        void dateReceived(Date date);
    }

    public void getCurrentDateFromHeaders(final Callback callback) {
        Request<Date> request = new Request<Date>(Request.Method.HEAD, ApplicationSingleton.getApplication().getPath("googleDate"), error -> callback.dateReceived(new Date())) {
            @Override
            protected Response<Date> parseNetworkResponse(NetworkResponse response) {
                String date = response.headers == null ? null : response.headers.get("Date");
                long millis = date == null ? 0 : HttpHeaderParser.parseDateAsEpoch(date);
                return Response.success(millis > 0 ? new Date(millis) : new Date(), null);
            }

            @Override
            protected void deliverResponse(Date date) {
                callback.dateReceived(date);
            }
        };
        request.setShouldCache(false);
        VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication()).add(request);
    }
}
