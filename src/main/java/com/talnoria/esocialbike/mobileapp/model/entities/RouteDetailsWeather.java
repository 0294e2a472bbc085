package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;

/**
 * The weather during a route, sent with the route details under "weather".
 */
public class RouteDetailsWeather implements Serializable {
}
