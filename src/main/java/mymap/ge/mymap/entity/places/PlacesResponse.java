/*
 * Holds the autocomplete predictions, each a description and a place id; @SerializedName maps
 * place_id onto placeId, and predictions is null when the key is absent.
 */
package mymap.ge.mymap.entity.places;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Place autocomplete answer, read by Gson: {"predictions":[{"description":..,"place_id":..}],
 * "status":..}.
 */
public class PlacesResponse {
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public static class Prediction {
        private String description;
        @SerializedName("place_id")
        private String placeId;

        public String getDescription() {
            return description;
        }

        public String getPlaceId() {
            return placeId;
        }
    }
}
