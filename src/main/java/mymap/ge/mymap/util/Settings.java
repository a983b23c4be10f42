/*
 * Stores and reads the app's settings and identifiers through static getters and setters over one
 * private SharedPreferences file, reached via MyApplication.getInstance(). Each getter supplies
 * its own default for a missing key, so a fresh install reads those defaults until the matching
 * setter runs. Two getters also write: the device and temporary identifiers are created on first
 * read and cached. isMayShowNeedUpdateApp depends on the timestamp that setLastUpdateDialog
 * stored.
 */
package mymap.ge.mymap.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.activities.HomeActivity;

public class Settings {

    /**
     * Key strings under which values live in the preferences file. Renaming one makes its getter
     * fall back to the default, because the value stored under the old name is no longer read.
     */
    private static final String KEY_LAST_EMAIL_FEEDBACK = "email_feedback";
    private static final String KEY_LAST_NAME_FEEDBACK = "name_feedback";
    private static final String KEY_ACTUAL_RADAR_VERSION = "radars_last_version";
    private static final String KEY_DB_VERSION = "db_version";
    private static final String KEY_ACTUAL_VERSION = "actual_version";
    private static final String KEY_FIRST_LAUNCH = "isFirstLaunch";
    private static final String KEY_LANGUAGE = "currentLang";
    private static final String KEY_UPDATE_REMIND_SHOWED = "update_remind_showed";
    private static final String KEY_MAP_SDK = "map_sdk";
    private static final String KEY_MAP_TYPE = "map_type";

    private static final String KEY_SOUND_VALUE = "sound_value";
    private static final String KEY_RADARS_PREFERENCE = "radars_preference";
    private static final String KEY_RADARS_BACKGROUND_PREFERENCE = "radars_background_preference_2";
    /**
     * Public, unlike the other keys, so code outside this class can name the same stored entry.
     */
    public static final String KEY_TRAFFIC_LAYER_PREFERENCE = "traffic_layer_preference";
    private static final String KEY_MAP_ROTATION = "map_rotation_enabled";
    private static final String KEY_MAP_ZOOM_BUTTON_SHOW = "zoom_btn_show";
    private static final String KEY_TURN_OFF_SCREEN = "turn_off_screen";
    private static final String KEY_MAP_3D = "key_3d_map";
    private static final String KEY_SOUND_OR_VIBRO = "sound_or_vibro";

    private static final String KEY_WEATHER_UPDATE_VERSION = "weatherUpdateVersion";
    private static final String KEY_WEATHER_TURN_STATUS = "weather_turn_status";

    /**
     * Three separate identifier slots: an id set through setUdId, the cached ANDROID_ID lookup,
     * and a generated time-based id.
     */
    private static final String KEY_REAL_UDID = "real_udid";
    private static final String KEY_STORED_UDID = "udid_stored";
    private static final String KEY_TEMP_UDID = "temp_udid";

    public static final double ZOOM_COEFF = 1.14;
    public static final String FB_PAGE = "https://www.facebook.com/MyMap.Ge";
    public static final String FB_ID = "935001493215953";


    /**
     * Returns an empty string, not null, until setUdId has stored a value.
     */
    public static String getUdId() {
        return getPreferences(MyApplication.getInstance()).getString(KEY_STORED_UDID, "");
    }

    public static void setUdId(String udid) {
        // Like every setter here, apply() updates the in-memory preferences at once, so a
        // following getter sees the new value, while the disk write happens in the background.
        getPreferences(MyApplication.getInstance()).edit().putString(KEY_STORED_UDID, udid).apply();
    }

    @Nullable
    public static String getRealUdid(){
        // The cached value wins, and the system lookup runs only while nothing non-empty has been
        // stored.
        String realUdid = getPreferences(MyApplication.getInstance()).getString(KEY_REAL_UDID, "");
        if (TextUtils.isEmpty(realUdid)) {
            // The ANDROID_ID key is read through the content resolver. If the result is null or
            // empty, nothing is cached, the next call asks again, and this caller receives that
            // null or empty value, hence @Nullable.
            realUdid = android.provider.Settings.System.getString(MyApplication.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(realUdid)) {
                getPreferences(MyApplication.getInstance()).edit().putString(KEY_REAL_UDID, realUdid).apply();
            }
        }
        return realUdid;
    }

    public static String getTempUdid(){
        String id = getPreferences(MyApplication.getInstance()).getString(KEY_TEMP_UDID, "");
        if (TextUtils.isEmpty(id)) {
            // The id is the clock reading in milliseconds as a decimal string. It is stored at
            // once, so later calls return that same string instead of a new reading.
            id = String.valueOf(System.currentTimeMillis());
            getPreferences(MyApplication.getInstance()).edit().putString(KEY_TEMP_UDID, id).apply();
        }
        return id;
    }

    public static int getDBVersion() {
        // 0 means no database version has been saved yet.
        return getPreferences(MyApplication.getInstance()).getInt(KEY_DB_VERSION, 0);
    }

    public static void setDBVersion(int version) {
        getPreferences(MyApplication.getInstance()).edit().putInt(KEY_DB_VERSION, version).apply();
    }

    public static String getActualVesrion() {
        // Yields null rather than an empty string when nothing was saved, so callers must check
        // for null.
        String version = getPreferences(MyApplication.getInstance()).getString(KEY_ACTUAL_VERSION, null);
        Log.d("checkUpdate", "getActualVesrion "+version);
        return version;
    }

    public static void setActualVersion(String version) {
        Log.d("checkUpdate", "setActualVersion "+version);
        getPreferences(MyApplication.getInstance()).edit().putString(KEY_ACTUAL_VERSION, version).apply();
    }

    /**
     * Returns a fixed string and reads no preference, unlike the version getters around it.
     */
    public static String getAppVersion() {
        return "4.2";
    }

    public static void setActualRadarVersion(String version) {
        getPreferences(MyApplication.getInstance()).edit().putString(KEY_ACTUAL_RADAR_VERSION, version).apply();
    }

    public static String getActualRadarVersion() {
        // Yields an empty string when no radar version has been saved.
        return getPreferences(MyApplication.getInstance()).getString(KEY_ACTUAL_RADAR_VERSION, "");
    }

    public static boolean isFirstLaunch() {
        // Reads true until setNotFirstLaunch runs; nothing in this class sets it back to true.
        return getPreferences(MyApplication.getInstance()).getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public static void setNotFirstLaunch() {
        getPreferences(MyApplication.getInstance()).edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
    }

    public static String getLastFeedbackEmail() {
        return getPreferences(MyApplication.getInstance()).getString(KEY_LAST_EMAIL_FEEDBACK, "");
    }

    public static void setLastFeedbackEmail(String lastFeedbackEmail) {
        getPreferences(MyApplication.getInstance()).edit().putString(KEY_LAST_EMAIL_FEEDBACK, lastFeedbackEmail).apply();
    }

    public static String getLastFeedbackName() {
        return getPreferences(MyApplication.getInstance()).getString(KEY_LAST_NAME_FEEDBACK, "");
    }

    public static void setLastFeedbackName(String lastFeedbackName) {
        getPreferences(MyApplication.getInstance()).edit().putString(KEY_LAST_NAME_FEEDBACK, lastFeedbackName).apply();
    }

    public static String getCurrentLanguage(){
        // Yields null when no language has been chosen yet, which leaves the fallback to the
        // caller.
        return getPreferences(MyApplication.getInstance()).getString(KEY_LANGUAGE, null);
    }

    public static void setCurrentLanguage(String lang){
        getPreferences(MyApplication.getInstance()).edit().putString(KEY_LANGUAGE, lang).apply();
    }

    private static long getLastUpdateDialog(){
        return getPreferences(MyApplication.getInstance()).getLong(KEY_UPDATE_REMIND_SHOWED, 0);
    }

    /**
     * Expects milliseconds since the epoch, because isMayShowNeedUpdateApp passes the value to
     * Calendar.setTimeInMillis. Storing 0 makes the reminder count as never shown.
     */
    public static void setLastUpdateDialog(long lastDate){
        getPreferences(MyApplication.getInstance()).edit().putLong(KEY_UPDATE_REMIND_SHOWED, lastDate).apply();
    }

    /**
     * The update reminder may be shown unless it was last shown
     * within one day of today (compared by calendar day, the year included).
     */
    public static boolean isMayShowNeedUpdateApp() {
        long last = getLastUpdateDialog();
        boolean mayShow = true;
        // A stored 0 is the default and means the reminder was never shown, so showing is allowed.
        // Local calendar days are counted from 1970, so the year counts too. If it was last shown
        // on 31 December, 30 December to 1 January are blocked and 2 January allows it again.
        if (last != 0) {
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(last);
            // Adding the zone and daylight offsets turns UTC milliseconds into local time before
            // dividing by 86400000, the milliseconds in a day. The day number therefore changes at
            // local midnight rather than UTC midnight.
            long day1 = (c1.getTimeInMillis() + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET)) / 86400000L;
            long day2 = (c2.getTimeInMillis() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET)) / 86400000L;
            // abs makes the check symmetric. A stored time up to one local day in the future also
            // blocks the reminder, while one two or more days ahead allows it.
            long diff = Math.abs(day1 - day2);
            if (diff <= 1) {
                mayShow = false;
            }
        }
        return mayShow;
    }

    public static int getMapSDK(){
        // Defaults to HomeActivity.MAP_SDK_GOOGLE when no SDK has been chosen.
        return getPreferences(MyApplication.getInstance()).getInt(KEY_MAP_SDK, HomeActivity.MAP_SDK_GOOGLE);
    }

    public static void setMapSDK(int sdk){
        getPreferences(MyApplication.getInstance()).edit().putInt(KEY_MAP_SDK, sdk).apply();
    }

    public static int getMapType(){
        return getPreferences(MyApplication.getInstance()).getInt(KEY_MAP_TYPE, 0);
    }

    public static void setMapType(int type){
        getPreferences(MyApplication.getInstance()).edit().putInt(KEY_MAP_TYPE, type).apply();
    }



    public static int getSoundValue(){
        // Defaults to 90 when nothing has been saved; the setter stores any int without a range
        // check.
        return getPreferences(MyApplication.getInstance()).getInt(KEY_SOUND_VALUE, 90);
    }

    public static void setSoundValue(int value){
        getPreferences(MyApplication.getInstance()).edit().putInt(KEY_SOUND_VALUE, value).apply();
    }

    /**
     * Radars default to on. Background radar, map rotation, 3D map and weather below default to
     * off, while traffic, zoom buttons, the screen setting and sound default to on.
     */
    public static boolean isRadarsEnabled(){
        return getPreferences(MyApplication.getInstance()).getBoolean(KEY_RADARS_PREFERENCE, true);
    }

    public static void setRadarsEnabled(boolean value){
        getPreferences(MyApplication.getInstance()).edit().putBoolean(KEY_RADARS_PREFERENCE, value).apply();
    }

    public static boolean isRadarsWorkInBackground(){
        return getPreferences(MyApplication.getInstance()).getBoolean(KEY_RADARS_BACKGROUND_PREFERENCE, false);
    }

    public static void setRadarsWorkInBackground(boolean value){
        getPreferences(MyApplication.getInstance()).edit().putBoolean(KEY_RADARS_BACKGROUND_PREFERENCE, value).apply();
    }

    public static boolean isTraficLayerEnabled(){
        return getPreferences(MyApplication.getInstance()).getBoolean(KEY_TRAFFIC_LAYER_PREFERENCE, true);
    }

    public static void setTraficLayerEnabled(boolean value){
        getPreferences(MyApplication.getInstance()).edit().putBoolean(KEY_TRAFFIC_LAYER_PREFERENCE, value).apply();
    }

    public static boolean isRotationMapEnabled(){
        return getPreferences(MyApplication.getInstance()).getBoolean(KEY_MAP_ROTATION, false);
    }

    public static void setRotationMapEnabled(boolean value){
        getPreferences(MyApplication.getInstance()).edit().putBoolean(KEY_MAP_ROTATION, value).apply();
    }

    public static boolean isZoomBtnMapEnabled(){
        return getPreferences(MyApplication.getInstance()).getBoolean(KEY_MAP_ZOOM_BUTTON_SHOW, true);
    }

    public static void setZoomBtnMapEnabled(boolean value){
        getPreferences(MyApplication.getInstance()).edit().putBoolean(KEY_MAP_ZOOM_BUTTON_SHOW, value).apply();
    }

    public static boolean isTurnOffScreenEnabled(){
        return getPreferences(MyApplication.getInstance()).getBoolean(KEY_TURN_OFF_SCREEN, true);
    }

    public static void setTurnOffScreenEnabled(boolean value){
        getPreferences(MyApplication.getInstance()).edit().putBoolean(KEY_TURN_OFF_SCREEN, value).apply();
    }

    public static boolean is3DMapEnabled(){
        return getPreferences(MyApplication.getInstance()).getBoolean(KEY_MAP_3D, false);
    }

    public static void set3DMapEnabled(boolean value){
        getPreferences(MyApplication.getInstance()).edit().putBoolean(KEY_MAP_3D, value).apply();
    }

    public static boolean isSoundEnabled(){
        return getPreferences(MyApplication.getInstance()).getBoolean(KEY_SOUND_OR_VIBRO, true);
    }

    public static void setSoundEnabled(boolean value){
        getPreferences(MyApplication.getInstance()).edit().putBoolean(KEY_SOUND_OR_VIBRO, value).apply();
    }

    public static String getWeatherLastUpdateVersion(){
        // Yields null when unset, unlike most string getters here, which fall back to an empty
        // string.
        return getPreferences(MyApplication.getInstance()).getString(KEY_WEATHER_UPDATE_VERSION, null);
    }

    public static void setWeatherLastUpdate(String update){
        getPreferences(MyApplication.getInstance()).edit().putString(KEY_WEATHER_UPDATE_VERSION, update).apply();
    }

    public static boolean isWeatherTurnOn(){
        return getPreferences(MyApplication.getInstance()).getBoolean(KEY_WEATHER_TURN_STATUS, false);
    }

    public static void setWeatherTurnOn(boolean value){
        getPreferences(MyApplication.getInstance()).edit().putBoolean(KEY_WEATHER_TURN_STATUS, value).apply();
    }



    /**
     * Always goes through the application context, so every caller reads and writes the same file
     * whatever context it passes.
     */
    private static SharedPreferences getPreferences(Context cntx) {
        return cntx.getApplicationContext().getSharedPreferences("AppPreferenceFile", Context.MODE_PRIVATE);
    }
}
