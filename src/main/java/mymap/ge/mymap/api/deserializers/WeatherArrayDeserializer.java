/*
 * Turns a JSON array of cities into a flat Weather array that holds one entry per day of each
 * city. The outer loop reads a city's three localized names and four zoom strings once. The inner
 * loop copies them into a fresh Weather for every element of that city's days array, then fills in
 * the day's date, temperatures, icon, localized description and map point. Only the zoom keys are
 * optional and default to "1"; every other key is read without a check, so each must be present
 * for parsing to finish.
 */
package mymap.ge.mymap.api.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mymap.ge.mymap.models.AbstractWeather;
import mymap.ge.mymap.models.Weather;

public class WeatherArrayDeserializer extends JsonDeserializer<Weather[]> {

    @Override
    public Weather[] deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        List<Weather> weatherList = new ArrayList<>();
        // The whole top-level value is read into a tree first, so the loop can index cities by
        // position instead of walking a token stream.
        JsonNode node = jp.getCodec().readTree(jp);
        // For an array, size() is its element count; an empty array skips the loop and yields an
        // empty result.
        int size = node.size();
        for (int i = 0; i < size; i++) {
            JsonNode cityWeather = node.get(i);

            // city_name must be an object with en, ka and ru keys; asText() also turns numeric
            // values into their text form.
            String city_name_en = cityWeather.get("city_name").get("en").asText();
            String city_name_ka = cityWeather.get("city_name").get("ka").asText();
            String city_name_ru = cityWeather.get("city_name").get("ru").asText();
            String view_zoom;
            // has() is true even for an explicit JSON null, which asText() reads as the text
            // "null" rather than the default "1".
            if (cityWeather.has("view_zoom"))
                view_zoom = cityWeather.get("view_zoom").asText();
            else view_zoom = "1";
            String view_title_zoom;
            if (cityWeather.has("view_title_zoom"))
                view_title_zoom = cityWeather.get("view_title_zoom").asText();
            else view_title_zoom = "1";
            String view_zoom_osm;
            if (cityWeather.has("view_zoom_osm"))
                view_zoom_osm = cityWeather.get("view_zoom_osm").asText();
            else view_zoom_osm = "1";
            String view_title_zoom_osm;
            if (cityWeather.has("view_title_zoom_osm"))
                view_title_zoom_osm = cityWeather.get("view_title_zoom_osm").asText();
            else view_title_zoom_osm = "1";
            // Two cities with 3 and 0 days give 3 entries in all; a city with an empty days array
            // contributes nothing.
            JsonNode days = cityWeather.get("days");
            int daysCount = days.size();

            for (int j = 0; j < daysCount; j++) {
                // A new object per day, so no two entries in the result share the same Weather.
                Weather weather = new Weather();
                weather.setCity_en(city_name_en);
                weather.setCity_ka(city_name_ka);
                weather.setCity_ru(city_name_ru);
                weather.setView_zoom(view_zoom);
                weather.setView_zoom_osm(view_zoom_osm);
                weather.setView_title_zoom(view_title_zoom);
                weather.setView_title_zoom_osm(view_title_zoom_osm);

                JsonNode theDay = days.get(j);

                String date = theDay.get("date").asText();
                weather.setDate(date);

                String temperature = theDay.get("temperature").asText();
                weather.setTemperature(temperature);

                String temperature_day = theDay.get("temperature_day").asText();
                weather.setTemperature_day(temperature_day);

                String temperature_night = theDay.get("temperature_night").asText();
                weather.setTemperature_night(temperature_night);

                String icon = theDay.get("icon").asText();
                weather.setIcon(icon);

                String weather_description_ka = theDay.get("weather_description").get("ka").asText();
                weather.setDescription_ka(weather_description_ka);

                String weather_description_en = theDay.get("weather_description").get("en").asText();
                weather.setDescription_en(weather_description_en);

                String weather_description_ru = theDay.get("weather_description").get("ru").asText();
                weather.setDescription_ru(weather_description_ru);

                AbstractWeather.LocationPoint location = new AbstractWeather.LocationPoint();
                // asDouble() yields 0.0 when the value cannot be read as a number, so a bad
                // coordinate becomes 0 instead of failing.
                double point_lat = theDay.get("point").get("lat").asDouble();
                location.lat = point_lat;
                double point_lng = theDay.get("point").get("lng").asDouble();
                location.lng = point_lng;
                weather.setPoint(location);

                weatherList.add(weather);

            }
        }

        // No cities, or cities with no days, return an empty array: an Rx stream takes no null.
        return weatherList.toArray(new Weather[weatherList.size()]);
    }
}
