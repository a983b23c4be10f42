/*
 * Holds a latitude and a longitude as doubles, set only by the constructor; being Serializable
 * lets a RoutePoint that holds it be serialised too.
 */
package mymap.ge.mymap.entity.place_detailed;

import java.io.Serializable;

/**
 * geometry.location of a place: {"lat": .., "lng": ..} as numbers.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
