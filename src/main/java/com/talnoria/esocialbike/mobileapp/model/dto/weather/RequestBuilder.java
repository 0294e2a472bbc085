package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import android.net.Uri;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

/**
 * Builds the path and query of a weather service request, to be appended to the service URL.
 */
public class RequestBuilder {

    /**
     * For example "forecast?access_key=K&query=45.1%2C7.6&hourly=1&interval=1&units=m". The hourly
     * forecast comes one entry per hour. Temperatures are asked in Celsius ("m") for users of the
     * metric system and in Fahrenheit ("f") otherwise.
     */
    public static String PrepareRequestByLatLong(RequestBlocks.MethodType methodType, String apiKey, String latitude,
                                                 String longitude) {
        final boolean metric = UserSingleton.get().getUser().isMetric();
        return new Uri.Builder()
                .path(methodType.getPath())
                .appendQueryParameter(RequestBlocks.ACCESS_KEY, apiKey)
                .appendQueryParameter(RequestBlocks.QUERY, latitude + "," + longitude)
                .appendQueryParameter(RequestBlocks.HOURLY, "1")
                .appendQueryParameter(RequestBlocks.INTERVAL, "1")
                .appendQueryParameter(RequestBlocks.UNITS, metric ? "m" : "f")
                .build()
                .toString();
    }
}
