package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;

/**
 * Further data of a route, sent with the route details under "otherInfo".
 */
public class RouteOtherInfo implements Serializable {
}
