/*
 * Backs a list of organisations: setData copies the given items into rawData, and filterAndSort
 * rebuilds the visible list from it. The visible list keeps only open organisations when that
 * filter is on, and is ordered by straight-line distance when nearest sort is on and a current
 * location is known. Each public setter stores its input, rebuilds the list, then calls
 * notifyDataSetChanged, so getCount, getItem and getView always read the rebuilt list. Each row
 * shows name, category, address and distance. A phone icon opens a dialog of numbers: a tap places
 * a call and a long press copies the number to the clipboard.
 */
package mymap.ge.mymap.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mymap.ge.mymap.R;
import mymap.ge.mymap.entity.Organisation;
import mymap.ge.mymap.util.CustomFontHelper;
import mymap.ge.mymap.util.PermissionUtils;
import mymap.ge.mymap.util.UIUtils;

public class OrganisationsInCategoryListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Visible rows, cleared and refilled in place by filterAndSort; getFilteredOrganisations hands
     * out this same list object, so a caller holding it sees every later rebuild.
     */
    private List<Organisation> data = new ArrayList<>();
    /**
     * Unfiltered copy of the last setData input; filters and sorting never change it, so switching
     * a flag off restores the full set in its original order.
     */
    private List<Organisation> rawData = new ArrayList<>();

    private boolean showOnlyOpened = false;
    private boolean nearestSort = false;

    /**
     * May be null; with no location the distance text is blank and nearest sorting is skipped even
     * when requested.
     */
    private Location currentLocation;


    /**
     * Both lists start empty, so the list shows no rows until setData is called.
     */
    public OrganisationsInCategoryListAdapter(Context context, Location currentLocation) {
        this.context = context;
        this.currentLocation = currentLocation;
    }

    /**
     * The location is replaced together with the data, so the sort and the distance labels use the
     * position that came with this batch; a null list leaves the adapter empty rather than
     * failing.
     */
    public void setData(List<Organisation> newData, Location currentLocation) {
        this.currentLocation = currentLocation;

        rawData.clear();

        if (newData != null) {
            rawData.addAll(newData);
        }

        filterAndSort();
        notifyDataSetChanged();
    }

    public void showOnlyOpened(boolean showOnlyOpened) {
        this.showOnlyOpened = showOnlyOpened;
        filterAndSort();
        notifyDataSetChanged();
    }

    public void sortByNearest(boolean nearestSort) {
        this.nearestSort = nearestSort;
        filterAndSort();
        notifyDataSetChanged();
    }

    /**
     * Filtering keeps rawData order, and sorting runs only afterwards on the kept items.
     * Collections.sort is stable, so ties keep that order: items at 300 m (A), 1200 m (B) and 300
     * m (C) come out as A, C, B.
     */
    private void filterAndSort() {
        data.clear();

        for(Organisation organisation: rawData) {
            if (showOnlyOpened  && !organisation.is_opened()) {
                continue;
            }

            data.add(organisation);
        }

        if (currentLocation != null && nearestSort) {
            // Coordinates are parsed from strings on every comparison; a null or non-numeric lat
            // or lng makes Double.parseDouble throw, and the whole sort fails. distanceTo returns
            // metres, so Float.compare orders the nearest first.
            Collections.sort(data, new Comparator<Organisation>() {
                @Override
                public int compare(Organisation o1, Organisation o2) {
                    Location org1Location = new Location("temp");
                    org1Location.setLatitude(Double.parseDouble(o1.getCoordinates().getLat()));
                    org1Location.setLongitude(Double.parseDouble(o1.getCoordinates().getLng()));

                    Location org2Location = new Location("temp");
                    org2Location.setLatitude(Double.parseDouble(o2.getCoordinates().getLat()));
                    org2Location.setLongitude(Double.parseDouble(o2.getCoordinates().getLng()));

                    float distance1 = OrganisationsInCategoryListAdapter.this.currentLocation.distanceTo(org1Location);
                    float distance2 = OrganisationsInCategoryListAdapter.this.currentLocation.distanceTo(org2Location);

                    return Float.compare(distance1, distance2);
                }
            });
        }
    }

    /**
     * Returns the live list rather than a copy, so its contents follow the current filter and
     * sort.
     */
    public List<Organisation> getFilteredOrganisations() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // A recycled row is reused as it is. Each setting below is therefore written in both
        // branches (distance text, icon visibility, click listener), so a reused row never keeps
        // the previous organisation's values.
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.cell_organisation_in_category_list, null);
        }

        final Organisation organisation = data.get(position);
        System.out.printf("workStatus %s\n", organisation.getWorkStatus());

        TextView distanceView = ((TextView) convertView.findViewById(R.id.cell_organisation_in_category_list_distance));
        // The row's own point is built from its string coordinates even when there is no current
        // location; the same parse rules as in the sort apply.
        Location _loc = new Location("temp");
        _loc.setLatitude(Double.parseDouble(organisation.getCoordinates().getLat()));
        _loc.setLongitude(Double.parseDouble(organisation.getCoordinates().getLng()));

        // The distance text is only written when a location is known, and cleared otherwise.
        if (currentLocation != null){
            float distance = currentLocation.distanceTo(_loc);

            distanceView.setText(UIUtils.getDistanceString(distance, context));
        } else {
            distanceView.setText("");
        }

        ImageView phoneIcon = ((ImageView) convertView.findViewById(R.id.cell_organisation_in_category_list_phone_icon));

        // getPhone must not return null here; an empty list hides the icon, so the dialog below is
        // only reachable with at least one number.
        if (organisation.getPhone().size() == 0) {
            phoneIcon.setVisibility(View.GONE);
        } else {
            phoneIcon.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind and captures this row's organisation, so after
        // recycling a tap acts on the organisation now shown.
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> phones = organisation.getPhone();

                // The dialog is built only when at least one number exists.
                if (phones.size() > 0) {

                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

                    // One selectable item per number, in the order getPhone returns them.
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context,
                            android.R.layout.select_dialog_item);

                    for (String phone : phones) {
                        arrayAdapter.add(phone);
                    }

                    builderSingle.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    //if user has not permission then request it
                    builderSingle.setAdapter(arrayAdapter,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // The context must be an AppCompatActivity here, otherwise the
                                    // cast throws ClassCastException.
                                    if (!PermissionUtils.checkPermission(context, PermissionUtils.PERMISSION_CALL)) {
                                        PermissionUtils.getInstance().checkAndShowRequestedPermission((AppCompatActivity) context, PermissionUtils.PERMISSION_CALL);
                                    }

                                    String phoneNumber = arrayAdapter.getItem(which);
                                    // ACTION_CALL with a tel: URI places the call directly,
                                    // without first opening the dialer.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber));

                                    if (PermissionUtils.checkCallPhonePermission(OrganisationsInCategoryListAdapter.this.context)) {
                                        context.startActivity(intent);
                                    } else {
                                        Toast.makeText(context, "You do not have permission", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                    final AlertDialog ad = builderSingle.create();
                    // The dialog's ListView is set up only while the dialog is being shown, so the
                    // long-press listener is attached in onShow rather than right after create.
                    ad.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            final ListView lv = ad.getListView();
                            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                                    // The list items are the phone strings added to arrayAdapter,
                                    // so the cast to String holds.
                                    String number = (String) lv.getItemAtPosition(position);

                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The number is used both as the clip's label and as its text.
                                    ClipData clip = ClipData.newPlainText(number, number);
                                    clipboard.setPrimaryClip(clip);

                                    Snackbar.make(parent, number + " " + context.getString(R.string.copied_to_clipboard), Snackbar.LENGTH_SHORT).show();

                                    // Returning true consumes the long press, so releasing it does
                                    // not also count as a tap and start a call.
                                    return true;
                                }
                            });
                        }
                    });
                    ad.show();
                }
            }
        });

        TextView organisationName = ((TextView) convertView.findViewById(R.id.cell_organisation_in_category_list_name));
        TextView organisationCategory = ((TextView) convertView.findViewById(R.id.cell_organisation_in_category_list_category));
        TextView organisationWorkingHours = ((TextView) convertView.findViewById(R.id.cell_organisation_in_category_list_working_hours));

        organisationName.setText(organisation.getTitle());
        organisationCategory.setText(organisation.getCategory());
        // The view named for working hours is filled with the address.
        organisationWorkingHours.setText(organisation.getAddress());

        // The typeface is looked up by asset file name on every bind: the regular face for the
        // name and the caps face for the category.
        organisationName.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_2010.ttf", context));
        organisationCategory.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_caps_2010.ttf", context));

        return convertView;
    }
}
