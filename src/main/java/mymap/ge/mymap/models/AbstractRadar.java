/*
 * Defines a radar as a requery entity read from JSON into Radar, with its name and coordinate list
 * stored through converters. The static isVisible decides whether a radar shows at a given map
 * zoom. It reads the zoom rule that matches the map SDK, and getInt and isBetween parse and test
 * that rule.
 */
package mymap.ge.mymap.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.requery.Convert;
import io.requery.Entity;
import io.requery.Key;

import java.util.List;

import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.entity.CatalogName;
import mymap.ge.mymap.entity.Coordinates;
import mymap.ge.mymap.models.converters.CatalogNameConverter;
import mymap.ge.mymap.models.converters.CoordinateListConverter;

@Entity
@JsonDeserialize(as = Radar.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractRadar {
    @Key
    String id;

    @Convert(CatalogNameConverter.class)
    CatalogName name;

    String icon_url;
    int radar_first_radius;
    int radar_second_radius;
    int speed_limit;

    @Convert(CoordinateListConverter.class)
    List<Coordinates> coordinates;

    boolean firstRadiusEntered = false;
    boolean secondRadiusEntered = false;

    /**
     * A zoom rule is either "min-max" or a single minimum; the default "1" shows the radar from
     * zoom 1 upward.
     */
    String view_zoom = "1";
    String view_zoom_osm = "1";

    /**
     * The Google map SDK reads view_zoom; all others read view_zoom_osm. An empty or null setting
     * means always visible.
     */
    public static boolean isVisible(Radar radar, int mapSDK, float currentZoom) {
        boolean visible = true;
        if (mapSDK == HomeActivity.MAP_SDK_GOOGLE) {
            if (!TextUtils.isEmpty(radar.getView_zoom())) {
                // Example: "10-15" at zoom 12.5 splits into 10 and 15, so the radar is visible;
                // any other piece count falls back to treating the whole text as a single minimum.
                String[] arr = radar.getView_zoom().split("-");
                if (arr.length == 2) {
                    int min = getInt(arr[0]);
                    int max = getInt(arr[1]);
                    visible = isBetween(min, max, currentZoom);
                } else {
                    if (currentZoom >= getInt(radar.getView_zoom())) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(radar.getView_zoom_osm())) {
                String[] arr = radar.getView_zoom_osm().split("-");
                if (arr.length == 2) {
                    int min = getInt(arr[0]);
                    int max = getInt(arr[1]);
                    visible = isBetween(min, max, currentZoom);
                } else {
                    if (currentZoom >= getInt(radar.getView_zoom_osm())) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                }
            }
        }
        return visible;
    }

    /**
     * Text that can't be parsed, including null or a whole string such as "10-15-20", yields 0, so
     * a malformed minimum shows the radar at every non-negative zoom.
     */
    private static int getInt(String intStr) {
        int res = 0;
        try {
            res = Integer.parseInt(intStr);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * The order of the ends doesn't matter: "15-10" tests the same range as "10-15", and both ends
     * are inclusive.
     */
    private static boolean isBetween(int min, int max, float value) {
        //no matter min > max
        return value >= min && value <= max || value <= min && value >= max;
    }
}
