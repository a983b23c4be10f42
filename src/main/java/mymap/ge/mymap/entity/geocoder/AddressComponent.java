/*
 * One part of a geocoded address, read by Gson; @SerializedName maps long_name onto the camel-case
 * field.
 */
package mymap.ge.mymap.entity.geocoder;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One part of an address: {"long_name":..,"types":["route", ..]}.
 */
public class AddressComponent {
    @SerializedName("long_name")
    private String longName;
    private List<String> types;

    public String getLongName() {
        return longName;
    }

    public List<String> getTypes() {
        return types;
    }
}
