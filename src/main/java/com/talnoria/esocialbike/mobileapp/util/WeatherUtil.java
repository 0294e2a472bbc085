/*
 * Fetches the weather forecast for a latitude/longitude pair from the configured weather service
 * without blocking the caller. It records the current temperature in Celsius on the route
 * registration manager and then hands the parsed forecast to the listener. The listener's error
 * code tells the cases apart: 500 for a transport failure, the HTTP status for a non-2xx reply, a
 * reply flagged unsuccessful or a reply that cannot be parsed, and -1 when the request cannot be
 * built.
 */
package com.talnoria.esocialbike.mobileapp.util;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.Converter;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.ForecastResponseDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.RequestBlocks;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.RequestBuilder;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WeatherUtil {

    /**
     * Both values are read once, when the class is first loaded, so the application singleton must
     * already be available before the first forecast request.
     */
    private static String weatherApiKey = ApplicationSingleton.getApplication().getString(R.string.weather_api_key);
    private static String weatherUrl = ApplicationSingleton.getApplication().getPath("weather_url");

    public static void getWeatherForecast(String latitude, String longitude, final WeatherUtilListener listener) {
        try {
            // The request URL is the base path followed by the query that RequestBuilder builds
            // from the method type, the key and the coordinates.
            String httpRequestString = weatherUrl + RequestBuilder.PrepareRequestByLatLong(RequestBlocks.MethodType.Forecast, weatherApiKey, latitude, longitude);
            new GsonBuilder().create();

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(httpRequestString).build();
            // OkHttp runs these callbacks on its own worker thread, so the listener is not called
            // on the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Every transport-level failure, such as no network or a timeout, is reported
                    // as 500, whatever its real cause.
                    listener.onGetWeatherForecastFailed(500);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status is reported to the listener with its HTTP code.
                    if (!response.isSuccessful()) {
                        response.close();
                        listener.onGetWeatherForecastFailed(response.code());
                        return;
                    }
                    try {
                        JSONObject jsonResponse = new JSONObject(response.body().string());
                        // A reply with no "success" field counts as a success; only an explicit
                        // false is reported as a failure.
                        boolean isSuccess = jsonResponse.optBoolean("success", true);
                        if (!isSuccess)
                            listener.onGetWeatherForecastFailed(response.code());
                        else {
                            // For a non-metric user the reported temperature is read as Fahrenheit
                            // and converted before it is stored; for example 68 becomes (68 − 32)
                            // × 5 / 9 = 20.
                            final ForecastResponseDTO forecastResponseDTO = Converter.fromJsonString(jsonResponse.toString());
                            //convert temperature to celsius
                            if (UserSingleton.get().getUser().isMetric())
                                //Already in celsius
                                RouteRegistrationManager.getInstance().setLastTemperature(forecastResponseDTO.getCurrent().getTemperature());
                            else
                                //Convert to celsius
                                RouteRegistrationManager.getInstance().setLastTemperature((forecastResponseDTO.getCurrent().getTemperature() - 32) * 5 / 9);

                            listener.onGetWeatherForecastSuccess(forecastResponseDTO);
                        }
                    } catch (Exception e) {
                        // Any exception during parsing or conversion is reported with the
                        // response's status code, which is a 2xx value on this path.
                        listener.onGetWeatherForecastFailed(response.code());
                    }
                }
            });
        } catch (Exception ex) {
            // Only reached when building or enqueuing the request throws synchronously, for
            // example on a malformed URL.
            listener.onGetWeatherForecastFailed(-1);
        }
    }


    public interface WeatherUtilListener {
        void onGetWeatherForecastFailed(int errorCode);

        void onGetWeatherForecastSuccess(ForecastResponseDTO result);
    }
}
