/*
 * Walks the routes, legs and steps of a Directions JSON object and decodes each step's encoded
 * polyline, appending the points in order so that each route becomes one flat path. A missing key
 * makes the org.json getters throw JSONException, which ends the whole parse.
 */
package mymap.ge.mymap.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a Directions answer into one list of points per route. Each point is a map with the
 * keys "lat" and "lng" holding the numbers as text.
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    // Each step is decoded separately and its points are appended, so the order of
                    // steps within legs, and of legs within the route, is kept.
                    path.addAll(decodePoly(polyline));
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodes Google's encoded polyline format (5 decimal places).
     */
    private List<HashMap<String, String>> decodePoly(String encoded) {
        List<HashMap<String, String>> poly = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Coordinates are stored as differences from the previous point, so lat and lng start at
        // zero for each polyline and accumulate.
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int n = 0; n < 2; n++) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    // Each character carries 5 data bits offset by 63, and a chunk of 0x20 or more
                    // sets the continuation bit, meaning another chunk follows. A string that ends
                    // mid-number makes charAt throw.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit holds the sign: result 6 gives 3, and result 7 gives ~3, which is
                // -4.
                value[n] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            HashMap<String, String> point = new HashMap<>();
            // Values are in units of 1E-5 degree, so an accumulated 4169850 becomes 41.6985.
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            poly.add(point);
        }
        return poly;
    }
}
