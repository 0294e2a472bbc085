package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Answer of the search of a bike by its bluetooth name: whether it is already registered, its id,
 * and the data of the bike network it belongs to (models, brands and shops offered, serial and
 * purchase date). Dates arrive as year-month-day. It travels between the add-bike pages in their
 * arguments.
 */
public class FindByBTNameDto implements Serializable {

    private boolean alreadyRegistered;

    private String bikeId;

    private NetworkInfo networkInfo;

    public String getBikeId() {
        return bikeId;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public boolean isAlreadyRegistered() {
        return alreadyRegistered;
    }

    /**
     * The bike network of the bike and what it offers to a new owner.
     */
    public static class NetworkInfo implements Serializable {

        private List<BikeModelData> bikeModels;

        private String bikeSerial;

        private boolean bikeSerialRequired;

        private List<BrandData> brands;

        private String networkId;

        private Date purchaseDate;

        private List<String> shops;

        public List<BikeModelData> getBikeModels() {
            return bikeModels;
        }

        public String getBikeSerial() {
            return bikeSerial;
        }

        public List<BrandData> getBrands() {
            return brands;
        }

        public String getNetworkId() {
            return networkId;
        }

        public Date getPurchaseDate() {
            return purchaseDate;
        }

        public List<String> getShops() {
            return shops;
        }

        public boolean isBikeSerialRequired() {
            return bikeSerialRequired;
        }
    }
}
