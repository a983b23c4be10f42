/*
 * Shows a mixed list of Organisation and CatalogItem objects as rows, inflating a new view on each
 * getView call without reusing convertView. An organisation row shows its title, category, address
 * and its distance from the location passed to the constructor. It also has a phone icon that
 * opens a number picker, and choosing a number places a call if the permission check passes.
 * Tapping the row asks HomeActivity to open that organisation's detail. Any other item is cast to
 * CatalogItem and shows its name in the language read from Settings. The activity is held weakly
 * and read again inside each handler when it runs.
 */
package mymap.ge.mymap.fragment;

import android.content.Context;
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
import mymap.ge.mymap.util.PermissionUtils;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.UIUtils;

public class SearchedListAdapter extends BaseAdapter {

    /**
     * The backing list is kept as passed in and its size drives getCount; any element that is not
     * an Organisation is cast to CatalogItem in getView.
     */
    private List<Object> data;

    /**
     * Held weakly so the adapter does not keep the activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<HomeActivity> contextRef;

    /**
     * Fixed at construction; when null, organisation rows leave the distance text as inflated.
     */
    private Location currentLocation;

    public SearchedListAdapter(List<Object> data, HomeActivity context, Location currentLocation) {
        this.data = data;
        this.contextRef = new WeakReference<>(context);
        this.currentLocation = currentLocation;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // Organisations get a detailed cell, catalog items a localized title
    public View getView(int position, View convertView, ViewGroup parent) {

        final View newView;

        // Position must lie in 0..getCount()-1, since the list is indexed directly.
        Object model = data.get(position);

        if (model instanceof Organisation) {

            newView = LayoutInflater.from(contextRef.get()).inflate(R.layout.cell_organisation_in_category_list, null);

            final ImageView phoneIcon = (ImageView) newView.findViewById(R.id.cell_organisation_in_category_list_phone_icon);
            TextView organisationDistance = (TextView) newView.findViewById(R.id.cell_organisation_in_category_list_distance);

            final Organisation organisation = (Organisation) model;

            System.out.printf("workStatus %s\n", organisation.getWorkStatus());

            // The provider string only labels a Location used as a distance target; coordinates
            // arrive as strings, and parseDouble throws on null or non-numeric text.
            Location organisationLocation = new Location("temp");
            organisationLocation.setLatitude(Double.parseDouble(organisation.getCoordinates().getLat()));
            organisationLocation.setLongitude(Double.parseDouble(organisation.getCoordinates().getLng()));

            // Set distances to organisations
            if (currentLocation != null) {
                // distanceTo returns the straight-line distance in metres, which UIUtils turns
                // into display text using the activity's resources.
                float distance = currentLocation.distanceTo(organisationLocation);
                organisationDistance.setText(UIUtils.getDistanceString(distance, contextRef.get()));
            }

            // The phone list must be non-null; when it is empty the icon is hidden, so the click
            // handler below only runs for organisations with numbers.
            if (organisation.getPhone().size() == 0) {
                phoneIcon.setVisibility(View.GONE);
            } else {
                phoneIcon.setVisibility(View.VISIBLE);
            }

            phoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final List<String> phones = organisation.getPhone();

                    if (phones.size() > 0) {

                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(contextRef.get());

                        // One dialog row per number in list order, so the `which` index in the
                        // item click handler maps back to the same number through getItem.
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(contextRef.get(), android.R.layout.select_dialog_item);
                        for (String phone : phones) {
                            arrayAdapter.add(phone);
                        }

                        builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String phoneNumber = arrayAdapter.getItem(which);

                                // ACTION_CALL dials straight away, for example "555" becomes
                                // "tel:555"; the number is concatenated without encoding.
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));

                                // Checked at tap time because ACTION_CALL needs the CALL_PHONE
                                // permission, and startActivity throws SecurityException without
                                // it.
                                if (PermissionUtils.checkCallPhonePermission(contextRef.get())) {
                                    contextRef.get().startActivity(callIntent);
                                } else {
                                    Toast.makeText(contextRef.get(), "You no have permission", Toast.LENGTH_LONG).show();
                                }

                            }
                        });

                        final AlertDialog ad = builderSingle.create();
                        // The dialog's ListView is only available once the dialog is shown, so the
                        // long-press listener is attached in onShow rather than after create().
                        ad.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                final ListView lv = ad.getListView();
                                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                    @Override
                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                                                   long id) {

                                        // The item is the String added to arrayAdapter; returning
                                        // true consumes the long press, so it is not also handled
                                        // as a tap that would place a call.
                                        String number = (String) lv.getItemAtPosition(position);
                                        Snackbar.make(parent, number + " has copied to clipboard", Snackbar.LENGTH_SHORT).show();
                                        return true;
                                    }
                                });
                            }
                        });
                        ad.show();
                    }
                }
            });

            TextView organisationTitle = (TextView) newView.findViewById(R.id.cell_organisation_in_category_list_name);
            TextView organisationCategory = (TextView) newView.findViewById(R.id.cell_organisation_in_category_list_category);
            TextView organisationWorkingHours = (TextView) newView.findViewById(R.id.cell_organisation_in_category_list_working_hours);

            organisationTitle.setText(((Organisation) model).getTitle());
            organisationCategory.setText(((Organisation) model).getCategory());
            // The working-hours view is filled with the address.
            organisationWorkingHours.setText(((Organisation) model).getAddress());

            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time; the weak reference may have been cleared by then.
                    HomeActivity activity = contextRef.get();
                    activity.openOrganizationDetailFragment(organisation.getId());
                }
            });
        } else {
            newView = LayoutInflater.from(contextRef.get()).inflate(R.layout.list_item, null);

            TextView textView = (TextView) newView.findViewById(R.id.textView);
            // Uses the same codes SettingsFragment stores; any other code leaves the text view as
            // inflated.
            switch (Settings.getCurrentLanguage()) {
                case "en_US":
                    textView.setText(((CatalogItem) model).getName().getEn());
                    break;
                case "ru":
                    textView.setText(((CatalogItem) model).getName().getRu());
                    break;
                case "ka":
                    textView.setText(((CatalogItem) model).getName().getGe());
                    break;
            }
        }

        return newView;
    }
}
