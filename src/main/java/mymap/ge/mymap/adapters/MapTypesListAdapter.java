/*
 * Builds an expandable map-settings list of seven fixed groups chosen by position. These are
 * toggle rows for the radar, traffic and weather layers, a map settings row without a toggle, a
 * plain section header, and two groups whose children are the Google and OpenStreetMap map types.
 * Each toggle writes straight to Settings and updates the matching boolean field. The radar toggle
 * also shows or hides its single child, a switch that starts or stops the radar location service
 * for background use. Views are rebuilt from scratch on each call and expand themselves from saved
 * state, and check marks show the saved map type inside the saved SDK's group.
 */
package mymap.ge.mymap.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.BaseActivity;
import mymap.ge.mymap.activities.ChooseMapsTypeActivity;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.util.CustomFontHelper;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.UIUtils;

public class MapTypesListAdapter extends BaseExpandableListAdapter {

    /**
     * Must be a BaseActivity, because the radar switch listeners cast it to start and stop the
     * radar service.
     */
    private Context context;
    /**
     * These start from the constructor arguments; afterwards the toggle listeners keep them equal
     * to what they write to Settings.
     */
    private boolean isTrafficsLayerEnabled;
    private boolean isRadarsEnabled;
    private boolean isWeatherEnabled;
    /**
     * Lets the radar toggle's anonymous listener call notifyDataSetChanged on this adapter.
     */
    private MapTypesListAdapter self;

    /**
     * Indexed by group position, and its length of seven is the group count. The 0 at index 4
     * belongs to the section header, whose icon view is hidden.
     */
    private int[] cellIcons = {
            R.drawable.icon_map_layers_rada,
            R.drawable.icon_map_layers_traffic,
            R.drawable.ic_weather,
            R.drawable.ic_map_settings,
            0,
            R.drawable.google,
            R.drawable.openstreetmap
    };

    /**
     * Thumbnails for the Google map type children, indexed by child position, so google_map_types
     * must have no more than three entries.
     */
    @DrawableRes
    private int[] minimpaImageGoogle = new int[] {
            R.drawable.ic_map_standart,
            R.drawable.ic_map_hybrid,
            R.drawable.ic_map_satellite
    };

    public MapTypesListAdapter(Context context, boolean isTrafficsLayerEnabled, boolean isRadarsEnabled, boolean isWeatherEnabled) {
        this.context = context;
        this.isTrafficsLayerEnabled = isTrafficsLayerEnabled;
        this.isRadarsEnabled = isRadarsEnabled;
        this.isWeatherEnabled = isWeatherEnabled;
        this.self = this;
    }

    @Override
    public int getGroupCount() {
        return cellIcons.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The radar group has one child, the background switch, only while radars are on. Each SDK
        // group has one child per type name, and every other group has none, so only groups 0, 5
        // and 6 ever reach getChildView.
        if(groupPosition == 0 && isRadarsEnabled) {
            return 1;
        }
        else if(groupPosition == 5) {
            return context.getResources().getStringArray(R.array.google_map_types).length;
        }
        else if(groupPosition == 6) {
            return context.getResources().getStringArray(R.array.open_street_map_types).length;
        }

        return 0;
    }

    /**
     * Item objects and ids are not used here, because every view is built from its positions
     * alone.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A disabled layer gets its icon tinted light gray; enabling the layer clears the tint and
     * restores the drawable's own colors.
     */
    private void updateImageView(ImageView imageView, boolean isEnabled) {
        if(isEnabled) {
            imageView.clearColorFilter();
        }
        else {
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.light_gray));
        }
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        // convertView is ignored; each call inflates a fresh row and attaches new listeners to it.
        View retView;
        // Read by group position, so map_layer_titles needs at least seven entries.
        String[] titles = context.getResources().getStringArray(R.array.map_layer_titles);
        final Switch switchView;
        final ImageView icon;
        final TextView titleView;

        if(groupPosition == 0) {
            retView = LayoutInflater.from(context).inflate(R.layout.cell_map_layers_setting, null);
            titleView = (TextView) retView.findViewById(R.id.cell_map_layers_settings_title);
            icon = (ImageView) retView.findViewById(R.id.cell_map_layers_settings_icon);
            titleView.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_caps_2010.ttf", context));

            switchView = (Switch) retView.findViewById(R.id.cell_map_layers_switch);
            // The checked state is set before the change listener is attached, so building the row
            // does not write back to Settings or stop the service.
            switchView.setChecked(isRadarsEnabled);
            icon.setImageResource(cellIcons[groupPosition]);
            titleView.setText(titles[groupPosition]);

            // Keeps the expansion in step with the toggle each time the row is built, since the
            // child exists only while radars are on.
            if(isRadarsEnabled) {
                ((ExpandableListView) parent).expandGroup(groupPosition);
            }
            else {
                ((ExpandableListView) parent).collapseGroup(groupPosition);
            }

            // Tapping anywhere on the row toggles the switch, which runs the listener below.
            retView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switchView.performClick();
                }
            });

            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    BaseActivity act = (BaseActivity) context;
                    Settings.setRadarsEnabled(isChecked);

                    isRadarsEnabled = isChecked;
                    // Notifies first so the list sees the new child count, one when on and none
                    // when off, before the group is expanded or collapsed.
                    self.notifyDataSetChanged();

                    if(isChecked) {
                        ((ExpandableListView) parent).expandGroup(groupPosition);
                    }
                    else {
                        ((ExpandableListView) parent).collapseGroup(groupPosition);
                    }


                    // Turning radars off also clears the background preference, so the child
                    // switch starts unchecked the next time radars are enabled.
                    if (!isChecked) {
                        Settings.setRadarsWorkInBackground(false);
                    }

                    Intent in = null;

                    // The service class is looked up by name at run time. This listener only stops
                    // the service; starting it is left to the child switch.
                    try {
                        in = new Intent(act, Class.forName("mymap.ge.mymap.services.RadarsLocationService"));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (!isChecked) {
                        act.stopService(in);
                    }

                    updateImageView(icon, isChecked);
                }
            });

            updateImageView(icon, isRadarsEnabled);

        }

        else if(groupPosition == 1) {
            retView = LayoutInflater.from(context).inflate(R.layout.cell_map_layers_setting, null);
            titleView = (TextView) retView.findViewById(R.id.cell_map_layers_settings_title);
            switchView = (Switch) retView.findViewById(R.id.cell_map_layers_switch);
            icon = (ImageView) retView.findViewById(R.id.cell_map_layers_settings_icon);
            icon.setImageResource(cellIcons[groupPosition]);
            titleView.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_caps_2010.ttf", context));

            switchView.setChecked(isTrafficsLayerEnabled);
            titleView.setText(titles[groupPosition]);
            updateImageView(icon, isTrafficsLayerEnabled);

            retView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchView.performClick();
                }
            });

            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    BaseActivity activity = (BaseActivity) context;

                    Settings.setTraficLayerEnabled(isChecked);
                    isTrafficsLayerEnabled = isChecked;
                    updateImageView(icon, isChecked);
                }
            });
        }
        else if(groupPosition == 2) {
            retView = LayoutInflater.from(context).inflate(R.layout.cell_map_layers_setting, null);
            titleView = (TextView) retView.findViewById(R.id.cell_map_layers_settings_title);
            switchView = (Switch) retView.findViewById(R.id.cell_map_layers_switch);
            icon = (ImageView) retView.findViewById(R.id.cell_map_layers_settings_icon);
            icon.setImageResource(cellIcons[groupPosition]);
            titleView.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_caps_2010.ttf", context));

            switchView.setChecked(isWeatherEnabled);
            titleView.setText(titles[groupPosition]);
            updateImageView(icon, isWeatherEnabled);

            retView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchView.performClick();
                }
            });

            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Settings.setWeatherTurnOn(isChecked);
                    isWeatherEnabled = isChecked;
                    updateImageView(icon, isChecked);
                }
            });
        }
        else if(groupPosition == 3) {
            retView = LayoutInflater.from(context).inflate(R.layout.cell_map_layers_setting, null);
            titleView = (TextView) retView.findViewById(R.id.cell_map_layers_settings_title);
            switchView = (Switch) retView.findViewById(R.id.cell_map_layers_switch);
            icon = (ImageView) retView.findViewById(R.id.cell_map_layers_settings_icon);
            icon.setImageResource(cellIcons[groupPosition]);
            titleView.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_caps_2010.ttf", context));

            // The map settings row has no toggle, so its switch is hidden, no listener is attached
            // and its icon is never grayed.
            switchView.setVisibility(View.GONE);
            titleView.setText(titles[groupPosition]);
        }
        else {
            retView = LayoutInflater.from(context).inflate(R.layout.cell_map_group, null);
            icon = (ImageView) retView.findViewById(R.id.cell_map_group_icon);
            titleView = (TextView) retView.findViewById(R.id.cell_map_group_title);
            titleView.setText(titles[groupPosition]);
            icon.setImageResource(cellIcons[groupPosition]);

            // Group 4 is a section header. Its icon is hidden, and it gets a fixed height
            // converted from dp to pixels and a fixed background color.
            if(groupPosition == 4) {
                LinearLayout back = (LinearLayout) retView.findViewById(R.id.cell_map_group_background);
                ImageView img = (ImageView) back.findViewById(R.id.cell_map_group_icon);
                img.setVisibility(View.GONE);
                back.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UIUtils.convertDpToPixel(ChooseMapsTypeActivity.SELECT_MAP_TYPE_HEIGHT_IN_DP, context)));
                back.setBackgroundColor(Color.parseColor("#e1e0e8"));

                titleView.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_caps_2010.ttf", context));
            }
        }

        // For example, a saved SDK id of 3 gives 5, so group 5 expands whenever it is built. This
        // step only expands; nothing here collapses a group.
        int savedMap = Settings.getMapSDK();

        // map SDK ids are offset by 2 from their group positions
        savedMap += 2;

        if(savedMap == groupPosition) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }

        return retView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        // Child of the radar group: a switch controlling whether the radar service keeps running
        // in the background.
        if(groupPosition == 0) {

            convertView = LayoutInflater.from(context).inflate(R.layout.cell_map_group_type_2, null);
            TextView titleView = (TextView) convertView.findViewById(R.id.cell_map_group_type_text);

            final Switch switchView = (Switch) convertView.findViewById(R.id.cell_map_group_type_switch);

            titleView.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_caps_2010.ttf", context));

            final BaseActivity act = (BaseActivity) context;

            // Read from Settings each time the child is built and applied before the listener is
            // attached, so building the row never starts or stops the service.
            final boolean radarsBackgroundPreference = Settings.isRadarsWorkInBackground();

            switchView.setChecked(radarsBackgroundPreference);

            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Settings.setRadarsWorkInBackground(isChecked);

                    Intent in = null;

                    try {
                        in = new Intent(act, Class.forName("mymap.ge.mymap.services.RadarsLocationService"));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Starts or stops the radar location service to match the new switch state.
                    if(isChecked) act.startService(in);
                    else {
                        act.stopService(in);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchView.performClick();
                }
            });
        }
        else if(groupPosition > 4) {
            // Groups 5 and 6 list map types. Each child is a new row showing the type name and,
            // when it is the saved type, a check mark and bold text.
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_map_group_type, null);
            TextView subName = (TextView) convertView.findViewById(R.id.cell_map_group_type_item);
            ImageView checkIcon = (ImageView) convertView.findViewById(R.id.cell_map_group_type_check_icon);

            ImageView ivMini = (ImageView) convertView.findViewById(R.id.ivMini);

            int savedMap = Settings.getMapSDK();
            int mapType = Settings.getMapType();

            // the OpenStreetMap SDK stores types 1 and 2 swapped relative to the list order
            if(savedMap == HomeActivity.MAP_SDK_OSM) {
                // For example, a saved OpenStreetMap type of 1 is compared as 2, so the child at
                // position 2 gets the check mark.
                if(mapType == 1) {
                    mapType = 2;
                }
                else if(mapType == 2) {
                    mapType = 1;
                }
            }

            switch (groupPosition) {
                case 5:

                    String[] types = context.getResources().getStringArray(R.array.google_map_types);
                    subName.setText(types[childPosition]);

                    // Selection state and the thumbnail are applied only when Google is the saved
                    // SDK; otherwise the row keeps the layout's own defaults.
                    if (savedMap == HomeActivity.MAP_SDK_GOOGLE) {
                        if (mapType == childPosition) {
                            checkIcon.setVisibility(View.VISIBLE);
                            subName.setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                            checkIcon.setVisibility(View.GONE);
                            subName.setTypeface(Typeface.DEFAULT);
                        }

                        ivMini.setImageResource(minimpaImageGoogle[childPosition]);
                    }

                    break;

                case 6:

                    String[] openStreetMapTypes = context.getResources().getStringArray(R.array.open_street_map_types);
                    subName.setText(openStreetMapTypes[childPosition]);

                    // OpenStreetMap children get no thumbnail, and their selection marks apply
                    // only when that SDK is saved.
                    if (savedMap == HomeActivity.MAP_SDK_OSM) {
                        if (mapType == childPosition) {
                            checkIcon.setVisibility(View.VISIBLE);
                            subName.setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                            checkIcon.setVisibility(View.GONE);
                            subName.setTypeface(Typeface.DEFAULT);
                        }
                    }

                    break;
            }


        }

        return convertView;
    }

    /**
     * Returning true lets every child row accept clicks, including the radar background row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
