/*
 * Shows a list of organisations in a split pane above a map, drawn with either the Google Maps SDK
 * or osmdroid, whichever the saved settings choose. The rows come from the launch arguments or
 * from one of three server requests: branches, a category, or what is near a point. Each answer
 * goes into the list adapter, and the markers are then redrawn from the adapter's filtered
 * organisations on the active map. The fields googleMap, supportMapFragment and openStreetMap hold
 * the live map, and loadMapWithType switches between them, carrying the centre and zoom across. A
 * long press on either map opens a bottom popup for saving, sharing, routing to or adding an
 * organisation at that point.
 */
package mymap.ge.mymap.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mymap.ge.mymap.AppConfig;
import mymap.ge.mymap.MapProvider.GMapClusterItem;
import mymap.ge.mymap.MapProvider.GoogleMapProvider;
import mymap.ge.mymap.MapProvider.OSMProvider;
import mymap.ge.mymap.R;
import mymap.ge.mymap.Split_pane_layout.SplitPaneLayout;
import mymap.ge.mymap.activities.BaseActivity;
import mymap.ge.mymap.activities.ChooseMapsTypeActivity;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.NavigationCallbacks;
import mymap.ge.mymap.activities.RoutesActivity;
import mymap.ge.mymap.adapters.OrganisationsInCategoryListAdapter;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.components.BubbleLinearLayout;
import mymap.ge.mymap.components.DistanceBasedClusterAlgorithm;
import mymap.ge.mymap.components.EventFragment;
import mymap.ge.mymap.entity.Coordinates;
import mymap.ge.mymap.entity.Organisation;
import mymap.ge.mymap.entity.Response;
import mymap.ge.mymap.entity.RoutePoint;
import mymap.ge.mymap.entity.geocoder.Result;
import mymap.ge.mymap.entity.geocoder.ReversedGeocoderData;
import mymap.ge.mymap.fragment.catalog.CatalogFragment;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.models.FavouriteOrg;
import mymap.ge.mymap.util.GeocoderUtils;
import mymap.ge.mymap.util.MyCustomMapView;
import mymap.ge.mymap.util.NoConnectionDialog;
import mymap.ge.mymap.util.OwnIconRendered;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.Utils;

import okhttp3.ResponseBody;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.ThunderforestTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The fragment is its own location listener, so fixes arrive in onLocationChanged. The
 * no-connection dialog sends retries to RefreshConnection, and one checked-change listener serves
 * both filter boxes.
 */
public class OrganisationsFragment extends EventFragment implements OnMapReadyCallback, LocationListener, NoConnectionDialog.NoInternetNotificationCallback
        , NavigationCallbacks, CompoundButton.OnCheckedChangeListener {

    /**
     * True when the screen lists what is near the argument point. It is read from the arguments in
     * onViewCreated and decides which request a retry or a user camera move repeats.
     */
    private boolean whatIsNear = false;

    /**
     * Request code shared by every location permission request here; onRequestPermissionsResult
     * answers it by running showMyLocationRunnable.
     */
    private static final int PERMISSION_LOCATION_FOR_MY_LOCATION = 457;
    /**
     * Links each Google cluster item to its organisation so clicks can find the matching row.
     * drawMarkersForGoogleMap rebuilds it, and a switch to osmdroid empties it.
     */
    private Map<GMapClusterItem, Organisation> gMarkersToOrganization = new HashMap<>();
    /**
     * -1 means no category. onViewCreated and the camera-idle handler treat 0 the same way, so
     * only other values load a category.
     */
    private int categoryId = -1;
    /**
     * When set, categoryId is sent to getBranches instead of getItemsInCategory.
     */
    private boolean isBranches = false;
    public static final String TAG = "OrganisationsFragment";
    private Button zoomIn;
    private Button zoomOut;
    private Button mapLayers;
    private Button myLocation;
    private MyCustomMapView openStreetMap;
    private SplitPaneLayout splitPaneLayout;
    private FrameLayout mapContainer;
    private ProgressBar progress;
    private LocationManager locationManager;
    private Location lastKnownLocationByGPS = null;
    private Location lastKnownLocationByNetwork = null;
    private Location lastKnownLocation = null;
    /**
     * The osmdroid counterpart of gMarkersToOrganization. drawMarkerForOSM rebuilds it, and a
     * switch to Google empties it.
     */
    private Map<Marker, Organisation> osmMarkerToOrganization = new HashMap<>();
    private GoogleMap googleMap;
    /**
     * Created by setupGoogleMap and set to null on a switch to osmdroid; drawMarkersForGoogleMap
     * uses it whenever googleMap is set.
     */
    private ClusterManager<GMapClusterItem> mClusterManager;
    // One per screen: a second screen stacked on this one (branches, what is here) has its own.
    public ListView list;
    private Animation animationBottomSlideDown;
    private View popup;
    private LinearLayout savePointConteinr;
    private ImageView staticPin;
    private RelativeLayout popupContainer;
    private SupportMapFragment supportMapFragment;
    /**
     * The last cluster item tapped; the info window listener in setupGoogleMap finds its
     * organisation through it.
     */
    private GMapClusterItem clickedCluster;
    private Location googleMapStartingCameraLocation = null;
    /**
     * Set when a camera move starts from a user gesture and after every camera idle; cleared by
     * moves made in code, in onPause and in onViewCreated. If it is set at idle, the list is
     * reloaded around the new target. While it and firstUpdatedGoogleMapCameraPosition are both
     * set, the code stops moving the camera by itself.
     */
    private boolean isGoogleMapCameraIdleListenerCalled = false;
    private OrganisationsInCategoryListAdapter organisationsInCategoryListAdapter;
    private CheckBox cbOpened;
    private CheckBox cbNearest;
    private BubbleLinearLayout popupFilter;
    private ImageView ivFilter;
    /**
     * Set after the first automatic camera move; works together with
     * isGoogleMapCameraIdleListenerCalled.
     */
    private boolean firstUpdatedGoogleMapCameraPosition = false;
    /**
     * Time of the previous press on the my-location button. Starting at -1 puts the first press
     * far outside the 250 ms window, so it never counts as a second tap.
     */
    private long lastMyLocationTouchTime = -1;
    /**
     * Runs the delayed my-location runnable and the delayed location overlay; a second quick press
     * cancels the first through it.
     */
    private Handler handler = new Handler();
    /**
     * Centres the active map on the last known fix, or asks for both location permissions when
     * either is missing. It is posted 250 ms after a press on the my-location button and run
     * directly once permission is granted.
     */
    private Runnable showMyLocationRunnable = new Runnable() {
        @Override
        public void run() {

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // This local shadows the field, so the field is not updated here.
                Location lastKnownLocation = getLastKnownLocations();
                if (lastKnownLocation == null) {
                    Toast.makeText(getContext(), getResources().getString(R.string.waiting_location), Toast.LENGTH_SHORT).show();
                } else {
                    // osmdroid is checked first. After a switch, loadMapWithType has set the other
                    // map's field to null, so only one of the two branches applies.
                    if (openStreetMap != null) {
                        openStreetMap.getController().setZoom(13);
                        openStreetMap.getController().setCenter(new GeoPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
                        Utils.showMyLocation(openStreetMap, lastKnownLocation);
                    } else if (googleMap != null) {
                        float zoomLevel = googleMap.getCameraPosition().zoom;
                        // Keeps the user's zoom unless it is wider than 8. For example, zoom 5
                        // becomes 15, while zoom 12 stays 12.
                        if (zoomLevel < 8) {
                            zoomLevel = 15;
                        }
                        googleMap.setMyLocationEnabled(true);
                        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), zoomLevel);
                        // Animates over 350 ms with no completion callback.
                        googleMap.animateCamera(cameraUpdate, 350, null);
                    }
                }
            } else {
                // The answer comes back in onRequestPermissionsResult, which runs this runnable
                // again when fine location is granted.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION_FOR_MY_LOCATION);

            }
        }
    };

    public OrganisationsFragment() {

    }

    /**
     * Packs the arguments that onViewCreated reads back. The longitude goes under the key "kng",
     * and result becomes the initial list of rows.
     */
    public static OrganisationsFragment newInstance(double lat, double Kng, int type_id, boolean isBranch, ArrayList<Organisation> result, boolean whatIsNear) {
        Bundle args = new Bundle();
        args.putDouble("lat", lat);
        args.putDouble("kng", Kng);
        args.putBoolean("whatisnear", whatIsNear);
        args.putInt("category_id", type_id);
        args.putBoolean("is_branches", isBranch);
        args.putSerializable("searched_data", result);
        OrganisationsFragment fragment = new OrganisationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Event names this fragment subscribes to through EventFragment; each one arrives in
     * onEventReceived.
     */
    @Override
    protected String[] getActions() {
        return new String[]{
                "map_rotation_changed",
                "map_buttons_zoom",
                "map_3d_enable_state",
        };
    }

    @Override
    protected void onEventReceived(String action, String errorMsg, Intent data) {
        // All three settings are reapplied whichever event came, so their order does not matter.
        // The 3D and rotation calls do nothing until a Google map exists.
        if ("map_rotation_changed".equals(action)
                || "map_buttons_zoom".equals(action)
                || "map_3d_enable_state".equals(action)) {
            updateZoomButtons();
            update3DMode();
            updateRotationMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This rebuilds the Google map on every resume so changed settings and camera apply.
        // supportMapFragment must already have been created by loadMapWithType. Until its map is
        // ready loadMapWithType's own set-up is pending; a second one would add a second cluster
        // manager whose markers stay on the map.
        if (Settings.getMapSDK() == HomeActivity.MAP_SDK_GOOGLE && googleMap != null) {
            // With -1 the camera first goes to the default view at zoom 6; drawMarkersForGoogleMap
            // may then move it to the user.
            setupGoogleMap(-1, -1, -1);
        }
        // On Google this only moves the camera to the first filtered organisation; on osmdroid it
        // also redraws the markers.
        drawMarkerByMapType();
    }

    @Override
    public void onPause() {
        // Cleared so the first camera idle after the view comes back is not taken for a user move
        // and does not reload the list.
        isGoogleMapCameraIdleListenerCalled = false;
        if (openStreetMap != null) {
            // The osmdroid location overlay stops while the screen is hidden, and the centre is
            // stored in the shared OSMProvider.
            Utils.disableMyLocation(openStreetMap);
            OSMProvider.getInstance().setLastKnownCameraPosition(openStreetMap.getMapCenter());
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The updates requested in onViewCreated end with the view; a new view requests them again.
        locationManager.removeUpdates(this);
        super.onDestroyView();
    }

    /**
     * Draws the adapter's filtered organisations on osmdroid and moves the camera to the first
     * one. It does nothing before the adapter exists.
     */
    private void drawMarkerByMapType() {
        int savedMap = Settings.getMapSDK();
        if (organisationsInCategoryListAdapter != null) {
            // The Google SDK draws its markers once the map is ready, so only osmdroid draws here.
            // Either way the camera then goes to the first filtered organisation, if there is one.
            switch (savedMap) {
                case HomeActivity.MAP_SDK_GOOGLE:
                    break;
                case HomeActivity.MAP_SDK_OSM:
                    drawMarkerForOSM(organisationsInCategoryListAdapter.getFilteredOrganisations());
                    break;
            }
            if (!organisationsInCategoryListAdapter.getFilteredOrganisations().isEmpty()) {
                Organisation firstOrganisation = organisationsInCategoryListAdapter.getFilteredOrganisations().get(0);
                Coordinates coordinates = firstOrganisation.getCoordinates();
                // Coordinates are strings and are parsed here; a value that is not a number throws
                // NumberFormatException.
                updateCameraPositionByMap(Double.parseDouble(coordinates.getLat()), Double.parseDouble(coordinates.getLng()));
            }
        }
    }

    /**
     * Dispatches on the saved SDK; any other saved value moves nothing.
     */
    private void updateCameraPositionByMap(final double lat, final double lng) {
        int savedMap = Settings.getMapSDK();
        switch (savedMap) {
            case HomeActivity.MAP_SDK_GOOGLE:
                updateGoogleMapsCameraPosition(lat, lng);
                break;
            case HomeActivity.MAP_SDK_OSM:
                updateOSMCameraPosition(lat, lng);
                break;
        }
    }

    /**
     * Waits for the Google map, then works on the field googleMap rather than the map handed to
     * the callback, so nothing happens until another path has set the field. It jumps to zoom 16
     * without animation unless the user has already moved the camera after the first automatic
     * move.
     */
    private void updateGoogleMapsCameraPosition(final double lat, final double lng) {
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gm) {
                if (googleMap != null) {
                    initGoogleMap();
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    if (!isGoogleMapCameraIdleListenerCalled || !firstUpdatedGoogleMapCameraPosition) {
                        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16f);
                        googleMap.moveCamera(cameraUpdate);
                        firstUpdatedGoogleMapCameraPosition = true;
                    }
                }
            }
        });

    }

    private void updateOSMCameraPosition(double lat, double lng) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout that holds the split pane, list, map container, filter bubble and
        // popup container.
        return inflater.inflate(R.layout.fragment_organisations, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The screen size is read once to put the splitter at half the height; for example, a 1920
        // px tall screen puts it at 960.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // Reset so the first camera idle of this view does not reload the list.
        isGoogleMapCameraIdleListenerCalled = false;

        splitPaneLayout = (SplitPaneLayout) view.findViewById(R.id.activity_organisations_splitPane);
        splitPaneLayout.setSplitterPosition(height / 2);

        progress = (ProgressBar) view.findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);
        animationBottomSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        animationBottomSlideDown.setStartOffset(0);

        popupContainer = (RelativeLayout) view.findViewById(R.id.activity_organisation_popup_container);
        staticPin = (ImageView) view.findViewById(R.id.activity_organisations_static_pin);
        mapContainer = (FrameLayout) view.findViewById(R.id.activity_organisationmapContainer);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested when either permission is held. With neither, only a toast is
        // shown and lastKnownLocation stays null.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String message = "Location permission is mandatory";
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } else {
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                // Zero minimum time and distance deliver every fix to onLocationChanged until
                // onDestroyView removes the listener.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, OrganisationsFragment.this);
            }
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, OrganisationsFragment.this);
            // This fix is handed to the adapter below; onLocationChanged stores later fixes.
            lastKnownLocation = getLastKnownLocations();
        }

        // Keys missing from the arguments keep the defaults: -1, false, false, and 0 for both
        // coordinates.
        categoryId = getArguments().getInt("category_id", categoryId);
        isBranches = getArguments().getBoolean("is_branches", isBranches);
        whatIsNear = getArguments().getBoolean("whatisnear", whatIsNear);
        double lat = getArguments().getDouble("lat", 0);
        double lng = getArguments().getDouble("kng", 0);
        list = (ListView) view.findViewById(R.id.activity_organisations_list);

        organisationsInCategoryListAdapter = new OrganisationsInCategoryListAdapter(getActivity(), lastKnownLocation);
        list.setAdapter(organisationsInCategoryListAdapter);
        // The first rows come from the search-result argument, before any request answers.
        organisationsInCategoryListAdapter.setData((List<Organisation>) getArguments().getSerializable("searched_data"), lastKnownLocation);
        zoomIn = (Button) view.findViewById(R.id.activity_organisation_zoomin);
        zoomOut = (Button) view.findViewById(R.id.activity_organisation_zoomout);
        mapLayers = (Button) view.findViewById(R.id.activity_organisation_layer_types);
        myLocation = (Button) view.findViewById(R.id.activity_organisation_mylocation);
        // A single tap shows the location after a short delay; a second tap within it zooms in closer
        myLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // Posted on every press; a second press within 250 ms cancels it below.
                    handler.postDelayed(showMyLocationRunnable, 250);
                    long thisTime = System.currentTimeMillis();
                    // Double press: presses at 1000 ms and 1180 ms are 180 ms apart, so the closer
                    // zoom below runs instead of the delayed runnable.
                    if (thisTime - lastMyLocationTouchTime < 250) {
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION_FOR_MY_LOCATION);
                            // Returning false lets the button go on handling the touch as usual.
                            return false;
                        }
                        // removeCallbacks drops every pending copy of the runnable, including the
                        // one this press just posted.
                        handler.removeCallbacks(showMyLocationRunnable);
                        Location lastKnownLocation = getLastKnownLocations();
                        if (lastKnownLocation != null) {
                            if (googleMap != null) {
                                // A fixed zoom of 15 on Google and 17 on osmdroid, whereas a
                                // single press keeps the current Google zoom unless it is below 8
                                // and uses 13 on osmdroid.
                                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), 15);
                                googleMap.animateCamera(cameraUpdate, 350, null);
                            } else if (openStreetMap != null) {
                                GeoPoint startPoint = new GeoPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                                openStreetMap.getController().setCenter(startPoint);
                                openStreetMap.getController().setZoom(17);
                                Utils.showMyLocation(openStreetMap, lastKnownLocation);
                            }
                        }
                    }
                    // Recorded on every press, so each press that comes within 250 ms of the one
                    // before counts as a double press.
                    lastMyLocationTouchTime = thisTime;
                }

                return false;
            }
        });
        cbOpened = (CheckBox) view.findViewById(R.id.cbOpened);
        cbNearest = (CheckBox) view.findViewById(R.id.cbNearest);
        popupFilter = (BubbleLinearLayout) view.findViewById(R.id.popupFilter);
        ivFilter = (ImageView) view.findViewById(R.id.ivFilter);

        // Toggles the filter bubble and its icon together; hideFilterPopup reuses this handler by
        // clicking the icon.
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean needShow = popupFilter.getVisibility() != View.VISIBLE;
                ivFilter.setImageResource(needShow ? R.drawable.ic_filter_on : R.drawable.ic_filter_off);
                popupFilter.setVisibility(needShow ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Both boxes share onCheckedChanged, which tells them apart by view id.
        cbNearest.setOnCheckedChangeListener(this);
        cbOpened.setOnCheckedChangeListener(this);

        mapLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLayersActivity();
            }
        });

        // Inside a CatalogFragment the detail opens there; otherwise the activity must be a
        // HomeActivity, or the cast throws.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment parentFragment = getParentFragment();

                if (parentFragment != null && parentFragment instanceof CatalogFragment) {
                    CatalogFragment catalogFragment = (CatalogFragment) parentFragment;
                    catalogFragment.showOrganizationDetail(((Organisation) list.getAdapter().getItem(position)).getId());
                } else {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.openOrganizationDetailFragment(((Organisation) list.getAdapter().getItem(position)).getId());
                }
            }
        });

        // At most one request runs. Branches come first, then a real category (not -1 or 0), then
        // what-is-near; otherwise only the argument list is shown.
        if (isBranches) {
            GetBranchesList();
        } else if (categoryId != -1 && categoryId != 0) {
            // Uses the most accurate enabled provider, unlike the GPS-first choice in
            // getLastKnownLocations. When there is no fix, null coordinates go to the server.
            Location bestLastKnownLocation = getBestLastKnownLocation();
            if (bestLastKnownLocation != null) {
                getOrganisationsInCategory(bestLastKnownLocation.getLatitude(), bestLastKnownLocation.getLongitude());
            } else {
                getOrganisationsInCategory(null, null);
            }
        } else if (whatIsNear) {
            whatIsNear(lat, lng);
        }

        int savedMap = Settings.getMapSDK();
        // -1 is treated as no saved SDK; then no map view is created.
        if (savedMap != -1) {
            int mapType = Settings.getMapType();
            loadMapWithType(savedMap, mapType);
        }

        // Only the argument list needs drawing here, because the request paths draw when their
        // answer arrives. The map set-up above must come first so that osmdroid has a view to draw
        // on.
        if (!isBranches && categoryId == -1) {
            drawMarkerByMapType();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The adapter applies the change to its filtered list, and the markers are then redrawn
        // from that list so the map matches the rows.
        switch (buttonView.getId()) {
            case R.id.cbNearest:
                organisationsInCategoryListAdapter.sortByNearest(isChecked);
                break;
            case R.id.cbOpened:
                organisationsInCategoryListAdapter.showOnlyOpened(isChecked);
                break;
        }

        if (Settings.getMapSDK() == HomeActivity.MAP_SDK_GOOGLE) {
            drawMarkersForGoogleMap();
        } else {
            // Does nothing while no osmdroid view exists.
            drawMarkerForOSM(organisationsInCategoryListAdapter.getFilteredOrganisations());
        }
    }

    /**
     * Each press animates one zoom level around the current target over 300 ms, for example from
     * 12.4 to 13.4. setupGoogleMap and loadOpenStreetMap also set handlers on these same buttons.
     */
    private void setupClickListeners() {
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap != null) {
                    float zoomLevel = googleMap.getCameraPosition().zoom;
                    zoomLevel += 1;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, zoomLevel);
                    googleMap.animateCamera(cameraUpdate, 300, null);
                }
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap != null) {
                    float zoomLevel = googleMap.getCameraPosition().zoom;
                    zoomLevel -= 1;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, zoomLevel);
                    googleMap.animateCamera(cameraUpdate, 300, null);
                }
            }
        });
    }

    /**
     * Goes through the icon's click handler so the icon and the visibility stay in step.
     */
    private void hideFilterPopup() {
        if (popupFilter.getVisibility() == View.VISIBLE) {
            ivFilter.performClick();
        }
    }

    /**
     * Needs googleMap to be set. It applies the saved UI settings and shows the user's dot without
     * moving the camera.
     */
    private void initGoogleMap() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideFilterPopup();
            }
        });

        updateZoomButtons();
        update3DMode();
        updateRotationMode();
        // May ask for location permission when either one is missing.
        showUserLocationWithoutMovingMap();
    }

    /**
     * Applies to both SDKs, because the buttons are shared.
     */
    private void updateZoomButtons() {
        if (Settings.isZoomBtnMapEnabled()) {
            zoomIn.setVisibility(View.VISIBLE);
            zoomOut.setVisibility(View.VISIBLE);
        } else {
            zoomIn.setVisibility(View.GONE);
            zoomOut.setVisibility(View.GONE);
        }
    }

    private void update3DMode() {
        if (googleMap != null) {
            googleMap.getUiSettings().setTiltGesturesEnabled(Settings.is3DMapEnabled());
        }
    }

    private void updateRotationMode() {
        if (googleMap != null) {
            googleMap.getUiSettings().setRotateGesturesEnabled(Settings.isRotationMapEnabled());
            googleMap.getUiSettings().setCompassEnabled(Settings.isRotationMapEnabled());
        }
    }

    /**
     * Stores the map and opens the detail screen from an info window. setupGoogleMap sets another
     * info window listener on the map it receives, and whichever is set last is the one in effect.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        initGoogleMap();
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                Organisation organisation = gMarkersToOrganization.get(marker);
                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.openOrganizationDetailFragment(organisation.getId());
            }
        });
    }

    /**
     * Prefers the GPS fix over the network fix whatever their age or accuracy, and stores both in
     * their fields. Any exception from the location manager leaves the result null. It does not
     * write lastKnownLocation; callers that want the field updated assign the result themselves.
     */
    private Location getLastKnownLocations() {
        Location lastKnownLocation = null;
        if (getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // This is only a toast. Without permission the reads below throw
                // SecurityException, and the catch turns that into a null result.
                Toast.makeText(getContext(), R.string.waiting_location, Toast.LENGTH_LONG).show();
            }
            try {
                lastKnownLocationByGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                lastKnownLocationByNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                lastKnownLocation = lastKnownLocationByGPS != null ? lastKnownLocationByGPS : lastKnownLocationByNetwork;
            } catch (Exception e) {

            }
        }
        return lastKnownLocation;
    }

    @Nullable
    private Location getBestLastKnownLocation() {
        Location mostValuableLocation = null;
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mLocationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
                // Assigned only after a non-null fix, so providers without a fix leave it
                // unchanged.
                mostValuableLocation = bestLocation;
            }
        }
        return mostValuableLocation;
    }

    /*
    Loads the organisations around the given point and shows them in the list and on the map
     */
    public void whatIsNear(double lat, double lng) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final MyMapsService service = retrofit.create(MyMapsService.class);
        // The device id from Settings is sent with the request.
        Call<Response<List<Organisation>>> serv = service.whatIsHere(Settings.getUdId(), lat, lng);
        serv.enqueue(new Callback<Response<List<Organisation>>>() {
            @Override
            public void onResponse(final Call<Response<List<Organisation>>> call, final retrofit2.Response<Response<List<Organisation>>> response) {
                // The screen may have been left before the answer came; then nothing is shown.
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                if (response.body() != null) {
                    organisationsInCategoryListAdapter.setData(response.body().getData(), lastKnownLocation);
                    if (supportMapFragment != null) {
                        // On Google the map is taken from the callback, cleared and redrawn, and
                        // the camera then goes to the first filtered organisation.
                        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap gm) {
                                googleMap = gm;
                                initGoogleMap();
                                googleMap.getUiSettings().setMapToolbarEnabled(false);
                                googleMap.clear();
                                drawMarkersForGoogleMap();

                                if (!organisationsInCategoryListAdapter.getFilteredOrganisations().isEmpty()) {
                                    Organisation firstOrganisation = organisationsInCategoryListAdapter.getFilteredOrganisations().get(0);
                                    Coordinates coordinates = firstOrganisation.getCoordinates();
                                    updateGoogleMapsCameraPosition(Double.parseDouble(coordinates.getLat()), Double.parseDouble(coordinates.getLng()));
                                }
                            }
                        });
                    } else {
                        // Without a SupportMapFragment, the osmdroid path draws.
                        drawMarkerForOSM(organisationsInCategoryListAdapter.getFilteredOrganisations());
                        if (!organisationsInCategoryListAdapter.getFilteredOrganisations().isEmpty()) {
                            Organisation firstOrganisation = organisationsInCategoryListAdapter.getFilteredOrganisations().get(0);
                            Coordinates coordinates = firstOrganisation.getCoordinates();
                            updateCameraPositionByMap(Double.parseDouble(coordinates.getLat()), Double.parseDouble(coordinates.getLng()));
                        }
                    }

                    // An empty list shows a dialog whose button leaves the screen through the
                    // activity's back handling.
                    if (response.body().getData().size() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getResources().getString(R.string.no_information))
                                .setPositiveButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (getActivity() != null) {
                                            getActivity().onBackPressed();
                                        }
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<List<Organisation>>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                NoConnectionDialog noConnectionDialog = new NoConnectionDialog(OrganisationsFragment.this, true);
                // The retry button of this dialog calls RefreshConnection.
                noConnectionDialog.show(getChildFragmentManager(), null);
            }
        });


    }

    /**
     * Loads the branches for categoryId, near the current position when there is a fix, then
     * redraws the markers on whichever map exists.
     */
    public void GetBranchesList() {
        progress.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final MyMapsService service = retrofit.create(MyMapsService.class);
        Call<Response<List<Organisation>>> organisations;
        if (getLastKnownLocations() != null) {
            organisations = service.getBranches(categoryId, Settings.getUdId(), lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        } else {
            organisations = service.getBranches(categoryId, Settings.getUdId(), null, null);
        }
        organisations.enqueue(new Callback<Response<List<Organisation>>>() {
            @Override
            public void onResponse(final Call<Response<List<Organisation>>> call, final retrofit2.Response<Response<List<Organisation>>> response) {
                // The screen may have been left before the answer came; then nothing is shown.
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                if (response.body() != null) {
                    organisationsInCategoryListAdapter.setData(response.body().getData(), lastKnownLocation);
                    // A ready Google map is redrawn directly; otherwise drawMarkerByMapType draws
                    // on osmdroid and moves the camera.
                    if (googleMap != null) {
                        drawMarkersForGoogleMap();
                    } else {
                        drawMarkerByMapType();
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<List<Organisation>>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                NoConnectionDialog noConnectionDialog = new NoConnectionDialog(OrganisationsFragment.this, true);
                noConnectionDialog.show(getFragmentManager(), null);


            }
        });
    }


    /**
     * Loads the organisations of categoryId near the given point, or with no point when both are
     * null, then starts the marker icon downloads and draws.
     */
    public void getOrganisationsInCategory(Double latitude, final Double longitude) {
        progress.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final MyMapsService service = retrofit.create(MyMapsService.class);
        Call<Response<List<Organisation>>> organisations = service.getItemsInCategory(categoryId, Settings.getUdId(), latitude, longitude);
        organisations.enqueue(new Callback<Response<List<Organisation>>>() {
            @Override
            public void onResponse(final Call<Response<List<Organisation>>> call, final retrofit2.Response<Response<List<Organisation>>> response) {
                // The screen may have been left before the answer came; then nothing is shown.
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                if (response.body() != null) {
                    final List<Organisation> organisationsInCategory = response.body().getData();
                    organisationsInCategoryListAdapter.setData(organisationsInCategory, lastKnownLocation);
                    // Each organisation with a marker file starts its own download. The files are
                    // written by Utils, and drawing does not wait for them.
                    for (Organisation organisation : organisationsInCategory) {
                        if (!TextUtils.isEmpty(organisation.getMarker_file())) {
                            downloadAndSaveImage(organisation.getMarker_file());
                        }
                    }
                    if (Settings.getMapSDK() == HomeActivity.MAP_SDK_GOOGLE) {
                        drawMarkersForGoogleMap();
                    } else {
                        drawMarkerByMapType();
                    }

                }
            }

            @Override
            public void onFailure(Call<Response<List<Organisation>>> call, Throwable t) {
                // Any exception while showing the dialog, for example after the fragment has left
                // its activity, is printed and dropped.
                progress.setVisibility(View.GONE);
                try {
                    NoConnectionDialog noConnectionDialog = new NoConnectionDialog(OrganisationsFragment.this, true);
                    noConnectionDialog.show(getFragmentManager(), null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads an icon on a new thread and writes it through Utils.writeResponseBodyToDisk, keyed
     * by its url. The subscription is kept in EventFragment's composite disposable, and errors are
     * only logged.
     */
    private void downloadAndSaveImage(final String url) {
        getCompositeDisposable().add(ServiceGenerator.getServerApi("http://api.example").downloadImageFile(url)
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
                        boolean writtenToDisk = Utils.writeResponseBodyToDisk(url, response);
                        Log.d(TAG, "File download " + url + " result: " + writtenToDisk);
                    }
                }));
    }

    private void startLayersActivity() {
        // The activity, not this fragment, starts the screen; CODE_CHOOSE_MAP_TYPE is the request
        // code onActivityResult checks.
        getActivity().startActivityForResult(new Intent(getActivity(), ChooseMapsTypeActivity.class), ChooseMapsTypeActivity.CODE_CHOOSE_MAP_TYPE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChooseMapsTypeActivity.CODE_CHOOSE_MAP_TYPE) {
            ((HomeActivity) getActivity()).notifyMapSettingsChanged();
        }
        if (data != null && data.hasExtra("MAP_SDK_TYPE")) {
            // Only a result that carries a map choice reloads the map, whatever its request code.
            int mapSdkType = data.getExtras().getInt("MAP_SDK_TYPE");
            int mapType = data.getExtras().getInt("MAP_TYPE");

            loadMapWithType(mapSdkType, mapType);
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores every fix for later requests and asks the list to redraw.
        lastKnownLocation = location;
        Log.i("location", location.toString());
        Location crntLocation = new Location("crntlocation");
        crntLocation.setLatitude(41.717844);
        crntLocation.setLongitude(44.801615);
        location.distanceTo(crntLocation);
        if (list.getAdapter() != null) {
            ((OrganisationsInCategoryListAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("location", "onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("location", "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i("location", "onProviderDisabled");
    }

    @Override
    public void RefreshConnection() {
        // A retry from the no-connection dialog asks again for what the screen shows: its branches,
        // what is near its point, or its category list near the latest GPS or network fix when one
        // exists.
        if (isBranches) {
            GetBranchesList();
        } else if (whatIsNear) {
            whatIsNear(getArguments().getDouble("lat", 0), getArguments().getDouble("kng", 0));
        } else if (getLastKnownLocations() != null) {
            getOrganisationsInCategory(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        } else {
            getOrganisationsInCategory(null, null);
        }
    }

    @Override
    public void openAddOrganisationFragment(LatLng latLng, Result result) {

    }

    @Override
    public void openCatalogsList(CatalogItem catalogItem) {

    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the child back stack, such as
     * an open add-organisation form.
     */
    @Override
    public void popBackStack() {
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void openOrganisationsActivityWithSearchedResultsData(List<Organisation> response) {

    }

    @Override
    public void showHideActionbar(boolean hide) {

    }

    /**
     * Persists the choice, which onResume, onViewCreated and drawMarkerByMapType read back.
     */
    @Override
    public void saveMapSdkAndType(int sdkType, int mapType) {
        Settings.setMapSDK(sdkType);
        Settings.setMapType(mapType);
    }

    @Override
    public void openMapFragment(FavouriteOrg favouriteOrg) {

    }

    /**
     * Removes the current map view and builds the chosen one, carrying its centre and zoom across.
     * Zoom is scaled by 1.14 between the SDKs: osmdroid 14 becomes Google int(14/1.14) = 12, and
     * Google 12.5 becomes osmdroid int(14.25) = 14. A value of -1 in lat, lon and zoom means there
     * is nothing to carry.
     */
    private void loadMapWithType(int mapSdkType, int mapType) {
        saveMapSdkAndType(mapSdkType, mapType);
        // Drops the osmdroid view; the Google fragment is swapped by the transaction below.
        mapContainer.removeAllViews();
        double lat = -1;
        double lon = -1;
        int zoomLevel = -1;
        switch (mapSdkType) {
            case HomeActivity.MAP_SDK_GOOGLE:
                osmMarkerToOrganization.clear();

                if (openStreetMap != null) {
                    IGeoPoint iGeoPoint = openStreetMap.getMapCenter();
                    lat = iGeoPoint.getLatitude();
                    lon = iGeoPoint.getLongitude();

                    zoomLevel = (int) (openStreetMap.getZoomLevel() / 1.14);
                    // The osmdroid view goes with the switch, its location overlay stopped, so
                    // the checks that prefer it reach the Google map.
                    Utils.disableMyLocation(openStreetMap);
                    openStreetMap = null;
                }

                // The old map goes with its fragment; onResume must not set up the new one twice.
                googleMap = null;
                supportMapFragment = SupportMapFragment.newInstance();
                // commitAllowingStateLoss does not throw when the state has already been saved.
                getChildFragmentManager().beginTransaction().replace(R.id.activity_organisationmapContainer, supportMapFragment).commitAllowingStateLoss();
                setupGoogleMap(lat, lon, zoomLevel);
                break;
            case HomeActivity.MAP_SDK_OSM:
                gMarkersToOrganization.clear();
                // The cluster manager belongs to the old Google map; setupGoogleMap builds a new
                // one.
                mClusterManager = null;

                if (googleMap != null) {
                    lat = googleMap.getCameraPosition().target.latitude;
                    lon = googleMap.getCameraPosition().target.longitude;

                    zoomLevel = (int) (googleMap.getCameraPosition().zoom * 1.14);
                }
                // The Google map goes with the switch, so answers and buttons reach osmdroid.
                googleMap = null;
                supportMapFragment = null;

                loadOpenStreetMap(mapType, lat, lon, zoomLevel);
                break;
        }
    }

    /**
     * Runs once the new Google map is ready. It sets up the UI, camera, clustering, listeners and
     * map type, then draws the markers. Here, lat and lon of -1 mean there is no carried position.
     */
    private void setupGoogleMap(final double lat, final double lon, final int zoomLevel) {
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gm) {
                googleMap = gm;
                if (googleMap != null) {
                    initGoogleMap();
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    if (lat != -1 && lon != -1) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomLevel));

                    } else {
                        // Default view at zoom 6 when nothing was carried over.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.3246061, 43.7821097), 6));
                    }
                    // Records the target the camera starts at.
                    googleMapStartingCameraLocation = new Location("starting");
                    googleMapStartingCameraLocation.setLatitude(googleMap.getCameraPosition().target.latitude);
                    googleMapStartingCameraLocation.setLongitude(googleMap.getCameraPosition().target.longitude);


                    // A toast is shown only when both permissions are missing; with either one,
                    // the location dot is enabled.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "Access fine location needed for my location", Toast.LENGTH_LONG).show();
                    } else {
                        googleMap.setMyLocationEnabled(true);
                    }
                    googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(LatLng latLng) {
                            showAddOrganizationView(latLng.latitude, latLng.longitude);
                        }
                    });
                    // The map's marker clicks are routed to the cluster manager. Its renderer
                    // draws the icons, and its algorithm groups markers by distance.
                    mClusterManager = new ClusterManager<>(getActivity(), googleMap);
                    mClusterManager.setAlgorithm(new DistanceBasedClusterAlgorithm<GMapClusterItem>());
                    googleMap.setOnMarkerClickListener(mClusterManager);
                    mClusterManager.setRenderer(new OwnIconRendered(getActivity(), googleMap, mClusterManager));

                    mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<GMapClusterItem>() {
                        @Override
                        public boolean onClusterItemClick(GMapClusterItem myItem) {
                            // Remembered for the info window listener below. The row is selected
                            // by its index in the filtered list, which is -1 when the organisation
                            // is not there.
                            clickedCluster = myItem;
                            Organisation organisation = gMarkersToOrganization.get(myItem);
                            int indexOfOrg = organisationsInCategoryListAdapter.getFilteredOrganisations().indexOf(organisation);
                            list.setSelection(indexOfOrg);
                            // false keeps the map's default marker handling, such as opening the
                            // info window.
                            return false;
                        }
                    });
                    mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<GMapClusterItem>() {
                        @Override
                        public boolean onClusterClick(Cluster<GMapClusterItem> cluster) {
                            // Zooms to fit every item of the cluster with 100 px padding;
                            // returning true stops the default handling.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (GMapClusterItem marker : cluster.getItems()) {
                                builder.include(marker.getPosition());
                            }
                            final LatLngBounds bounds = builder.build();
                            final int padding = 100;
                            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            googleMap.animateCamera(cu);
                            return true;
                        }
                    });

                    // Drawn only now, because drawMarkersForGoogleMap needs the cluster manager
                    // created above.
                    drawMarkersForGoogleMap();

                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                            // Looks up the last clicked cluster item rather than the marker whose
                            // window was tapped.
                            Organisation organisation = gMarkersToOrganization.get(clickedCluster);

                            if (organisation != null) {
                                // The cast throws if the parent is a fragment of another type.
                                CatalogFragment catalogFragment = (CatalogFragment) OrganisationsFragment.this.getParentFragment();

                                if (catalogFragment == null) {
                                    ((HomeActivity) getActivity()).openOrganizationDetailFragment(organisation.getId());
                                } else {
                                    catalogFragment.showOrganizationDetail(organisation.getId());
                                }

                            }
                        }
                    });
                    // Saved types 0, 1 and 2 map to normal, satellite and hybrid. Any other value
                    // falls back to normal and is saved as 0.
                    switch (Settings.getMapType()) {
                        case 0:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                        case 1:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            break;
                        case 2:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            break;
                        default:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            saveMapSdkAndType(HomeActivity.MAP_SDK_GOOGLE, 0);
                            break;
                    }

                    // These handlers replace any earlier ones on the shared buttons; each press
                    // moves one zoom level over 300 ms.
                    zoomIn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (googleMap != null) {
                                float zoomLevel = googleMap.getCameraPosition().zoom;
                                zoomLevel += 1;
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, zoomLevel);
                                googleMap.animateCamera(cameraUpdate, 300, null);
                            }
                        }
                    });
                    zoomOut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (googleMap != null) {
                                float zoomLevel = googleMap.getCameraPosition().zoom;
                                zoomLevel -= 1;
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, zoomLevel);
                                googleMap.animateCamera(cameraUpdate, 300, null);
                            }
                        }
                    });

                    // Every camera change stores the position in GoogleMapProvider.
                    googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            if (googleMap != null) {
                                GoogleMapProvider.getInstance().setLastKnownCameraPosition(googleMap.getCameraPosition());
                            }
                        }
                    });

                    googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int i) {
                            // A gesture marks the move as the user's. Moves made by code clear the
                            // mark, so their idle does not reload the list.
                            if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                                isGoogleMapCameraIdleListenerCalled = true;
                            } else {
                                if (isGoogleMapCameraIdleListenerCalled) {
                                    isGoogleMapCameraIdleListenerCalled = false;
                                }
                            }
                            hideFilterPopup();
                        }
                    });

                    googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            // The cluster manager reclusters for the new zoom before any reload.
                            mClusterManager.onCameraIdle();
                            if (isGoogleMapCameraIdleListenerCalled) {
                                // After a user move, the request that filled the list is repeated
                                // at the new target: a category reload or what-is-near. Branches
                                // are not reloaded.
                                if (categoryId != -1 && categoryId != 0) {
                                    getOrganisationsInCategory(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                                } else if (whatIsNear) {
                                    whatIsNear(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                                }
                            }

                            // Set after every idle, so once the first automatic move is done
                            // drawMarkersForGoogleMap stops moving the camera. The next move made
                            // by code clears it again.
                            isGoogleMapCameraIdleListenerCalled = true;
                        }
                    });


                }
            }
        });


    }

    /**
     * Saves the point under the name typed in the dialog; the answer only shows a toast.
     */
    private void sendPointSavingRequest(double lat, double lng, String input) {
        Retrofit retro = new Retrofit.Builder()
                .baseUrl("http://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MyMapsService serv = retro.create(MyMapsService.class);
        Call<Object> repos = serv.addPointToFavourites(Settings.getUdId(), "add", input, lat, lng);
        repos.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                // The screen may have been left before the answer came; then nothing is shown.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), getString(R.string.point_saved_successfully), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), R.string.save_error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.save_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Plain-text share; the chooser lets the user pick the receiving app.
     */
    private void shareTextUrl(String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_TEXT, url);

        startActivity(Intent.createChooser(share, "Share point"));
    }

    /**
     * Binds the popup's what-is-here and share rows; each reads the current centre of whichever
     * map exists.
     */
    private void setupPopupMenuFunctions() {
        LinearLayout whatIshereContainer = (LinearLayout) popup.findViewById(R.id.popup_add_organisation_what_is_here_container);
        LinearLayout shareContainer = (LinearLayout) popup.findViewById(R.id.popup_add_organisation_share_container);

        // Opens a new organisations screen in what-is-near mode at the current centre, with
        // category -1 and no list.
        whatIshereContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double lat;
                if (googleMap != null) {
                    lat = googleMap.getCameraPosition().target.latitude;

                } else {
                    lat = openStreetMap.getMapCenter().getLatitude();
                }

                double lng;
                // Same choice as for lat: Google when it is set, otherwise osmdroid.
                lng = googleMap != null ? googleMap.getCameraPosition().target.longitude : openStreetMap.getMapCenter().getLongitude();
                ((HomeActivity) getActivity()).openOrganizationsFragment(lat, lng, -1, false, null, true);
            }
        });

        // Up to six decimals with the default locale's separator; for example, 44.7738261 gives
        // 44.773826. A comma separator is turned into a dot below.
        final DecimalFormat decimalFormat = new DecimalFormat("##.######");

        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap != null) {
                    // Arguments are language, longitude, latitude, the rounded zoom (15.6 gives
                    // 16) and "g" for Google. The replace changes every comma in the finished url.
                    String finalUrl = String.format(AppConfig.POINT_SHARE_URL, getLanguage(), decimalFormat.format(googleMap.getCameraPosition().target.longitude), decimalFormat.format(googleMap.getCameraPosition().target.latitude), Integer.toString(Math.round(googleMap.getCameraPosition().zoom)), "g").replace(",", ".");
                    shareTextUrl(finalUrl);
                    Log.i("share point url", finalUrl);
                } else if (openStreetMap != null) {
                    // The same url with osmdroid's integer zoom and "o".
                    String finalUrl = String.format(AppConfig.POINT_SHARE_URL, getLanguage(), decimalFormat.format(openStreetMap.getMapCenter().getLongitude()), decimalFormat.format(openStreetMap.getMapCenter().getLatitude()), Integer.toString(openStreetMap.getZoomLevel()), "o").replace(",", ".");
                    shareTextUrl(finalUrl);
                    Log.i("share point url", finalUrl);
                }
            }
        });

    }

    /**
     * Hides the keyboard, then stacks the fragment over this screen in the child back stack, which
     * onBackPressed pops.
     */
    private void AddFragment(BaseFragment newFragment, String oldFragmentTag) {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        getChildFragmentManager().beginTransaction().add(R.id.activity_organisation_container, newFragment, oldFragmentTag).addToBackStack(oldFragmentTag).commit();
    }

    /**
     * Slides the popup out, then removes it, clears the field and hides the pin. The listener
     * removes itself so the shared animation can be reused.
     */
    private void hideBottomMenuAnimated() {
        popup.startAnimation(animationBottomSlideDown);
        animationBottomSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                popupContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popupContainer.removeView(popup);
                                popup = null;
                                staticPin.setVisibility(View.GONE);
                                animationBottomSlideDown.setAnimationListener(null);
                            }
                        });
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * @return <code>true</code> if new instance is inflated
     */
    private boolean inflatePopupView() {
        // An existing popup is reused, so repeated long presses do not stack popups.
        boolean isNewPopupInstance = popup == null;
        if (isNewPopupInstance) {
            popup = LayoutInflater.from(getActivity()).inflate(R.layout.popup_add_organisation, null);
            popup.setClickable(true);
        }
        return isNewPopupInstance;
    }

    /**
     * Returns true when the back press was used to close the add-organisation form or the popup.
     */
    public boolean onBackPressed() {
        // The form sits in this fragment's own back stack, which the activity's back does not pop.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        boolean result = false;
        if (popup != null) {
            hideBottomMenuAnimated();
            result = true;
        }
        return result;
    }

    private void loadOpenStreetMap(int mapType, double lat, double lon, int zoomLevel) {
        // A fresh view is made for each load; loadMapWithType has already removed the old one from
        // the container.
        openStreetMap = new MyCustomMapView(getActivity());
        MapView.LayoutParams mapParams = new MapView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                null,
                0,
                0,
                0);
        // Saved before the switch so that an unknown type can overwrite it with 0.
        saveMapSdkAndType(HomeActivity.MAP_SDK_OSM, mapType);
        // Types 0 to 4 select the Mapnik, Thunderforest cycle, Thunderforest transport, Hike &
        // Bike and USGS topo tiles; any other value falls back to Mapnik.
        switch (mapType) {
            case 0:
                openStreetMap.setTileSource(TileSourceFactory.MAPNIK);
                break;
            case 1:
                openStreetMap.setTileSource(new ThunderforestTileSource(getActivity(), ThunderforestTileSource.CYCLE));
                break;
            case 2:
                openStreetMap.setTileSource(new ThunderforestTileSource(getActivity(), ThunderforestTileSource.TRANSPORT));
                break;
            case 3:
                openStreetMap.setTileSource(TileSourceFactory.HIKEBIKEMAP);
                break;
            case 4:
                openStreetMap.setTileSource(TileSourceFactory.USGS_TOPO);
                break;
            default:
                saveMapSdkAndType(HomeActivity.MAP_SDK_OSM, 0);
                openStreetMap.setTileSource(TileSourceFactory.MAPNIK);
                break;
        }
        openStreetMap.setLayoutParams(mapParams);
        mapContainer.addView(openStreetMap);
        openStreetMap.setMultiTouchControls(true);
        // With no carried position, the map opens at a fixed point at zoom 13.
        if (lat != -1 && lon != -1) {
            openStreetMap.getController().setCenter(new GeoPoint(lat, lon));
            openStreetMap.getController().setZoom(zoomLevel);
        } else {
            IMapController mapController = openStreetMap.getController();
            mapController.setZoom(13);
            GeoPoint startPoint = new GeoPoint(41.759115, 44.773826);
            mapController.setCenter(startPoint);
        }

        // Starts the location overlay; onPause stops it.
        Utils.showMyLocation(openStreetMap);

        // Replaces any Google zoom handlers with osmdroid's one-step zoom.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStreetMap.getController().zoomIn();
            }
        });

        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStreetMap.getController().zoomOut();
            }
        });

        // A long press on osmdroid opens the same popup as on Google.
        openStreetMap.setOnLongpressListener(new MyCustomMapView.OnLongpressListener() {
            @Override
            public void onLongpress(MapView view, IGeoPoint longpressLocation) {
                showAddOrganizationView(longpressLocation.getLatitude(), longpressLocation.getLongitude());
            }
        });

        // Scrolling hides the filter bubble; zoom events are ignored.
        openStreetMap.setMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                hideFilterPopup();
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                return false;
            }
        });
        openStreetMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilterPopup();
            }
        });
    }

    /**
     * Shows the user's position on the active map without moving it. When either permission is
     * missing it asks for both, and a grant then runs showMyLocationRunnable, which does move the
     * map.
     */
    private void showUserLocationWithoutMovingMap() {
        if (getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Stores the fix in the field, which getLastKnownLocations itself does not do.
                lastKnownLocation = getLastKnownLocations();
                if (lastKnownLocation != null) {
                    if (openStreetMap != null) {
                        Utils.showMyLocation(openStreetMap, lastKnownLocation);
                    } else if (googleMap != null) {
                        googleMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.waiting_location), Toast.LENGTH_SHORT).show();
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION_FOR_MY_LOCATION);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_LOCATION_FOR_MY_LOCATION:
                // Only the first result is checked, which is fine location in every request made
                // here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMyLocationRunnable.run();
                }
                break;
        }
    }

    /**
     * Centres the map on the pressed point at the current zoom, opens the popup, then fills in the
     * address by reverse geocoding. The body is posted to the UI thread.
     */
    private void showAddOrganizationView(final double lat, final double lon) {
        final LatLng latLng = new LatLng(lat, lon);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (openStreetMap != null) {
                    openStreetMap.getController().setCenter(new GeoPoint(lat, lon));
                } else {
                    // googleMap must be set here, since osmdroid was not.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getCameraPosition().zoom));
                }

                configureAddOrganizationDialog(lat, lon);
                GeocoderUtils.getInstance().getAddressByLatLng(latLng, (BaseActivity) getActivity(), new GeocoderUtils.GeocoderResultCallback() {
                    @Override
                    public void onSuccess(final ReversedGeocoderData data) {
                        // The popup may have closed before the address came back, and then the
                        // answer is dropped. The first geocoder result supplies both the address
                        // and the data for the add form.
                        if (popup != null) {
                            final String address = data.getResults().get(0).getFormattedAddress();
                            TextView addressLabel = (TextView) popup.findViewById(R.id.popup_add_organisation_address);
                            addressLabel.setText(address);
                            popup.findViewById(R.id.popup_add_organisation_add_organisation).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AddFragment(new AddOrganisationFragment(data.getResults().get(0), latLng), null);
                                }
                            });
                            popup.findViewById(R.id.popup_add_organisation_from_container).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RoutePoint routePoint = new RoutePoint();
                                    routePoint.setAddress(address);
                                    final double lat;
                                    final double lon;
                                    // Route ends use the current map centre, which equals the
                                    // pressed point unless the map has moved since.
                                    if (googleMap != null) {
                                        lat = googleMap.getCameraPosition().target.latitude;
                                        lon = googleMap.getCameraPosition().target.longitude;
                                    } else {
                                        lat = openStreetMap.getMapCenter().getLatitude();
                                        lon = openStreetMap.getMapCenter().getLongitude();
                                    }
                                    routePoint.setCoordinates(new mymap.ge.mymap.entity.place_detailed.Location(lat, lon));

                                    // This row makes the point the route start under extra
                                    // route_point_a; the next row passes it as route_point_b.
                                    startActivity(new Intent(getActivity(), RoutesActivity.class).putExtra("route_point_a", routePoint));
                                }
                            });
                            popup.findViewById(R.id.popup_add_organisation_to_container).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RoutePoint routePoint = new RoutePoint();
                                    routePoint.setAddress(address);
                                    final double lat;
                                    final double lon;
                                    if (googleMap != null) {
                                        lat = googleMap.getCameraPosition().target.latitude;
                                        lon = googleMap.getCameraPosition().target.longitude;
                                    } else {
                                        lat = openStreetMap.getMapCenter().getLatitude();
                                        lon = openStreetMap.getMapCenter().getLongitude();
                                    }
                                    routePoint.setCoordinates(new mymap.ge.mymap.entity.place_detailed.Location(lat, lon));

                                    startActivity(new Intent(getActivity(), RoutesActivity.class).putExtra("route_point_b", routePoint));
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });
    }

    /**
     * Shows the popup, sliding it up only when it was newly inflated, and rebinds its buttons with
     * this point so that a reused popup acts on the latest press.
     */
    private void configureAddOrganizationDialog(final double lat, final double lon) {
        boolean isNewPopupInstance = inflatePopupView();
        if (isNewPopupInstance) {
            popupContainer.addView(popup);
            Animation animationSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            animationSlideUp.setStartOffset(0);
            popup.startAnimation(animationSlideUp);
        }

        popup.findViewById(R.id.popup_add_organisation_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomMenuAnimated();
            }
        });

        savePointConteinr = (LinearLayout) popup.findViewById(R.id.popup_add_organisation_save_point);
        savePointConteinr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView addressLabel = ((TextView) popup.findViewById(R.id.popup_add_organisation_address));
                // The name dialog starts with the address shown in the popup.
                SingleInputDialogFragment singleInputDialogFragment = new SingleInputDialogFragment(addressLabel.getText().toString(), new SingleInputDialogFragment.SingleInputDialogListener() {
                            @Override
                            public void onPositiveClicked(String input) {
                                sendPointSavingRequest(lat, lon, input);
                            }

                            @Override
                            public void onNegativeClicked() {

                            }
                        }
                );
                singleInputDialogFragment.show(OrganisationsFragment.this.getChildFragmentManager(), null);

            }
        });
        // The pin is shown with the popup and hidden again by hideBottomMenuAnimated.
        staticPin.setVisibility(View.VISIBLE);
        setupPopupMenuFunctions();
    }

    /**
     * Replaces every osmdroid overlay with one radius clusterer holding a marker per organisation.
     * It then fits the view to the user and the organisations, and shows the user's position
     * again.
     */
    private void drawMarkerForOSM(final List<Organisation> dataList) {
        if (openStreetMap != null) {
            osmMarkerToOrganization.clear();
            // Clearing the overlays removes all earlier markers and clusters.
            openStreetMap.getOverlays().clear();
            openStreetMap.invalidate();
            RadiusMarkerClusterer poiMarkers = new RadiusMarkerClusterer(getActivity()) {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
                    // A tap the clusterer handled also zooms in one level, fixed at the tap's
                    // screen position.
                    boolean res = super.onSingleTapConfirmed(e, mapView);
                    if (res) {
                        openStreetMap.getController().zoomToFixing(openStreetMap.getZoomLevel() + 1, (int) e.getRawX(), (int) e.getRawY());
                    }
                    return res;
                }
            };
            openStreetMap.getOverlays().add(poiMarkers);

            // One below the maximum zoom, so markers show singly at the deepest zoom.
            poiMarkers.setMaxClusteringZoomLevel(openStreetMap.getMaxZoomLevel() - 1);
            poiMarkers.mAnchorV = Marker.ANCHOR_BOTTOM;

            for (Organisation organisation : dataList) {
                Marker marker = new Marker(openStreetMap);
                marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        Organisation organisation = osmMarkerToOrganization.get(marker);
                        // Index in the list passed in, which for every caller here is the
                        // adapter's filtered list.
                        int indexOfOrg = dataList.indexOf(organisation);
                        list.setSelection(indexOfOrg);
                        marker.showInfoWindow();

                        return false;
                    }
                });
                marker.setTitle(organisation.getTitle());
                marker.setSnippet(organisation.getCategory());
                marker.setPosition(new GeoPoint(Double.parseDouble(organisation.getCoordinates().getLat()),
                        Double.parseDouble(organisation.getCoordinates().getLng())));
                marker.setIcon(Utils.getMarkerForOrganization(organisation));
                poiMarkers.add(marker);
                osmMarkerToOrganization.put(marker, organisation);
            }

            openStreetMap.invalidate();

            lastKnownLocation = getLastKnownLocations();
            if (lastKnownLocation != null)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The box starts at the user's fix and grows to cover every organisation.
                        // A user at (10.0, 20.0) with one organisation at (10.5, 19.8) gives north
                        // 10.5, east 20.0, south 10.0 and west 19.8.
                        double minLat = lastKnownLocation.getLatitude(); //prepare start point for compare
                        double maxLat = lastKnownLocation.getLatitude(); //prepare start point for compare
                        double maxLong = lastKnownLocation.getLongitude(); //prepare start point for compare
                        double minLong = lastKnownLocation.getLongitude(); //prepare start point for compare


                        for (Organisation organisation : dataList) {
                            double lat = organisation.getCoordinates().getLatitude();
                            double lon = organisation.getCoordinates().getLongitude();

                            if (lat < minLat) {
                                minLat = lat;
                            }
                            if (lat > maxLat) {
                                maxLat = lat;
                            }
                            if (lon < minLong) {
                                minLong = lon;
                            }
                            if (lon > maxLong) {
                                maxLong = lon;
                            }
                        }
                        // osmdroid's BoundingBox takes north, east, south and west in that order.
                        BoundingBox boundingBox = new BoundingBox(maxLat, maxLong, minLat, minLong);
                        openStreetMap.zoomToBoundingBox(boundingBox, false);
                    }
                }, 300);
            else
                Toast.makeText(getActivity(), getResources().getString(R.string.waiting_location), Toast.LENGTH_SHORT).show();

            // Shows the user's position 100 ms later without moving the map.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUserLocationWithoutMovingMap();
                }
            }, 100);
        }

    }


    /**
     * Rebuilds the cluster items from the adapter's filtered list. The first time, and again after
     * each move made by code, it animates to the user at zoom 13. It needs mClusterManager, which
     * setupGoogleMap creates.
     */
    private void drawMarkersForGoogleMap() {
        // Emptied even when there is no map, so stale items are not looked up.
        gMarkersToOrganization.clear();
        if (googleMap == null || !isAdded()) {
            return;
        }

        // clear removes every marker on the map before the cluster manager's items are replaced.
        googleMap.clear();
        mClusterManager.clearItems();

        if (organisationsInCategoryListAdapter != null && !organisationsInCategoryListAdapter.getFilteredOrganisations().isEmpty()) {
            for (Organisation organisation : organisationsInCategoryListAdapter.getFilteredOrganisations()) {
                Coordinates coordinates = organisation.getCoordinates();
                GMapClusterItem gMapClusterItem = new GMapClusterItem(Double.parseDouble(coordinates.getLat()), Double.parseDouble(coordinates.getLng()),
                        organisation.getTitle(), organisation.getCategory());
                gMapClusterItem.setOrganisation(organisation);
                gMarkersToOrganization.put(gMapClusterItem, organisation);
                mClusterManager.addItem(gMapClusterItem);
            }

            // cluster() makes the renderer draw the new items.
            mClusterManager.cluster();
            if (!isGoogleMapCameraIdleListenerCalled || !firstUpdatedGoogleMapCameraPosition) {
                firstUpdatedGoogleMapCameraPosition = true;
                lastKnownLocation = getLastKnownLocations();
                if (lastKnownLocation != null) {

                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), 13), 350, null);

                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.waiting_location), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
