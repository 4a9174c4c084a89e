/*
 * Holds one latitude and longitude pair; both fields are set once in the constructor.
 */
package com.valnera.location;

/**
 * A stored place in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
