package com.talnoria.esocialbike.mobileapp.model.dto.weather;

/**
 * The parts a weather service request is made of.
 */
public class RequestBlocks {

    /**
     * The service method, with the path it is called at.
     */
    public enum MethodType {
        Forecast("forecast");

        private final String path;

        MethodType(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    static final String ACCESS_KEY = "access_key";
    static final String QUERY = "query";
    static final String HOURLY = "hourly";
    static final String INTERVAL = "interval";
    static final String UNITS = "units";
}
