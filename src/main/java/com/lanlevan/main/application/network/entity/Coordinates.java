package com.lanlevan.main.application.network.entity;

import java.io.Serializable;

/**
 * Where a collection was taken: latitude and longitude.
 */
public class Coordinates implements Serializable {
    private static final long serialVersionUID = 1L;
    protected double lat;
    protected double lng;
}
