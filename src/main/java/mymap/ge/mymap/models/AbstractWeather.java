package mymap.ge.mymap.models;

import io.requery.Convert;
import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.models.converters.LocationPointConverter;

@Entity
public abstract class AbstractWeather {

    public static final int VISIBILITY_NONE = -1;
    public static final int VISIBILITY_WITHOUT_CITY = 1;
    public static final int VISIBILITY_ALL = 0;

    private static final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());

    public static String dateToString(Date date) {
        return format.format(date);
    }

    @Generated
    @Key
    int id;

    String city_ka;
    String city_ru;
    String city_en;

    @Convert(LocationPointConverter.class)
    LocationPoint point;

    String icon;
    String temperature;
    String temperature_day;
    String temperature_night;
    String description_ka;
    String description_ru;
    String description_en;
    String date;

    public Date getRealDate() {
        Date realDate = null;
        try {
            realDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return realDate;
    }

    String view_zoom = "1";

    // for view title:
    String view_title_zoom = "1";

    String view_zoom_osm = "1";

    // for view title:
    String view_title_zoom_osm = "1";

    public static int getVisibility(Weather weather, int mapSDK, float currentZoom) {
        int visibility = VISIBILITY_NONE;
        if (mapSDK == HomeActivity.MAP_SDK_GOOGLE) {
            String[] arr = weather.getView_zoom().split("-");
            if (arr.length == 2) {
                int min = getInt(arr[0]);
                int max = getInt(arr[1]);
                boolean visible = isBetween(min, max, currentZoom);
                if (visible) {
                    visibility = VISIBILITY_WITHOUT_CITY;
                }
            } else {
                if (currentZoom >= getInt(weather.getView_zoom())) {
                    visibility = VISIBILITY_WITHOUT_CITY;
                }
            }
            if (visibility == VISIBILITY_WITHOUT_CITY) {
                arr = weather.getView_title_zoom().split("-");
                if (arr.length == 2) {
                    int min = getInt(arr[0]);
                    int max = getInt(arr[1]);
                    boolean titleVisible = isBetween(min, max, currentZoom);
                    if (titleVisible) {
                        visibility = VISIBILITY_ALL;
                    }
                } else {
                    if (currentZoom >= getInt(weather.getView_title_zoom())) {
                        visibility = VISIBILITY_ALL;
                    }
                }
            }
        } else {
            String[] arr = weather.getView_zoom_osm().split("-");
            if (arr.length == 2) {
                int min = getInt(arr[0]);
                int max = getInt(arr[1]);
                boolean visible = isBetween(min, max, currentZoom);
                if (visible) {
                    visibility = VISIBILITY_WITHOUT_CITY;
                }
            } else {
                if (currentZoom >= getInt(weather.getView_zoom_osm())) {
                    visibility = VISIBILITY_WITHOUT_CITY;
                }
            }
            if (visibility == VISIBILITY_WITHOUT_CITY) {
                arr = weather.getView_title_zoom_osm().split("-");
                if (arr.length == 2) {
                    int min = getInt(arr[0]);
                    int max = getInt(arr[1]);
                    boolean titleVisible = isBetween(min, max, currentZoom);
                    if (titleVisible) {
                        visibility = VISIBILITY_ALL;
                    }
                } else {
                    if (currentZoom >= getInt(weather.getView_title_zoom_osm())) {
                        visibility = VISIBILITY_ALL;
                    }
                }
            }
        }
        return visibility;
    }

    private static int getInt(String intStr) {
        int res = 0;
        try {
            res = Integer.parseInt(intStr);
        } catch (Exception e) {
        }
        return res;
    }

    private static boolean isBetween(int min, int max, float value) {
        //no matter min > max
        return value >= min && value <= max || value <= min && value >= max;
    }

    public static class LocationPoint {
        public double lat;
        public double lng;
    }

}
