/*
 * Lets the user choose a start point and an end point, mark them with draggable A and B markers,
 * and draw a walking or driving route between them with its length. Points come from the two
 * autocomplete fields, a long-press on the map, the current location fix, or serializable extras
 * in the launching intent. Each path stores routePointStart or routePointEnd, replaces the
 * matching marker, and calls showOrHideNavButtonsContainer, which shows the route buttons only
 * when both points are set. The walking and driving handlers send both coordinates to
 * DirectionsUtil, and the returned JSON goes through parseAndApplyPolygon to ParserTask, which
 * draws the polyline. After that, location-manager fixes recenter the camera and trigger two-stage
 * radar notifications, while a shared Handler timer swaps the top panel for an in-drive panel.
 */
package mymap.ge.mymap.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.requery.reactivex.ReactiveResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.adapters.PlaceAutoCompleteAdapter;
import mymap.ge.mymap.components.EventActivity;
import mymap.ge.mymap.components.RxHelper;
import mymap.ge.mymap.databinding.ActivityRoutesBinding;
import mymap.ge.mymap.entity.RoutePoint;
import mymap.ge.mymap.entity.geocoder.ReversedGeocoderData;
import mymap.ge.mymap.entity.place_detailed.PlaceDetailed;
import mymap.ge.mymap.fragment.RadarAlertFragment;
import mymap.ge.mymap.models.Radar;
import mymap.ge.mymap.services.MyLocationListener;
import mymap.ge.mymap.util.DirectionsJSONParser;
import mymap.ge.mymap.util.DirectionsUtil;
import mymap.ge.mymap.util.GeocoderUtils;
import mymap.ge.mymap.util.PlacesUtils;
import mymap.ge.mymap.util.RadarUtils;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.UIUtils;

import org.json.JSONObject;

/**
 * Implements three callback interfaces: the map-ready callback, the platform LocationListener for
 * the updates requested in parseAndApplyPolygon, and GoogleApiClient connection callbacks, whose
 * methods are empty. Its getActions and onEventReceived overrides receive named events through
 * EventActivity.
 */
public class RoutesActivity extends EventActivity implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "RoutesActivity";

    private ActivityRoutesBinding mBinding;

    private MapFragment mapFragment;
    /**
     * Null until onMapReady runs. The settings helpers and zoom handlers check for null, but most
     * other methods dereference it directly, so they rely on the map already being ready.
     */
    private GoogleMap mgoogleMap;
    private GoogleApiClient googleApiClient;
    private AutoCompleteTextView autocompleteFrom;
    private AutoCompleteTextView autocompleteTo;
    /**
     * Carries the route-following updates registered in parseAndApplyPolygon. clearRoute and
     * onDestroy unregister this activity from it.
     */
    public LocationManager locationManager; // Declaring a Location Manager
    /**
     * Both route markers are replaced, not stacked: each setter removes the old marker before
     * adding a new one. A drag ends in onMarkerDragEnd, which tells the two apart with equals.
     */
    private Marker markerStart;
    private Marker markerEnd;
    /**
     * Non-null exactly while a route line is on the map. Several handlers treat it as the
     * "routing" flag that decides whether the top panel auto-hides.
     */
    private Polyline drawnPoly;
    private TextView tvDistance;
    private TextView tvSpeed;

    /**
     * When both fields are non-null, the walking/driving buttons are shown. onWalkingClicked and
     * onDrivingClicked dereference both fields.
     */
    private RoutePoint routePointStart;
    private RoutePoint routePointEnd;
    /**
     * Holds the reverse-geocoded long-press point until the bottom menu promotes it to start or
     * end. A plain map tap discards it.
     */
    private RoutePoint temporaryRoutePoint;

    private RelativeLayout navButtonsContainer;
    private InputMethodManager imm;
    private RelativeLayout mainContainer;
    private RelativeLayout downContainer;
    private View topView;
    private View downView;
    private View inDriveLayout;

    /**
     * Guards hideTopView and showTopView so that each slide animation runs only on a real state
     * change. Repeated calls are therefore no-ops.
     */
    private boolean topViewShowed = true;

    /**
     * Unstyled marker for the long-pressed point. It is created without draggable, so drag events
     * only ever come from markers A and B.
     */
    private Marker markerTemp;
    static {
        // Runs once, at class load, before any instance is created, so vector drawables referenced
        // from resources can be used by compat widgets.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Last position found by getMyLocAndAdress. It is kept between calls, so if both location
     * sources fail later, the earlier value is reused.
     */
    private LatLng userLocation = null;
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_WALK = 1;
    private static final int DIRECTION_CAR = 2;
    /**
     * Records the mode of the last route request. It decides the my-location icon, whether that
     * button cancels the route, and whether a marker drag requests the route again.
     */
    private int directionType = DIRECTION_NONE;

    private Vibrator myVib;

    /**
     * Stays null until the database query in getRadarsFromDb returns, and is never loaded when
     * radars are disabled in Settings. onLocationChanged passes it to RadarUtils as is.
     */
    private List<Radar> radarsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data binding supplies the zoom buttons. The remaining views are looked up by id or
        // inflated below.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_routes);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        locationManager     = (LocationManager) getSystemService(LOCATION_SERVICE);

        myVib =(Vibrator)getSystemService(VIBRATOR_SERVICE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.routes));
        getSupportActionBar().hide();

        mainContainer = (RelativeLayout)findViewById(R.id.activity_routes_container);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.activity_routes_map);
        // The map arrives asynchronously in onMapReady. The autocomplete selection handlers below
        // add markers through mgoogleMap, which is set only by that callback.
        mapFragment.getMapAsync(this);

        // Inflated without a parent and attached to mainContainer further down.
        topView = LayoutInflater.from(this).inflate(R.layout.routes_top,null);

        inDriveLayout = LayoutInflater.from(this).inflate(R.layout.layout_in_drive,null);
        tvDistance = (TextView)inDriveLayout.findViewById(R.id.tvDistance);
        tvSpeed = (TextView)inDriveLayout.findViewById(R.id.tvSpeed);

        // inDriveLayout is added before topView, so topView is the later child and draws above it
        // in the RelativeLayout.
        mainContainer.addView(inDriveLayout);

        // Not attached here. onMapLongClick adds it to downContainer and hideBottomMenuAnimated
        // removes it, so downView.isShown() works as an "is the bottom menu open" test.
        downView = LayoutInflater.from(this).inflate(R.layout.routes_down,null);
        navButtonsContainer = (RelativeLayout)findViewById(R.id.activity_routes_start_navigation_button_container);
        downContainer = (RelativeLayout)mainContainer.findViewById(R.id.down_container);

        mainContainer.addView(topView);

        // This animation is loaded once and reused by every hideBottomMenuAnimated call, which
        // installs a fresh listener on it each time.
        animationBottomSlideDown = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_bottom);
        animationBottomSlideDown.setStartOffset(0);

        animationSlideDown = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_down);
        animationSlideDown.setStartOffset(0);

        topView.startAnimation(animationSlideDown);


        autocompleteFrom = (AutoCompleteTextView) findViewById(R.id.autocomplete_from);
        autocompleteTo = (AutoCompleteTextView) findViewById(R.id.autocomplete_to);

        // Suggestions are requested only once at least three characters have been typed.
        autocompleteFrom.setThreshold(3);
        autocompleteTo.setThreshold(3);


        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // No failure listener is given.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, null)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .build();

       // Predictions are limited to address-type results in the country code given to the filter.
       autocompleteFrom.setAdapter(new PlaceAutoCompleteAdapter(googleApiClient,new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).setCountry("GE").build()));
        // The watcher clears the start point and marker whenever an edit inserts no characters;
        // see fromTextWatcher.
        autocompleteFrom.addTextChangedListener(fromTextWatcher);
        autocompleteFrom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                PlaceAutoCompleteAdapter adapter = (PlaceAutoCompleteAdapter)autocompleteFrom.getAdapter();
               final PlaceAutoCompleteAdapter.PlaceAddress placeAddress = adapter.getItem(position);
                // Resolves the chosen prediction's id to place details. A failed lookup is
                // ignored, so the old start point and marker stay.
                PlacesUtils.getInstance().getPlaceDetailedByPlaceID(placeAddress.id, new PlacesUtils.PlaceDetailedResultCallbacks() {
                    @Override
                    public void onSuccess(PlaceDetailed response) {
                        if(response!=null && response.getResult()!=null){
                            mymap.ge.mymap.entity.place_detailed.Location loc =  response.getResult().getGeometry().getLocation();
                            if (markerStart!=null) markerStart.remove();
                            markerStart = mgoogleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(loc.getLat(),loc.getLng()))
                                    .title(response.getResult().getFormattedAddress())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.a_marker))
                                    .draggable(true));

                            // The RoutePoint keeps the formatted address together with the
                            // Location object taken from the place geometry.
                            routePointStart =  new RoutePoint(response.getResult().getFormattedAddress(),loc);

                            showOrHideNavButtonsContainer();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });

       autocompleteTo.setAdapter(new PlaceAutoCompleteAdapter(googleApiClient,new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).setCountry("GE").build()));
        autocompleteTo.addTextChangedListener(toTextWatcher);
        autocompleteTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                PlaceAutoCompleteAdapter adapter = (PlaceAutoCompleteAdapter)autocompleteTo.getAdapter();
                final PlaceAutoCompleteAdapter.PlaceAddress placeAddress = adapter.getItem(position);
                // Mirrors the start field's flow for the end point, using the B marker icon.
                PlacesUtils.getInstance().getPlaceDetailedByPlaceID(placeAddress.id, new PlacesUtils.PlaceDetailedResultCallbacks() {
                    @Override
                    public void onSuccess(PlaceDetailed response) {
                        if(response.getResult()!=null) {
                            mymap.ge.mymap.entity.place_detailed.Location loc =  response.getResult().getGeometry().getLocation();
                            if (markerEnd!=null) markerEnd.remove();
                            markerEnd = mgoogleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(loc.getLat(),loc.getLng()))
                                    .title(response.getResult().getFormattedAddress())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.b_marker))
                                    .draggable(true));

                            routePointEnd =  new RoutePoint(response.getResult().getFormattedAddress(),loc);

                            showOrHideNavButtonsContainer();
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
     * Called from onMapReady once mgoogleMap is set and location permission is present. It reads
     * optional route_point_b and route_point_a extras and fills the fields and markers before the
     * first camera framing. The end point is handled before the start point.
     */
    public void fillDestinationByRoutePointIfExists(){
        if(getIntent().getExtras() ==null){
            return;
        }
        if(getIntent().getExtras().getSerializable("route_point_b")!=null){
            RoutePoint _rp = (RoutePoint)  getIntent().getExtras().getSerializable("route_point_b");
            autocompleteTo.setText(_rp.getAddress());
            routePointEnd = _rp;
            mymap.ge.mymap.entity.place_detailed.Location loc =  _rp.getCoordinates();
            markerEnd = mgoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(loc.getLat(),loc.getLng()))
                    .title(_rp.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.b_marker))
                    .draggable(true));
        }

        if(getIntent().getExtras().getSerializable("route_point_a")!=null) {
            RoutePoint _rp = (RoutePoint)  getIntent().getExtras().getSerializable("route_point_a");
            autocompleteFrom.setText(_rp.getAddress());
            routePointStart = _rp;

            mymap.ge.mymap.entity.place_detailed.Location loc =  _rp.getCoordinates();
            markerStart = mgoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(loc.getLat(),loc.getLng()))
                    .title(_rp.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.a_marker))
                    .draggable(true));
            // getBoolean returns false when the extra is absent, so the re-geocoding branch runs
            // only when the caller asks for it.
            boolean needStart = getIntent().getExtras().getBoolean("should_draw_when_started");
            if(needStart == true){
                final LatLng latLng = new LatLng(loc.getLat(),loc.getLng());
                // Reverse-geocodes the start coordinates and replaces routePointStart with the
                // first result's address at the same coordinates. A failure leaves the intent's
                // start point in place.
                GeocoderUtils.getInstance().getAddressByLatLng(latLng, this, new GeocoderUtils.GeocoderResultCallback() {
                    @Override
                    public void onSuccess(ReversedGeocoderData data) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        routePointStart =   new RoutePoint(data.getResults().get(0).getFormattedAddress(),new mymap.ge.mymap.entity.place_detailed.Location(latLng.latitude,latLng.longitude));
                        if (markerStart!=null) markerStart.remove();
                        markerStart = mgoogleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(data.getResults().get(0).getFormattedAddress())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.a_marker))
                                .draggable(true));

                        // moveCamera jumps to the start at zoom 16. updateCameraBounds then
                        // animates to frame both markers, so this path expects the route_point_b
                        // extra to have placed markerEnd.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 16f);
                        mgoogleMap.moveCamera(cu);
                        hideBottomMenuAnimated();
                        showOrHideNavButtonsContainer();

                        String address = data.getResults().get(0).getFormattedAddress();
                        // The address is non-empty, so fromTextWatcher sees count > 0 and keeps
                        // the routePointStart that was just assigned.
                        autocompleteFrom.setText(address);

                        // A new start invalidates any drawn line. removeRoute also cancels the
                        // pending top-panel hide and drops the keep-screen-on flag.
                        removeRoute();

                        updateCameraBounds();
                    }
                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    /**
     * Turns the geocoder's two callbacks into a single OnAddressFetched call. Success builds a
     * RoutePoint from the first result's address and the requested coordinates; failure delivers
     * null, which onMarkerDragEnd reports with a toast.
     */
    private void getAddressByLocation(final LatLng latLng, final OnAddressFetched onAddressFetched){
        GeocoderUtils.getInstance().getAddressByLatLng(latLng, this, new GeocoderUtils.GeocoderResultCallback() {
            @Override
            public void onSuccess(ReversedGeocoderData data) {
               onAddressFetched.addressFetched(new RoutePoint(data.getResults().get(0).getFormattedAddress(),new mymap.ge.mymap.entity.place_detailed.Location(latLng.latitude,latLng.longitude)));
            }
            @Override
            public void onFailure() {
                onAddressFetched.addressFetched(null);
            }
        });
    }


    /**
     * Watches the destination field for edits that should drop the chosen end point.
     */
    private TextWatcher toTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters inserted by the edit, so this branch fires on any
            // pure deletion, not only when the field becomes empty. Example: one backspace in
            // "Main St" gives before 1 and count 0, which clears routePointEnd and removes marker
            // B. Typing or pasting gives count > 0 and leaves them alone.
            if(count == 0 ){
                routePointEnd=null;
                showOrHideNavButtonsContainer();
                if (markerEnd!=null) {
                    markerEnd.remove();
                    markerEnd = null;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Same rule for the start field: any edit that inserts nothing clears routePointStart and
     * removes marker A.
     */
    private TextWatcher fromTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(count == 0 ){
                routePointStart=null;
                showOrHideNavButtonsContainer();
                if (markerStart!=null) {
                    markerStart.remove();
                    markerStart = null;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Registered on the map's my-location layer in onMapReady. It shows speed from consecutive
     * fixes, positions the camera early on, and keeps the top panel hidden while a route is drawn.
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if(location!=null){
                double speedKmH = 0.0;
                if(myPrevLocation!=null){
                    float[] res = new float[1];
                    Location.distanceBetween(myPrevLocation.getLatitude(),myPrevLocation.getLongitude(),location.getLatitude(),location.getLongitude(),res);
                    // Metres divided by 1000 give kilometres, and the millisecond gap divided by
                    // 1000, 60 and 60 gives hours. Example: 250 m between fixes 30000 ms apart
                    // gives 0.25 / 0.008333, about 30 km/h.
                    speedKmH = (res[0]/1000) / ((location.getTime() - myPrevLocation.getTime())/1000f/60f/60f);
                }

                // The fractional part is dropped by the int cast, so 29.9 km/h shows as 29.
                tvSpeed.setText(String.format(Locale.getDefault(),"%d %s", (int) (speedKmH), getString(R.string.km_h)));
            }

            // While showMeAndPoint is true, each fix frames the user and any markers;
            // animateToMeAndPoint clears the flag once a framing succeeds. After that, the camera
            // jumps to the user at zoom 16 only on the very first callback, while
            // isMyLocationChanged is still false.
            if(showMeAndPoint){
                animateToMeAndPoint(new LatLng(location.getLatitude(),location.getLongitude()),450);
            }else {
                if(isMyLocationChanged ==false)
                mgoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
            }

            if(drawnPoly!=null) {
                // Posted without removing earlier posts, so several hides can be pending at once.
                // The topViewShowed check in hideTopView turns the extra ones into no-ops.
                handler.postDelayed(hideTopMenuRunnable,1000);
            }
            isMyLocationChanged = true;

            // Kept as the baseline for the next speed calculation.
            myPrevLocation = location;
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mgoogleMap = googleMap;

        if (Settings.isRadarsEnabled()) {
            // Radars are loaded only when the setting is on. Otherwise radarsList stays null for
            // onLocationChanged.
            getRadarsFromDb();
        }

        update3DMode();

        updateRotationMode();

        updateZoomButtons();

        // keeps map content below the top view
        int padding = topView.getHeight(); // offset from edges of the map in pixels
        mgoogleMap.setPadding(0, padding, 0, 0);

        // The stored map-type index is applied only when Settings.getMapSDK() returns something
        // other than -1. Index 0, 1 and 2 select normal, satellite and hybrid, and any other value
        // falls back to normal.
        if(Settings.getMapSDK() !=-1){
            int mapTypeValue = Settings.getMapType();
            switch (mapTypeValue) {
                case 0:
                    mgoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 1:
                    mgoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case 2:
                    mgoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                default:
                    mgoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        }

        // Returns when neither the fine nor the coarse location permission is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.need_permission, Toast.LENGTH_SHORT).show();
            return;
        }



        mgoogleMap.setMyLocationEnabled(true);
        // The built-in button is hidden. onMyLocationClicked does its own recentering at zoom 15.
        mgoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

        mgoogleMap.getUiSettings().setMapToolbarEnabled(false);

        // Runs before the camera setup below, so markers restored from the intent are included in
        // the animateToMeAndPoint framing.
        fillDestinationByRoutePointIfExists();

        mgoogleMap.setOnMyLocationChangeListener(myLocationChangeListener);


        CameraUpdate cu = null;


        if(mgoogleMap.getMyLocation()!=null){
            animateToMeAndPoint(new LatLng(mgoogleMap.getMyLocation().getLatitude(),mgoogleMap.getMyLocation().getLongitude()),450);
        }else{
            cu= CameraUpdateFactory
                    .newLatLngZoom(new LatLng(41.777279, 44.805794), 14);
        }

        // While a route is drawn, every camera movement restarts the 3 s top-panel hide timer.
        mgoogleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if(drawnPoly!=null){
                   hideTopViewWithDelay();
                }
            }
        });

        if(cu!=null)
            googleMap.moveCamera(cu);

        if(Settings.isTraficLayerEnabled()){
            googleMap.setTrafficEnabled(true);
        }else{
            googleMap.setTrafficEnabled(false);
        }

        // A tap closes the bottom menu and discards the pending long-press point, hides the
        // keyboard and shows the top panel. While a route is drawn, it schedules the panel to hide
        // again.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // true only while downView is attached to downContainer, that is, while the
                // long-press menu is open.
                if(downView.isShown()){
                    temporaryRoutePoint=null;
                    if (markerTemp!=null)
                        markerTemp.remove();
                    hideBottomMenuAnimated();
                }
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                showTopView();

                if(drawnPoly!=null){
                    hideTopViewWithDelay();
                }
            }
        });

        // A long-press attaches and slides up the bottom menu if it is not already open, vibrates
        // for 50 ms, and reverse-geocodes the pressed point. It then shows the resulting address,
        // which can be promoted to start or end with the menu buttons.
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {
                UIUtils.hideKeyboard(RoutesActivity.this);
                if(downView.isShown()==false){
                    downContainer.addView(downView);

                    animationSlideUp = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_up);
                    animationSlideUp.setStartOffset(0);
                    downView.startAnimation(animationSlideUp);
                }

                myVib.vibrate(50);



                // The old temp marker is removed at once. The field is only replaced when the
                // geocoder succeeds, and a failure leaves no new marker or point.
                if(markerTemp!=null) markerTemp.remove();

                final TextView clickedAddress = (TextView)downView.findViewById(R.id.route_down_address);

                GeocoderUtils.getInstance().getAddressByLatLng(latLng, RoutesActivity.this, new GeocoderUtils.GeocoderResultCallback() {
                    @Override
                    public void onSuccess(ReversedGeocoderData data) {
                        temporaryRoutePoint =   new RoutePoint(data.getResults().get(0).getFormattedAddress(),new mymap.ge.mymap.entity.place_detailed.Location(latLng.latitude,latLng.longitude));

                        markerTemp = mgoogleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(data.getResults().get(0).getFormattedAddress())
                                );

                        String clickedAddressInfo = data.getResults().get(0).getFormattedAddress();
                        clickedAddress.setText(clickedAddressInfo);
                    }
                    @Override
                    public void onFailure() {

                    }
                });
            }
        });


        // Only drag end matters. It re-geocodes the dropped marker and updates the matching point
        // and field.
        mgoogleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(final Marker marker) {
                // Nothing to update when neither route marker exists.
                if(markerEnd==null&&markerStart==null)
                    return;
                getAddressByLocation(marker.getPosition(), new OnAddressFetched() {
                    @Override
                    public void addressFetched(RoutePoint routePoint) {
                        if(routePoint==null){
                            Toast.makeText(RoutesActivity.this, R.string.cant_get_address,Toast.LENGTH_LONG).show();
                            return;
                        }


                        // The watcher is detached around setText so it does not run for this
                        // programmatic change, then attached again.
                        if(marker.equals(markerStart)){
                            routePointStart = routePoint;
                            autocompleteFrom.removeTextChangedListener(fromTextWatcher);
                            autocompleteFrom.setText(routePoint.getAddress());
                            autocompleteFrom.addTextChangedListener(fromTextWatcher);
                        }else if(marker.equals(markerEnd)){
                            routePointEnd = routePoint;
                            autocompleteTo.removeTextChangedListener(toTextWatcher);
                            autocompleteTo.setText(routePoint.getAddress());
                            autocompleteTo.addTextChangedListener(toTextWatcher);
                        }

                        // If a route mode was already chosen and both markers exist, the same mode
                        // is requested again with the moved point. Otherwise only the point and
                        // text change.
                        if (markerEnd!=null&&markerStart!=null){
                            if(directionType==DIRECTION_WALK) onWalkingClicked(null);
                            else if(directionType==DIRECTION_CAR)  onDrivingClicked(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows or hides the data-bound zoom buttons according to the zoom-button setting.
     */
    private void updateZoomButtons() {
        if (Settings.isZoomBtnMapEnabled()) {
            mBinding.bZoomIn.setVisibility(View.VISIBLE);
            mBinding.bZoomOut.setVisibility(View.VISIBLE);
        } else {
            mBinding.bZoomIn.setVisibility(View.GONE);
            mBinding.bZoomOut.setVisibility(View.GONE);
        }
    }

    /**
     * Tilt gestures follow the 3D setting. The call is skipped while the map is not ready.
     */
    private void update3DMode() {
        if (mgoogleMap != null)
            mgoogleMap.getUiSettings().setTiltGesturesEnabled(Settings.is3DMapEnabled());
    }

    /**
     * A single setting drives both rotate gestures and the compass.
     */
    private void updateRotationMode() {
        if (mgoogleMap != null) {
            mgoogleMap.getUiSettings().setRotateGesturesEnabled(Settings.isRotationMapEnabled());
            mgoogleMap.getUiSettings().setCompassEnabled(Settings.isRotationMapEnabled());
        }
    }

    /**
     * Queries every Radar row on a new thread, delivers the list on the main thread, stores it in
     * radarsList and draws the radar pins. The subscription is added to the composite disposable
     * from EventActivity.
     */
    private void getRadarsFromDb() {
        getCompositeDisposable().add(
                MyApplication.getInstance().getData().select(Radar.class)
                        .get()
                        .observableResult()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ReactiveResult<Radar>>() {
                            @Override
                            public void accept(ReactiveResult<Radar> radars) throws Exception {
                                radarsList = radars.toList();
                                drawPinsWithRadarIconByMapType(radarsList);
                            }
                        })
        );
    }

    /**
     * Shared loader singleton. drawPinsWithRadarIconByMapType initialises it with the default
     * configuration on each call.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Loads each radar's icon synchronously inside the Single's callable and shrinks it to a 25 dp
     * square. It then adds one marker per radar on success, after the schedulers supplied by
     * RxHelper. It does nothing once the activity is destroyed.
     */
    private void drawPinsWithRadarIconByMapType(final List<Radar> radars) {
        if (isDestroyed()) {
            return;
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        getCompositeDisposable().add(Single.<List<Bitmap>>fromCallable(
                new Callable<List<Bitmap>>() {
                    @Override
                    public List<Bitmap> call() throws Exception {
                        List<Bitmap> bitmaps = new ArrayList<>();
                        for (int i = 0, size = radars.size(); i < size; i++) {
                            Bitmap bmp = imageLoader.loadImageSync(radars.get(i).getIcon_url(), HomeActivity.getImageDisplayerOptions(0));
                            // Both sides are 25 dp converted to pixels. extractThumbnail
                            // centre-crops the bitmap to that square.
                            bmp = ThumbnailUtils.extractThumbnail(bmp, (int) UIUtils.convertDpToPixel(25, RoutesActivity.this), (int) UIUtils.convertDpToPixel(25, RoutesActivity.this));
                            bitmaps.add(bmp);
                        }

                        return bitmaps;
                    }
                }
        )
                .compose(RxHelper.<List<Bitmap>>applySchedulers())
                .subscribeWith(new DisposableSingleObserver<List<Bitmap>>() {
                    @Override
                    public void onSuccess(List<Bitmap> bitmaps) {
                        // The bitmap list was built in the same loop order with one entry per
                        // radar, so index i pairs each bitmap with its radar.
                        for (int i = 0, size = radars.size(); i < size; i++) {
                            Bitmap bitmap = bitmaps.get(i);
                            Radar radar = radars.get(i);

                            // Only the first coordinate of each radar positions its pin.
                            LatLng radarPositionLatLng = new LatLng(radar.getCoordinates().get(0).getLatitude(), radar.getCoordinates().get(0).getLongitude());
                            mgoogleMap.addMarker(new MarkerOptions()
                                    .position(radarPositionLatLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error, the trace is printed and no radar pins are added.
                        e.printStackTrace();
                    }
                })
        );
    }


    /**
     * Becomes true after the first my-location callback and then limits that listener's zoom-16
     * jump to one occurrence.
     */
    private boolean isMyLocationChanged=false;
    /**
     * Created during field initialisation on the main thread, so posted runnables run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks in hideTopViewWithDelay and removeRoute can cancel
     * every pending post of it.
     */
    private Runnable hideTopMenuRunnable = new Runnable() {
        @Override
        public void run() {
           hideTopView();
        }
    };

    private Animation animationSlideUp;
    private Animation animationBottomSlideDown;
    private Animation animationSlideDown;
    private Location myPrevLocation;
    /**
     * Starts true so the first fix frames the user together with any markers. animateToMeAndPoint
     * clears it after a successful camera update.
     */
    private boolean showMeAndPoint = true;
    /**
     * Acts as a debounce: every call cancels pending hides and schedules one 3000 ms later.
     * Example: camera moves at 0 s and 2 s hide the panel at 5 s, not at 3 s.
     */
    private void hideTopViewWithDelay(){
        handler.removeCallbacks(hideTopMenuRunnable);
        handler.postDelayed(hideTopMenuRunnable,3000);
    }

    /**
     * setFillAfter keeps the panel at the animation's end position instead of snapping back. The
     * in-drive panel then slides in to take its place.
     */
    private void hideTopView(){
        if(topViewShowed){
            topViewShowed=false;
            Animation slideUpTop = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_up_top);
            slideUpTop.setFillAfter(true);
            topView.startAnimation(slideUpTop);
            showInDriveView();
        }
    }
    private void showTopView(){
        if(topViewShowed==false){
            topViewShowed=true;
            Animation slideDownTop = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_down_top);
            slideDownTop.setFillAfter(true);
            topView.startAnimation(slideDownTop);
            hideInDriveView();
        }
    }

    /**
     * While a route mode is set, the button shows a cancel icon, matching getMyLocAndAdress, which
     * then clears the route instead of locating the user.
     */
    private void updateGetMyLocationIcon() {
        if (topView != null) {
            ImageView myLocBtn = (ImageView) topView.findViewById(R.id.ivGetMyLocation);
            if (directionType != DIRECTION_NONE) {
                myLocBtn.setImageResource(R.drawable.ic_cancel);
            } else {
                myLocBtn.setImageResource(R.drawable.route_myloc_original);
            }
        }
    }

    private void showInDriveView(){

        Animation downOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_down_top);
        downOut.setFillAfter(true);
        // The 350 ms offset lets the top panel start leaving before the in-drive panel slides in.
        downOut.setStartOffset(350);
        inDriveLayout.startAnimation(downOut);

    }

    private void hideInDriveView(){
        Animation downOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_up_top);
        downOut.setFillAfter(true);
        inDriveLayout.startAnimation(downOut);
    }

    /**
     * Removes only the drawn line: it cancels pending top-panel hides and lets the screen sleep
     * again. directionType, markers and location updates are untouched; clearRoute resets those.
     */
    private void removeRoute(){
        if(drawnPoly!=null) {
            drawnPoly.remove();
            drawnPoly=null;
            handler.removeCallbacks(hideTopMenuRunnable);
        }

        setScreenAlwaysOn(false);
    }
    /**
     * Requires both route points to be set, because both coordinates are read directly.
     * updateCameraBounds also reads both markers.
     */
    public void onWalkingClicked(View v) {
        directionType = DIRECTION_WALK;


        hideBottomMenuAnimated();
        navButtonsContainer.setVisibility(View.GONE);
        LatLng startingCoordinate   = new LatLng(routePointStart.getCoordinates().getLat(),routePointStart.getCoordinates().getLng());
        LatLng destinationCoordinate = new LatLng(routePointEnd.getCoordinates().getLat(),routePointEnd.getCoordinates().getLng());


        updateCameraBounds();

        // A failed request is ignored: no line is drawn, and the mode and icon set by this handler
        // remain.
        DirectionsUtil.getInstance().GetDirections(startingCoordinate, destinationCoordinate, "walking", new DirectionsUtil.DirectionResultCallback() {
            @Override
            public void onSuccess(String json) {
                parseAndApplyPolygon(json);
            }

            @Override
            public void onFailure() {

            }
        });

        // The icon changes to cancel before the directions response arrives.
        updateGetMyLocationIcon();
    }

    public void onDrivingClicked(View v) {
        directionType = DIRECTION_CAR;

        hideBottomMenuAnimated();
        navButtonsContainer.setVisibility(View.GONE);

        // Same preconditions as onWalkingClicked: both route points and both markers must exist.
        LatLng startingCoordinate = new LatLng(routePointStart.getCoordinates().getLat(), routePointStart.getCoordinates().getLng());
        LatLng destinationCoordinate = new LatLng(routePointEnd.getCoordinates().getLat(), routePointEnd.getCoordinates().getLng());

        updateCameraBounds();

        getDriveDirectionsAndUpdateUI(startingCoordinate, destinationCoordinate);

        updateGetMyLocationIcon();
    }

    /**
     * Sends a "driving" request. Success goes through parseAndApplyPolygon, and failure draws
     * nothing.
     */
    private void getDriveDirectionsAndUpdateUI(LatLng startingCoordinate, LatLng destinationCoordinate) {
        DirectionsUtil.getInstance().GetDirections(startingCoordinate, destinationCoordinate, "driving", new DirectionsUtil.DirectionResultCallback() {
                    @Override
                    public void onSuccess(String json) {
                        parseAndApplyPolygon(json);
                    }

                    @Override
                    public void onFailure() {

                    }
                }

        );
    }

    /**
     * Promotes the long-pressed point to the start and clears the pending point. It closes the
     * menu, updates the buttons, swaps the temp marker for marker A, and drops any drawn route.
     */
    public void onDownMenuFromClicked(View v){
        if(temporaryRoutePoint!=null){
            routePointStart = temporaryRoutePoint;
            temporaryRoutePoint=null;
            // The text is set after routePointStart is assigned. A non-empty address gives count >
            // 0, so fromTextWatcher keeps it, and showOrHideNavButtonsContainer then sees the new
            // start.
            autocompleteFrom.setText(routePointStart.getAddress());
            hideBottomMenuAnimated();
            showOrHideNavButtonsContainer();
            markerTemp.remove();
            if(markerStart!=null) markerStart.remove();
            markerStart = mgoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(routePointStart.getCoordinates().getLat(),routePointStart.getCoordinates().getLng()))
                    .title(routePointStart.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.a_marker))
                    .draggable(true));

            removeRoute();
        }
    }

    /**
     * Same flow as onDownMenuFromClicked, for the end point and marker B.
     */
    public void onDownMenuToClicked(View v){
        if(temporaryRoutePoint!=null){
            routePointEnd = temporaryRoutePoint;
            temporaryRoutePoint=null;
            autocompleteTo.setText(routePointEnd.getAddress());
            hideBottomMenuAnimated();
            showOrHideNavButtonsContainer();
            markerTemp.remove();
            if(markerEnd!=null) markerEnd.remove();
            markerEnd = mgoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(routePointEnd.getCoordinates().getLat(),routePointEnd.getCoordinates().getLng()))
                    .title(routePointEnd.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.b_marker))
                    .draggable(true));

            removeRoute();
        }
    }

    /**
     * Slides the bottom menu out, then detaches it from downContainer when the animation ends, so
     * downView.isShown() turns false.
     */
    private void hideBottomMenuAnimated(){
        downView.startAnimation(animationBottomSlideDown);
        animationBottomSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted so it runs after the animation-end callback returns rather
                // than inside it. Because that post already runs on the UI thread, runOnUiThread
                // executes the inner runnable immediately.
                downContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downContainer.removeView(downView);
                                // The listener removes itself so that later runs of the shared
                                // animation do not inherit it.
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
     * Having both points also brings the top panel back, so the route buttons are visible.
     */
    private void showOrHideNavButtonsContainer(){
        if(routePointStart!=null&&routePointEnd!=null) {
            navButtonsContainer.setVisibility(View.VISIBLE);
            showTopView();
        }else{
            navButtonsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Resets to the empty state: it clears the mode, removes both markers and the line, and stops
     * location-manager updates.
     */
    private void clearRoute(){
        directionType = DIRECTION_NONE;

        if(markerStart!=null){
            markerStart.remove();
            markerStart = null;
        }
        if(markerEnd!=null) {
            markerEnd.remove();
            markerEnd=null;
        }
        // Setting empty text fires each watcher with count 0, which also nulls routePointEnd and
        // routePointStart and hides the route buttons.
        autocompleteTo.setText("");
        autocompleteFrom.setText("");

        removeRoute();
        // The fixes asked for when the route was drawn are no longer needed.
        locationManager.removeUpdates(this);
        updateGetMyLocationIcon();
    }

    /**
     * With a route mode active, this button cancels the route. Otherwise it finds a position,
     * reverse-geocodes it into the start point and centres the camera there at zoom 16.
     */
    public void getMyLocAndAdress(View v){
        if(directionType != DIRECTION_NONE) {
            clearRoute();
            return;
        }

        // Getting current location from the best available provider
        Location location= null;
        try {
            LocationManager mLocationManager =
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria mCriteria =  new Criteria();
            // An empty Criteria with enabledOnly false may name a provider that is currently
            // disabled. Its last known fix may then be null, and the map's own location is tried
            // next.
            String mBestProvider = mLocationManager.getBestProvider(mCriteria, false);
            location = mLocationManager.getLastKnownLocation(mBestProvider);
            if(location!=null){
                userLocation = new LatLng(location.getLatitude(), location.getLongitude());
            }else if(mgoogleMap.getMyLocation()!=null){
                userLocation = new LatLng(mgoogleMap.getMyLocation().getLatitude(),mgoogleMap.getMyLocation().getLongitude());
            }

        }catch (Exception e){        }


        // Any exception above is swallowed. userLocation may still hold the position from an
        // earlier call, in which case that old position is used.
        if(userLocation!=null) {
            final LatLng latLng = new LatLng(userLocation.latitude, userLocation.longitude);
            GeocoderUtils.getInstance().getAddressByLatLng(latLng, this, new GeocoderUtils.GeocoderResultCallback() {
                @Override
                public void onSuccess(ReversedGeocoderData data) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    // The callback reads the userLocation field when it runs, not the value
                    // captured in latLng.
                    routePointStart =   new RoutePoint(data.getResults().get(0).getFormattedAddress(),new mymap.ge.mymap.entity.place_detailed.Location(userLocation.latitude,userLocation.longitude));
                    if (markerStart!=null) markerStart.remove();
                    markerStart = mgoogleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(data.getResults().get(0).getFormattedAddress())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.a_marker))
                            .draggable(true));

                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 16f);
                    mgoogleMap.moveCamera(cu);
                    hideBottomMenuAnimated();
                    showOrHideNavButtonsContainer();

                    String address = data.getResults().get(0).getFormattedAddress();
                    autocompleteFrom.setText(address);

                    removeRoute();
                }
                @Override
                public void onFailure() {

                }
            });
        }else{
            Toast.makeText(this,getResources().getString(R.string.waiting_location),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps start and end points, field texts and marker roles, then drops the drawn route.
     * directionType is kept, but no new route is requested.
     */
    public void switchPoints(View v){
        if(markerStart!=null){
            markerStart.remove();
            markerStart = null;
        }

        if(markerEnd!=null){
            markerEnd.remove();
            markerEnd = null;
        }

        RoutePoint _routePoint = routePointStart;
        routePointStart = routePointEnd;
        routePointEnd = _routePoint;

        // The watchers run on each setText. Example: From "X", To empty, with routePointEnd null.
        // After the swap routePointStart is null and routePointEnd holds X's point; empty From
        // text gives count 0, which clears start again, and "X" in To keeps the end.
        String fromText = autocompleteFrom.getText().toString();
        autocompleteFrom.setText(autocompleteTo.getText().toString());
        autocompleteTo.setText(fromText);

        // Marker A is redrawn at the new start position with the A icon, so the icons follow the
        // roles, not the locations.
        if(routePointStart!=null)
            markerStart = mgoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(routePointStart.getCoordinates().getLat(),routePointStart.getCoordinates().getLng()))
                    .title(routePointStart.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.a_marker))
                    .draggable(true));

        if(routePointEnd!=null)
            markerEnd = mgoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(routePointEnd.getCoordinates().getLat(),routePointEnd.getCoordinates().getLng()))
                    .title(routePointEnd.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.b_marker))
                    .draggable(true));


        removeRoute();

        showOrHideNavButtonsContainer();
    }

    /**
     * Starts the route-following location updates, then parses the directions JSON. A new
     * ParserTask is created each time because an AsyncTask instance can execute only once.
     */
    private void parseAndApplyPolygon(String result){
        // minTime 0 ms and minDistance 30 m, on both providers, with this activity as the single
        // listener. This runs every time a route response is parsed. clearRoute and onDestroy
        // remove the updates.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,  0,  30, this);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  0,  30, this);

        ParserTask parserTask = new ParserTask();

        // Parses the directions JSON in a worker thread
        parserTask.execute(result);

    }

    @Override
    protected void onDestroy() {
        // Unregisters this listener before the activity goes away. The updates were registered
        // with this activity as the listener.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Receives location-manager fixes after a route response is parsed. It recentres at the
     * current zoom and checks nearby radars for notifications.
     */
    @Override
    public void onLocationChanged(Location location) {

        if(location!=null) {
            try {
                LatLng myLat = new LatLng(location.getLatitude(),location.getLongitude());
                LatLngBounds mapVR = mgoogleMap.getProjection().getVisibleRegion().latLngBounds;
                // Recentres only if the fix is already inside the visible region, so a user who
                // has panned away is not pulled back. Exceptions here are swallowed.
                if(mapVR.contains(myLat)){
                    mgoogleMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude())
                                            , mgoogleMap.getCameraPosition().zoom));
                }
            } catch (Exception e) {
            }


            // Takes the list returned by RadarUtils.getClosestRadarByCorner for radarsList and
            // this fix.
            final List<Radar> closestRadars = RadarUtils.getClosestRadarByCorner(radarsList, location);

            for (int i = 0, size = closestRadars.size(); i < size; i++) {
                Radar closestRadar = closestRadars.get(i);
                Log.i("closestRadar", "" + closestRadar.getId());
                Log.d(TAG, "onLocationChanged: isNeedInnerBeep " + (MyApplication.beeper.isNeedInnerBeep(closestRadar.getId()) ? "true" : "false") +
                        ", isNeedOuterBeep " + (MyApplication.beeper.isNeedOuterBeep(closestRadar.getId()) ? "true" : "false"));
                // The second radius is checked first, and the per-radar flags in
                // MyApplication.beeper allow each stage once. Example: a fix inside only the
                // second radius with the outer flag set plays the outer notification, clears outer
                // and arms inner. A later fix inside the first radius fails the outer test and
                // plays the inner notification, which clears both flags.
                if (RadarUtils.objectInRadarZone(closestRadar, location, closestRadar.getRadar_second_radius()) && MyApplication.beeper.isNeedOuterBeep(closestRadar.getId())) {
                    MyLocationListener.playRadarNotification(this, closestRadar, false);
                    MyApplication.beeper.setNeedOuterBeep(closestRadar.getId(), false);
                    MyApplication.beeper.setNeedInnerBeep(closestRadar.getId(), true);
                    Log.e("beeper", "second radius");
                } else if (RadarUtils.objectInRadarZone(closestRadar, location, closestRadar.getRadar_first_radius()) && MyApplication.beeper.isNeedInnerBeep(closestRadar.getId())) {
                    MyLocationListener.playRadarNotification(this, closestRadar, true);
                    MyApplication.beeper.setNeedInnerBeep(closestRadar.getId(), false);
                    MyApplication.beeper.setNeedOuterBeep(closestRadar.getId(), false);
                    Log.e("beeper", "first radius");
                }
            }


        }

    }

    /**
     * Provider status changes need no handling here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Frames the user plus any A, B and temp markers, or zooms to 16 on the user when none exist.
     */
    private void animateToMeAndPoint(LatLng userLocation,int padding){
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(userLocation);
            if(markerEnd!=null)
            builder.include(markerEnd.getPosition());

            if(markerStart!=null)
            builder.include(markerStart.getPosition());
            if(markerTemp!=null)
            builder.include(markerTemp.getPosition());


            if(markerEnd==null&&markerStart==null &&markerTemp==null){
                mgoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation,16));
            }else{
                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                mgoogleMap.animateCamera(cu);
            }

            // Reached only without an exception, so after failed framings showMeAndPoint stays
            // true and the next my-location fix tries again.
            showMeAndPoint=false;
        } catch (IllegalStateException e) {
            // map not laid out yet for this padding; retry with a smaller one
            if(padding>50)
                animateToMeAndPoint(userLocation,padding-50);
        }
    }

    /**
     * Centres at zoom 15 over 350 ms, on the user's fix if known, otherwise on the current camera
     * target. Any exception, including a call before the map is ready, is swallowed.
     */
    public void onMyLocationClicked(View view){
        try {



            Location loc =  mgoogleMap.getMyLocation();

            if(loc!=null){
                mgoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(),loc.getLongitude()),15),350,null);
            }else{
                mgoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mgoogleMap.getCameraPosition().target.latitude,mgoogleMap.getCameraPosition().target.longitude),15),350,null);
            }
        }catch (Exception e){}
    };

    /**
     * Zooms out one level, centred on the user's fix if known, otherwise on the current target.
     * Like a map tap, it re-shows the top view and, while routing, schedules it to hide again.
     * It does nothing until the map is ready.
     */
    public void onZoomoutClicked(View view){
        if (mgoogleMap == null) {
            return;
        }

        showTopView();

        if(drawnPoly!=null){
            hideTopViewWithDelay();
        }
        try {
            Location loc =  mgoogleMap.getMyLocation();
            float curZoom = mgoogleMap.getCameraPosition().zoom;
            if(loc!=null){
                mgoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(),loc.getLongitude()),curZoom-1),350,null);
            }else{
                mgoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mgoogleMap.getCameraPosition().target.latitude,mgoogleMap.getCameraPosition().target.longitude),curZoom-1),350,null);
            }
        }catch (IllegalStateException e){
            // If the first attempt throws, the zoom step is retried centred on the current camera
            // target.
            float curZoom = mgoogleMap.getCameraPosition().zoom;
            mgoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mgoogleMap.getCameraPosition().target.latitude,mgoogleMap.getCameraPosition().target.longitude),curZoom-1),350,null);
        }
    }

    /**
     * Zooms in one level with the same behaviour as onZoomoutClicked: it returns early without a
     * map, re-shows the top panel, and reschedules the hide while routing.
     */
    public void onZoomInClicked(View view)
    {
        if (mgoogleMap == null) {
            return;
        }

        showTopView();

        if (drawnPoly != null) {
            hideTopViewWithDelay();
        }

        try {
            Location loc = mgoogleMap.getMyLocation();
            float curZoom = mgoogleMap.getCameraPosition().zoom;
            if (loc != null) {
                mgoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), curZoom + 1), 350, null);
            } else {
                mgoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mgoogleMap.getCameraPosition().target.latitude, mgoogleMap.getCameraPosition().target.longitude), curZoom + 1), 350, null);
            }
        } catch (IllegalStateException e) {
            float curZoom = mgoogleMap.getCameraPosition().zoom;
            // If the first attempt throws, the zoom step is retried centred on the current camera
            // target.
            mgoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mgoogleMap.getCameraPosition().target.latitude, mgoogleMap.getCameraPosition().target.longitude), curZoom + 1), 350, null);
        }
    }

    /**
     * Parses the directions JSON off the UI thread and draws the resulting route.
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                // Any parse error is printed and null is returned, which onPostExecute treats as
                // "no routes".
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            // Line width 20 px in the route_color resource.
            PolylineOptions lineOptions = new PolylineOptions()
                    .width(20)
                    .color(ContextCompat.getColor(RoutesActivity.this,R.color.route_color));

            double totalDistance = 0;
            float res[] = new float[1];

            // Every returned route is appended to the same single line, so the points of one route
            // connect to the next.
            for (int i = 0; result != null && i < result.size(); i++) {

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));

                    // Adds the geodesic distance from the last added point to this one. The first
                    // point has no predecessor, and a jump between routes is counted too.
                    if(!lineOptions.getPoints().isEmpty()){
                        LatLng latLngCur = lineOptions.getPoints().get(lineOptions.getPoints().size()-1);
                        Location.distanceBetween(latLngCur.latitude,latLngCur.longitude,lat,lng,res);
                        totalDistance = totalDistance+res[0];
                    }
                    LatLng position = new LatLng(lat, lng);
                    lineOptions.add(position);
                }
            }
            // Removes any previous line first, which also clears keep-screen-on. The flag is set
            // again only if a new line is drawn.
            removeRoute();
            // Drawing the route polyline on the map
            if(!lineOptions.getPoints().isEmpty()) {
                drawnPoly = mgoogleMap.addPolyline(lineOptions);
                setScreenAlwaysOn(true);
            }else{
                Toast.makeText(RoutesActivity.this,R.string.no_routes,Toast.LENGTH_LONG).show();
                // Returns before the distance update, so tvDistance keeps its previous text.
                return;
            }

            double totalDisKm = totalDistance/1000;

            // Example: 1500 m gives "1.5 km"; 1000 m gives 1.0, not above 1, so it shows "1000 m";
            // 800 m shows "800 m".
            if(totalDisKm>1)
                tvDistance.setText(String.format(Locale.getDefault(),"%.1f %s",totalDisKm,getString(R.string.km)));
            else
                tvDistance.setText(String.format(Locale.getDefault(),"%d %s",(int) (totalDistance), getString(R.string.m)));
        }
    }

    /**
     * The Up button behaves like Back, and every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected String[] getActions() {
        // Names the actions this activity subscribes to through EventActivity.
        return new String[]{"radar_warning"};
    }

    @Override
    protected void onEventReceived(String action, String errorMsg, Intent data) {
        if ("radar_warning".equals(action)) {
            // A missing speed_limit extra yields 0.
            int limit = data.getIntExtra("speed_limit", 0);
            showRadarAlertFragment(limit);
        }
    }

    private void showRadarAlertFragment(int limit) {
        // Adds the alert only when the top of the back stack is not already a RadarAlertFragment,
        // so repeated warnings do not stack copies. commitAllowingStateLoss lets it commit even
        // after state is saved, at the cost of possibly losing it on restore.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0 || !"RadarAlertFragment".equals(
                getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount()-1)
                        .getName())) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flMain, RadarAlertFragment.newInstance(limit), "RadarAlertFragment")
                    .addToBackStack("RadarAlertFragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The Places client is used only through the autocomplete adapters, so nothing is done on
     * connect or suspend.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    /**
     * Receives the geocoded RoutePoint, or null when the lookup failed.
     */
    interface OnAddressFetched{
        void addressFetched(RoutePoint routePoint);
    }

    /**
     * Keeps the screen on while a route line is drawn. removeRoute turns the flag off.
     */
    public void setScreenAlwaysOn(boolean is){
        if (is) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Frames markers A and B with 200 px padding. Both markers must be non-null when this is
     * called.
     */
    private void updateCameraBounds() {
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(markerStart.getPosition())
                .include(markerEnd.getPosition())
                .build();

        int padding = 200; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        mgoogleMap.animateCamera(cu);
    }
}
