/*
 * Converts a saved fuel-cost total into the currency of the device locale, and fetches exchange
 * rates from the server. getConvertedTotalFuelCostSaved gets its rate set from
 * getExchangeRatesFromShared, which parses the JSON stored under the "EXCHANGE_RATES" preference
 * key. When nothing is stored or no rate matches, the amount stays in euros at rate 1.
 * getExchangeRatesFromServer only sends the GET and hands the raw response text or an error code
 * to the caller's listener; it does not write the preference itself.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.exchangerates;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.exchangerates.ExchangeRate;
import com.talnoria.esocialbike.mobileapp.model.dto.exchangerates.ExchangeRatesDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.google.gson.Gson;

import java.util.Currency;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class ExchangeRatesLogic extends BaseLogic {

    /**
     * Returns a three-slot array: the converted amount as a Double, the target currency's symbol,
     * and its default fraction digits for formatting. Example: 10.0 saved with a stored rate of
     * 1.1 for the locale currency gives about 11.0, with that currency's symbol.
     */
    public Object[] getConvertedTotalFuelCostSaved(Double totalFuelCostSaved) {
        Object[] response = new Object[3];

        String appDefaultCurrency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();

        //defaults when no exchange rate is found: exchangeRate = 1; targetCurrency = EUR;
        String targetCurrency = "EUR";
        double exchangeRate = 1f;

        // A null set means nothing is stored, so the loop is skipped and the rate stays 1 with
        // EUR.
        Set<ExchangeRate> exchangeRatesSet = getExchangeRatesFromShared();
        if (exchangeRatesSet != null)
            for (ExchangeRate rate : exchangeRatesSet)
                if (rate.getCurrencyCode().equals(appDefaultCurrency)) {

                    exchangeRate = rate.getExchangeRate().floatValue();
                    targetCurrency = rate.getCurrencyCode();

                    break;
                }

        response[0] = totalFuelCostSaved * exchangeRate;
        response[1] = Currency.getInstance(targetCurrency).getSymbol();
        response[2] = Currency.getInstance(targetCurrency).getDefaultFractionDigits();

        return response;
    }

    /**
     * The request path comes from the application's "exchangeRates" path entry. That same value is
     * the tag passed back to the listener on every outcome.
     */
    public void getExchangeRatesFromServer(VolleyResponseListener listener) {
        final String tag = ApplicationSingleton.getApplication().getPath("exchangeRates");

        String url = AppHelpers.appendServerPath(new StringBuilder(), tag);

        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "GET", url,
                new JSONObject(),
                true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                AppHelpers.getUserId(),
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        // Status codes arrive as the text of the message object. A non-zero what
                        // or a missing object is reported as 505. 500 and 503 are passed through
                        // unchanged, while 404, 401 and 405 collapse to 505. Any other text is
                        // treated as the response body.
                        if (msg.what != 0) {
                            listener.onResponseError(tag, 505);
                            return;
                        }
                        if (msg.obj == null) {
                            listener.onResponseError(tag, 505);
                            return;
                        }
                        String error = String.valueOf(msg.obj);
                        if (error.equals(String.valueOf(500)) || error.equals(String.valueOf(503))) {
                            listener.onResponseError(tag, Integer.valueOf(error));
                            return;
                        }
                        if (error.equals(String.valueOf(404)) ||
                                error.equals(String.valueOf(401)) ||
                                error.equals(String.valueOf(405))) {
                            listener.onResponseError(tag, 505);
                            return;
                        }
                        listener.onResponseSuccess(tag, String.valueOf(msg.obj));
                    }
                }
        );
    }

    /**
     * Returns null, not an empty set, when the key has never been written, so callers must check
     * for it.
     */
    public Set<ExchangeRate> getExchangeRatesFromShared() {
        Gson gson = new Gson();

        String json = SharedPreferenceManager.get().getString("EXCHANGE_RATES", null);
        if (json != null) {
            ExchangeRatesDTO exchangeRates = gson.fromJson(json, ExchangeRatesDTO.class);
            return exchangeRates.getExchangeRatesSet();
        }
        return null;
    }
}
