/*
 * Builds a form for registering an organisation at a map point, optionally pre-filled from a
 * geocoder Result, and sends it through the Retrofit MyMapsService. The user picks a category from
 * an autocomplete fed by the catalogue provider, fills contact fields, and attaches up to five
 * photos from camera or gallery. Each photo is downscaled, JPEG-compressed and Base64-encoded in
 * the background, then kept in two maps keyed by its original file path, together with its EXIF
 * location. On submit the title is checked, the typed category is resolved to a catalogue item
 * where possible, and the organisation call is sent; only after a successful answer are the kept
 * photos uploaded, each with its own progress notification. The organisation and all its photos
 * carry one random temporary id from getIdStringForImage, which is what ties them together in the
 * calls.
 */
package mymap.ge.mymap.fragment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.exceptions.ChooserException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import mymap.ge.mymap.DataProviders.MyMapsDataProvider;
import mymap.ge.mymap.R;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.entity.geocoder.AddressComponent;
import mymap.ge.mymap.entity.geocoder.Result;
import mymap.ge.mymap.entity.image_upload.ImageUploadResponseData;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.util.AnimateFirstDisplayListener;
import mymap.ge.mymap.util.CustomTextWatcher;
import mymap.ge.mymap.util.GeoDegree;
import mymap.ge.mymap.util.PermissionUtils;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.Utils;

import okhttp3.OkHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements ImageChooserListener so the chooser library reports picked or captured images back to
 * onImageChosen and onImagesChosen, which build the thumbnail strip and the upload maps.
 */
public class AddOrganisationFragment extends BaseFragment implements ImageChooserListener {
    /**
     * Leaves result and latLng null, so the street fields are not pre-filled and the organisation
     * call depends on latLng having been restored from saved state.
     */
    public AddOrganisationFragment(){

    }

    /**
     * The geocoder result only pre-fills street name and number in onCreateView; the point is what
     * the organisation call sends as its coordinates.
     */
    public AddOrganisationFragment(Result result, LatLng latLng)
    {
        this.result = result;
        this.latLng = latLng;
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Per-instance guard so initImageLoader configures the shared ImageLoader singleton at most
     * once for this fragment.
     */
    private Boolean isInited = false;
    private Retrofit retrofit;
    private MyMapsService service;
    private ImageChooserManager imageChooserManager;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private View rootView;
    private Result result = null;
    private LatLng latLng = null;
    private AutoCompleteTextView categoryAutoComplete;
    private EditText addressName;
    private EditText addressNumber;
    private EditText url;
    private EditText email;
    private EditText phone1;
    private EditText phone2;
    private EditText title;
    private EditText description;
    private Button addOrganisation;
    /**
     * Set lazily by getIdStringForImage and then reused, so every call made during this fragment's
     * life sends the same temp id.
     */
    private String imageId = null;
    private ImageView addPhotos;
    private ScrollView verticallScrollView;
    private LinearLayout selectedImagesContainer;
    private HorizontalScrollView horizontalScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made anew by the framework through the empty constructor, the point comes back from here
        if (savedInstanceState != null && savedInstanceState.containsKey("lat")) {
            // Keys match those written in onSaveInstanceState; addOrganisation reads latLng when
            // it builds the call, so the point has to be back before the form is submitted.
            latLng = new LatLng(savedInstanceState.getDouble("lat"), savedInstanceState.getDouble("lng"));
        }
        initImageLoader();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no point was given, so onCreate finds no "lat" key and leaves
        // latLng null.
        if (latLng != null) {
            outState.putDouble("lat", latLng.latitude);
            outState.putDouble("lng", latLng.longitude);
        }
    }

    /**
     * Called from onCreate, so the loader is ready before any view of this fragment is built.
     */
    public void initImageLoader() {
        if (!isInited) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
            isInited = true;
        }
    }

    /**
     * Has to run after rootView is inflated, since every lookup goes through it; it also hooks the
     * clear-icon watcher onto each input field.
     */
    private void findViewsById() {
        categoryAutoComplete = (AutoCompleteTextView) rootView.findViewById(R.id.fragment_add_organisation_acutocomplete_category);
        verticallScrollView = (ScrollView) rootView.findViewById(R.id.fragment_add_organisation_vertical_scrollview);
        addOrganisation = (Button) rootView.findViewById(R.id.fragment_add_organisation_add_organisation_button);
        addPhotos = (ImageView) rootView.findViewById(R.id.fragment_add_organisation_add_photos);
        selectedImagesContainer = (LinearLayout) rootView.findViewById(R.id.fragment_add_organisation_photos_container);
        horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.fragment_add_organisation_scroll_view);
        addressName = (EditText) rootView.findViewById(R.id.fragment_add_organisation_address_name);
        addressNumber = (EditText) rootView.findViewById(R.id.fragment_add_organisation_address_number);
        url = (EditText) rootView.findViewById(R.id.fragment_add_organisation_webpage);
        email = (EditText) rootView.findViewById(R.id.fragment_add_organisation_email);
        phone1 = (EditText) rootView.findViewById(R.id.fragment_add_organisation_phone1);
        phone2 = (EditText) rootView.findViewById(R.id.fragment_add_organisation_phone2);
        title = (EditText) rootView.findViewById(R.id.fragment_add_organisation_title);
        description =(EditText) rootView.findViewById(R.id.fragment_add_organisation_description);
        // Makes the suggestion drop-down as wide as the screen in pixels rather than as wide as
        // the field.
        categoryAutoComplete.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        setTextWatchers(phone1);
        setTextWatchers(phone2);
        setTextWatchers(url);
        setTextWatchers(email);
        setTextWatchers(title);
        setTextWatchers(description);
        setTextWatchers(categoryAutoComplete);
        setTextWatchers(addressName);
        setTextWatchers(addressNumber);
    }

    /**
     * A fresh client per Retrofit instance; connect, write and read each time out after ten
     * seconds, so a stalled request ends in the callback's onFailure instead of hanging.
     */
    private OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_organisation, container, false);
        findViewsById();
        // Focuses the category field and forces the soft keyboard open so typing can start at
        // once.
        categoryAutoComplete.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // Asks for storage permission only when it is not yet granted; the rest of the form is
        // built regardless of the answer.
        if (!PermissionUtils.checkPermission(getContext(), PermissionUtils.PERMISSION_STORAGE)) {
            PermissionUtils.getInstance().checkAndShowRequestedPermission(this, PermissionUtils.PERMISSION_STORAGE);
        }
        // The service created here serves both the organisation call and every photo upload made
        // after it.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://placefinder.example")
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MyMapsService.class);
        addPhotos.setOnClickListener(choosePhotoClickListener);
        addOrganisation.setOnClickListener(addOrganisationClickListener);

        // Kept in hintsData so the item-click and submit handlers can map a chosen or typed name
        // back to its catalogue item.
        hintsData = MyMapsDataProvider.getInstance().getCatalogFullData();

        List<String> hd = new ArrayList<String>();

        // Each catalogue item adds up to three suggestions, its getGe, getRu and getEn names,
        // skipping null ones; items with no name object add nothing. For example an item with
        // getGe and getEn set but getRu null adds two entries, and equal strings from different
        // items are all kept.
        for (int i = 0; i < hintsData.size(); i++) {
            if(hintsData.get(i).getName() == null){
                continue;
            }
            if(hintsData.get(i).getName().getGe() != null){
                hd.add(hintsData.get(i).getName().getGe());
            }
            if(hintsData.get(i).getName().getRu() != null){
                hd.add(hintsData.get(i).getName().getRu());
            }
            if(hintsData.get(i).getName().getEn() != null){
                hd.add(hintsData.get(i).getName().getEn());
            }
        }
        // toArray fills the presized array and returns that same array, so both variables refer to
        // one array of suggestions.
        String[] stockArr = new String[hd.size()];
        String[] stockArr1= hd.toArray(stockArr);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.cell_autocomplete, stockArr1);
        categoryAutoComplete.setAdapter(adapter);

        categoryAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the chosen item, including the text replacement the drop-down
                // makes when a suggestion is picked; the item-click listener runs after that
                // replacement and sets the item again, and free text is matched once more on
                // submit.
                selectedCatalogItem = null;
            }
        });

        categoryAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exact, case-sensitive match against getGe, then getRu, then getEn, taking the
                // first item that matches; if two items share a name, the earlier one in hintsData
                // wins.
                String selected = (String) parent.getItemAtPosition(position);

                for(CatalogItem item : hintsData){

                    if(item.getName() == null){
                        continue;
                    }

                    if(item.getName().getGe() != null && item.getName().getGe().equals(selected)){
                        selectedCatalogItem = item;
                        break;
                    }
                    else if(item.getName().getRu() != null && item.getName().getRu().equals(selected)){
                        selectedCatalogItem = item;
                        break;
                    }
                    else if(item.getName().getEn() != null && item.getName().getEn().equals(selected)){
                        selectedCatalogItem = item;
                        break;
                    }
                }
            }
        });

        // A component typed street_number fills the number field and one typed route fills the
        // street field; if several components carry the same type, the last one seen wins.
        if(result != null){
            for (AddressComponent component: result.getAddressComponents()
                 ) {
                for (String type: component.getTypes()) {
                    if(type.equals("street_number")){
                        addressNumber.setText(component.getLongName());
                    }
                    if(type.equals("route")){
                        addressName.setText(component.getLongName());
                    }
                }
            }
        }


        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Uploads every kept photo. idCounter starts at 1 and rises per photo, so three photos get
     * notification ids 1, 2 and 3 and each keeps its own notification.
     */
    private void uploadImagesBackground(){
        Iterator it = uploadReadyImages.entrySet().iterator();
        int idCounter = 0;
        while (it.hasNext()) {
            Map.Entry<String, String> pair = (Map.Entry<String, String>)it.next();
            String key = pair.getKey();
            String value = pair.getValue();
            idCounter++;
            // This local latLng is the photo's own EXIF point and hides the field of the same
            // name; a photo without one is sent with null latitude and longitude.
            LatLng latLng = uploadReadyImagesCoordinates.get(key);
            String latitude = null;
            String longitude = null;
            if(latLng != null) {
                latitude = Double.toString(latLng.latitude);
                longitude = Double.toString(latLng.longitude);
            }
            uploadImage(value,key,latitude,longitude,idCounter);
        }
    }


    /**
     * isCatalogKnown true means selectedCatalogItem is set and its id is sent; false sends a null
     * category id, leaving only the typed category text to describe the category. The point is
     * passed as longitude before latitude, in the order the service method takes them.
     */
    private void addOrganisation(boolean isCatalogKnown) {

        showProgressDialog(getResources().getString(R.string.add_organisation));

        Integer categoryId = null;
        if(isCatalogKnown){
            categoryId = selectedCatalogItem.getId();
        }

        // In the usual flow this is the first call to getIdStringForImage, so it fixes the temp id
        // that the later photo uploads reuse.
        Call<Object> repos = service.addOrganisation(Settings.getUdId(),getIdStringForImage(),Double.toString(latLng.longitude),Double.toString(latLng.latitude),title.getText().toString(),categoryId,categoryAutoComplete.getText().toString(),addressName.getText().toString(),addressNumber.getText().toString(),url.getText().toString(),email.getText().toString(),phone1.getText().toString(),phone2.getText().toString(),description.getText().toString());
        repos.enqueue(new Callback<Object>() {
           @Override
           public void onResponse(Call<Object> call, Response<Object> response) {
               // The form may have been left before the answer came; then nothing is shown.
               if (!isAdded()) {
                   return;
               }
               dismissProgressDialog();
               if(response.isSuccessful()){
                   Toast.makeText(getContext(),"ორგანიზაცია \""+title.getText().toString()+"\" დამატებულია",Toast.LENGTH_SHORT).show();
                   // The photos go with the added organisation's temp id, while the form still has its activity
                   uploadImagesBackground();
                   // The form is left only on success; on an error response it stays open with its
                   // data, so the user can send again.
                   getActivity().onBackPressed();
               }
               else{
                   // response.message() is the HTTP status reason text, not the response body.
                   String errorMessage = response.message();
                   if(getContext() != null){
                       Toast.makeText(getContext(),errorMessage,Toast.LENGTH_SHORT).show();
                   }
               }
           }

           @Override
           public void onFailure(Call<Object> call, Throwable t) {
                // Same guard as in onResponse: a failure arriving after the form was left skips
                // the dialog and the toast.
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();

                Toast.makeText(getContext(),t.getMessage(),Toast.LENGTH_SHORT).show();
           }
       });
    }

    /**
     * Each field gets a CustomTextWatcher that shows its clearing image while the field holds text
     * and hides it when empty. For example, typing one letter shows it and deleting that letter
     * hides it again; a field with no clearing image is left alone.
     */
    private void setTextWatchers(EditText editText){
        CustomTextWatcher inputsWatcher = new CustomTextWatcher(editText) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length() > 0){
                    if(getClearingImage() != null) {
                        getClearingImage().setVisibility(View.VISIBLE);
                    }
                }
                else{
                    if(getClearingImage() != null) {
                        getClearingImage().setVisibility(View.GONE);
                    }
                }
            }
        };
        editText.addTextChangedListener(inputsWatcher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results of the two chooser request codes go to the manager, which then
        // calls back onImageChosen or onImagesChosen; cancels and other request codes are ignored.
        // This relies on choosePhotoClickListener having created imageChooserManager before the
        // chooser was launched.
        if(resultCode == Activity.RESULT_OK && (requestCode ==  ChooserType.REQUEST_PICK_PICTURE || requestCode ==  ChooserType.REQUEST_CAPTURE_PICTURE)) {
            imageChooserManager.submit(requestCode,data);

        }
    }
    @Override
    public void onError(final String s) {
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // The work is moved onto the main thread because setImage inflates and adds views. A
        // single image is added only while fewer than five thumbnails are shown.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(image==null){
                }
                else{
                    Log.i("userImageUri3", image.getFileThumbnailSmall().toString());
                    Log.i("movida - original", image.getFilePathOriginal());
                    Log.i("movida - thumbnail", image.getFileThumbnail());
                    Log.i("movida - thumbnailSmall", image.getFileThumbnailSmall());

                    if(selectedImagesContainer.getChildCount() < 5)
                    setImage(image);
                }
            }
        });
    }
    /**
     * Both maps are keyed by the photo's original file path: one holds the Base64 JPEG, the other
     * its EXIF point or null. The same path is set as the tag of the thumbnail view, which lets
     * the delete button find the view and both entries.
     */
    private HashMap<String, String> uploadReadyImages = new HashMap<>();
    private HashMap<String, LatLng> uploadReadyImagesCoordinates = new HashMap<>();

    @Override
    public void onImagesChosen(final ChosenImages chosenImages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(chosenImages==null){

                }
                else{
                    for(int i=0;i<chosenImages.size();i++){
                        // thumbnails are added later, so the images taken in this loop count too
                        if(selectedImagesContainer.getChildCount() + i < 5){
                            ChosenImage image;
                            image  = chosenImages.getImage(i);
                            setImage(image);
                        }

                    }
                }
            }
        });
    }

    /**
     * Does nothing when the original file is missing. Otherwise it decodes a downscaled copy on
     * the calling thread, reads the EXIF point, then compresses and encodes in an AsyncTask. The
     * thumbnail, delete button and map entries appear only in onPostExecute, back on the main
     * thread, so the counts used elsewhere lag until each task ends.
     */
    private void setImage(final ChosenImage image){
        final View imageItem = LayoutInflater.from(getContext()).inflate(R.layout.item_added_image,null);
        final ImageView imageViewToAdd =  (ImageView) imageItem.findViewById(R.id.item_added_image_image);
        final ImageView deleteView = (ImageView) imageItem.findViewById(R.id.item_added_image_clear);


        File imgFile = new  File(image.getFilePathOriginal().toString());

        if(imgFile.exists()){
            BitmapFactory.Options inJustDecodeOptions = new BitmapFactory.Options();
            inJustDecodeOptions.inJustDecodeBounds = true;

            // The first pass with inJustDecodeBounds reads only the dimensions without allocating
            // pixels. Utils.calculateInSampleSize then picks a sample size from them for a 1600 by
            // 900 target, and the second decode loads the reduced bitmap.
            BitmapFactory.decodeFile(imgFile.getAbsolutePath(), inJustDecodeOptions);
            int imageHeight = inJustDecodeOptions.outHeight;
            int imageWidth = inJustDecodeOptions.outWidth;

            inJustDecodeOptions.inJustDecodeBounds = false;
            //Our desired height and width of reduced bitmap
            inJustDecodeOptions.inSampleSize = Utils.calculateInSampleSize(inJustDecodeOptions, 1600, 900);
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), inJustDecodeOptions);

            final LatLng latLng = extractLatLngFromPhoto(imgFile.getAbsolutePath());


            // Copied to a final local because the anonymous task can only capture final variables;
            // the field myBitmap is overwritten by each new image, while each task keeps its own
            // bitmap.
            final Bitmap finalMyBitmap = myBitmap;
            new AsyncTask<Void,Void,String>(){
                @Override
                protected String doInBackground(Void... params) {
                    String s;
                    if(finalMyBitmap!=null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG quality 40 keeps the encoded string small. A bitmap that failed to
                        // decode yields an empty string instead, and that string is still stored
                        // in uploadReadyImages.
                        finalMyBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                        s = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
                    }
                    else{
                        s="";
                    }

                    return  s;
                }
                @Override
                protected void onPostExecute(String imageString) {
                    // The original path tags both the item and its delete icon, so a click can
                    // find the matching child among the shown thumbnails.
                    imageItem.setTag(image.getFilePathOriginal().toString());
                    deleteView.setTag(image.getFilePathOriginal().toString());
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String clickedItemTag = (String)v.getTag();
                            // Removes the child whose tag equals the clicked path together with
                            // its two map entries, so the photo is neither shown nor uploaded.
                            for (int i = 0; i < selectedImagesContainer.getChildCount(); i++) {
                                View _child = selectedImagesContainer.getChildAt(i);
                                String _childTag = (String)_child.getTag();
                                if(clickedItemTag.equals(_childTag)){
                                    selectedImagesContainer.removeViewAt(i);
                                    uploadReadyImages.remove(_childTag);
                                    uploadReadyImagesCoordinates.remove(_childTag);
                                }
                            }
                        }
                    });

                    uploadReadyImages.put(image.getFilePathOriginal().toString(),imageString);
                    uploadReadyImagesCoordinates.put(image.getFilePathOriginal().toString(),latLng);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The decoder shrinks each side by this factor, rounded down to a power of two
                    // (16), so a 4000 by 3000 photo decodes to about 250 by 188, enough for a
                    // thumbnail.
                    options.inSampleSize = 25;
                    Bitmap displayableBitmap = BitmapFactory.decodeFile(image.getFilePathOriginal().toString(),options);

                    imageViewToAdd.setImageBitmap(displayableBitmap);

                    selectedImagesContainer.addView(imageItem);

                    // The scroll is delayed by 100 ms so it runs after the new child is laid out;
                    // both scroll views then jump to their end to show the newest thumbnail.
                    horizontalScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                            verticallScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 100L);

                }
            }.execute();
        }
    }


    /**
     * Returns a point only when GeoDegree reports valid data from the file's EXIF tags, otherwise
     * null. The floatValue calls cut the coordinates to float precision before LatLng stores them
     * as doubles.
     */
    private LatLng extractLatLngFromPhoto(String imageFileName) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imageFileName);
        } catch (IOException e) {
        }

        GeoDegree geoDegree = new GeoDegree(exif);
        boolean isGot = geoDegree.isValid();
        if (isGot) {
            return new LatLng(geoDegree.getLatitude().floatValue(), geoDegree.getLongitude().floatValue());
        }
        else{
            return null;
        }
    }


    private Bitmap myBitmap = null;

    /**
     * Null until a suggestion is clicked or a submit resolves the typed text; reset on every edit
     * of the category field.
     */
    private CatalogItem selectedCatalogItem= null;
    private List<CatalogItem> hintsData;

    /**
     * The title needs at least three characters, so "ab" shows an error on the field and nothing
     * is sent, while "abc" passes. The category is not required: text that matches no catalogue
     * name is sent as free text with no id.
     */
    View.OnClickListener addOrganisationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String titleString = title.getText().toString();
            String categoryString = categoryAutoComplete.getText().toString();
            boolean validationSuccessful = true;
            if (titleString.isEmpty() || titleString.length() < 3) {
                title.setError(getResources().getString(R.string.please_fill_the_form));
                validationSuccessful = false;
            }
            if (validationSuccessful) {

                if(selectedCatalogItem == null){

                    // Covers a name typed in full without clicking a suggestion, using the same
                    // exact match as the item-click listener, so typing a catalogue name exactly
                    // still sends that item's id.
                    String itemToFind = categoryAutoComplete.getText().toString();
                    for(CatalogItem item: hintsData){

                        if(item.getName() == null){
                            continue;
                        }

                        if(item.getName().getGe() != null && item.getName().getGe().equals(itemToFind)){
                            selectedCatalogItem = item;
                            break;
                        }
                        else if(item.getName().getRu() != null && item.getName().getRu().equals(itemToFind)){
                            selectedCatalogItem = item;
                            break;
                        }
                        else if(item.getName().getEn() != null && item.getName().getEn().equals(itemToFind)){
                            selectedCatalogItem = item;
                            break;
                        }
                    }

                        if(selectedCatalogItem == null){
                            addOrganisation(false);
                        }
                        else{
                            addOrganisation(true);
                        }
                }
                else{
                    addOrganisation(true);
                }
            }
        }
    };

    /**
     * Offers camera or gallery unless exactly five photos are kept, counting the upload map rather
     * than the thumbnails; at five a toast is shown instead.
     */
    View.OnClickListener choosePhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(uploadReadyImages.size() != 5){

                CharSequence[] items = new CharSequence[]{getResources().getString(R.string.ph_take_photo),getResources().getString(R.string.ph_choose_photo)};

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0: //camera
                                // Camera captures are saved to a fixed folder under Pictures; the
                                // result then comes back through onActivityResult to this manager.
                                imageChooserManager = new ImageChooserManager(AddOrganisationFragment.this, ChooserType.REQUEST_CAPTURE_PICTURE,"Pictures/MyMap.Ge",true);
                                imageChooserManager.setImageChooserListener(AddOrganisationFragment.this);
                                try {
                                    imageChooserManager.choose();
                                } catch (ChooserException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1: //gallery
                                // A new manager is created for every choice and replaces the
                                // previous one, so onActivityResult submits to the manager that
                                // launched the current request.
                                imageChooserManager = new ImageChooserManager(AddOrganisationFragment.this,
                                        ChooserType.REQUEST_PICK_PICTURE,
                                        true);

                                imageChooserManager.setImageChooserListener(AddOrganisationFragment.this);
                                Bundle extras = new Bundle();

                                // allow picking several images at once
                                extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);

                                imageChooserManager.setExtras(extras);
                                try {
                                    imageChooserManager.choose();
                                } catch (ChooserException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else{
                Toast.makeText(getContext(),getResources().getString(R.string.can_not_add_more_than_five),Toast.LENGTH_LONG).show();
            }
        }
    };


    public String AsyncImageUpload(String udid, String imageEncoded, String imageName,String idString) throws IOException {

        String status = null;
        List<NameValuePair> nameValuePairs = new ArrayList<>();



        nameValuePairs.add(new BasicNameValuePair("udid", udid));
        nameValuePairs.add(new BasicNameValuePair("base64file", imageEncoded));
        nameValuePairs.add(new BasicNameValuePair("filename", imageName));
        nameValuePairs.add(new BasicNameValuePair("temp_id", idString));

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("http://placefinder.example/api/itemphotofiles/upload");
        httppost.setHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpResponse response = null;
        try {
            response = httpclient.execute(httppost);
        } catch (Exception e) {
            throw e;
        }
        HttpEntity entity = response.getEntity();
        String responseString = null;
        try {
            responseString = EntityUtils.toString(entity, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject responceObject = null;
        try {
            responceObject = new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            status = responceObject.getString("status");
        } catch (JSONException e) {
            status = null;
        }

        return status;
    }

    /**
     * Posts one photo with its EXIF point and the shared temp id. An indeterminate progress
     * notification is shown under notificationId and later replaced in place: onResponse marks it
     * completed for any HTTP response status, and onFailure shows the error message. Needs a live
     * activity, which uploadImagesBackground provides by running before the form is left.
     */
    private void uploadImage(String imageEncoded, String imageName,String latitude, String longitude,final int notificationId){
        String udid = Settings.getUdId() ;

        Call<mymap.ge.mymap.entity.Response<ImageUploadResponseData>> upload = service.uploadImage(udid,imageEncoded,imageName,latitude,longitude,getIdStringForImage());

        final NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.icon_uploading)
                .setContentTitle("MyMap.Ge")
                .setContentText("სურათის ატვირთვა");
        // Max 0 with indeterminate true shows a moving bar without a percentage; setProgress(0, 0,
        // false) in the callbacks removes the bar.
        mBuilder.setProgress(0, 0, true);
        final NotificationManager mNotifyMgr =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification nt= mBuilder.build();
        // Posting again under the same id later updates this notification instead of adding a
        // second one.
        mNotifyMgr.notify(notificationId,nt);


        upload.enqueue(new Callback<mymap.ge.mymap.entity.Response<ImageUploadResponseData>>() {
            @Override
            public void onResponse(Call<mymap.ge.mymap.entity.Response<ImageUploadResponseData>> call, Response<mymap.ge.mymap.entity.Response<ImageUploadResponseData>> response) {
                mBuilder.setContentText("ატვირთვა დასრულებულია").setSmallIcon(R.drawable.icon_upload_completed).setProgress(0, 0, false);
                mNotifyMgr.notify(notificationId, mBuilder.build());
            }
            @Override
            public void onFailure(Call<mymap.ge.mymap.entity.Response<ImageUploadResponseData>> call, Throwable t) {
                mBuilder.setContentText(t.getMessage()).setSmallIcon(R.drawable.icon_upload_error).setProgress(0, 0, false);
                mNotifyMgr.notify(notificationId, mBuilder.build());
            }
        });

    }

    // Temporary id shared by the organisation and its uploaded images, generated once per fragment
    private String getIdStringForImage(){
        if(imageId != null){
            return  imageId;
        }
        else {
            // Builds 18 characters, each drawn from the 36 digits and lowercase letters. nextFloat
            // lies in [0, 1), so the index runs from 0 to 35; for example 0.5 times 36 gives index
            // 18, the letter 'i'.
            String SALTCHARS = "1234567890abcdefghijklmnopqrstuvwxyz";
            StringBuilder salt = new StringBuilder();
            Random rnd = new Random();
            while (salt.length() < 18) { // length of the random string.
                int index = (int) (rnd.nextFloat() * SALTCHARS.length());
                salt.append(SALTCHARS.charAt(index));
            }
            imageId = salt.toString();
            return imageId;
        }
    }
}
