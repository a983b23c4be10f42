/*
 * Lists a category's subcategories followed by the organisations the server returns for it. The
 * constructor supplies the CatalogItems, and the first one's parentId becomes the category
 * requested along with the device id and the last known location. Returned organisations are
 * sorted nearest first when a location is known, their marker images are saved to disk, and they
 * are appended to the same list before the adapter is rebuilt. GPS and network updates arrive
 * while the view exists, and each one redraws the list. A failed request shows a
 * NoConnectionDialog, whose RefreshConnection callback repeats the request.
 */
package mymap.ge.mymap.fragment.catalog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.entity.Organisation;
import mymap.ge.mymap.fragment.BaseFragment;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.util.NoConnectionDialog;
import mymap.ge.mymap.util.PermissionUtils;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CatalogsList extends BaseFragment implements LocationListener, NoConnectionDialog.NoInternetNotificationCallback {
    private static final String TAG = "CatalogsList";
    private View rootView;
    private ListView list;
    /**
     * Holds CatalogItems first and then Organisations, which the adapter shows as rows of either
     * kind.
     */
    private List<Object> catalogItems;
    private ProgressBar progress;
    /**
     * The parent id of the first item. It stays null when there are no items, and then
     * onViewCreated leaves the screen.
     */
    private Integer parentId = null;
    private Location lastKnownLocationByGPS = null;
    private Location lastKnownLocationByNetwork = null;
    /**
     * Set in onCreateView, this location is used for sorting and is handed to each adapter.
     */
    private Location lastKnownLocation = null;
    private LocationManager locationManager;

    /**
     * With this constructor catalogItems stays null, so no adapter is set and onViewCreated
     * presses Back.
     */
    public CatalogsList() {

    }

    public CatalogsList(List<Object> catalogItems) {
        this.catalogItems = catalogItems;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The retained instance keeps catalogItems, which only the constructor supplies, across
        // activity recreation.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.fragment_catalog_list, null);
        list = rootView.findViewById(R.id.fragment_catalog_list_listview);
        this.progress = rootView.findViewById(R.id.fragment_catalog_progressbar);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested only with fine location permission. Without it a toast is shown
        // and lastKnownLocation is not refreshed.
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // A minimum time and distance of 0 means every update is delivered, and each one
                // redraws the list.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
            lastKnownLocation = getLastKnownLocations();
        } else {
            String message = "Location permission is mandatory";
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }

        if (catalogItems != null && catalogItems.size() > 0) {
            // The cast requires the first element to be a CatalogItem.
            parentId = ((CatalogItem) catalogItems.get(0)).getParentId();
        }
        if (catalogItems != null) {
            list.setAdapter(new CatalogsListAdapter((HomeActivity) getActivity(), catalogItems, lastKnownLocation));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only categories open here. Organisation rows open their details through their
                // own click listener, set by the adapter.
                if (catalogItems.get(position) instanceof CatalogItem) {
                    CatalogItem _clickedItem = (CatalogItem) catalogItems.get(position);
                    navigationCallbacks.openCatalogsList(_clickedItem);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a parent id there is nothing to request, so the screen is closed.
        if (parentId == null) {
            getActivity().onBackPressed();
        } else {
            GetOrganisationsInCategorylist();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updates asked for in onCreateView end with the view.
        locationManager.removeUpdates(this);
    }

    @Nullable
    private Location getLastKnownLocations() {
        Location location = null;
        // Either fine or coarse permission is enough. The method returns null without permission
        // or when neither provider has a fix.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastKnownLocationByGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            lastKnownLocationByNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // A GPS fix is preferred over a network fix whenever one exists.
            location = lastKnownLocationByGPS != null ? lastKnownLocationByGPS : lastKnownLocationByNetwork;
        }
        return location;
    }

    private void GetOrganisationsInCategorylist() {
        final Retrofit retrofit = new Retrofit.Builder().baseUrl("http://mymap.example").addConverterFactory(GsonConverterFactory.create()).build();
        final MyMapsService service = retrofit.create(MyMapsService.class);
        Call<mymap.ge.mymap.entity.Response<List<Organisation>>> organisations;
        // With no fix, latitude and longitude are sent as null.
        if (getLastKnownLocations() != null)
            organisations = service.getItemsInCategory(parentId, Settings.getUdId(), getLastKnownLocations().getLatitude(), getLastKnownLocations().getLongitude());
        else
            organisations = service.getItemsInCategory(parentId, Settings.getUdId(), null, null);
        // Retrofit runs the request asynchronously and delivers the callbacks on the main thread.
        organisations.enqueue(new Callback<mymap.ge.mymap.entity.Response<List<Organisation>>>() {
            @Override
            public void onResponse(Call<mymap.ge.mymap.entity.Response<List<Organisation>>> call, retrofit2.Response<mymap.ge.mymap.entity.Response<List<Organisation>>> response) {
                // The progress bar is hidden on success and on failure.
                progress.setVisibility(View.GONE);
                // A null body leaves the list as it is.
                if (response.body() != null) {
                    List<Organisation> dataList = response.body().getData();
                    if (lastKnownLocation != null)
                        // Nearest organisations first
                        Collections.sort(dataList, new Comparator<Organisation>() {
                            @Override
                            public int compare(Organisation lhs, Organisation rhs) {
                                // Each coordinate string must parse as a double, or the sort
                                // throws. The title is only the Location's provider name.
                                Location firstOrgsLocation = new Location(lhs.getTitle());
                                firstOrgsLocation.setLatitude(Double.parseDouble(lhs.getCoordinates().getLat()));
                                firstOrgsLocation.setLongitude(Double.parseDouble(lhs.getCoordinates().getLng()));
                                Location secondOrgsLocation = new Location(rhs.getTitle());
                                secondOrgsLocation.setLatitude(Double.parseDouble(rhs.getCoordinates().getLat()));
                                secondOrgsLocation.setLongitude(Double.parseDouble(rhs.getCoordinates().getLng()));
                                float fl = lastKnownLocation.distanceTo(firstOrgsLocation);
                                float sl = lastKnownLocation.distanceTo(secondOrgsLocation);
                                // Ascending distance, so an organisation 120 m away comes before
                                // one 450 m away.
                                return fl < sl ? -1 : fl == sl ? 0 : 1;
                            }
                        });

                    for (Organisation organisation : dataList) {
                        // Only organisations with a non-empty marker file name get a download.
                        if (!TextUtils.isEmpty(organisation.getMarker_file())) {
                            downloadAndSaveImage(organisation.getMarker_file());
                        }
                    }
                    // Organisations are appended after the categories in the same list, which must
                    // therefore accept addAll. Those of an earlier request, made for an earlier view
                    // of this kept instance, are dropped first so none is listed twice.
                    for (int i = catalogItems.size() - 1; i >= 0 && catalogItems.get(i) instanceof Organisation; i--) {
                        catalogItems.remove(i);
                    }
                    catalogItems.addAll(dataList);
                    // A new adapter is built over the combined list of categories and
                    // organisations.
                    list.setAdapter(new CatalogsListAdapter((HomeActivity) getActivity(), catalogItems, lastKnownLocation));
                }
            }

            @Override
            public void onFailure(Call<mymap.ge.mymap.entity.Response<List<Organisation>>> call, Throwable t) {
                progress.setVisibility(View.GONE);
                // The dialog is shown only while the fragment is attached. Its retry calls
                // RefreshConnection.
                if (isAdded() && !isDetached()) {
                    new NoConnectionDialog(CatalogsList.this, true).show(getActivity().getSupportFragmentManager(), null);
                }
            }
        });
    }

    private void downloadAndSaveImage(final String url) {
        // Each download is tracked in the composite disposable. Both the request and the disk
        // write run on new threads, not the main thread.
        getCompositeDisposable().add(ServiceGenerator.getServerApi("http://mymap.example")
                .downloadImageFile(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribeWith(new DisposableObserver<ResponseBody>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.d(TAG, "onFailure: " + url);
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        // Utils saves the body under the url, and the result is only logged.
                        boolean writtenToDisk = Utils.writeResponseBodyToDisk(url, response);
                        Log.d(TAG, "File download " + url + " result: " + writtenToDisk);
                    }
                }));

    }

    @Override
    public void onLocationChanged(Location location) {
        // A location change only redraws the rows. The list is neither re-sorted nor fetched
        // again.
        if (list.getAdapter() != null) ((CatalogsListAdapter) (list.getAdapter())).notifyDataSetChanged();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void RefreshConnection() {
        // Retries the request with the current last known location.
        GetOrganisationsInCategorylist();
    }
}
