package com.talnoria.esocialbike.mobileapp.model.dto.exchangerates;

/**
 * The rate of a currency against the euro.
 */
public class ExchangeRate {

    private String currencyCode;

    private Double exchangeRate;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Double getExchangeRate() {
        return exchangeRate;
    }
}
