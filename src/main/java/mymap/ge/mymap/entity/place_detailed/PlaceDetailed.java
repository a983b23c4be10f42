/*
 * Maps the nested place details answer onto three levels of classes, PlaceDetailed to Result to
 * Geometry, ending in a Location. A reader walks getResult().getGeometry().getLocation(), and any
 * level is null when its key is missing, so each step needs a check.
 */
package mymap.ge.mymap.entity.place_detailed;

import com.google.gson.annotations.SerializedName;

/**
 * Place details answer, read by Gson: {"result":{"formatted_address":..,"geometry":{"location":
 * {"lat":..,"lng":..}}},"status":..}.
 */
public class PlaceDetailed {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("formatted_address")
        private String formattedAddress;
        private Geometry geometry;

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }
}
