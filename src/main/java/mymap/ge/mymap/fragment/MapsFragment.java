/*
 * Shows the main map screen, holding either a Google map (plus a small Google mini map on screens
 * over 4 inches) or an osmdroid map in one container, and carries the center and zoom across when
 * the user switches between them, using a factor of 1.14 between the two zoom scales. Location
 * updates arrive through the LocationListener methods and drive camera following at speed and
 * radar proximity sounds. Radar and weather data are refreshed by comparing a server version
 * string with a stored one and kept in the local requery store. They are then drawn as Google
 * markers or osmdroid ItemizedIconOverlays, and their visibility is recomputed on each zoom change
 * through maps from each marker or overlay item to its model. A long press opens an
 * add-organization popup that reverse-geocodes the point and offers routes, saving and sharing,
 * while static fields keep the last camera across view recreation and the fields map and
 * openStreetMap tell the handlers which map is active.
 */
package mymap.ge.mymap.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.requery.reactivex.ReactiveResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mymap.ge.mymap.AppConfig;
import mymap.ge.mymap.MapProvider.GoogleMapProvider;
import mymap.ge.mymap.MapProvider.LastLocationsProvider;
import mymap.ge.mymap.MapProvider.OSMProvider;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.ChooseMapsTypeActivity;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.RoutesActivity;
import mymap.ge.mymap.activities.WeatherActivity;
import mymap.ge.mymap.adapters.MapTypesMiniMapAdapter;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.components.EventFragment;
import mymap.ge.mymap.components.OnItemClickListener;
import mymap.ge.mymap.components.RxHelper;
import mymap.ge.mymap.entity.ActualVersion;
import mymap.ge.mymap.entity.Coordinates;
import mymap.ge.mymap.entity.RoutePoint;
import mymap.ge.mymap.entity.geocoder.ReversedGeocoderData;
import mymap.ge.mymap.models.FavouriteOrg;
import mymap.ge.mymap.models.Radar;
import mymap.ge.mymap.models.Weather;
import mymap.ge.mymap.services.MyLocationListener;
import mymap.ge.mymap.util.CustomFontHelper;
import mymap.ge.mymap.util.MyCustomMapView;
import mymap.ge.mymap.util.PermissionUtils;
import mymap.ge.mymap.util.RadarUtils;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.UIUtils;
import mymap.ge.mymap.util.Utils;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.ThunderforestTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fragment which consists of two map fragments: lite map(small google map) and large map (google or openstreet)
 * Mini map is showed on >4inch devices
 */

public class MapsFragment extends EventFragment implements LocationListener, GoogleMap.OnCameraChangeListener,
        MyCustomMapView.OnZoomChangeListener,
        GoogleMap.OnMarkerClickListener,
        ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
    public static final String TAG = "MapsFragment";
    /**
     * Request code for the location prompts raised at startup and when the Google map initialises.
     * A grant enables the Google blue dot and then asks for storage access. The next code sends
     * its result back into showMyLocationRunnable instead.
     */
    private static final int PERMISSION_LOCATION = 456;
    private static final int PERMISSION_LOCATION_FOR_MY_LOCATION = 457;
    /**
     * Marks the two markers drawn for each weather row. On Google it is stored as the marker tag,
     * on osmdroid as the overlay item snippet. The visibility checks read it to decide whether the
     * temperature marker or the city-only marker shows at a given zoom.
     */
    public static final String CITY_TAG = "city";
    public static final String WEATHER_TAG = "weather";
    /**
     * Kept static so the camera outlives this view and fragment instance; onDestroyView writes
     * them and loadMapWithType reads them. A latitude and longitude of -1 both mean nothing is
     * saved, and the map loaders then fall back to the last known location or a fixed default
     * point.
     */
    private static double savedLatitude = -1d;
    private static double savedLongitude = -1d;
    private static int savedZoom = -1;
    /**
     * The mini map follows the main camera at this many levels less, e.g. main zoom 15 puts the
     * mini map at 12, so it shows a wider area around the same center.
     */
    private static final int MINIMAP_DIFF_ZOOM = 3;
    /**
     * Preference key counting how many times the view has been created; onCreateView increments it
     * and shows the tutorial overlay only on counts 1 and 5.
     */
    public final static String TUTORIAL_PREFERENCE = "tutorial_preference";

    private View rootView;
    private AnimationDrawable animation;
    private AnimationDrawable animation2;
    public LinearLayout addOrganizationPopup;
    private TextView address;
    private Button cancel;
    private Button addOrganisation;
    private Button choosLayerTypeButton;
    private Button tutorialButton;
    /**
     * Loading keeps map and openStreetMap apart: loadGoogleMap clears openStreetMap right away and
     * sets map only in onMapReady, while the osmdroid branch of loadMapWithType clears map first.
     * Between a Google load request and onMapReady both are null, and most handlers test map
     * before openStreetMap.
     */
    private GoogleMap miniMap;
    private GoogleMap map;
    private MyCustomMapView openStreetMap;
    private OverlayItem clickedOverlayItem;
    private FrameLayout mapsContainer;
    private FrameLayout flMiniMapBlock;
    private Button zoomIn;
    private Button zoomOut;
    private Button myLocation;
    private SupportMapFragment supportMapFragment;
    private SupportMapFragment miniMapSupportFragment;
    /**
     * Shown at the screen center while the add-organization popup is open. Because the pin stays
     * fixed over the map, the add and route actions read the current camera center rather than a
     * stored point.
     */
    private ImageView staticPinImageView;
    /**
     * Google marker for the point chosen in the popup; hideAddOrganisationMenu and the next
     * showAddOrganizationView remove it.
     */
    private Marker marker;
    private LinearLayout whatIsHereContainer;
    private LinearLayout sharePointContainer;
    private LinearLayout fromContainer;
    private LinearLayout toContainer;
    private RecyclerView rcMapTypeMenu;
    /**
     * These are the overlays drawn on the OSM map. null means the layer is not drawn.
     */
    private Overlay osmWeatherLayer = null;
    private Overlay osmRadarLayer = null;
    /**
     * Parallel lists filled by setupRadars in one pass, so index i refers to the same radar in
     * radarsList, radarsLocation (its position) and radarsLookingLocation (its second coordinate).
     * radarsList is also what onLocationChanged checks for warnings, and recreateMap sets it to
     * null when radars are turned off.
     */
    private List<Radar> radarsList = null;
    private List<Location> radarsLocation = null;
    private List<Location> radarsLookingLocation = null;
    private Vibrator myVib;
    /**
     * Cached by getLastKnownLocations, which refreshes them only while fine location is granted;
     * otherwise the values from an earlier call are returned.
     */
    private Location lastKnownLocationByGPS = null;
    private Location lastKnownLocationByNetwork = null;
    private Location lastKnownLocation = null;
    private LocationManager locationManager;
    private RelativeLayout tutorialView;
    private TextView labelTutorial1;
    private TextView labelTutorial2;
    private TextView labelTutorial3;
    private TextView labelTutorial4;
    private TextView labelTutorialbutton;
    private Button tutorialCloseButton;
    /**
     * Shared Universal Image Loader instance, used inside the background tasks to load weather and
     * radar icons synchronously.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LinearLayout savePointConteinr;
    private double latForNear = 0;
    private double lngForNear = 0;
    /**
     * Lookup from each drawn weather or radar marker or overlay item to its model. The visibility
     * checks iterate these to show or hide items per zoom, and the tap handlers use them to find
     * the weather row behind a tapped marker. They are cleared and refilled whenever the icons are
     * redrawn.
     */
    private Map<Marker, Weather> markerToWeather = new HashMap<>();
    private Map<OverlayItem, Weather> overlayToWeather = new HashMap<>();
    private Map<Marker, Radar> markerToRadar = new HashMap<>();
    private Map<OverlayItem, Radar> overlayToRadar = new HashMap<>();
    /**
     * Favourite point passed in the arguments or through showFavorite. While set, each newly
     * loaded map draws its marker and centers on it at zoom 18.
     */
    private FavouriteOrg pointFromFavourites = null;
    /**
     * Handle to the drawn favourite marker or overlay, so it can be replaced by the next one or
     * removed when the popup closes.
     */
    private Marker pointFromFavouritesMarker = null;
    private Overlay favoriteMarkerLayer = null;
    /**
     * Kept so onStop can cancel the pending radar version request.
     */
    private Call<ActualVersion> actualVersion;
    private Call<ReversedGeocoderData> geocoderData;
    /**
     * Built in onActivityCreated and built again on every address lookup in fetchAddresByLocation.
     */
    private Retrofit retrofit;
    private MyMapsService service;

    /**
     * Creates the fragment with arguments that onCreateView and isNeededShowAddOrganizationView
     * read: an optional parcelable "favoritePoint" and the boolean "show_add_organization_view".
     */
    public static MapsFragment newInstance(Bundle data) {
        MapsFragment f = new MapsFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * Get map preference, create or recreate map in block
     *
     * @param requestCode code for returning result
     * @param resultCode  contains action accomplished by child
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int mapSDK = -1;
        int mapType = -1;
        if (null != data && data.hasExtra("MAP_SDK_TYPE")) {
            // Without a map choice in the result both values stay -1. recreateMap then skips the
            // reload but still clears overlays and refetches radars.
            mapSDK = data.getExtras().getInt("MAP_SDK_TYPE");
            mapType = data.getExtras().getInt("MAP_TYPE");
        }
        recreateMap(mapSDK, mapType);
    }

    /**
     * Rebuilds with the map SDK and type stored in Settings.
     */
    public void recreateMap() {
        recreateMap(Settings.getMapSDK(), Settings.getMapType());
    }

    /**
     * Reloads the chosen map when both ids are set, then wipes the drawn markers or overlays and
     * refetches the radar version for whichever map exists. When loadMapWithType has just started
     * a new Google map, map is still null and openStreetMap was cleared, so the wipe and fetch
     * here are skipped and only the fetches started inside loadMapWithType apply.
     */
    private void recreateMap(int mapSDK, int mapType) {
        if (mapSDK != -1 && mapType != -1) {
            loadMapWithType(mapSDK, mapType);
        }
        if (map != null) {
            // clear removes every Google marker, including weather, radar and favourite ones. The
            // lookup maps keep the removed markers until the next redraw clears them.
            map.clear();
        } else if (openStreetMap != null) {
            // The stored osmWeatherLayer and osmRadarLayer leave the overlay list here, so the
            // osmdroid visibility checks find index -1 and skip their work until the layers are
            // drawn again.
            openStreetMap.getOverlays().clear();
        }
        if (Settings.isRadarsEnabled()) {
            if (map != null) {
                getRadarsActualVersion(HomeActivity.MAP_SDK_GOOGLE);
            } else if (openStreetMap != null) {
                getRadarsActualVersion(HomeActivity.MAP_SDK_OSM);
            }
        } else {
            // With radars off nothing warns, as at a start with radars off.
            radarsList = null;
        }
        if (map != null) {
            // Traffic follows the stored preference each time the map is rebuilt.
            map.setTrafficEnabled(getBoolPreference("traffic_layer_preference"));
        }

    }

    private void startLayersActivity() {
        // Started from the hosting activity rather than the fragment, so the result and the
        // CODE_CHOOSE_MAP_TYPE request code are delivered to that activity's onActivityResult.
        getActivity().startActivityForResult(new Intent(getActivity(), ChooseMapsTypeActivity.class), ChooseMapsTypeActivity.CODE_CHOOSE_MAP_TYPE);
    }

    @Override
    public void onDestroyView() {

        // Saves the camera into the static fields before the view goes away, so the next
        // loadMapWithType reopens at the same spot. osmdroid is tested first here. The Google zoom
        // is truncated, e.g. 14.7 is stored as 14.
        if (openStreetMap != null) {
            IGeoPoint iGeoPoint = openStreetMap.getMapCenter();
            savedLatitude = iGeoPoint.getLatitude();
            savedLongitude = iGeoPoint.getLongitude();
            savedZoom = openStreetMap.getZoomLevel();
        } else if (map != null) {
            savedLatitude = map.getCameraPosition().target.latitude;
            savedLongitude = map.getCameraPosition().target.longitude;
            savedZoom = (int) map.getCameraPosition().zoom;
        }
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
    }

    /**
     * Fetches the current location when fine location is granted, otherwise requests it. Either
     * way it then loads the map stored in Settings, where -1 means none was chosen yet and nothing
     * is loaded. Runs from onViewCreated and again after the storage permission answer.
     */
    private void initFragmentConsiderPermission() {
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            lastKnownLocation = getLocation();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
        }
        int savedMap = Settings.getMapSDK();
        if (savedMap != -1) {
            int mapType = Settings.getMapType();
            loadMapWithType(savedMap, mapType);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // storage permission request
            case HomeActivity.APP_PERMISSIONS_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || !(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getContext(), "Open Street map can not work without Storage permission", Toast.LENGTH_SHORT).show();
                }
                // The map initialises whatever the storage answer was, so a Google map still loads
                // after a denial.
                initFragmentConsiderPermission();
                break;
            case PERMISSION_LOCATION:
                // After a location grant the current location is fetched and the Google blue dot
                // enabled without its built-in button, as the layout has its own my-location
                // button. Storage access is requested next if it is still missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    lastKnownLocation = getLocation();
                    if (map != null) {
                        map.setMyLocationEnabled(true);
                        map.getUiSettings().setMyLocationButtonEnabled(false);
                    }
                    if (!PermissionUtils.checkPermission(getContext(), PermissionUtils.PERMISSION_STORAGE)) {
                        PermissionUtils.getInstance().checkAndShowRequestedPermission(this, PermissionUtils.PERMISSION_STORAGE);
                    }
                }
                break;
            case PERMISSION_LOCATION_FOR_MY_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs the single-tap action directly now that permission exists.
                    showMyLocationRunnable.run();
                }
                break;

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView: ");
        rootView = inflater.inflate(R.layout.fragment_maps, null);
        flMiniMapBlock = (FrameLayout) rootView.findViewById(R.id.flMiniMapBlock);
        rcMapTypeMenu = (RecyclerView) rootView.findViewById(R.id.rcMapTypeMenu);
        sharePointContainer = (LinearLayout) rootView.findViewById(R.id.fragment_maps_share_container);
        fromContainer = (LinearLayout) rootView.findViewById(R.id.fragment_maps_from_container);
        toContainer = (LinearLayout) rootView.findViewById(R.id.fragment_maps_to_container);
        tutorialButton = (Button) rootView.findViewById(R.id.fragment_maps_tutorial_layer_types);
        addOrganizationPopup = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        cancel = (Button) rootView.findViewById(R.id.fragment_maps_cancel);
        addOrganisation = (Button) rootView.findViewById(R.id.fragment_maps_add_organisation);
        address = (TextView) rootView.findViewById(R.id.fragment_address);
        choosLayerTypeButton = (Button) rootView.findViewById(R.id.fragment_maps_layer_types);
        mapsContainer = (FrameLayout) rootView.findViewById(R.id.mapContainer);
        zoomIn = (Button) rootView.findViewById(R.id.fragment_maps_zoomin);
        zoomOut = (Button) rootView.findViewById(R.id.fragment_maps_zoomout);
        myLocation = (Button) rootView.findViewById(R.id.fragment_maps_mylocation);
        staticPinImageView = (ImageView) rootView.findViewById(R.id.fragment_maps_static_pin);
        // Used for a 50 ms buzz when the add-organization popup opens.
        myVib = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        whatIsHereContainer = (LinearLayout) rootView.findViewById(R.id.what_is_here_container);
        tutorialView = (RelativeLayout) rootView.findViewById(R.id.fragment_maps_tutorialview);
        labelTutorial1 = (TextView) rootView.findViewById(R.id.label_tutorial_1);
        labelTutorial2 = (TextView) rootView.findViewById(R.id.label_tutorial_2);
        labelTutorial3 = (TextView) rootView.findViewById(R.id.label_tutorial_3);
        labelTutorial4 = (TextView) rootView.findViewById(R.id.label_tutorial_4);
        labelTutorialbutton = (TextView) rootView.findViewById(R.id.label_tutorial_button);
        // Tutorial labels use fonts loaded through CustomFontHelper; the close button label uses
        // the caps variant.
        labelTutorial1.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_2010.ttf", getContext()));
        labelTutorial2.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_2010.ttf", getContext()));
        labelTutorial3.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_2010.ttf", getContext()));
        labelTutorial4.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_2010.ttf", getContext()));
        labelTutorialbutton.setTypeface(CustomFontHelper.getCustomFont("bpg_mrgvlovani_caps_2010.ttf", getContext()));
        tutorialCloseButton = (Button) rootView.findViewById(R.id.label_tutorial_button);
        tutorialCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialView.setVisibility(View.GONE);
            }
        });
        savePointConteinr = (LinearLayout) rootView.findViewById(R.id.fragment_maps_save_point);
        // Counts view creations in a preference. Starting from a stored 0, the first creation
        // stores 1 and shows the tutorial, creations two to four hide it, the fifth shows it again
        // and later ones hide it.
        int tutorialPreferenceIndex = getIntPreference(TUTORIAL_PREFERENCE);
        tutorialPreferenceIndex = tutorialPreferenceIndex + 1;
        setIntPreference(TUTORIAL_PREFERENCE, tutorialPreferenceIndex);
        if (tutorialPreferenceIndex != 1 && tutorialPreferenceIndex != 5) {
            tutorialView.setVisibility(View.GONE);
        } else {
            tutorialView.setVisibility(View.VISIBLE);
        }
        // Formats coordinates with up to six decimals, e.g. 12.34567891 becomes "12.345679". Some
        // locales format with a comma, which is why every comma in the finished URL is replaced by
        // a dot.
        final DecimalFormat decimalFormat = new DecimalFormat("##.######");
        sharePointContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map != null) {
                    // POINT_SHARE_URL receives language, longitude, latitude, zoom and a
                    // one-letter map kind, "g" for Google and "o" for osmdroid. The Google zoom is
                    // rounded, e.g. 14.6 gives 15, while the osmdroid zoom is already an integer.
                    String finalUrl = String.format(AppConfig.POINT_SHARE_URL, getLanguage(), decimalFormat.format(map.getCameraPosition().target.longitude).toString(),
                            decimalFormat.format(map.getCameraPosition().target.latitude).toString(), Integer.toString(Math.round(map.getCameraPosition().zoom)), "g").replace(",", ".");
                    shareTextUrl(finalUrl);
                    Log.i("share point url", finalUrl);
                } else if (openStreetMap != null) {
                    String finalUrl = String.format(AppConfig.POINT_SHARE_URL, getLanguage(), decimalFormat.format(openStreetMap.getMapCenter().getLongitude()).toString(),
                            decimalFormat.format(openStreetMap.getMapCenter().getLatitude()).toString(), Integer.toString(openStreetMap.getZoomLevel()), "o").replace(",", ".");
                    shareTextUrl(finalUrl);
                    Log.i("share point url", finalUrl);
                }
            }
        });

        whatIsHereContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the camera center under the static pin, taking Google values when map
                // exists and osmdroid values otherwise.
                double lat;
                if (map != null) {
                    lat = map.getCameraPosition().target.latitude;
                } else {
                    lat = openStreetMap.getMapCenter().getLatitude();
                }
                double lng;
                if (map != null) {
                    lng = map.getCameraPosition().target.longitude;
                } else {
                    lng = openStreetMap.getMapCenter().getLongitude();
                }

                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (isAdded()) {
                    homeActivity.openOrganizationsFragment(lat, lng, -1, false, null, true);
                }
            }
        });


        choosLayerTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLayersActivity();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddOrganisationMenu();
            }
        });
        if (getArguments() != null) {
            // The favourite passed in the arguments is shown on each view creation; a null
            // parcelable is ignored by showFavorite.
            FavouriteOrg favouriteOrg = getArguments().getParcelable("favoritePoint");
            showFavorite(favouriteOrg);
        }
        return rootView;
    }

    /**
     * Stores the point, opens the popup with its reverse-geocoded address and toggles the action
     * bar through navigationCallbacks. If no map is ready yet, showFavouriteMarker draws nothing,
     * and the map loaders add the marker later because pointFromFavourites is set. Latitude and
     * longitude arrive as strings and go through Double.parseDouble, which throws on text that is
     * not a number.
     */
    public void showFavorite(final FavouriteOrg favouriteOrg) {
        if (favouriteOrg != null) {
            pointFromFavourites = favouriteOrg;
            addOrganizationPopup.setVisibility(View.VISIBLE);
            getAddressByLatLng(new LatLng(Double.parseDouble(pointFromFavourites.getLat()), Double.parseDouble(pointFromFavourites.getLng())), Settings.getMapSDK());
            navigationCallbacks.showHideActionbar(true);
            showFavouriteMarker();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragmentConsiderPermission();
        configureButtons();
    }

    /**
     * Returns true when the back press closed the add-organization popup, so the caller should not
     * handle it further.
     */
    public boolean onBackPressed() {
        if (addOrganizationPopup.getVisibility() == View.VISIBLE) {
            hideAddOrganisationMenu();
            return true;
        }
        return false;
    }

    /**
     * One-shot flag: after a true read it is written back as false into the arguments, so a map
     * reloaded later does not open the popup again.
     */
    private boolean isNeededShowAddOrganizationView() {
        boolean isAddOrganizationShow = getArguments() != null && getArguments().getBoolean("show_add_organization_view", false);
        if (isAddOrganizationShow) {
            getArguments().putBoolean("show_add_organization_view", false);
        }
        return isAddOrganizationShow;
    }

    /**
     * Load either small google map(if openstreet was chosen as mapSDK), either large map
     *
     * @param mapSDK  3 - google map, 4 - openstreetmap
     * @param mapType map typy id
     */
    private void loadMapWithType(int mapSDK, int mapType) {
        // Starts from the static camera and replaces it with the live camera of the map being
        // left. osmdroid zoom is taken as 1.14 times the Google zoom: osmdroid 16 becomes Google
        // 16 / 1.14 ≈ 14.04, and Google 14 becomes osmdroid 14 × 1.14 = 15.96, cast to 15 below.
        double lat = savedLatitude;
        double lon = savedLongitude;
        double zoomLevel = savedZoom;
        switch (mapSDK) {
            case HomeActivity.MAP_SDK_GOOGLE:

                if (openStreetMap != null) {
                    IGeoPoint iGeoPoint = openStreetMap.getMapCenter();
                    lat = iGeoPoint.getLatitude();
                    lon = iGeoPoint.getLongitude();
                    zoomLevel = openStreetMap.getZoomLevel() / 1.14;
                }
                // osmdroid zoom = gmaps zoom * 1.14
                if (supportMapFragment == null) {
                    mapsContainer.removeAllViews();
                    loadGoogleMap(mapType, lat, lon, (float) zoomLevel);
                } else if (null != map) {
                    changeGoogleMapType(mapType);
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.saveSettingToServer(mapSDK, mapType, false);
                    adaptMiniMapType();
                }
                break;
            case HomeActivity.MAP_SDK_OSM:
                if (map != null) {
                    lat = map.getCameraPosition().target.latitude;
                    lon = map.getCameraPosition().target.longitude;
                    zoomLevel = map.getCameraPosition().zoom * 1.14;
                }
                // map is cleared before anything else so that later checks treat osmdroid as
                // active. The Google fragment and mini map are then removed, and a new osmdroid
                // view replaces any earlier one dropped with the container's views.
                map = null;
                mapsContainer.removeAllViews();
                if (supportMapFragment != null) {
                    getChildFragmentManager().beginTransaction().remove(supportMapFragment).commitAllowingStateLoss();
                    supportMapFragment = null;
                }
                hideMiniMap();
                loadOpenStreetMap(mapType, lat, lon, (int) zoomLevel);
                break;
        }

        // Radar and weather refreshes run only when HomeActivity reports Play Services available,
        // for osmdroid as well as Google.
        if (checkPlayServices()) {
            if (Settings.isRadarsEnabled()) {
                getRadarsActualVersion(mapSDK);
            }
            if (Settings.isWeatherTurnOn()) {
                fetchWeatherActualVersion();
            } else {
                // With weather off, the lookup maps and layers are reset. This also resets
                // osmRadarLayer, so OSM radar visibility updates stop until radars are drawn
                // again.
                overlayToWeather.clear();
                osmWeatherLayer = null;
                markerToWeather.clear();
                osmRadarLayer = null;
            }
        }

    }

    /**
     * Casts the host to HomeActivity, so the fragment must be hosted by that activity.
     */
    private boolean checkPlayServices() {
        HomeActivity homeActivity = (HomeActivity) getActivity();
        return homeActivity.checkPlayServices();
    }

    /**
     * Applies only to a Google map. The diagonal is computed in inches from pixels and dpi, e.g.
     * 1080 × 1920 px at 440 dpi gives 2.45 and 4.36 inches, and √(6.03 + 19.04) ≈ 5.0, which
     * exceeds 4 and shows the mini map.
     */
    private boolean isNeedShowMiniMap() {
        boolean isNeedMiniMap = false;

        if (supportMapFragment != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            Log.d(TAG, "isNeedShowMiniMap() Screen inches : " + screenInches);
            if (screenInches > 4) {
                isNeedMiniMap = true;
            }
        }
        return isNeedMiniMap;
    }

    /**
     * Opens the system chooser so the user picks which app receives the plain-text URL.
     */
    private void shareTextUrl(String finalUrl) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, finalUrl);
        startActivity(Intent.createChooser(share, "Share point"));
    }

    /**
     * Undoes what the popup added: the favourite marker or overlay, the chosen-point marker, the
     * static pin and the action bar change. Each removal checks for null first, so it also works
     * when nothing was added.
     */
    public void hideAddOrganisationMenu() {
        if (null != pointFromFavouritesMarker) {
            pointFromFavouritesMarker.remove();
            pointFromFavouritesMarker = null;
        }
        // The stored overlay is removed, and favoriteMarkerLayer returns to null so no second
        // removal is attempted.
        if (openStreetMap != null && favoriteMarkerLayer != null) {
            openStreetMap.getOverlays().remove(favoriteMarkerLayer);
            openStreetMap.invalidate();
            favoriteMarkerLayer = null;
        }
        addOrganizationPopup.setVisibility(View.GONE);
        navigationCallbacks.showHideActionbar(false);
        if (marker != null) {
            marker.remove();
        }
        staticPinImageView.setVisibility(View.GONE);
    }

    /**
     * Returns the GPS fix when there is one, otherwise the network fix, without comparing age or
     * accuracy; the result may be null.
     */
    private Location getLastKnownLocations() {
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            lastKnownLocationByGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            lastKnownLocationByNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return (lastKnownLocationByGPS != null) ? lastKnownLocationByGPS : lastKnownLocationByNetwork;

    }


    @Override
    public void onStop() {
        super.onStop();
        // Only the radar version call is cancelled; the geocoding and saving calls started here
        // keep running and their callbacks may arrive after the stop.
        if (null != actualVersion) {
            actualVersion.cancel();
        }
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onPause() {
        // The osmdroid center is handed to OSMProvider and its location display switched off.
        // stopLocationUpdate then unregisters this listener, and onResume registers it again.
        if (null != openStreetMap) {
            OSMProvider.getInstance().setLastKnownCameraPosition(openStreetMap.getMapCenter());
            Utils.disableMyLocation(openStreetMap);
        }
        stopLocationUpdate();
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart() called");
        super.onStart();
    }

    @Override
    public void onResume() {

        Log.d(TAG, "onResume() called");
        super.onResume();
        // Location updates, and with them the radar warnings, stop in onPause and start again here.
        getLocation();
        // Builds the button animations from the current settings, one second per frame in a loop.
        // The layer-types frame is always added, so there is at least one frame; with traffic and
        // weather on and radars off the cycle is traffic, types, weather over three seconds. Two
        // drawables are needed because a Drawable drives a single view through its callback.
        animation = new AnimationDrawable();
        animation2 = new AnimationDrawable();

        if (getBoolPreference("traffic_layer_preference")) {
            animation.addFrame(getResources().getDrawable(R.drawable.icon_choose_layer_traffic), 1000);
            animation2.addFrame(getResources().getDrawable(R.drawable.icon_choose_layer_traffic), 1000);
        }
        if (Settings.isRadarsEnabled()) {
            animation.addFrame(getResources().getDrawable(R.drawable.icon_choose_layer_camera), 1000);
            animation2.addFrame(getResources().getDrawable(R.drawable.icon_choose_layer_camera), 1000);
            // Radars are drawn from the database on each resume, with no server check.
            onOldRadarsVersion(Settings.getMapSDK());
        }
        animation.addFrame(getResources().getDrawable(R.drawable.icon_choose_layer_types), 1000);
        animation2.addFrame(getResources().getDrawable(R.drawable.icon_choose_layer_types), 1000);
        if (Settings.isWeatherTurnOn()) {
            animation.addFrame(getResources().getDrawable(R.drawable.icon_choose_layer_weather), 1000);
            animation2.addFrame(getResources().getDrawable(R.drawable.icon_choose_layer_weather), 1000);
            // Weather rows already stored are redrawn on each resume.
            showWeatherMarkers();
        }


        animation.setOneShot(false);
        animation2.setOneShot(false);

        choosLayerTypeButton.setBackgroundDrawable(animation);
        tutorialButton.setBackgroundDrawable(animation2);

        animation.start();
        animation2.start();
        updateZoomButtons();


    }


    /**
     * The broadcast actions this fragment listens for; each one arrives in onEventReceived.
     */
    @Override
    protected String[] getActions() {
        return new String[]{
                "radar_warning",
                "radars_visibility_changed",
                "map_rotation_changed",
                "map_buttons_zoom",
                "map_3d_enable_state"};
    }

    @Override
    protected void onEventReceived(String action, String errorMsg, Intent data) {
        Log.d(TAG, "onEventReceived() called with: action = [" + action + "], errorMsg = [" + errorMsg + "], data = [" + data + "]");
        // Any of the three map-setting actions reapplies zoom buttons, tilt and rotation together,
        // since each update method reads its settings afresh.
        if ("map_rotation_changed".equals(action) ||
                "map_buttons_zoom".equals(action)
                || "map_3d_enable_state".equals(action)) {
            updateZoomButtons();
            update3DMode();
            updateRotationMode();
        } else if ("radar_warning".equals(action)) {
            // The alert is shown only when the parent tab fragment has tab 0 selected; the speed
            // limit defaults to 0 when the extra is missing. The parent must be a
            // MainTabsFragment.
            MainTabsFragment mainTabsFragment = (MainTabsFragment) getParentFragment();
            if (mainTabsFragment.getCurrentTab() == 0) {
                ((HomeActivity) getActivity()).showRadarAlertFragment(data.getIntExtra("speed_limit", 0));
            }
        } else if ("radars_visibility_changed".equals(action)) {
            // Rebuilding the current map refetches the radar version or, when radars are off,
            // clears radarsList.
            recreateMap(Settings.getMapSDK(), Settings.getMapType());
        }
    }

    private void updateZoomButtons() {
        // Zoom buttons follow the setting on each resume and on the map-setting events.
        if (Settings.isZoomBtnMapEnabled()) {
            zoomIn.setVisibility(View.VISIBLE);
            zoomOut.setVisibility(View.VISIBLE);
        } else {
            zoomIn.setVisibility(View.GONE);
            zoomOut.setVisibility(View.GONE);
        }
    }

    private void configureButtons() {
        // Google zoom changes by one level with a 300 ms animation around the current center;
        // osmdroid uses its controller's own zoom step.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openStreetMap != null) {
                    openStreetMap.getController().zoomIn();
                } else if (map != null) {
                    float zoomLevel = map.getCameraPosition().zoom + 1;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoomLevel);
                    map.animateCamera(cameraUpdate, 300, null);
                }
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openStreetMap != null) {
                    openStreetMap.getController().zoomOut();
                } else if (map != null) {
                    float zoomLevel = map.getCameraPosition().zoom - 1;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoomLevel);
                    map.animateCamera(cameraUpdate, 300, null);
                }
            }
        });
        // Tells a tap from a double tap by the time between ACTION_DOWN events. Each down posts
        // showMyLocationRunnable 250 ms later; a second down within 250 ms removes every pending
        // post of it and instead zooms to the best fix, at 15 on Google or 17 on osmdroid. For
        // example downs at 0 and 180 ms: 180 < 250, so both posted runs are dropped. Returning
        // false leaves the event to the button.
        myLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.postDelayed(showMyLocationRunnable, 250);
                    long thisTime = System.currentTimeMillis();
                    if (thisTime - lastMyLocationTouchTime < 250) {
                        // A double tap without both location permissions asks for them;
                        // lastMyLocationTouchTime is not updated on this path.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION_FOR_MY_LOCATION);
                            return false;
                        } else {
                            handler.removeCallbacks(showMyLocationRunnable);
                            // The best provider fix only gates the move on Google. The position
                            // used there is the map's own my-location fix, which is null until
                            // that layer has one, and then the camera does not move.
                            Location location = getBestLastKnownLocation();
                            if (location != null) {
                                if (map != null) {
                                    location = map.getMyLocation();
                                    if (location != null) {
                                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                                        map.animateCamera(cameraUpdate, 350, null);
                                    }
                                } else {
                                    GeoPoint startPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
                                    openStreetMap.getController().setCenter(startPoint);
                                    openStreetMap.getController().setZoom(17);
                                    Utils.showMyLocation(openStreetMap, location);
                                }
                            }
                        }
                    }
                    lastMyLocationTouchTime = thisTime;
                }
                return false;
            }
        });
    }

    /**
     * Returns the fix with the smallest accuracy radius among enabled providers, e.g. GPS at 12 m
     * beats network at 40 m. Providers with no fix are skipped, and null comes back when none has
     * one. Either location permission suffices here.
     */
    @Nullable
    private Location getBestLastKnownLocation() {
        Location bestLocation = null;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mLocationManager.getProviders(true);
            for (String provider : providers) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }

    /**
     * -1 makes the first touch count as a single tap, since the difference to the current time is
     * far above 250 ms.
     */
    private long lastMyLocationTouchTime = -1;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it.
     */
    private Handler handler = new Handler();
    /**
     * Single-tap action. osmdroid is centered on the last known fix without a zoom change. Google
     * keeps its zoom unless it is below 8, in which case it uses 15, e.g. zoom 6 animates to 15
     * while zoom 11 stays 11. Without a fix a waiting toast shows; without both permissions they
     * are requested, and a grant re-runs this.
     */
    private Runnable showMyLocationRunnable = new Runnable() {
        @Override
        public void run() {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (openStreetMap != null) {
                    lastKnownLocation = getLastKnownLocations();
                    if (lastKnownLocation != null) {
                        GeoPoint startPoint = new GeoPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                        openStreetMap.getController().setCenter(startPoint);
                        Utils.showMyLocation(openStreetMap, lastKnownLocation);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.waiting_location), Toast.LENGTH_SHORT).show();
                    }
                } else if (map != null) {
                    lastKnownLocation = getLocation();
                    if (lastKnownLocation != null) {
                        float zoomLevel = map.getCameraPosition().zoom;
                        if (zoomLevel < 8) {
                            zoomLevel = 15;
                        }
                        map.setMyLocationEnabled(true);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), zoomLevel);
                        map.animateCamera(cameraUpdate, 350, null);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.waiting_location), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION_FOR_MY_LOCATION);
            }
        }
    };

    /**
     * Turns on the location display without moving the camera. The activity check matters because
     * loadOpenStreetMap calls this from a delayed post that can run after detach.
     */
    private void showUserLocationWithoutMovingMap() {
        if (getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (openStreetMap != null) {
                    lastKnownLocation = getLastKnownLocations();
                    if (lastKnownLocation != null) {
                        Utils.showMyLocation(openStreetMap, lastKnownLocation);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.waiting_location), Toast.LENGTH_SHORT).show();
                    }
                } else if (map != null) {
                    lastKnownLocation = getLocation();
                    if (lastKnownLocation != null) {
                        map.setMyLocationEnabled(true);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.waiting_location), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION_FOR_MY_LOCATION);
            }
        }
    }

    /**
     * Tilt gestures follow the 3D setting; when it is off the camera is moved to tilt 0 and keeps
     * its target, zoom and bearing.
     */
    private void update3DMode() {
        if (null != map) {
            map.getUiSettings().setTiltGesturesEnabled(Settings.is3DMapEnabled());
            if (!Settings.is3DMapEnabled()) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition()).tilt(0).build()));
            }
        }
    }

    /**
     * Rotation gestures and the compass follow one setting; when rotation is off the bearing is
     * reset to 0 so north stays up.
     */
    private void updateRotationMode() {
        if (null != map) {
            map.getUiSettings().setRotateGesturesEnabled(Settings.isRotationMapEnabled());
            if (!Settings.isRotationMapEnabled()) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition()).bearing(0).build()));
            }
            map.getUiSettings().setCompassEnabled(Settings.isRotationMapEnabled());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Geocoder client; fetchAddresByLocation builds a fresh one before each lookup, so these
        // values are replaced on first use.
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.GEOCODER_BASE_URL).addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MyMapsService.class);
    }

    /**
     * Load google map and set listeners(zoom change,move, etc.)
     *
     * @param mapType   id of map type
     * @param lat       saved latitude
     * @param lon       saved longitude
     * @param zoomLevel saved zoom level
     */

    private void loadGoogleMap(final int mapType, final double lat, final double lon, final float zoomLevel) {
        // openStreetMap is cleared at once so handlers treat the map as Google, while map stays
        // null until onMapReady. The fragment transaction allows state loss, so it can run after
        // the activity saved its state.
        Log.d(TAG, "loadGoogleMap() called with: mapType = [" + mapType + "], lat = [" + lat + "], lon = [" + lon + "], zoomLevel = [" + zoomLevel + "]");
        Log.d(TAG, "before onMapReady: " + Locale.getDefault());
        openStreetMap = null;
        FragmentManager fm = getChildFragmentManager();
        supportMapFragment = SupportMapFragment.newInstance();
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gm) {
                Log.d(TAG, "onMapReady: " + Locale.getDefault());
                map = gm;
                if (map != null) {
                    // Camera choice: the saved position when both coordinates differ from -1, else
                    // the last known fix at zoom 12, else a fixed default point at zoom 12. A
                    // favourite point overrides this in initGoogleMap at zoom 18.
                    if (lat != -1 && lon != -1) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomLevel));
                    } else if (getLastKnownLocations() != null) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(getLastKnownLocations().getLatitude(), getLastKnownLocations().getLongitude()), 12);
                        map.moveCamera(cameraUpdate);
                    } else {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(41.724573, 44.776385), 12);
                        map.moveCamera(cameraUpdate);
                    }
                    if (null != pointFromFavourites) {
                        showFavouriteMarker();
                    }
                    changeGoogleMapType(mapType);
                    // Each camera move is recorded in GoogleMapProvider and mirrored to the mini
                    // map at the lower zoom; a move with the mini map present also closes its type
                    // menu.
                    map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            GoogleMapProvider.getInstance().setLastKnownCameraPosition(map.getCameraPosition());
                            if (null != miniMap) {
                                miniMap.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, map.getCameraPosition().zoom - MINIMAP_DIFF_ZOOM));
                                if (rcMapTypeMenu.getVisibility() == View.VISIBLE) {
                                    rcMapTypeMenu.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
                    // initGoogleMap runs after the type is applied, and the mini map is created
                    // after it so showMiniMap can read the main camera.
                    initGoogleMap();
                    if (isNeedShowMiniMap()) {
                        showMiniMap();
                    }
                    showUserLocationWithoutMovingMap();
                }
            }
        });
        fm.beginTransaction()
                .replace(R.id.mapContainer, supportMapFragment)
                .commitAllowingStateLoss();

    }

    /**
     * Replaces any earlier favourite marker or overlay before drawing a new one, so at most one
     * exists. pointFromFavourites must be set, since its coordinates are parsed here. With neither
     * map present nothing is drawn.
     */
    private void showFavouriteMarker() {
        if (null != map) {
            if (pointFromFavouritesMarker != null) {
                pointFromFavouritesMarker.remove();
                pointFromFavouritesMarker = null;
            }
            LatLng latLng = new LatLng(Double.parseDouble(pointFromFavourites.getLat()), Double.parseDouble(pointFromFavourites.getLng()));
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_icon);
            pointFromFavouritesMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(b))
                    .title(pointFromFavourites.getTitle()));
        } else if (null != openStreetMap) {
            if (favoriteMarkerLayer != null) {
                openStreetMap.getOverlays().remove(favoriteMarkerLayer);
                openStreetMap.invalidate();
                favoriteMarkerLayer = null;
            }
            ArrayList<OverlayItem> anotherOverlayItemArray = new ArrayList<OverlayItem>();
            GeoPoint geoPoint = new GeoPoint(Double.parseDouble(pointFromFavourites.getLat()), Double.parseDouble(pointFromFavourites.getLng()));
            OverlayItem overlayItem = new OverlayItem("", "", geoPoint);
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_icon);
            overlayItem.setMarker(new BitmapDrawable(getResources(), b));
            anotherOverlayItemArray.add(overlayItem);
            ItemizedIconOverlay<OverlayItem> anotherItemizedIconOverlay = new ItemizedIconOverlay<>(getContext(), anotherOverlayItemArray, null);
            openStreetMap.getOverlays().add(anotherItemizedIconOverlay);
            // The new overlay is kept, and removal later uses it.
            favoriteMarkerLayer = anotherItemizedIconOverlay;
        }
    }

    /**
     * Initialize mini map menu with map types
     */
    private void configureMiniMapMenu() {
        // Builds the type menu shown over the mini map. The icon order standard, hybrid, satellite
        // pairs with type ids 0, 1 and 2 of changeGoogleMapType, and the clicked Integer is passed
        // on as that id to reload the large Google map.
        rcMapTypeMenu.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcMapTypeMenu.setHasFixedSize(false);
        MapTypesMiniMapAdapter mapTypesMiniMapAdapter = new MapTypesMiniMapAdapter(getResources().getStringArray(R.array.google_map_types),
                new int[]{R.drawable.ic_map_standart, R.drawable.ic_map_hybrid, R.drawable.ic_map_satellite});
        mapTypesMiniMapAdapter.setOnItemClickListener(new OnItemClickListener<Integer>() {
            @Override
            public void onItemClick(Integer item) {
                rcMapTypeMenu.setVisibility(View.GONE);
                loadMapWithType(HomeActivity.MAP_SDK_GOOGLE, item);
            }
        });
        rcMapTypeMenu.setAdapter(mapTypesMiniMapAdapter);
    }

    /**
     * Creates a new mini map fragment on each call and shows its block raised above the map.
     * Gestures are off, so the mini map only follows the main camera, and a click toggles the type
     * menu, creating its adapter on first use.
     */
    private void showMiniMap() {
        flMiniMapBlock.setVisibility(View.VISIBLE);
        ViewCompat.setElevation(flMiniMapBlock, 10);
        miniMapSupportFragment = SupportMapFragment.newInstance();
        miniMapSupportFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gm) {
                miniMap = gm;
                miniMap.setPadding(1000, 1000, 1000, 1000);
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    miniMap.setMyLocationEnabled(true);

                }
                // The first camera and the contrasting type are set only when the main map is
                // ready; later positions come from the main map's camera move listener.
                if (null != map) {
                    miniMap.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, map.getCameraPosition().zoom - MINIMAP_DIFF_ZOOM));
                    adaptMiniMapType();
                }
                miniMap.getUiSettings().setAllGesturesEnabled(false);
                miniMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (rcMapTypeMenu.getAdapter() == null) {
                            configureMiniMapMenu();
                        }
                        rcMapTypeMenu.setVisibility(rcMapTypeMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        if (rcMapTypeMenu.getVisibility() == View.VISIBLE && rcMapTypeMenu.getAdapter() != null) {
                            rcMapTypeMenu.getAdapter().notifyDataSetChanged();
                        }
                    }
                });


            }
        });
        getChildFragmentManager().beginTransaction()
                .replace(R.id.flMiniMap, miniMapSupportFragment)
                .commitAllowingStateLoss();
    }

    private void hideMiniMap() {
        // Hides the block and menu and removes the mini map fragment if one exists.
        rcMapTypeMenu.setVisibility(View.GONE);
        flMiniMapBlock.setVisibility(View.GONE);
        if (miniMapSupportFragment != null) {
            getChildFragmentManager().beginTransaction().remove(miniMapSupportFragment).commitAllowingStateLoss();
            miniMapSupportFragment = null;
        }
    }

    /**
     * Change map type according to new selected type
     *
     * @param newGoogleMapType - type id that user selected
     */
    private void changeGoogleMapType(int newGoogleMapType) {
        // Saves the choice through navigationCallbacks first, then sets the type. Ids 0, 1 and 2
        // map to normal, hybrid and satellite; any other id shows normal and saves 0, e.g. id 7
        // ends as normal with 0 stored. map must be non-null.
        navigationCallbacks.saveMapSdkAndType(HomeActivity.MAP_SDK_GOOGLE, newGoogleMapType);
        switch (newGoogleMapType) {
            case 0:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case 2:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            default:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                navigationCallbacks.saveMapSdkAndType(HomeActivity.MAP_SDK_GOOGLE, 0);
        }
    }

    /**
     * when large gmap type changes - change mini map type too
     */
    private void adaptMiniMapType() {
        // Picks a contrasting mini map type: a hybrid or satellite large map gets a normal mini
        // map, and a normal or terrain one gets hybrid.
        if (miniMap != null && map != null) {
            if (map.getMapType() == GoogleMap.MAP_TYPE_HYBRID || map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                miniMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL || map.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
                miniMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        }
    }

    /**
     * Initialize google map; handlers for google map; dealing with permissions
     */
    private void initGoogleMap() {
        // Requires a ready map. Enables the blue dot when fine location is granted, otherwise
        // asks; the answer arrives in onRequestPermissionsResult under PERMISSION_LOCATION.
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
        }

        update3DMode();
        updateRotationMode();
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setTrafficEnabled(getBoolPreference("traffic_layer_preference"));

        MapsInitializer.initialize(getActivity());
        if (null != pointFromFavourites) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(pointFromFavourites.getLat()), Double.parseDouble(pointFromFavourites.getLng())), 18);
            map.moveCamera(cameraUpdate);
        }
        // The fragment's onCameraChange recomputes weather and radar visibility after camera
        // changes.
        map.setOnCameraChangeListener(this);
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press opens the popup at the pressed point with the extra buttons shown,
                // keeping the current zoom (-1).
                showAddOrganizationView(latLng.latitude, latLng.longitude, -1, true);
            }


        });
        // A plain map click only closes the mini map's type menu.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Log.d(TAG, "onMapClick() called with: latLng = [" + latLng + "]");
                if (rcMapTypeMenu.getVisibility() == View.VISIBLE) {
                    rcMapTypeMenu.setVisibility(View.GONE);
                }
            }
        });
        // onMarkerClick returns true for every marker, which suppresses the default info window
        // and camera move.
        map.setOnMarkerClickListener(this);
        // Opens the popup once at the user's position when the arguments asked for it.
        if (isNeededShowAddOrganizationView()) {
            showAddOrganizationViewOnUserPosition();
        }
    }

    /**
     * Picks the point in order: last known fix, then the Google center, then the osmdroid center.
     * The popup opens without the extra buttons.
     */
    public void showAddOrganizationViewOnUserPosition() {
        Location userLocation = getLastKnownLocations();
        final double lat;
        final double lon;
        if (userLocation != null) {
            lat = userLocation.getLatitude();
            lon = userLocation.getLongitude();
        } else if (map != null) {
            lat = map.getCameraPosition().target.latitude;
            lon = map.getCameraPosition().target.longitude;
        } else {
            lat = openStreetMap.getMapCenter().getLatitude();
            lon = openStreetMap.getMapCenter().getLongitude();
        }
        showAddOrganizationView(lat, lon, -1, false);
    }

    /**
     * Show add organization to point menu
     *
     * @param lat    latitued of given point
     * @param lon    longitude of given point
     * @param zoom   zoom of map
     * @param showExtraButtons show extra buttons if True
     */
    private void showAddOrganizationView(final double lat, final double lon, final int zoom, final boolean showExtraButtons) {
        // Opens the popup on the UI thread: stores the point, shows the pin and, if asked, the
        // extra buttons, vibrates, wires saving, then centers the map on the point and starts its
        // reverse geocoding. zoom -1 keeps the current zoom, and every caller here passes -1.
        latForNear = lat;
        lngForNear = lon;
        final LatLng latLng = new LatLng(lat, lon);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View llExtraButtons = getView().findViewById(R.id.llExtraButtons);
                if (showExtraButtons) {
                    llExtraButtons.setVisibility(View.VISIBLE);
                } else {
                    llExtraButtons.setVisibility(View.GONE);
                }
                addOrganizationPopup.setVisibility(View.VISIBLE);
                staticPinImageView.setVisibility(View.VISIBLE);
                navigationCallbacks.showHideActionbar(true);
                myVib.vibrate(50);
                // The listener is replaced on each opening so it captures this point. The dialog
                // is prefilled with whatever address text is shown, which stays empty until
                // geocoding answers.
                savePointConteinr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        SingleInputDialogFragment saveRouteDialogFragment = new SingleInputDialogFragment(address.getText().toString(), new SingleInputDialogFragment.SingleInputDialogListener() {

                            @Override
                            public void onPositiveClicked(String input) {
                                sendPointSavingRequest(lat, lon, input);
                            }

                            @Override
                            public void onNegativeClicked() {
                            }
                        });
                        saveRouteDialogFragment.show(getFragmentManager(), null);
                    }
                });
                // The container is laid out again after the popup opens. A one-shot listener
                // recenters on the point after the next layout change and then removes itself. For
                // osmdroid a given zoom is scaled by 1.14, e.g. 15 gives 17.1, set as 17.
                mapsContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v,
                                               int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        v.removeOnLayoutChangeListener(this);
                        if (map != null) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom == -1 ? map.getCameraPosition().zoom : zoom));
                        } else if (openStreetMap != null) {
                            openStreetMap.getController().setCenter(new GeoPoint(lat, lon));
                            if (zoom != -1) {
                                openStreetMap.getController().setZoom((int) (zoom * 1.14));
                            }
                            openStreetMap.invalidate();
                        }
                    }
                });
                // Google: fetch the address, then center immediately at the current zoom; the
                // layout listener centers again after the popup settles.
                if (map != null) {
                    getAddressByLatLng(latLng, HomeActivity.MAP_SDK_GOOGLE);
                    if (marker != null) {
                        marker.remove();
                    }
                    marker = map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(0)));
                    marker.remove();
                    map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {
                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {
                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {

                        }
                    });
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, map.getCameraPosition().zoom));
                } else {
                    if (null != clickedOverlayItem) {
                        openStreetMap.getOverlays();
                    }
                    // osmdroid: center on the point and fetch the address with the osmdroid id.
                    openStreetMap.getController().setCenter(new GeoPoint(lat, lon));
                    openStreetMap.invalidate();
                    getAddressByLatLng(latLng, HomeActivity.MAP_SDK_OSM);
                }
            }
        });

    }


    /**
     * Rebuilds the Retrofit client and service on each call, replacing the fields. The query is
     * "lat,lon" from Double.toString, e.g. 12.5 and 7.25 give "12.5,7.25". The callback, delivered
     * on the main thread by Retrofit on Android, gets the first result, or null for an
     * unsuccessful response, an empty result list or a network failure.
     */
    private void fetchAddresByLocation(final double lat, final double lon, final OnGeoDataReceived onGeoDataReceived) {
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.GEOCODER_BASE_URL).addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MyMapsService.class);
        geocoderData = service.getAddress(String.format("%s,%s", Double.toString(lat), Double.toString(lon)), AppConfig.GEOCODER_KEY, getLanguage());
        geocoderData.enqueue(new Callback<ReversedGeocoderData>() {
            @Override
            public void onResponse(Call<ReversedGeocoderData> call, Response<ReversedGeocoderData> response) {
                if (response.isSuccessful() && response.body().getResults().size() > 0) {
                    onGeoDataReceived.onDataReceived(response.body().getResults().get(0));
                } else {
                    onGeoDataReceived.onDataReceived(null);
                }
            }

            @Override
            public void onFailure(Call<ReversedGeocoderData> call, Throwable t) {
                onGeoDataReceived.onDataReceived(null);

            }
        });

    }

    /**
     * Latest reverse-geocoding result, written by both lookups in getAddressByLatLng.
     */
    private mymap.ge.mymap.entity.geocoder.Result res = null;

    /**
     * Sends request for geocoding and api to get point by coordinates
     *
     * @param latLng      latitude, longitude
     * @param mapSDKid id of map user choosed
     */
    private void getAddressByLatLng(final LatLng latLng, final int mapSDKid) {
        // Clears the shown address, then installs an add-organisation action and starts a lookup
        // for the given point. The action geocodes the camera center at tap time, not latLng,
        // because the static pin marks the center; on success it opens the add screen with that
        // center and closes the popup, on failure it shows a no-connection toast. mapSDKid chooses
        // whose center is passed.
        address.setText("");
        addOrganisation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double lat;
                double lng;
                if (map != null) {
                    lat = map.getCameraPosition().target.latitude;
                    lng = map.getCameraPosition().target.longitude;
                } else {
                    lat = openStreetMap.getMapCenter().getLatitude();
                    lng = openStreetMap.getMapCenter().getLongitude();
                }
                fetchAddresByLocation(lat, lng, new OnGeoDataReceived() {
                    @Override
                    public void onDataReceived(@Nullable mymap.ge.mymap.entity.geocoder.Result res) {
                        if (res == null) {
                            Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                        } else {
                            MapsFragment.this.res = res;
                            MapsFragment.this.address.setText(res.getFormattedAddress());
                            switch (mapSDKid) {
                                case HomeActivity.MAP_SDK_GOOGLE:
                                    navigationCallbacks.openAddOrganisationFragment(map.getCameraPosition().target, res);
                                    break;
                                case HomeActivity.MAP_SDK_OSM:
                                    navigationCallbacks.openAddOrganisationFragment(new LatLng(openStreetMap.getMapCenter().getLatitude(), openStreetMap.getMapCenter().getLongitude()), res);
                                    break;
                            }
                            hideAddOrganisationMenu();
                        }
                    }

                });

            }
        });

        // This lookup fills the address and wires the From and To buttons. When it fails they keep
        // any listeners from an earlier popup.
        fetchAddresByLocation(latLng.latitude, latLng.longitude, new OnGeoDataReceived() {
            @Override
            public void onDataReceived(@Nullable final mymap.ge.mymap.entity.geocoder.Result res) {
                if (res != null) {
                    MapsFragment.this.res = res;
                    address.setText(res.getFormattedAddress());
                    // Both route buttons pass the current camera center together with the address
                    // geocoded for the popup's point; From fills "route_point_a" and To fills
                    // "route_point_b".
                    fromContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (map != null) {
                                LatLng latLng = map.getCameraPosition().target;
                                Intent i = new Intent(getContext(), RoutesActivity.class);
                                RoutePoint routePoint = new RoutePoint();
                                routePoint.setAddress(res.getFormattedAddress());
                                mymap.ge.mymap.entity.place_detailed.Location coordinates = new mymap.ge.mymap.entity.place_detailed.Location(latLng.latitude, latLng.longitude);
                                routePoint.setCoordinates(coordinates);
                                i.putExtra("route_point_a", routePoint);
                                startActivity(i);
                            } else if (openStreetMap != null) {
                                LatLng latLng = new LatLng(openStreetMap.getMapCenter().getLatitude(), openStreetMap.getMapCenter().getLongitude());
                                Intent i = new Intent(getContext(), RoutesActivity.class);
                                RoutePoint routePoint = new RoutePoint();
                                routePoint.setAddress(res.getFormattedAddress());
                                mymap.ge.mymap.entity.place_detailed.Location coordinates = new mymap.ge.mymap.entity.place_detailed.Location(latLng.latitude, latLng.longitude);
                                routePoint.setCoordinates(coordinates);
                                i.putExtra("route_point_a", routePoint);
                                startActivity(i);
                            }
                        }
                    });

                    toContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (map != null) {
                                LatLng latLng = map.getCameraPosition().target;
                                Intent i = new Intent(getContext(), RoutesActivity.class);
                                RoutePoint routePoint = new RoutePoint();
                                routePoint.setAddress(res.getFormattedAddress());
                                mymap.ge.mymap.entity.place_detailed.Location coordinates = new mymap.ge.mymap.entity.place_detailed.Location(latLng.latitude, latLng.longitude);
                                routePoint.setCoordinates(coordinates);
                                i.putExtra("route_point_b", routePoint);
                                startActivity(i);
                            } else if (openStreetMap != null) {
                                LatLng latLng = new LatLng(openStreetMap.getMapCenter().getLatitude(), openStreetMap.getMapCenter().getLongitude());
                                Intent i = new Intent(getContext(), RoutesActivity.class);
                                RoutePoint routePoint = new RoutePoint();
                                routePoint.setAddress(res.getFormattedAddress());
                                mymap.ge.mymap.entity.place_detailed.Location coordinates = new mymap.ge.mymap.entity.place_detailed.Location(latLng.latitude, latLng.longitude);
                                routePoint.setCoordinates(coordinates);
                                i.putExtra("route_point_b", routePoint);
                                startActivity(i);
                            }
                        }
                    });
                }
            }

        });

    }

    /**
     * Builds a fresh osmdroid view filling the container. Type ids 0 to 4 pick built-in tile
     * sources, and any other id falls back to the first one and saves 0. Camera order: saved
     * position, else zoom 13 at the last known fix or a fixed default point, and a favourite point
     * overrides both at zoom 18.
     */
    private void loadOpenStreetMap(int mapType, final double lat, final double lon, final int zoomLevel) {
        Log.d(TAG, "loadOpenStreetMap() called with: mapType = [" + mapType + "], lat = [" + lat + "], lon = [" + lon + "], zoomLevel = [" + zoomLevel + "]");
        openStreetMap = new MyCustomMapView(getContext());
        MapView.LayoutParams mapParams = new MapView.LayoutParams(
                MapView.LayoutParams.MATCH_PARENT,
                MapView.LayoutParams.MATCH_PARENT,
                null,
                0,
                0, 0);
        navigationCallbacks.saveMapSdkAndType(HomeActivity.MAP_SDK_OSM, mapType);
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
                navigationCallbacks.saveMapSdkAndType(HomeActivity.MAP_SDK_OSM, 0);
                openStreetMap.setTileSource(TileSourceFactory.MAPNIK);
        }
        // The favourite overlay is added before the view joins the container; it only needs the
        // view's overlay list.
        if (null != pointFromFavourites) {
            showFavouriteMarker();
        }
        openStreetMap.setLayoutParams(mapParams);
        mapsContainer.addView(openStreetMap);
        openStreetMap.setMultiTouchControls(true);
        if (lat != -1 && lon != -1) {
            // openstreet map zoom = googlemap zoom*1.14
            openStreetMap.getController().setCenter(new GeoPoint(lat, lon));
            openStreetMap.getController().setZoom(zoomLevel);
        } else {
            openStreetMap.getController().setZoom(13);
            if (getLastKnownLocations() != null) {
                GeoPoint startPoint = new GeoPoint(getLastKnownLocations().getLatitude(), getLastKnownLocations().getLongitude());
                openStreetMap.getController().setCenter(startPoint);
            } else {
                GeoPoint startPoint = new GeoPoint(41.724573, 44.776385);
                openStreetMap.getController().setCenter(startPoint);
            }
        }
        // A favourite point overrides the restored camera here too.
        if (null != pointFromFavourites) {
            openStreetMap.getController().setCenter(new GeoPoint(Double.parseDouble(pointFromFavourites.getLat()), Double.parseDouble(pointFromFavourites.getLng())));
            openStreetMap.getController().setZoom(18);
        }

        openStreetMap.setOnLongpressListener(new MyCustomMapView.OnLongpressListener() {
            @Override
            public void onLongpress(final MapView view, final IGeoPoint longpressLocation) {
                showAddOrganizationView(longpressLocation.getLatitude(), longpressLocation.getLongitude(), -1, true);
            }
        });
        openStreetMap.setOnZoomChangeListener(this);
        // The one-shot popup request is honoured here too, as for Google.
        if (isNeededShowAddOrganizationView()) {
            showAddOrganizationViewOnUserPosition();
        }
        // The location display is turned on 100 ms later, after the view has been added to the
        // container.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showUserLocationWithoutMovingMap();
            }
        }, 100);
    }

    /**
     * Sends the point to the favourites endpoint with the device id, the "add" action, the title
     * typed in the dialog and the coordinates, and reports the outcome with a toast.
     */
    private void sendPointSavingRequest(final double lat, final double lng, String pointTitle) {
        final Retrofit retro = new Retrofit.Builder()
                .baseUrl("https://maps-backend.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final MyMapsService serv = retro.create(MyMapsService.class);
        Call<Object> repos = serv.addPointToFavourites(getDeviceId(),
                "add", pointTitle,
                lat, lng);
        repos.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), getString(R.string.point_saved_successfully), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "saved successfully with error", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(getContext(), R.string.save_error, Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Receives one geocoding result, or null for any kind of failure.
     */
    private interface OnGeoDataReceived {
        void onDataReceived(@Nullable mymap.ge.mymap.entity.geocoder.Result res);
    }

    /**
     * Queries radars from the server and stores them in the database
     * @param mapSDK      id of map chosen
     * @param lastVersion version of radars to load
     */
    private void getRadarsFromServer(final int mapSDK, final String lastVersion) {
        // Shows a progress dialog while downloading radars for lastVersion. On success it deletes
        // every stored Radar row in a blocking call, inserts the new list, and only once the
        // insert completes draws them and stores lastVersion. A failed insert leaves the old
        // version stored, so the next version check downloads again. A download error shows a
        // dialog only while the fragment is attached.
        getCompositeDisposable().add(ServiceGenerator.getServerApi("https://maps-backend.example")
                .getRadars(lastVersion)
                .compose(RxHelper.<Radar[]>applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showProgressDialog(getString(R.string.loading));
                    }
                })
                .subscribeWith(new DisposableSingleObserver<Radar[]>() {
                    @Override
                    public void onSuccess(Radar[] radarsArray) {
                        dismissProgressDialog();
                        MyApplication.getInstance().getData().toBlocking().delete(Radar.class).get().value();
                        final List<Radar> newRadarList = Arrays.asList(radarsArray);
                        MyApplication.getInstance().getData().insert(newRadarList).toObservable().subscribe(new Observer<Iterable<Radar>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Iterable<Radar> value) {

                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                                setupRadars(newRadarList, mapSDK);
                                Settings.setActualRadarVersion(lastVersion);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        if (isAdded() && !isDetached()) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.connection_error)
                                    .setMessage(R.string.check_internet_connection)
                                    .setCancelable(false)
                                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).show();
                        }
                    }
                }));
    }

    /**
     * Fills the three parallel lists from rl in its order: coordinate 0 of each radar is its
     * position and coordinate 1 the point it faces, so every radar needs at least two coordinates.
     * The icon URLs keep the same order, so bitmap i in drawPinsWithRadarIconByMapType belongs to
     * radar i.
     */
    private void setupRadars(List<Radar> rl, int mapSDK) {
        radarsList = rl;
        radarsLocation = null;
        radarsLocation = new ArrayList<Location>();
        radarsLookingLocation = null;
        radarsLookingLocation = new ArrayList<Location>();
        String[] urls = new String[rl.size()];
        int index = 0;
        for (Radar radar : rl) {
            urls[index] = radar.getIcon_url();
            index++;
            Coordinates radarPosition = radar.getCoordinates().get(0);
            Coordinates radarLooking = radar.getCoordinates().get(1);
            LatLng radarPositionLatLng = radarPosition.toLatLng();
            LatLng radarLookingLatLng = radarLooking.toLatLng();
            Location loc = new Location("");
            loc.setLatitude(radarPositionLatLng.latitude);
            loc.setLongitude(radarPositionLatLng.longitude);
            radarsLocation.add(loc);
            Location loc1 = new Location("");
            loc1.setLatitude(radarLookingLatLng.latitude);
            loc1.setLongitude(radarLookingLatLng.longitude);
            radarsLookingLocation.add(loc1);
        }
        drawPinsWithRadarIconByMapType(urls, mapSDK);
    }

    /**
     * Moves camera to particular point when user drives fast and plays radar warnings
     * @param location current location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Records the fix in LastLocationsProvider. Speed in m/s times 3600/1000 gives km/h, e.g.
        // 3 m/s is 10.8 km/h, over 8, so the map follows the user unless the popup is shown.
        // Google recenters only when the user is inside the visible region, so a map panned
        // elsewhere stays put, and exceptions there are swallowed; osmdroid recenters on each such
        // fix.
        LastLocationsProvider.getInstance().addLastLocation(location);
        if (location.getSpeed() * 3600 / 1000 > 8 && !addOrganizationPopup.isShown()) {
            if (map != null) {
                try {
                    LatLng myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
                    if (bounds.contains(myLocationLatLng)) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), map.getCameraPosition().zoom));
                    }
                } catch (Exception e) {

                }
            } else if (openStreetMap != null) {
                GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
                openStreetMap.getController().setCenter(point);
                openStreetMap.invalidate();
            }
        }
        lastKnownLocation = location;
        // At most one sound per fix: each nearby radar is tried with its second radius and outer
        // flag first, then its first radius and inner flag. An outer beep arms the inner one, and
        // an inner beep disarms both. E.g. entering the second radius with the outer flag set
        // beeps and turns outer off and inner on; a later fix within the first radius beeps again
        // and turns both off.
        List<Radar> closestRadars = RadarUtils.getClosestRadarByCorner(radarsList, location);
        for (Radar closestRadar : closestRadars) {
            Log.i("closestRadar", "" + closestRadar);
            if (RadarUtils.objectInRadarZone(closestRadar, location, closestRadar.getRadar_second_radius())
                    && MyApplication.beeper.isNeedOuterBeep(closestRadar.getId())) {
                MyLocationListener.playRadarNotification(getActivity(), closestRadar, false);
                MyApplication.beeper.setNeedOuterBeep(closestRadar.getId(), false);
                MyApplication.beeper.setNeedInnerBeep(closestRadar.getId(), true);
                Log.e("beeper", "second radius");
                break;
            } else if (RadarUtils.objectInRadarZone(closestRadar, location, closestRadar.getRadar_first_radius())
                    && MyApplication.beeper.isNeedInnerBeep(closestRadar.getId())) {
                MyLocationListener.playRadarNotification(getActivity(), closestRadar, true);
                MyApplication.beeper.setNeedInnerBeep(closestRadar.getId(), false);
                MyApplication.beeper.setNeedOuterBeep(closestRadar.getId(), false);
                Log.e("beeper", "first radius");
                break;
            }
        }
    }
/**
 * locationhistory must contain last history of locations
 * checks if driver is going straightly to the radar or not
 */
    private boolean isGoingDirectrly(Location radarLocation) {
        // Reads three history entries, so the history must hold at least three. Returns true only
        // when the distance to the radar strictly falls from entry 0 to entry 1 to entry 2, e.g.
        // 300, 250, 200 m gives true while 300, 300, 200 m gives false.
        Location firstLoc = LastLocationsProvider.getInstance().getLocationhistory()[0];
        Location secondLoc = LastLocationsProvider.getInstance().getLocationhistory()[1];
        Location thirdLoc = LastLocationsProvider.getInstance().getLocationhistory()[2];
        return radarLocation.distanceTo(firstLoc) != radarLocation.distanceTo(secondLoc)
                && radarLocation.distanceTo(firstLoc) > radarLocation.distanceTo(secondLoc)
                && radarLocation.distanceTo(secondLoc) > radarLocation.distanceTo(thirdLoc);
    }

    /**
     * The provider callbacks only log; enabling or disabling a provider does not change the
     * registered updates.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("provider status changed", provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("provider enabled", provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("provider disabled", provider);
    }

    /**
     * Asks the server for the current radar version and downloads radars only when it differs from
     * the one in Settings. The call is stored so onStop can cancel it. An equal version leaves the
     * drawn radars as they are.
     */
    private void getRadarsActualVersion(final int mapSDK) {
        Retrofit radarsRetrofit = new Retrofit.Builder()
                .baseUrl("https://maps-backend.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MyMapsService radarsService = radarsRetrofit.create(MyMapsService.class);
        actualVersion = radarsService.getRadarsActualVersion();
        actualVersion.enqueue(new Callback<ActualVersion>() {
            @Override
            public void onResponse(Call<ActualVersion> call, Response<ActualVersion> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    String lastVersion = Settings.getActualRadarVersion();
                    String lastVersionId = response.body().getData().getLast_version();
                    if (!lastVersion.equals(lastVersionId)) {
                        onNewRadarsVersionAvailable(mapSDK, lastVersionId);
                    }
                }
            }

            @Override
            public void onFailure(Call<ActualVersion> call, Throwable t) {
                dismissProgressDialog();

            }
        });
    }

    /**
     * A stored version of null counts as different and triggers a download. An equal version, or
     * any error, redraws the weather already in the database. The server's version id is passed
     * both as the version to store and as the one to request.
     */
    private void fetchWeatherActualVersion() {
        getCompositeDisposable().add(ServiceGenerator.getServerApi("https://maps-backend.example")
                .getWeatherUpdateUrl()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ActualVersion>() {
                    @Override
                    public void onNext(ActualVersion weatherVersion) {
                        String lastVersion = Settings.getWeatherLastUpdateVersion();
                        String lastVersionId = weatherVersion.getData().getLast_version();
                        if (!(lastVersion != null && lastVersion.equals(lastVersionId))) {
                            updateWeatherFromServer(lastVersionId, lastVersionId);
                        } else {
                            showWeatherMarkers();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showWeatherMarkers();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    /**
     * Requests weather for version and, in onNext, stores it and records newVersion; on error the
     * rows already stored are redrawn.
     */
    private void updateWeatherFromServer(final String newVersion, String version) {
        getCompositeDisposable().add(ServiceGenerator.getServerApi("https://maps-backend.example")
                .getWeather(version)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Weather[]>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showWeatherMarkers();
                    }

                    @Override
                    public void onNext(Weather[] weather) {
                        // The table is emptied before the payload is checked. The version is
                        // saved only once the new rows are stored, so a failed insert or a null
                        // body is downloaded again on the next check.
                        MyApplication.getInstance().getData().toBlocking().delete(Weather.class).get().value();
                        if (null != weather) {
                            Log.d(TAG, "updateWeatherFromServer " + weather.length);

                            MyApplication.getInstance().getData().insert(Arrays.asList(weather)).toObservable().subscribe(new Observer<Iterable<Weather>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Iterable<Weather> value) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {
                                    Settings.setWeatherLastUpdate(newVersion);
                                    showWeatherMarkers();
                                }
                            });
                        }
                    }
                }));
    }

    /**
     * Redraws all weather icons for today. The background step makes two bitmaps per row in order,
     * temperature with city then city only, so row i gives bitmaps 2i and 2i+1. The UI step
     * removes the previous markers or overlay first, then adds new ones, finding the row with j /
     * 2 and the kind with j % 2, e.g. j = 5 is row 2, city only.
     */
    private void showWeatherMarkers() {
        if (getContext() != null) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
            new AsyncTask<Void, Void, List<Bitmap>>() {
                List<Weather> weatherToday;

                @Override
                protected List<Bitmap> doInBackground(Void... params) {
                    if (getActivity() != null) {
                        // Text is white on the Google hybrid and satellite types (ids 1 and 2) and
                        // black otherwise, to contrast with the map.
                        int textColor;
                        if (Settings.getMapSDK() == HomeActivity.MAP_SDK_GOOGLE) {
                            int mapType = Settings.getMapType();
                            if (mapType == 1 || mapType == 2) {
                                textColor = ContextCompat.getColor(getActivity(), android.R.color.white);
                            } else {
                                textColor = ContextCompat.getColor(getActivity(), android.R.color.black);
                            }
                        } else {
                            textColor = ContextCompat.getColor(getActivity(), android.R.color.black);
                        }
                        // Only rows whose stored date equals today's date string from
                        // Weather.dateToString are shown.
                        weatherToday = MyApplication.getInstance().getData().toBlocking().select(Weather.class).where(Weather.DATE.eq(Weather.dateToString(new Date()))).get().toList();
                        String currentLanguage = Settings.getCurrentLanguage();
                        List<Bitmap> bitmaps = new ArrayList<>();
                        String city;

                        for (int i = 0; i < weatherToday.size(); i++) {
                            if (isAdded() && !(isDetached())) {
                                Weather cityWeather = weatherToday.get(i);
                                // Languages other than the three known ones get an empty city
                                // name.
                                city = "";
                                if (currentLanguage.equals("en_US")) {
                                    city = cityWeather.getCity_en();
                                } else if (currentLanguage.equals("ka")) {
                                    city = cityWeather.getCity_ka();
                                } else if (currentLanguage.equals("ru")) {
                                    city = cityWeather.getCity_ru();
                                }
                                //create icon with city and weather
                                Bitmap bmpWeatherIconTemp = Utils.createWeatherClusterBitmap(city, cityWeather.getTemperature_day(),
                                        imageLoader.loadImageSync(cityWeather.getIcon(), HomeActivity.getImageDisplayerOptions(0)), textColor, false);
                                bitmaps.add(bmpWeatherIconTemp);
                                //create icon only with city
                                Bitmap bmpWeatherCityOnly = Utils.createWeatherClusterBitmap(city, cityWeather.getTemperature_day()
                                        , imageLoader.loadImageSync(cityWeather.getIcon(), HomeActivity.getImageDisplayerOptions(0)), textColor, true);
                                bitmaps.add(bmpWeatherCityOnly);
                            } else {
                                // If the fragment detaches mid-loop the result is null, and
                                // onPostExecute then only clears the old icons.
                                return null;
                            }
                        }
                        return bitmaps;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<Bitmap> bitmaps) {
                    // The old weather icons are cleared even when no new bitmaps arrived.
                    overlayToWeather.clear();
                    if (openStreetMap != null) {
                        openStreetMap.getOverlays().remove(osmWeatherLayer);
                    }
                    osmWeatherLayer = null;
                    for (Marker addedMarker : markerToWeather.keySet()) {
                        addedMarker.remove();
                    }
                    markerToWeather.clear();
                    if (isAdded() && !(isDetached()) && bitmaps != null) {
                        int size = bitmaps.size();

                        if (Settings.getMapSDK() == HomeActivity.MAP_SDK_GOOGLE) {
                            for (int j = 0; j < size; j++) {
                                Bitmap bmp = bitmaps.get(j);
                                Weather weather = weatherToday.get(j / 2);
                                if (null != map) {
                                    //even pin displays city and weather, odd displays only the city
                                    Marker weatherMarker = map.addMarker(new MarkerOptions()
                                            .zIndex(10)
                                            .position(new LatLng(weather.getPoint().lat, weather.getPoint().lng))
                                            .icon(BitmapDescriptorFactory.fromBitmap(bmp)));
                                    if (j % 2 == 0) {
                                        weatherMarker.setTag(WEATHER_TAG);
                                    } else {
                                        weatherMarker.setTag(CITY_TAG);
                                    }
                                    markerToWeather.put(weatherMarker, weather);
                                }
                            }
                            //recheck visibility by "invoking" onCameraChanged
                            if (null != map) {
                                // prevZoom is reset so the visibility check, which skips unchanged
                                // zooms, runs for the new markers at the current zoom.
                                prevZoom = 0;
                                onCameraChange(map.getCameraPosition());
                            }
                        } else if (openStreetMap != null) {//for openStreet Map
                            List<OverlayItem> osmOverlays = new ArrayList<>(size);
                            for (int j = 0; j < size; j++) {
                                Bitmap bmp = bitmaps.get(j);
                                Weather weather = weatherToday.get(j / 2);
                                OverlayItem overlayItem = new OverlayItem("", j % 2 == 0 ? WEATHER_TAG : CITY_TAG, new GeoPoint(weather.getPoint().lat, weather.getPoint().lng));
                                overlayItem.setMarker(new BitmapDrawable(getResources(), bmp));
                                osmOverlays.add(overlayItem);
                                overlayToWeather.put(overlayItem, weather);
                            }
                            // osmWeatherLayer is looked up in the overlay list by
                            // checkWeatherOSMVisibility. That method gives up whenever the overlay
                            // is no longer on the map.
                            ItemizedIconOverlay itemizedIconOverlay = new ItemizedIconOverlay<>(getContext(), osmOverlays, MapsFragment.this);
                            osmWeatherLayer = itemizedIconOverlay;
                            openStreetMap.getOverlays().add(itemizedIconOverlay);
                            // Applies the current zoom at once, replacing the full layer with the
                            // subset visible now.
                            onZoomChanged(openStreetMap.getZoomLevel());
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Check GPS acnd network state and used to get current location
     */
    public Location getLocation() {
        // Registers this fragment for updates from GPS and, when GPS has no last fix, from
        // network, with no minimum time and a 30 m minimum distance. Registering the same listener
        // again for a provider replaces its earlier request, so repeated calls do not stack.
        // Returns the provider's last fix or null, and null also after any exception.
        Location location = null;
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {
                locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 30, this);
                    Log.d("GPS", "GPS Enabled");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
                if (isNetworkEnabled && location == null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 30, this);
                    Log.d("Network", "Network Enabled");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return location;
    }

    /**
     * Removes every update request made for this listener, whatever the provider.
     */
    private void stopLocationUpdate() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
    }

    /**
     * Downloads and draws the radar list for newId.
     */
    public void onNewRadarsVersionAvailable(int mapSDK, String newId) {
        getRadarsFromServer(mapSDK, newId);
    }

    /**
     * used when radars revision is not changed - just query from database offline
     * @param sdkType id of map chosen
     */
    public void onOldRadarsVersion(final int sdkType) {
        // Reads all stored radars on a new thread and draws them on the UI thread, skipping the
        // drawing if the fragment is no longer added.
        getCompositeDisposable().add(MyApplication.getInstance().getData()
                .select(Radar.class)
                .get().observableResult()
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Consumer<ReactiveResult<Radar>>() {
                    @Override
                    public void accept(ReactiveResult<Radar> radarResult) throws Exception {
                        final List<Radar> radarList = radarResult.toList();
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupRadars(radarList, sdkType);

                                }
                            });
                        }
                    }
                }));
    }

    /**
     * Get radar icon from given link and display it as marker
     * @param urls radar icon link
     * @param mapSDKType id of map chosen
     */
    private void drawPinsWithRadarIconByMapType(final String[] urls, final int mapSDKType) {
        // Loads each icon synchronously in the background and, while the context is still
        // available, crops and scales it to a 25 dp square. The bitmap list keeps URL order so it
        // lines up with radarsList and radarsLocation. The UI step first removes the previous
        // radar markers or layer.
        if (getContext() != null) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
            new AsyncTask<Void, Void, List<Bitmap>>() {
                @Override
                protected List<Bitmap> doInBackground(Void... params) {
                    List<Bitmap> bitmaps = new ArrayList<>();
                    for (int i = 0; i < urls.length; i++) {
                        Bitmap bmp = imageLoader.loadImageSync(urls[i], HomeActivity.getImageDisplayerOptions(0));
                        if (getContext() != null) {
                            bmp = ThumbnailUtils.extractThumbnail(bmp, (int) UIUtils.convertDpToPixel(25, getContext())
                                    , (int) UIUtils.convertDpToPixel(25, getContext()));
                        }
                        bitmaps.add(bmp);
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(List<Bitmap> bitmaps) {
                    if (isAdded() && !(isDetached())) {
                        int index = 0;
                        overlayToRadar.clear();
                        if (openStreetMap != null) {
                            openStreetMap.getOverlays().remove(osmRadarLayer);
                        }
                        osmRadarLayer = null;
                        for (Marker addedMarker : markerToRadar.keySet()) {
                            addedMarker.remove();
                        }
                        markerToRadar.clear();
                        if (mapSDKType == HomeActivity.MAP_SDK_GOOGLE) {
                            if (null != map) {
                                // A null bitmap draws no marker but still advances index, keeping
                                // later icons aligned with their radars; the loop ends if icons
                                // outnumber the stored locations. Each marker starts visible or
                                // hidden according to Radar.isVisible at the current zoom.
                                for (Bitmap bmp : bitmaps) {
                                    if (null != bmp) {
                                        if (radarsLocation.size() <= index) {
                                            return;
                                        }
                                        LatLng radarPositionLatLng = new LatLng(radarsLocation.get(index).getLatitude(),
                                                radarsLocation.get(index).getLongitude());
                                        Radar radar = radarsList.get(index);
                                        Marker newMarker = map.addMarker(new MarkerOptions()
                                                .position(radarPositionLatLng)
                                                .icon(BitmapDescriptorFactory.fromBitmap(bmp)));
                                        newMarker.setVisible(Radar.isVisible(radar, HomeActivity.MAP_SDK_GOOGLE, map.getCameraPosition().zoom));
                                        markerToRadar.put(newMarker, radar);
                                    }
                                    index++;
                                }

                            } else {
                                Log.d(TAG, "onPostExecute: map null, cant't add markers");
                            }
                        } else if (openStreetMap != null) {
                            ArrayList<OverlayItem> anotherOverlayItemArray = new ArrayList<>();
                            for (Bitmap bmp : bitmaps) {
                                // Items are added only while index is inside radarsLocation.
                                if (index < radarsLocation.size()) {
                                    Location location = radarsLocation.get(index);
                                    OverlayItem overlayItem = new OverlayItem("", "", new GeoPoint(location.getLatitude(), location.getLongitude()));
                                    overlayItem.setMarker(new BitmapDrawable(getResources(), bmp));
                                    anotherOverlayItemArray.add(overlayItem);
                                    overlayToRadar.put(overlayItem, radarsList.get(index));
                                    index++;
                                }
                            }
                            // The radar overlay goes in at position 0, below the other
                            // overlays. The layers are kept as overlays, not positions, so the
                            // shift moves none of them.
                            osmRadarLayer = new ItemizedIconOverlay<>(getContext(), anotherOverlayItemArray, null);
                            openStreetMap.getOverlays().add(0, osmRadarLayer);
                            onZoomChanged(openStreetMap.getZoomLevel());
                        }
                    }
                }
            }.execute();
        }

    }

    /**
     * Zoom seen at the last camera change. The Google visibility checks run only when the zoom
     * differs from it, and 0 forces a run.
     */
    private float prevZoom = 0;

    /**
     * Both checks compare against prevZoom before it is updated, e.g. with prevZoom 12 a pan at
     * zoom 12 does nothing while a change to 13 rechecks every marker.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        checkWeatherGmapVisibility(cameraPosition);
        checkRadarGmapVisibility(cameraPosition);
        prevZoom = cameraPosition.zoom;
    }

    /**
     * check if weather should be displayed or not
     */
    private void checkWeatherGmapVisibility(CameraPosition cameraPosition) {
        // Shows or hides each weather marker for the new zoom using Weather.getVisibility; markers
        // without a tag are left alone.
        if (prevZoom != cameraPosition.zoom) {
            int showed = 0;
            for (Map.Entry<Marker, Weather> markerWeatherEntry : markerToWeather.entrySet()) {
                Marker weatherMarker = markerWeatherEntry.getKey();
                Weather weather = markerWeatherEntry.getValue();
                int visibility = Weather.getVisibility(weather, HomeActivity.MAP_SDK_GOOGLE, cameraPosition.zoom);
                if (weatherMarker.getTag() != null) {
                    if (weatherMarker.getTag().equals(WEATHER_TAG)) {
                        // Temperature markers show for VISIBILITY_ALL and VISIBILITY_WITHOUT_CITY.
                        // City-only markers show for VISIBILITY_ALL alone, so a zoom that yields
                        // VISIBILITY_WITHOUT_CITY keeps the temperature and drops the name.
                        weatherMarker.setVisible((visibility == Weather.VISIBILITY_ALL || visibility == Weather.VISIBILITY_WITHOUT_CITY));
                    } else {
                        weatherMarker.setVisible(visibility == Weather.VISIBILITY_ALL);
                    }
                    if ((visibility == Weather.VISIBILITY_ALL || visibility == Weather.VISIBILITY_WITHOUT_CITY)) {
                        showed++;
                    }
                }


            }
        }
    }

    /**
     * Shows or hides each radar marker for the new zoom through Radar.isVisible.
     */
    private void checkRadarGmapVisibility(CameraPosition cameraPosition) {
        if (prevZoom != cameraPosition.zoom) {
            for (Map.Entry<Marker, Radar> markerRadarEntry : markerToRadar.entrySet()) {
                Marker radarMarker = markerRadarEntry.getKey();
                Radar radar = markerRadarEntry.getValue();
                radarMarker.setVisible(Radar.isVisible(radar, HomeActivity.MAP_SDK_GOOGLE, cameraPosition.zoom));

            }
        }
    }

    /**
     * Called by the osmdroid view on zoom changes and directly after each layer is drawn.
     */
    @Override
    public void onZoomChanged(int newZoomLevel) {
        checkWeatherOSMVisibility(newZoomLevel);
        checkRadarOSMVisibility(newZoomLevel);
    }

    /**
     * Rebuilds the weather layer from the full overlayToWeather map, keeping only items visible at
     * the new zoom. Runs only while a layer is stored and the map has overlays.
     */
    private void checkWeatherOSMVisibility(int newZoomLevel) {
        if (osmWeatherLayer != null && openStreetMap.getOverlays().size() != 0) {
            List<OverlayItem> osmOverlays = new ArrayList<>();
            Weather weather;
            for (OverlayItem overlayItem : overlayToWeather.keySet()) {
                weather = overlayToWeather.get(overlayItem);
                int visibility = Weather.getVisibility(weather, HomeActivity.MAP_SDK_OSM, newZoomLevel);
                if (overlayItem.getSnippet().equals(WEATHER_TAG)) {
                    if (visibility == Weather.VISIBILITY_ALL || visibility == Weather.VISIBILITY_WITHOUT_CITY) {
                        osmOverlays.add(overlayItem);
                    }
                } else {
                    if (visibility == Weather.VISIBILITY_ALL) {
                        osmOverlays.add(overlayItem);
                    }
                }
            }
            // The stored overlay must still be in the overlay list. If it is not, nothing is
            // replaced for this zoom change.
            int index = openStreetMap.getOverlays().indexOf(osmWeatherLayer);
            if (index == -1) {
                Log.d(TAG, "onZoomChanged: wrong overlay size");
                return;
            } else {
                // Removing and adding at the same index keeps the weather overlay at its
                // position. overlayToWeather still holds every item, so items hidden now can
                // return at another zoom.
                openStreetMap.getOverlays().remove(index);
                openStreetMap.invalidate();
                osmWeatherLayer = new ItemizedIconOverlay<>(getContext(), osmOverlays, MapsFragment.this);
                openStreetMap.getOverlays().add(index, osmWeatherLayer);
                openStreetMap.invalidate();
            }
        }
    }

    /**
     * Same rebuild for radars; the new layer has no gesture listener, like the one it replaces.
     */
    private void checkRadarOSMVisibility(int newZoomLevel) {
        if (osmRadarLayer != null && openStreetMap.getOverlays().size() != 0) {
            List<OverlayItem> osmOverlays = new ArrayList<>();
            Radar radar;
            for (OverlayItem overlayItem : overlayToRadar.keySet()) {
                radar = overlayToRadar.get(overlayItem);
                if (Radar.isVisible(radar, HomeActivity.MAP_SDK_OSM, newZoomLevel)) {
                    osmOverlays.add(overlayItem);
                }
            }
            int index = openStreetMap.getOverlays().indexOf(osmRadarLayer);
            if (index == -1) {
                Log.d(TAG, "onZoomChanged: wrong overlay size");
                return;
            } else {
                openStreetMap.getOverlays().remove(index);
                openStreetMap.invalidate();
                osmRadarLayer = new ItemizedIconOverlay<>(getContext(), osmOverlays, null);
                openStreetMap.getOverlays().add(index, osmRadarLayer);
                openStreetMap.invalidate();
            }

        }
    }

    /**
     * Returns true for every marker, so Google shows no info window and does not center on the
     * tap. A weather marker, temperature or city, opens the weather screen with its English city
     * name.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null) {
            Log.d(TAG, "onMarkerClick() called with: marker = [" + marker.getPosition() + "]");
        }
        Weather weather = markerToWeather.get(marker);
        if (null != weather) {
            startActivity(new Intent(getActivity(), WeatherActivity.class)
                    .putExtra("city_en", weather.getCity_en()));
        }
        return true;
    }

    /**
     * Only the weather layers are built with this fragment as listener, so taps reach here from
     * weather items only.
     */
    @Override
    public boolean onItemSingleTapUp(int index, OverlayItem item) {
        Weather weather = overlayToWeather.get(item);
        if (null != weather) {
            startActivity(new Intent(getActivity(), WeatherActivity.class)
                    .putExtra("city_en", weather.getCity_en()));
        }
        // A weather item consumes the tap, so its twin (temperature and city share a point) does
        // not open the screen a second time. Other taps go on to other overlays and handlers.
        return null != weather;
    }

    /**
     * Long presses on weather items are not consumed and pass on.
     */
    @Override
    public boolean onItemLongPress(int index, OverlayItem item) {
        return false;
    }

}
