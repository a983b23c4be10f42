/*
 * Keeps a server point as its two raw strings and turns them into doubles or a map LatLng on
 * demand, parsing again on every call.
 */
package mymap.ge.mymap.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A point as the servers send it: {"lat":"..","lng":".."}, both strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coordinates implements Serializable {
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    // kept out of JSON, so that a stored list reads back with only lat and lng
    @JsonIgnore
    public double getLatitude() {
        // Throws NumberFormatException for a non-numeric string and NullPointerException when lat
        // is null.
        return Double.parseDouble(lat);
    }

    @JsonIgnore
    public double getLongitude() {
        return Double.parseDouble(lng);
    }

    /**
     * Parses both strings, so it fails in the same ways as the two getters above.
     */
    public LatLng toLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }
}
