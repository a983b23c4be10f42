/*
 * Screen for choosing the map SDK and the map type. The list adapter receives the current traffic,
 * radar and weather flags. Choosing a child in an SDK group stores the SDK and type in Settings
 * and returns both to the caller as extras. Group 3 instead returns a request to open settings,
 * and the OK button returns RESULT_OK with no data.
 */
package mymap.ge.mymap.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import mymap.ge.mymap.R;
import mymap.ge.mymap.adapters.MapTypesListAdapter;
import mymap.ge.mymap.util.Settings;

public class ChooseMapsTypeActivity extends BaseActivity {
    public static final int CODE_CHOOSE_MAP_TYPE = 200;
    public static int SELECT_MAP_TYPE_HEIGHT_IN_DP =47;
    private ExpandableListView expandableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_maps_type);
        // Read once here; from then on the adapter keeps the state its own switches set.
        final boolean isTrafficLayerEnabled = Settings.isTraficLayerEnabled();

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_choose_maps_type_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        expandableListView = (ExpandableListView) findViewById(R.id.content_choose_maps_type_expandable_listview);
        // The weather and radar flags are read from Settings at the same moment as the traffic
        // flag; the adapter works from these values.
        expandableListView.setAdapter(new MapTypesListAdapter(this, isTrafficLayerEnabled, Settings.isRadarsEnabled(), Settings.isWeatherTurnOn()));
        TextView ok = (TextView) findViewById(R.id.activity_choose_maps_type_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        // Only group 3 is consumed here. Every other group returns false, so ExpandableListView
        // falls back to its default expand or collapse handling.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean res = true;
                switch (groupPosition) {
                    case 3:
                        setResult(RESULT_OK, new Intent().putExtra("open_settings", true));
                        finish();
                        break;
                    default:
                        res = false;
                        break;
                }
                return res;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                boolean res = true;
                // Only groups above 4 pick a map. The SDK id is the group index minus 2, so group
                // 5 gives id 3, and that id is compared with the HomeActivity SDK constants. A
                // matching id with no case leaves res true and does nothing. Groups 0 to 4 return
                // false.
                if (groupPosition > 4) {
                    switch (groupPosition - 2) {
                        case HomeActivity.MAP_SDK_GOOGLE:
                            // For this SDK the child position is used as the map type unchanged.
                            submitResult(groupPosition - 2, childPosition);
                            break;

                        case HomeActivity.MAP_SDK_OSM:
                            // children 1 and 2 map to swapped map types
                            submitResult(groupPosition - 2, childPosition == 1 ? 2 : childPosition == 2 ? 1 : childPosition);
                            break;

                    }
                } else {
                    res = false;
                }
                return res;
            }
        });


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("locale debug", "on Config changed");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Writes the choice to Settings first, so it is already persisted whatever the caller does
     * with the returned extras. Finishing closes the chooser.
     */
    public void submitResult(int mapSdkType, int mapType) {
        Settings.setMapSDK(mapSdkType);
        Settings.setMapType(mapType);
        Intent intentMessage = new Intent();
        intentMessage.putExtra("MAP_SDK_TYPE", mapSdkType);
        intentMessage.putExtra("MAP_TYPE", mapType);
        setResult(RESULT_OK, intentMessage);
        finish();
    }
}
