/*
 * Holds the string keys that intent senders and receivers share. ACTION_ constants name actions
 * and EXTRA_ constants name extras. A receiver finds a value only under the exact same string, so
 * both sides should refer to these constants rather than to literals. Every value here is
 * distinct, which keeps any two keys from colliding.
 */
package mymap.ge.mymap.util;

public class IntentHelper {

    /**
     * Actions are matched by exact string, and these carry no package prefix.
     */
    public static final String ACTION_LOAD_CATALOG            = "load_catalog";
    public static final String ACTION_NEW_FEEDBACK_MESSAGE    = "new_feedback_message";
    public static final String ACTION_RADAR_WARNING           = "radar_warning";
    public static final String ACTION_CHECK_FINES             = "check_fines";

    /**
     * The key strings differ from the constant names in several places, such as "pagenumber",
     * "lat" and "kng". Code should use the constants instead of retyping the values.
     */
    public static final String EXTRA_CATEGORY_ID              = "category_id";
    public static final String EXTRA_IS_BRANCHES              = "is_branches";
    public static final String EXTRA_PAGE_NUMBER              = "pagenumber";
    /**
     * The EXTRA_EVENT_ keys each name a separate settings change, so a receiver can tell one
     * change from another by key.
     */
    public static final String EXTRA_EVENT_3D_CHANGED         = "map_3d_enable_state";
    public static final String EXTRA_EVENT_MAP_ROTATION_CHANGED = "map_rotation_changed";
    public static final String EXTRA_EVENT_TURN_SCREEN_OFF_CHANGED = "turn_screen_off_changed";
    public static final String EXTRA_EVENT_SHOW_BUTTONS_ZOOM_CHANGED = "map_buttons_zoom";
    public static final String EXTRA_EVENT_RADARS_VISIBILITY_CHANGED = "radars_visibility_changed";
    public static final String EXTRA_CITY_EN                  = "city_en";
    public static final String EXTRA_ORGANIZATION_ID          = "organisation_id";
    public static final String EXTRA_DETAILED_ORGANIZATION    = "detailed_organiation";
    public static final String EXTRA_LATITUDE                 = "lat";
    public static final String EXTRA_LONGITUDE                = "kng";
    public static final String EXTRA_WHAT_IS_NEAR             = "whatisnear";
    public static final String EXTRA_FAVOURITE                = "favoritePoint";
    public static final String EXTRA_SHOW_ADD_ORGANIZATION_VIEW = "show_add_organization_view";
    public static final String EXTRA_TITLE                    = "title";
    public static final String EXTRA_VALUE                    = "customValue";
    /**
     * This key and the check-fines keys below sit alongside the radar warning and check-fines
     * actions declared above.
     */
    public static final String EXTRA_RADAR_SPEED_LIMIT        = "speed_limit";
    public static final String EXTRA_CHECK_FINES_DATA         = "check_fines_data";
    public static final String EXTRA_OPEN_FINES               = "open_fines";
    public static final String EXTRA_OPEN_SETTINGS            = "open_settings";
    public static final String EXTRA_SEARCHED_DATA            = "searched_data";
    public static final String EXTRA_ERROR_MSG                = "error_msg";

}
