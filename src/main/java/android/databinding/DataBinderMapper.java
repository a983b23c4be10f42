/*
 * Turns a layout resource id into its generated binding by calling that binding's bind with the
 * inflated root. It also turns a root's tag string back into a layout id. The two switches must
 * list the same layouts: getLayoutId reads the "layout/<name>_0" tag that each binding's own bind
 * also checks, so a layout added to one switch and not the other cannot be bound from its tag.
 * Unknown ids give null, unknown tags give 0, and convertBrIdToString names the binding variable
 * ids.
 */
package android.databinding;

import android.view.View;

import mymap.ge.mymap.R;

/**
 * Maps the app's binding layouts to their binding classes, as data binding's compiler would.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Any layout id not listed falls through to null, so the caller gets no binding rather than an
     * exception. A listed layout whose root carries the wrong tag makes that binding's bind throw
     * instead.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_home:
                return mymap.ge.mymap.databinding.ActivityHomeBinding.bind(view, bindingComponent);
            case R.layout.fragment_settings:
                return mymap.ge.mymap.databinding.FragmentSettingsBinding.bind(view, bindingComponent);
            case R.layout.activity_routes:
                return mymap.ge.mymap.databinding.ActivityRoutesBinding.bind(view, bindingComponent);
            case R.layout.fragment_organisation_details:
                return mymap.ge.mymap.databinding.FragmentOrganisationDetailsBinding.bind(view, bindingComponent);
            case R.layout.item_map_type_menu:
                return mymap.ge.mymap.databinding.ItemMapTypeMenuBinding.bind(view, bindingComponent);
            case R.layout.activity_feedback:
                return mymap.ge.mymap.databinding.ActivityFeedbackBinding.bind(view, bindingComponent);
            case R.layout.item_answer:
                return mymap.ge.mymap.databinding.ItemAnswerBinding.bind(view, bindingComponent);
            case R.layout.item_weather:
                return mymap.ge.mymap.databinding.ItemWeatherBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * A null or unknown tag gives 0, which the caller must treat as no layout; only the eight
     * exact tag strings below map to a layout.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_home_0":
                return R.layout.activity_home;
            case "layout/fragment_settings_0":
                return R.layout.fragment_settings;
            case "layout/activity_routes_0":
                return R.layout.activity_routes;
            case "layout/fragment_organisation_details_0":
                return R.layout.fragment_organisation_details;
            case "layout/item_map_type_menu_0":
                return R.layout.item_map_type_menu;
            case "layout/activity_feedback_0":
                return R.layout.activity_feedback;
            case "layout/item_answer_0":
                return R.layout.item_answer;
            case "layout/item_weather_0":
                return R.layout.item_weather;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // 0 is the library's "_all"; 1 is the settings layout's listener variable.
        switch (id) {
            case 0:
                return "_all";
            case 1:
                return "listener";
        }
        // Any id other than the two known ones has no name and gives null.
        return null;
    }
}
