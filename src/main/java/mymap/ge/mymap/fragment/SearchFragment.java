/*
 * A search screen: each edit of the search field may be rewritten into Georgian letters by a text
 * watcher, and queries longer than two characters start a remote organisation search, merged with
 * local catalog name matches into one list. Network and GPS location updates supply the
 * coordinates sent with each search and handed to every list adapter. A two-page ViewPager for
 * favourites and history is switched by two header containers, whose tag and backgrounds follow
 * the current page. onCreateView sets up views and location updates, onViewCreated wires the
 * search field, and onActivityCreated builds the Retrofit service that filterCatalogs needs. Those
 * steps share filtered, responceList, lastKnownLocation and searchedOrganisations.
 */
package mymap.ge.mymap.fragment;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mymap.ge.mymap.DataProviders.MyMapsDataProvider;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.SearchQueryCallback;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.entity.Organisation;
import mymap.ge.mymap.entity.Response;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.util.NoConnectionDialog;
import mymap.ge.mymap.util.NoSearchResultsDialog;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the search callback, the location listener and the no-results dialog callback, so the
 * activity, the location manager and dialogs all call back into this one instance.
 */
public class SearchFragment extends BaseFragment implements  SearchQueryCallback, LocationListener, NoSearchResultsDialog.NoSearchResultsCallBack{
    private ImageView clearTextButton;

    /**
     * Assigned in onViewCreated, so it is null during onCreateView; the pager's text setter writes
     * into it, which runs searchInputWatcher.
     */
    public EditText searchField;
    private ListView listView;
    private   View rootView;
    private RelativeLayout rlSearchHeader ;
    private LinearLayout favouritesCont,searchHistoryCont;
    /**
     * Its tag selects the input mode read by the watcher: 1 leaves text as typed, 2 converts it to
     * Georgian, and a null tag means no search is run.
     */
    public ImageView searchLeftDrawable;

    private ViewPager viewPager;
    public static final String TAG = "SearchFragment";
    private Retrofit retrofit;
    private MyMapsService service;
    private LinearLayout foundLayout;
    private TextView numberOfFoundOrganisations;
    /**
     * Data from the last successful search, or null; the header click opens these results, and the
     * clear button empties the list.
     */
    private List<Organisation> responceList;
    private TextView tvEmptyResult;
    private ProgressBar progress2;
    private ImageView ivHeaderImage;
    /**
     * Static, so it is shared by every instance; while true, the watcher writes the text back
     * unchanged instead of converting it.
     */
    public static boolean fromOutside=false;




    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        foundLayout=(LinearLayout)rootView.findViewById(R.id.fragment_search_found_layout);
        numberOfFoundOrganisations=(TextView)rootView.findViewById(R.id.fragment_search_number_of_organisations);
        progress2 =(ProgressBar) rootView.findViewById(R.id.fragment_search_progressBar2);
        listView=(ListView)rootView.findViewById(R.id.fragment_search_listview);
        viewPager =(ViewPager)rootView.findViewById(R.id.fragment_search_viewpager);
        favouritesCont =(LinearLayout)rootView.findViewById(R.id.fragment_search_favourites_container);
        searchHistoryCont =(LinearLayout)rootView.findViewById(R.id.fragment_search_history_container);
        tvEmptyResult =(TextView)rootView.findViewById(R.id.tvEmptyResult);
        rlSearchHeader = (RelativeLayout)rootView.findViewById(R.id.rlSearchHeader);
        ivHeaderImage = (ImageView)rootView.findViewById(R.id.ivHeaderImage);
        ivHeaderImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_indefinitely));



        // Updates are requested with zero minimum time and distance, so every fix a provider
        // reports reaches onLocationChanged.
        locationManager = (LocationManager) getActivity().
                getSystemService(Context.LOCATION_SERVICE);
        // A SecurityException, which is thrown when location permission is missing, is swallowed,
        // so the screen still opens with no location updates.
        try{
            // Request updates from the network and GPS providers
            if(locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

            if(locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
        catch(SecurityException ex){
        }

        // Seeds the location with the last fix, preferring GPS over network; it stays null when
        // neither provider has one.
        lastKnownLocation=  getLastKnownLocations();


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll-state change hides the keyboard of whatever view holds focus; with no
                // focused view, nothing happens.
                View v = getActivity().getCurrentFocus();
                // When the AbsListView is scrolled, hide the soft keyboard
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });



        // A query picked in a pager page is written into searchField, and the watcher then
        // searches for it exactly as if it had been typed.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), new SearchViewImageSetter() {
            @Override
            public void setText(String query) {
                searchField.setText(query);
            }
        }));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Page 0 marks favourites active and page 1 clears the mark; setButtonBGs then
                // recolours both containers from the current item.
                switch(position)
                {
                    case 0:
                        favouritesCont.setTag("active");

                        break;

                    case 1:

                        favouritesCont.setTag("");
                        break;
                }
                setButtonBGs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // open the favourites or the history page depending on the arguments
        Bundle bundle = getArguments();
        // Missing arguments or a missing flag leave this false, so the history page (item 1) opens
        // by default.
        boolean favourite = false;
        if(bundle!=null)
        {
            favourite = bundle.getBoolean("favourite");
        }

        if(favourite)
        {
            viewPager.setCurrentItem(0);
        }
        else
        {
            viewPager.setCurrentItem(1);
        }
        // Sets the tag directly, so it matches the opening page without relying on onPageSelected.
        favouritesCont.setTag(favourite ? "active" : "");

        favouritesCont.setOnClickListener(favClick);
        searchHistoryCont.setOnClickListener(historyClick);




        return rootView;
    }
    /**
     * Scrolls to favourites with animation; onPageSelected sets the same tag and backgrounds again
     * once the page change lands.
     */
    View.OnClickListener favClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            viewPager.setCurrentItem(0,true);
            favouritesCont.setTag("active");
            setButtonBGs();

        }
    };
    /**
     * Mirror of favClick for the history page at item 1.
     */
    View.OnClickListener historyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            viewPager.setCurrentItem(1,true);

            favouritesCont.setTag("");
            setButtonBGs();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchLeftDrawable = (ImageView) view.findViewById(R.id.imageView4);
        searchField = (EditText) view.findViewById(R.id.activity_home_search_field);
        clearTextButton = (ImageView) view.findViewById(R.id.activity_home_clear_text);

        // set listener to open the searched organisations by pressing on the header anywhere
        view.findViewById(R.id.rlSearchHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty result list opens the organisations screen; after a clear or an
                // empty response, the header click does nothing.
                if(responceList != null && !responceList.isEmpty()) {
                    navigationCallbacks.openOrganisationsActivityWithSearchedResultsData(responceList);
                }
            }
        });

        clearTextButton.setVisibility(View.GONE);
        // The language toggle is wired only when the keyboard has no Georgian; the saved
        // "inputLanguage" value 1 shows the English icon, 2 the Georgian one, and a value of 0 or
        // less falls back to 2.
        if(!Utils.isGeorgianLanguageEnabledInKeyboard(getActivity())) {
            if (getIntPreference("inputLanguage") > 0) //exists
            {
                // Any other positive stored value sets no icon or tag, and with a null tag the
                // watcher runs no search.
                switch (getIntPreference("inputLanguage")) {
                    case 1:
                        searchLeftDrawable.setImageResource(R.drawable.change_language_en);
                        searchLeftDrawable.setTag(1);
                        break;
                    case 2:
                        searchLeftDrawable.setImageResource(R.drawable.change_language_ka);
                        searchLeftDrawable.setTag(2);
                        break;
                }
            } else {
                searchLeftDrawable.setImageResource(R.drawable.change_language_ka);
                searchLeftDrawable.setTag(2);

            }

            searchLeftDrawable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxes the Integer tag, which both branches above set before this listener
                    // can fire.
                    int tag = (int) v.getTag();
                    switch (tag) {
                        case 1:
                            // Each tap flips 1 to 2 or 2 to 1 and saves the choice, so the next
                            // view creation restores it.
                            searchLeftDrawable.setImageResource(R.drawable.change_language_ka);
                            searchLeftDrawable.setTag(2);
                            setIntPreference("inputLanguage", 2);
                            break;
                        case 2:
                            searchLeftDrawable.setImageResource(R.drawable.change_language_en);
                            searchLeftDrawable.setTag(1);

                            setIntPreference("inputLanguage", 1);
                            break;
                    }

                }
            });
        }
        else
        {
            // With a Georgian keyboard the tag is 1, so typed text is searched without conversion.
            searchLeftDrawable.setTag(1);
        }


        searchField.addTextChangedListener(searchInputWatcher);

        // hide the keyboard on an editor action
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returns true to consume every editor action, so the IME action does nothing
                // beyond hiding the keyboard.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                return true;
            }
        });
        clearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text runs the watcher with an empty string, which reaches
                // filterCatalogs and hides the results area; the list is emptied first so the
                // header click opens nothing.
                if (searchField.getText().length() > 0) {

                    if (responceList != null) {
                        responceList.clear();
                    }

                    searchField.getText().clear();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                }

            }
        });


        // After 200 ms, a synthetic down and up touch at (0,0) is dispatched to the field so it
        // reacts as if tapped and takes focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                MotionEvent motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0
                );
                searchField.dispatchTouchEvent(motionEvent);

                motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0
                );
                searchField.dispatchTouchEvent(motionEvent);

            }
        }, 200);
    }

    TextWatcher searchInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            String text = editable.toString();
            // The clear button is shown only while there is text.
            if (text.length() > 0) {
                clearTextButton.setVisibility(View.VISIBLE);
            } else {

                clearTextButton.setVisibility(View.GONE);
            }



            // Detach the watcher before rewriting the text, because setText would call
            // afterTextChanged again and loop forever. Both branches below must re-add it, or
            // typing stops triggering searches.
            searchField.removeTextChangedListener(this);

            // With a null tag, the watcher is re-attached but no search is run.
            if (searchLeftDrawable.getTag() != null) {

                if(!fromOutside) {
                    int langTag = (int) searchLeftDrawable.getTag();
                    // Only tag 2 rewrites the text; tag 1 matches no case, so the text stays as
                    // typed and is searched directly.
                    switch (langTag) {

                        // Georgian input selected: replace typed characters with their Georgian counterparts
                        case 2:
                            // Each character is kept if already Georgian, replaced by
                            // HomeActivity.getGeorgianChar when that gives a non-empty string, and
                            // otherwise kept; for three characters where only the middle one maps,
                            // the first and last stay and the middle is replaced.
                            String newText = "";
                            for (int i = 0, size = text.length(); i < size; i++) {
                                // substring(i, i + 1) takes one UTF-16 unit; Georgian letters each
                                // fit in one unit.
                                String oneChar = text.substring(i, i + 1);
                                if(Utils.isGeorgianChar(oneChar))
                                    newText += oneChar;
                                else if(!TextUtils.isEmpty(HomeActivity.getGeorgianChar(oneChar))) {
                                    newText += HomeActivity.getGeorgianChar(oneChar);
                                }
                                else
                                    newText += oneChar;
                            }
                            // Rewrites the field while the watcher is detached, keeping the cursor
                            // where it was.
                            setTextWithSaveCursorPosition(searchField, newText);
                            break;
                    }
                }
                else
                {
                    // Text from outside is set back as it is, still through the cursor-keeping
                    // path.
                    setTextWithSaveCursorPosition(searchField, text);

                }

                // Re-attached before the search, and the search reads the field's current text, so
                // a converted query is the one sent.
                searchField.addTextChangedListener(this);
                SearchInput(searchField.getText().toString());
            } else {
                searchField.addTextChangedListener(this);
            }
        }
    };
    /**
     * setText moves the cursor, so the old selection is read first and restored after; the new
     * text must reach at least the old selection end, or setSelection throws.
     */
    private void setTextWithSaveCursorPosition(EditText editText, String text) {
        int startSelection =  editText.getSelectionStart();
        int endSelection =  editText.getSelectionEnd();
        editText.setText(text);
        editText.setSelection(startSelection,endSelection);
    }

    /**
     * Mixed list of CatalogItem and Organisation rows that is handed to each adapter; item clicks
     * index into it by list position.
     */
    private List<Object> filtered = new ArrayList<>();
    private Location lastKnownLocationByGPS=null;
    private Location lastKnownLocationByNetwork=null;
    private LocationManager locationManager;
    private Location lastKnownLocation=null;

    /**
     * Refreshes both provider fields on every call and returns the GPS fix if present, else the
     * network fix, else null; any exception, such as a missing permission, also yields null.
     */
    private Location getLastKnownLocations(){
        Location location= null;
        try{

            lastKnownLocationByGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            lastKnownLocationByNetwork= locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if( lastKnownLocationByGPS != null){
                location= lastKnownLocationByGPS;
            }
            else{
                if( lastKnownLocationByNetwork != null){
                    location= lastKnownLocationByNetwork;
                }
            }
        }
        catch (Exception e){

        }
        return location;
    }
    /**
     * The container of the current page gets one colour and the other container gets the second
     * colour; pages other than 0 and 1 leave both unchanged.
     */
    private void setButtonBGs()
    {
        switch(viewPager.getCurrentItem())
        {
            case 0:
                searchHistoryCont.setBackgroundColor(Color.parseColor("#303239"));
                favouritesCont.setBackgroundColor(Color.parseColor("#24262b"));
                break;
            case 1:
                searchHistoryCont.setBackgroundColor(Color.parseColor("#24262b"));
                favouritesCont.setBackgroundColor(Color.parseColor("#303239"));
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Gson converter turns each response body into Response<List<Organisation>>; service
        // is null until this runs, so a search before it would fail.
        retrofit = new Retrofit
                .Builder()
                .baseUrl("https://citymaps.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MyMapsService.class);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updates asked for in onCreateView end with the view.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Emptying the field runs the watcher, and through filterCatalogs the in-flight call is
        // cancelled and the results hidden; the tag goes back to 1, so no conversion happens until
        // toggled.
        searchField.setText("");
        searchField.clearFocus();
        searchLeftDrawable.setImageResource(R.drawable.temp_search_iton);
        searchLeftDrawable.setTag(1);
    }

    @Override
    public void SearchInput(String s) {



        // Every search from the watcher or the activity goes through filterCatalogs.
        filterCatalogs(s);
    }

    /**
     * Holds the most recent call, so the next query can cancel it.
     */
    private Call<Response<List<Organisation>>> searchedOrganisations;

    public void filterCatalogs(final String s) {
        // Cancel the previous request so a slower, older response cannot overwrite the results of
        // the current query. A cancelled call still reaches onFailure, which is why onFailure
        // checks isCanceled.
        if(searchedOrganisations!=null){
            try{searchedOrganisations.cancel();} catch (Exception e) {}
        }
        // Queries of three or more characters search; "ab" only hides the results, while "abc"
        // starts a request.
        if (s.length() > 2) {
            filtered.clear();

            Log.d(TAG, "filterCatalogs: visible");

            progress2.setVisibility(View.VISIBLE);
            tvEmptyResult.setVisibility(View.GONE);
            rlSearchHeader.setVisibility(View.GONE);


            // Any current fix, from GPS or network, decides whether coordinates are sent, but the
            // coordinates come from lastKnownLocation, which the listener may have updated since.
            if(getLastKnownLocations()!=null)
            {
                // No fix at view creation leaves the field null: the fix found now is kept.
                if(lastKnownLocation==null)
                    lastKnownLocation = getLastKnownLocations();
                searchedOrganisations = service.search(s, Settings.getUdId(), lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                Log.i("search method","location known");

            }
            else{
                // Without any fix, the search is sent with null latitude and longitude.
                searchedOrganisations =  service.search(s, Settings.getUdId(), null, null);
                Log.i("search method","location is not known");

            }
            // Retrofit on Android runs these callbacks on the main thread, so they may touch views
            // directly.
            searchedOrganisations.enqueue(new Callback<Response<List<Organisation>>>() {
                        @Override
                        public void onResponse(Call<Response<List<Organisation>>> call, retrofit2.Response<Response<List<Organisation>>> response) {
                            Log.e("Searching", "დამთავრდა:- ");
                            if (response.isSuccessful()) {

                                filtered.clear();
                                // Replaces the previous results even when the new data is null.
                                responceList = response.body().getData();

                                // An empty or null list shows the empty-result text and hides the
                                // header that opens results.
                                boolean resultEmpty = responceList == null || responceList.isEmpty();

                                tvEmptyResult.setVisibility(resultEmpty ? View.VISIBLE : View.GONE);
                                rlSearchHeader.setVisibility(resultEmpty ? View.GONE : View.VISIBLE);

                                try {
                                    // A catalog item matches when its Georgian, Russian or English
                                    // name contains the query, ignoring case; the else-if chain
                                    // adds each item at most once, and any exception skips
                                    // catalogs but keeps organisations.
                                    List<CatalogItem> catalogsList = MyMapsDataProvider.getInstance().getCatalogFullData();
                                    for (CatalogItem catalogItem : catalogsList) {
                                        if (catalogItem.getName().getGe() != null && catalogItem.getName().getGe().toLowerCase().contains(s.toLowerCase())) {
                                            filtered.add(catalogItem);
                                        } else if (catalogItem.getName().getRu() != null && catalogItem.getName().getRu().toLowerCase().contains(s.toLowerCase())) {
                                            filtered.add(catalogItem);
                                        } else if (catalogItem.getName().getEn() != null && catalogItem.getName().getEn().toLowerCase().contains(s.toLowerCase())) {
                                            filtered.add(catalogItem);
                                        }
                                    }
                                }catch (Exception e){e.printStackTrace();}
                                // Catalog matches come first and organisations after, and the list
                                // rows follow the same order.
                                if (responceList != null) {
                                    filtered.addAll(responceList);
                                }

                                // Only organisations are counted; for 2 catalog matches and 5
                                // organisations, "5" is shown.
                                int c = 0;
                                for (Object f : filtered) {
                                    if (f instanceof Organisation) {
                                        c++;
                                    }
                                }

                                Log.d(TAG, "filterCatalogs: gone");
                                progress2.setVisibility(View.GONE);
                                // Each response builds a new adapter over the shared filtered list
                                // and the location known at that moment.
                                SearchedListAdapter adapter = new SearchedListAdapter(filtered, (HomeActivity) getActivity(),lastKnownLocation);
                                listView.setAdapter(adapter);
                                numberOfFoundOrganisations.setText(c + "");

                            } else {
                                // filtered was cleared when this query started, so after a
                                // non-success response the list holds only items added since then.
                                dismissProgressDialog();
                                Log.d(TAG, "filterCatalogs: gone 1");

                                progress2.setVisibility(View.GONE);
                                SearchedListAdapter adapter = new SearchedListAdapter(filtered, (HomeActivity) getActivity(),lastKnownLocation);
                                listView.setAdapter(adapter);
                                numberOfFoundOrganisations.setText("0");
                            }
                        }

                        @Override
                        public void onFailure(Call<Response<List<Organisation>>> call, Throwable t) {

                            // With no connection, catalog matches are still shown, since the
                            // catalog data is read locally. A call cancelled by newer input adds
                            // none, so they do not mix into the newer query's list.
                            List<CatalogItem> catalogsList = MyMapsDataProvider.getInstance().getCatalogFullData();
                            if (catalogsList != null && !call.isCanceled()) {
                                for (CatalogItem catalogItem : catalogsList) {
                                    if (catalogItem.getName().getGe() != null && catalogItem.getName().getGe().toLowerCase().contains(s.toLowerCase())) {
                                        filtered.add(catalogItem);
                                    } else if (catalogItem.getName().getRu() != null && catalogItem.getName().getRu().toLowerCase().contains(s.toLowerCase())) {
                                        filtered.add(catalogItem);
                                    } else if (catalogItem.getName().getEn() != null && catalogItem.getName().getEn().toLowerCase().contains(s.toLowerCase())) {
                                        filtered.add(catalogItem);
                                    }
                                }
                            }


                            Log.d(TAG, "filterCatalogs: gone 2");

                            // The progress bar and no-connection dialog appear only for real
                            // failures; the dialog's retry re-runs filterCatalogs with the same
                            // captured query.
                            if (!call.isCanceled()) {
                                progress2.setVisibility(View.GONE);
                                (new NoConnectionDialog(new NoConnectionDialog.NoInternetNotificationCallback() {
                                    @Override
                                    public void RefreshConnection() {
                                        filterCatalogs(s);
                                    }
                                }, true)).show(SearchFragment.this.getChildFragmentManager(), null);
                            }
                            SearchedListAdapter adapter = new SearchedListAdapter(filtered, (HomeActivity) getActivity(),lastKnownLocation);
                            listView.setAdapter(adapter);
                        }
                    }
            );
            // Re-set on every search; only CatalogItem rows navigate from here, by indexing
            // filtered at the clicked position.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    hideKeyboard();


                    Object _item = filtered.get(i);
                    if (_item instanceof CatalogItem) {
                        navigationCallbacks.openCatalogsList((CatalogItem) _item);
                    }
                }
            });

            // Shown as soon as a search starts; short queries make it INVISIBLE, which keeps its
            // layout space.
            foundLayout.setVisibility(View.VISIBLE);
        } else {

            progress2.setVisibility(View.GONE);

            foundLayout.setVisibility(View.INVISIBLE);

        }
    }

    private void hideKeyboard() {


        // Uses whichever view holds focus; with no focused view, nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void RefreshConnection() {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the newest fix for later searches and asks the current adapter to redraw; only
        // SearchedListAdapter instances are set on this list, so the cast holds.
        lastKnownLocation = location;
        if(listView.getAdapter() != null) {
            ((SearchedListAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * Lets pager pages push a query into the search field without holding a reference to it.
     */
    public interface SearchViewImageSetter
    {
        void setText(String text);
    }


}
