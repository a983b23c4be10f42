/*
 * Keeps only results, because Gson skips status and other unmapped keys; results is null if
 * absent.
 */
package mymap.ge.mymap.entity.geocoder;

import java.util.List;

/**
 * Reverse geocoding answer, read by Gson: {"results":[..],"status":..}.
 */
public class ReversedGeocoderData {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
