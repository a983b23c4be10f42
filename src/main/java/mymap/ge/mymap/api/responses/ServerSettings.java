/*
 * User settings read from the server's JSON; saveSettings writes them into Settings, treating 1 as
 * on and any other value as off, and translates the language id and the layer number.
 */
package mymap.ge.mymap.api.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.util.Settings;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerSettings {

    public int volume;
    public int radar;
    public int active_fines;
    public int map_rotation;
    public int zoom_buttons;

    @JsonProperty("3d_map")
    public int map_3d;

    public int traffic;
    public int weather;
    public int language_id;
    public int layer;
    public String plate;
    public int unread_feedback;
    public String share_app;

    public int radar_first_radius;
    public int radar_second_radius;
    public int radar_notification;

    public void saveSettings() {
        Settings.setSoundValue(volume);
        Settings.setRadarsEnabled(radar == 1);
        Settings.setRotationMapEnabled(map_rotation == 1);
        Settings.setZoomBtnMapEnabled(zoom_buttons == 1);
        Settings.set3DMapEnabled(map_3d == 1);
        Settings.setTraficLayerEnabled(traffic == 1);
        Settings.setWeatherTurnOn(weather == 1);

        // Ids other than 1, 2 or 3, such as 0, keep this en_US default.
        String language = "en_US";

        if (language_id==1){
            language = "ka";
        }else if (language_id==2){
            language = "en_US";
        }
        if (language_id==3){
            language = "ru";
        }
        Settings.setCurrentLanguage(language);

        int mapSDK = HomeActivity.MAP_SDK_GOOGLE; /* Google Maps by default */
        int mapType = layer - 1; /* map_layer from server starts from 1, application map types starts from 0 */
        // Layers numbered past the Google types move to OSM. With 4 Google types, layer 3 gives
        // Google type 2 and layer 6 gives OSM type 1; layer 0 would give type -1 on Google.
        int googleMapLayers = MyApplication.getInstance().getResources().getStringArray(R.array.google_map_types).length;
        if (layer > googleMapLayers) {
            mapSDK = HomeActivity.MAP_SDK_OSM; /* OSM */
            mapType -= googleMapLayers;
        }
        Settings.setMapSDK(mapSDK);
        Settings.setMapType(mapType);
    }
}
