/*
 * Shows one organisation loaded by id from the server and sends this device's actions on it back.
 * onViewCreated builds the Retrofit service, wires every click listener, then loads. The answer
 * fills all views through showOrganisation, which also stores the organisation that most click
 * handlers read. A failed load opens a retry dialog whose callback loads again. Writes such as
 * favourite, rating and comment go through SendCallback, which changes local state only when the
 * server accepts them and drops answers that arrive after the fragment has gone. The mini map is
 * OpenStreetMap or Google according to a setting, and the zoom and my-location buttons act on
 * whichever was made.
 */
package mymap.ge.mymap.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import java.util.List;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.RoutesActivity;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.databinding.FragmentOrganisationDetailsBinding;
import mymap.ge.mymap.entity.OrganisationDetailed;
import mymap.ge.mymap.entity.Response;
import mymap.ge.mymap.entity.RoutePoint;
import mymap.ge.mymap.util.AnimateFirstDisplayListener;
import mymap.ge.mymap.util.ClickableViewPager;
import mymap.ge.mymap.util.MyCustomMapView;
import mymap.ge.mymap.util.NoConnectionDialog;
import mymap.ge.mymap.util.PermissionUtils;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.UIUtils;
import mymap.ge.mymap.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One organisation from /api/items/show/{id}: its data, a mini map, photos, comments, and the
 * actions call, web, mail, share, route, favourite, rate, comment and branches.
 */
public class OrganisationDetailsFragment extends BaseFragment implements NoConnectionDialog.NoInternetNotificationCallback {
    /**
     * Set in onCreateView and used for every view lookup and update in this class.
     */
    private FragmentOrganisationDetailsBinding binding;
    private MyMapsService service;
    /**
     * Kept as text for most requests, but parsed to an int for comments and the branches list, so
     * it must be numeric there.
     */
    private String organisationId;
    /**
     * Null until the first successful load; the favourite, share and route handlers check for that
     * before use.
     */
    private OrganisationDetailed organisation;
    /**
     * Set only once the asynchronous Google map is ready; until then, on the Google path, zoom and
     * my-location taps find both map fields null and do nothing.
     */
    private GoogleMap googleMap;
    /**
     * Set only on the OpenStreetMap path of showOnMap; zoomBy and showMyLocation try googleMap
     * first, then this.
     */
    private MapView openStreetMap;
    /**
     * Mirrors the server's favourite flag and chooses add or remove for the next request; it flips
     * only after the server accepts a change.
     */
    private boolean isFavourite = false;
    /**
     * Once true, like and dislike taps are ignored; it is set from the loaded rating or after a
     * rating is accepted.
     */
    private boolean rated = false;

    /**
     * The id travels in the arguments bundle so it survives recreation and is read in
     * onViewCreated.
     */
    public static OrganisationDetailsFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("organisation_id", id);
        OrganisationDetailsFragment fragment = new OrganisationDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentOrganisationDetailsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        organisationId = getArguments().getString("organisation_id");
        // A Retrofit client with Gson conversion is built for this fragment alone; its enqueued
        // calls answer on the main thread, so the callbacks may touch views.
        service = new Retrofit.Builder()
                .baseUrl("http://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MyMapsService.class);
        // Listeners go on before loading because the views exist now; taps that come before the
        // answer meet a null organisation.
        setupClickListeners();
        loadOrganisation();
    }

    @Override
    public void RefreshConnection() {
        loadOrganisation();
    }

    private void loadOrganisation() {
        showProgressDialog(getString(R.string.loading));
        service.getOrganizationInfo(organisationId, Settings.getUdId()).enqueue(new Callback<Response<OrganisationDetailed>>() {
            @Override
            public void onResponse(Call<Response<OrganisationDetailed>> call, retrofit2.Response<Response<OrganisationDetailed>> response) {
                // The progress dialog is dismissed before the isAdded check, so it is closed even
                // when the answer comes after the fragment has left.
                dismissProgressDialog();
                // The fragment may have been detached while the request ran; getString or the
                // views would fail then.
                if (!isAdded()) {
                    return;
                }
                // An empty body or missing data counts as no information, not as a connection
                // failure, so no retry dialog appears.
                if (response.body() != null && response.body().getData() != null) {
                    showOrganisation(response.body().getData());
                } else {
                    Toast.makeText(getContext(), R.string.no_information, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Response<OrganisationDetailed>> call, Throwable t) {
                dismissProgressDialog();
                if (isAdded()) {
                    // The dialog gets this fragment as its callback, so its retry leads to
                    // RefreshConnection.
                    new NoConnectionDialog(OrganisationDetailsFragment.this, true).show(getChildFragmentManager(), null);
                }
            }
        });
    }

    /**
     * Fills every section from one answer and can run again after a retry, so the lists of views
     * built here are cleared before they are refilled.
     */
    private void showOrganisation(OrganisationDetailed org) {
        organisation = org;
        binding.activityDetailedOrganisationName.setText(org.getTitle());
        binding.activityDetailedOrganisationCategory.setText(org.getCategory());
        binding.activityDetailedOrganisationAddress.setText(org.getAddress());
        // The branches row is only ever made visible here; with zero branches it keeps its layout
        // visibility.
        if (org.getBranches() > 0) {
            binding.activityDetailedOrganisationBranchesContainer.setVisibility(View.VISIBLE);
            binding.activityDetailedOrganisationBranches.setText(getString(R.string.orgs_branches, org.getBranches()));
        }

        // the status line, and below it the opening hours one line each
        binding.workingStatusContainerLeftimage.setImageResource(org.is_opened() ? android.R.drawable.presence_online : android.R.drawable.presence_busy);
        binding.activityDetailedOrganisationWorkingHours.setText(org.getWorkStatus());
        // Cleared first so a reload does not repeat the hours.
        binding.workingHoursContainer.removeAllViews();
        for (OrganisationDetailed.WorkingDay day : org.getWorking_hours()) {
            TextView hours = new TextView(getContext());
            hours.setText(day.getDay() + "  " + day.getHours());
            binding.workingHoursContainer.addView(hours);
        }
        // The arrow that opens the hours shows only when there are hours to open.
        binding.workingStatusContainerRightimage.setVisibility(org.getWorking_hours().isEmpty() ? View.GONE : View.VISIBLE);
        // The whole status block hides only when the status text and the hours list are both
        // empty.
        binding.workingStatusContainer.setVisibility(TextUtils.isEmpty(org.getWorkStatus()) && org.getWorking_hours().isEmpty() ? View.GONE : View.VISIBLE);

        showTextOrHide(binding.contentOrganisationDetailsWebsiteContainer, binding.activityDetailedOrganisationWebsite, org.getWebsite());
        showTextOrHide(binding.contentOrganisationDetailsMailContainer, binding.tvEmail, org.getEmail());
        // Phones are joined with commas; an empty list gives an empty string and so hides the row.
        showTextOrHide(binding.contentOrganisationDetailsPhonesCont, binding.tvPhone, TextUtils.join(", ", org.getPhone()));

        // a short description, and the full one in its place after a tap on the indicator
        if (TextUtils.isEmpty(org.getDescription())) {
            binding.contentOrganisationDetailsDescription.setVisibility(View.GONE);
            binding.contentOrganisationDetailsFullDescriptionIndicator.setVisibility(View.GONE);
        } else {
            // The short view gets the HTML flattened to plain text by toString, dropping styling,
            // while the full view keeps the styled text.
            binding.contentOrganisationDetailsDescription.setText(Html.fromHtml(org.getDescription()).toString());
            binding.contentOrganisationDetailsWebview.setText(Html.fromHtml(org.getDescription()));
        }

        showImages(org.getImages());
        isFavourite = org.is_favourite();
        updateFavouriteView();
        // this device's earlier rating is shown and not sent again
        if ("like".equals(org.getMy_rate()) || "dislike".equals(org.getMy_rate())) {
            // Marking rated blocks both like and dislike taps; the icon of the earlier choice is
            // made fully opaque.
            rated = true;
            ("like".equals(org.getMy_rate()) ? binding.contentOrganisationDetailsLikeImageview : binding.contentOrganisationDetailsDislikeImageview).setAlpha(1f);
        }
        // Server comments are appended in the order given, with index -1, after clearing for
        // reloads.
        binding.contentOrganisationDetailsCommentsContainerLayout.removeAllViews();
        for (OrganisationDetailed.Comment comment : org.getComments()) {
            addCommentView(comment.getName(), comment.getComment(), -1);
        }
        // Both the distance and the map need coordinates and hide their views when the
        // organisation has none.
        showDistance();
        showOnMap();
    }

    /**
     * The text is set even when the row is hidden, so an old value never stays behind a later
     * empty one.
     */
    private void showTextOrHide(View container, TextView textView, String text) {
        container.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        textView.setText(text);
    }

    private void showImages(final List<String> images) {
        // With no images the pager block is hidden and the image loader is never touched.
        if (images.isEmpty()) {
            binding.activityOrganisationDetailsViewpagerContainer.setVisibility(View.GONE);
            return;
        }
        binding.activityOrganisationDetailsViewpagerContainer.setVisibility(View.VISIBLE);
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton; it gets the default configuration only if
        // nothing set it up before.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        }
        final ClickableViewPager pager = binding.activityOrganisationDetailsImagesViewpager;
        pager.setAdapter(new android.support.v4.view.PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own ImageView, which lets destroyItem remove it from the
                // container directly.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(imageView);
                // The image URL at this position loads asynchronously into the view just added.
                imageLoader.displayImage(images.get(position), imageView, new AnimateFirstDisplayListener());
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tapped image opens its URL in whatever app handles it; openUri shows the URL
                // if none does.
                openUri(Uri.parse(images.get(position)));
            }
        });
        binding.activityOrganisationDetailsViewPagerIndicator.setViewPager(pager);
        // Arrows need at least two images; with one image, 1 > 1 is false and both are hidden.
        int arrows = images.size() > 1 ? View.VISIBLE : View.GONE;
        binding.activityOrganisationDetailsPagerLeft.setVisibility(arrows);
        binding.activityOrganisationDetailsPagerRight.setVisibility(arrows);
    }

    /**
     * index -1 appends; the list is newest first, so a comment sent here goes on top (0).
     */
    private void addCommentView(String name, String comment, int index) {
        TextView textView = new TextView(getContext());
        textView.setPadding(0, 8, 0, 8);
        // Name and comment are HTML-escaped before the markup is parsed, so angle brackets in them
        // show as text instead of being read as tags; String.valueOf turns a null into the word
        // null.
        textView.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(name)) + "</b><br/>" + TextUtils.htmlEncode(String.valueOf(comment))));
        // An index of -1 appends and 0 inserts at the top.
        binding.contentOrganisationDetailsCommentsContainerLayout.addView(textView, index);
    }

    private void updateFavouriteView() {
        binding.contentOrganisationDetailsFavouritesImage.setImageResource(isFavourite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        binding.contentOrganisationDetailsFavouritesTextview.setText(isFavourite ? R.string.orgs_in_favourites : R.string.orgs_add_to_favourites);
    }

    /**
     * Prefers the last GPS fix and asks the network provider only when GPS has none; any
     * exception, such as a missing location permission, gives null.
     */
    @Nullable
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            // no permission or no such provider
            return null;
        }
    }

    private void showDistance() {
        Location location = getLastKnownLocation();
        // Without a fix or coordinates the distance line is hidden rather than left showing an old
        // value.
        if (location == null || organisation.getCoordinates() == null) {
            binding.activityOrganisationDetailsDistance.setVisibility(View.GONE);
            return;
        }
        Location target = new Location("organisation");
        target.setLatitude(organisation.getCoordinates().getLatitude());
        target.setLongitude(organisation.getCoordinates().getLongitude());
        binding.activityOrganisationDetailsDistance.setVisibility(View.VISIBLE);
        // distanceTo gives metres between the two points, which UIUtils turns into display text.
        binding.activityOrganisationDetailsDistance.setText(UIUtils.getDistanceString(location.distanceTo(target), getContext()));
    }

    /**
     * OpenStreetMap when it is the chosen map (4), otherwise Google.
     */
    private void showOnMap() {
        // No coordinates means no map, so the container is hidden.
        if (organisation.getCoordinates() == null) {
            binding.activityOrganisationDetailsMapContainer.setVisibility(View.GONE);
            return;
        }
        final double lat = organisation.getCoordinates().getLatitude();
        final double lng = organisation.getCoordinates().getLongitude();
        if (Settings.getMapSDK() == HomeActivity.MAP_SDK_OSM) {
            // A fresh OpenStreetMap view replaces whatever the container held, so a reload does
            // not stack maps.
            openStreetMap = new MyCustomMapView(getActivity());
            openStreetMap.setTileSource(TileSourceFactory.MAPNIK);
            openStreetMap.setMultiTouchControls(true);
            binding.activityOrganisationDetailsMapContainer1.removeAllViews();
            binding.activityOrganisationDetailsMapContainer1.addView(openStreetMap);
            // Zoom 16 and the organisation as centre match the Google path below, so both maps
            // open at the same scale.
            openStreetMap.getController().setZoom(16);
            openStreetMap.getController().setCenter(new GeoPoint(lat, lng));
            Marker marker = new Marker(openStreetMap);
            marker.setPosition(new GeoPoint(lat, lng));
            marker.setTitle(organisation.getTitle());
            marker.setIcon(Utils.getMarkerForOrganization(organisation));
            openStreetMap.getOverlays().add(marker);
        } else {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            // A new SupportMapFragment replaces any earlier one; state loss is allowed so the swap
            // still goes through when the answer arrives after state was saved.
            getChildFragmentManager().beginTransaction().replace(R.id.activity_organisation_details_mapContainer, mapFragment).commitAllowingStateLoss();
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gm) {
                    // Stored only here, once the map is ready; zoomBy and showMyLocation use it
                    // from then on.
                    googleMap = gm;
                    // Turns the map toolbar off, so tapping the marker does not bring up its
                    // buttons for opening the Google Maps app.
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(organisation.getTitle())
                            .icon(BitmapDescriptorFactory.fromBitmap(Utils.getBitmapMarkerForOrganization(organisation))));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
                }
            });
        }
    }

    /**
     * Google animates for 300 ms around the current centre to zoom plus step, so zoom 16 and step
     * -1 give 15. OpenStreetMap only has zoomIn and zoomOut, so there only the sign of step
     * matters.
     */
    private void zoomBy(int step) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, googleMap.getCameraPosition().zoom + step), 300, null);
        } else if (openStreetMap != null) {
            if (step > 0) {
                openStreetMap.getController().zoomIn();
            } else {
                openStreetMap.getController().zoomOut();
            }
        }
    }

    /**
     * Uses the last known fix, not a fresh one; with none, a waiting message is shown and the map
     * is left alone.
     */
    private void showMyLocation() {
        Location location = getLastKnownLocation();
        if (location == null) {
            Toast.makeText(getContext(), R.string.waiting_location, Toast.LENGTH_SHORT).show();
        } else if (googleMap != null) {
            // A non-null fix means getLastKnownLocation did not throw for lack of permission, so
            // the map's own location layer can be turned on here.
            googleMap.setMyLocationEnabled(true);
            // Moves only the centre and keeps the current zoom.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), googleMap.getCameraPosition().zoom), 300, null);
        } else if (openStreetMap != null) {
            openStreetMap.getController().setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
            Utils.showMyLocation(openStreetMap, location);
        }
    }

    private void setupClickListeners() {
        binding.bZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(1);
            }
        });
        binding.bZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(-1);
            }
        });
        binding.bMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyLocation();
            }
        });
        binding.workingStatusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the hours only when they are closed and have at least one row; any tap
                // while they are open closes them.
                boolean show = binding.workingHoursContainer.getVisibility() != View.VISIBLE && binding.workingHoursContainer.getChildCount() > 0;
                binding.workingHoursContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                binding.workingStatusContainerRightimage.setImageResource(show ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
            }
        });
        binding.contentOrganisationDetailsFullDescriptionIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the short and full description; each starts from its layout visibility.
                boolean full = binding.contentOrganisationDetailsWebview.getVisibility() != View.VISIBLE;
                binding.contentOrganisationDetailsWebview.setVisibility(full ? View.VISIBLE : View.GONE);
                binding.contentOrganisationDetailsDescription.setVisibility(full ? View.GONE : View.VISIBLE);
                binding.contentOrganisationDetailsFullDescriptionIndicator.setImageResource(full ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
            }
        });
        binding.activityOrganisationDetailsPagerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickableViewPager pager = binding.activityOrganisationDetailsImagesViewpager;
                // ViewPager clamps the index, so left on the first image and right on the last do
                // nothing.
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });
        binding.activityOrganisationDetailsPagerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickableViewPager pager = binding.activityOrganisationDetailsImagesViewpager;
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
        binding.contentOrganisationDetailsWebsiteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = organisation.getWebsite();
                openUri(Uri.parse(url.contains("://") ? url : "http://" + url));
            }
        });
        binding.contentOrganisationDetailsMailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto URI lets the mail app fill in the recipient.
                openUri(Uri.parse("mailto:" + organisation.getEmail()));
            }
        });
        binding.contentOrganisationDetailsPhonesCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoneToCall();
            }
        });
        binding.contentOrganisationDetailsFavouritesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the organisation has loaded.
                if (organisation != null) {
                    toggleFavourite();
                }
            }
        });
        binding.contentOrganisationDetailsShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (organisation != null) {
                    share();
                }
            }
        });
        binding.activityOrganisationDetailsRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing needs coordinates; without them the tap does nothing.
                if (organisation != null && organisation.getCoordinates() != null) {
                    RoutePoint routePoint = new RoutePoint(organisation.getTitle(), new mymap.ge.mymap.entity.place_detailed.Location(
                            organisation.getCoordinates().getLatitude(), organisation.getCoordinates().getLongitude()));
                    // The organisation becomes the route's destination, passed under
                    // route_point_b.
                    startActivity(new Intent(getActivity(), RoutesActivity.class).putExtra("route_point_b", routePoint));
                }
            }
        });
        binding.activityDetailedOrganisationBranchesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the branches list takes the organisation's id in place of a category id
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).openOrganizationsFragment(0, 0, Integer.parseInt(organisationId), true, null, false);
                }
            }
        });
        binding.contentOrganisationDetailsLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rated stops a second vote on this screen; a like is sent with cause key 0.
                if (!rated) {
                    rate("like", 0, binding.contentOrganisationDetailsLikeImageview);
                }
            }
        });
        binding.contentOrganisationDetailsDislikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rated) {
                    // the cause key is the chosen reason's number, from 1
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.orgs_dislike_reason)
                            .setItems(R.array.orgs_dislike_causes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rate("dislike", which + 1, binding.contentOrganisationDetailsDislikeImageview);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            }
        });
        binding.contentOrganisationDetailsAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    /**
     * Any exception from starting the activity, such as no app for the URI, is caught and the URI
     * is shown in a toast instead.
     */
    private void openUri(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // no app can open it
            Toast.makeText(getContext(), uri.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists every phone; the chosen one is dialled directly with ACTION_CALL, which needs the call
     * permission. Without it the permission is requested, nothing is dialled, and the user has to
     * choose again after granting it.
     */
    private void choosePhoneToCall() {
        final List<String> phones = organisation.getPhone();
        new AlertDialog.Builder(getContext())
                .setItems(phones.toArray(new String[phones.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (PermissionUtils.checkCallPhonePermission(getContext())) {
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phones.get(which))));
                        } else {
                            PermissionUtils.getInstance().checkAndShowRequestedPermission(OrganisationDetailsFragment.this, PermissionUtils.PERMISSION_CALL);
                            Toast.makeText(getContext(), R.string.need_permission, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sends remove while it is a favourite and add otherwise, along with the title; the local flag
     * flips only in onSent, so a rejected or failed request leaves the star as it was.
     */
    private void toggleFavourite() {
        service.addRemoveOrganisationToFavourites(organisationId, Settings.getUdId(), isFavourite ? "remove" : "add", organisation.getTitle())
                .enqueue(new SendCallback() {
                    @Override
                    void onSent() {
                        isFavourite = !isFavourite;
                        updateFavouriteView();
                    }
                });
    }

    /**
     * Builds plain text from the title, then the address, the joined phones and the website, each
     * on its own line, skipping empty ones; with no phones and no website the text is two lines.
     */
    private void share() {
        StringBuilder text = new StringBuilder(organisation.getTitle());
        for (String line : new String[]{organisation.getAddress(), TextUtils.join(", ", organisation.getPhone()), organisation.getWebsite()}) {
            if (!TextUtils.isEmpty(line)) {
                text.append('\n').append(line);
            }
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(share, getString(R.string.orgs_share)));
    }

    /**
     * Sends the action and cause key; rated and the opaque icon are set only after success, so a
     * failed vote can be tried again.
     */
    private void rate(String action, int causeKey, final ImageView chosen) {
        service.rateOrganisation(organisationId, Settings.getUdId(), action, causeKey).enqueue(new SendCallback() {
            @Override
            void onSent() {
                rated = true;
                chosen.setAlpha(1f);
                Toast.makeText(getContext(), R.string.orgs_rating_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendComment() {
        final String name = binding.contentOrganisationDetailsCommentName.getText().toString().trim();
        final String comment = binding.contentOrganisationDetailsComment.getText().toString().trim();
        // Fewer than 3 characters after trimming is rejected on the device with an error on the
        // field; the name may be empty.
        if (comment.length() < 3) {
            binding.contentOrganisationDetailsComment.setError(getString(R.string.please_fill_the_form));
            return;
        }
        // The comment request takes the organisation id as an int, so the id must parse as a
        // number here.
        service.commentOrganization(Integer.parseInt(organisationId), Settings.getUdId(), name, comment).enqueue(new SendCallback() {
            @Override
            void onSent() {
                // The comment appears at the top only after the server has accepted it, matching
                // the newest-first list; the name field is kept for the next comment.
                addCommentView(name, comment, 0);
                binding.contentOrganisationDetailsComment.getText().clear();
                UIUtils.hideKeyboard(getActivity());
                Toast.makeText(getContext(), R.string.orgs_comment_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A request whose answer only tells whether it was saved: onSent runs on success while the
     * screen is still shown, else a save error is shown.
     */
    private abstract class SendCallback implements Callback<Object> {
        /**
         * Runs on the main thread, and only after a successful response while the fragment is
         * still added, so it may touch views and resources.
         */
        abstract void onSent();

        @Override
        public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
            if (!isAdded()) {
                return;
            }
            // isSuccessful means an HTTP status from 200 to 299; the body is never read.
            if (response.isSuccessful()) {
                onSent();
            } else {
                Toast.makeText(getContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            // A network failure shows the same save error as a rejected request, and nothing local
            // changes.
            if (isAdded()) {
                Toast.makeText(getContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
