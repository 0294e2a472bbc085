package com.talnoria.esocialbike.mobileapp.model.dto.exchangerates;

import java.util.Set;

/**
 * The exchange rates of the currencies the app can show amounts in.
 */
public class ExchangeRatesDTO {

    private Set<ExchangeRate> exchangeRatesSet;

    public Set<ExchangeRate> getExchangeRatesSet() {
        return exchangeRatesSet;
    }
}
