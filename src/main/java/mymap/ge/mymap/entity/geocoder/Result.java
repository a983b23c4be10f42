/*
 * @SerializedName maps the snake-case keys onto the camel-case fields; either getter returns null
 * when its key is missing.
 */
package mymap.ge.mymap.entity.geocoder;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One geocoder result: {"formatted_address":..,"address_components":[..]}.
 */
public class Result {
    @SerializedName("formatted_address")
    private String formattedAddress;
    @SerializedName("address_components")
    private List<AddressComponent> addressComponents;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }
}
