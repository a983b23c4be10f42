/*
 * Renders a mixed list in which each entry is either a catalog category or an organisation, and
 * picks the row layout from the entry's runtime type. Category rows show only the name in the
 * current app language. Organisation rows show the title, category and address, a distance from
 * the location passed in, and a phone icon that opens a number picker which can place a call.
 * Tapping an organisation row asks the hosting HomeActivity to open that organisation's detail
 * screen by id.
 */
package mymap.ge.mymap.fragment.catalog;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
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

import java.lang.ref.WeakReference;
import java.util.List;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.entity.Organisation;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.util.CustomFontHelper;
import mymap.ge.mymap.util.PermissionUtils;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.UIUtils;

public class CatalogsListAdapter extends BaseAdapter {
    /**
     * Held weakly so the adapter does not keep the activity alive. Every inflate, dialog and
     * navigation step dereferences it at the moment it is used.
     */
    private WeakReference<HomeActivity> contextRef;
    /**
     * The caller supplies this list. Entries must be CatalogItem or Organisation, because anything
     * that is not a CatalogItem is cast to Organisation.
     */
    private List<Object> data;
    /**
     * May be null, in which case organisation rows show no distance.
     */
    private Location currentLocation;

    public CatalogsListAdapter(HomeActivity homeActivity, List<Object> data, Location cl) {
        contextRef = new WeakReference<>(homeActivity);
        this.data = data;
        currentLocation = cl;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object _item = data.get(position);
        if (_item instanceof CatalogItem) {
            return setupForCatalogItem(position, convertView);
        } else {
            return setupForOrganisationItem(position, convertView);
        }
    }

    /**
     * Inflates a fresh list_item row on each call and fills only its text.
     */
    private View setupForCatalogItem(final int position, View convertView) {
        View view = LayoutInflater.from(contextRef.get())
                .inflate(R.layout.list_item, null);
        final CatalogItem _catalogItem = (CatalogItem) data.get(position);
        TextView name = (TextView) view.findViewById(R.id.textView);
        ImageView arrow = (ImageView) view.findViewById(R.id.list_item_arrow);
        // Picks the name variant by language code: en_US takes getEn, ru takes getRu and ka takes
        // getGe. Any other code leaves the text as the layout defines it.
        switch (Settings.getCurrentLanguage()) {
            case "en_US":
                name.setText(_catalogItem.getName().getEn());
                break;
            case "ru":
                name.setText(_catalogItem.getName().getRu());
                break;
            case "ka":
                name.setText(_catalogItem.getName().getGe());
                break;
            default:
                break;
        }
        // Category rows in this list never show the drill-down arrow.
        arrow.setVisibility(View.GONE);
        return view;
    }

    private View setupForOrganisationItem(final int position, View convertView) {
        // for organisation list
        final Organisation item = (Organisation) data.get(position);
        View view = LayoutInflater.from(contextRef.get())
                .inflate(R.layout.cell_organisation_in_category_list, null);
        ImageView phoneIcon = (ImageView) view.findViewById(R.id.cell_organisation_in_category_list_phone_icon);
        TextView distanceView = (TextView) view.findViewById(R.id.cell_organisation_in_category_list_distance);
        System.out.printf("workStatus %s\n",item.getWorkStatus());
        // An empty phone list hides the icon, so the click listener below is reachable only for
        // organisations with at least one number.
        if (item.getPhone().size() == 0) {
            phoneIcon.setVisibility(View.GONE);
        } else {
            phoneIcon.setVisibility(View.VISIBLE);
        }
        // Coordinates arrive as strings, and parseDouble throws if either is null or not a decimal
        // number, so every organisation must carry both. "temp" is only the provider label that
        // the Location constructor requires.
        Location _loc = new Location("temp");
        _loc.setLatitude(Double.parseDouble(item.getCoordinates().getLat()));
        _loc.setLongitude(Double.parseDouble(item.getCoordinates().getLng()));
        if (currentLocation != null) {
            // distanceTo gives the straight-line distance in metres, which UIUtils turns into the
            // displayed text.
            float distance = currentLocation.distanceTo(_loc);
            distanceView.setText(UIUtils.getDistanceString(distance, contextRef.get()));
        }
        // The dialog is rebuilt on every tap from the organisation's phone list at that moment.
        phoneIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final List<String> phones = item.getPhone();
                if (phones.size() > 0) {
                    AlertDialog.Builder builderSingle;
                    builderSingle = new AlertDialog.Builder(contextRef.get());
                    final ArrayAdapter<String>
                            arrayAdapter = new ArrayAdapter<String>(contextRef.get(), android.R.layout.select_dialog_item);
                    for (String phone : phones) {
                        arrayAdapter.add(phone);
                    }
                    builderSingle.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    // Each dialog entry is one number. Tapping it builds an ACTION_CALL intent
                    // with a tel: URI, e.g. 555123 becomes tel:555123, and starts it only when the
                    // permission check passes; otherwise a toast is shown.
                    builderSingle.setAdapter(arrayAdapter,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String phoneNumber = arrayAdapter.getItem(which);
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                                    if (PermissionUtils.checkCallPhonePermission(contextRef.get())) {
                                        contextRef.get().startActivity(intent);

                                    } else {
                                        Toast.makeText(contextRef.get(), "You no have permission", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                    final AlertDialog ad = builderSingle.create();
                    // The dialog's ListView is only available once the dialog is shown, so the
                    // long-press handler is attached in the show listener rather than before
                    // ad.show().
                    ad.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            ListView lv = ad.getListView();
                            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(
                                        AdapterView<?> parent, View view, int position, long id) {
                                    String number = (String) lv
                                            .getItemAtPosition(position);
                                    Snackbar.make(parent, number + " has copied to clipboard", Snackbar.LENGTH_SHORT).show();
                                    // Returning true consumes the long press so that it does not
                                    // also count as a tap and start a call.
                                    return true;
                                }
                            });
                        }
                    });

                    ad.show();
                }
            }
        });
        TextView organisationName = (TextView) view.findViewById(R.id.cell_organisation_in_category_list_name);
        TextView organisationCategory = (TextView) view.findViewById(R.id.cell_organisation_in_category_list_category);
        TextView organisationWorkingHours = (TextView) view.findViewById(R.id.cell_organisation_in_category_list_working_hours);
        organisationName.setText(item.getTitle());
        organisationCategory.setText(item.getCategory());
        organisationWorkingHours.setText(item.getAddress());
        // Title and category use two different custom fonts, loaded by file name through
        // CustomFontHelper.
        organisationName.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_2010.ttf", contextRef.get()));
        organisationCategory.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_caps_2010.ttf", contextRef.get()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row stays tied to the organisation id captured when the row was built.
                HomeActivity homeActivity = contextRef.get();
                homeActivity.openOrganizationDetailFragment(item.getId());
            }
        });
        return view;
    }
}
