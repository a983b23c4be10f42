/*
 * Checks the add-organisation form reached from HomeActivity, using helpers from the base class
 * such as startHome, click, text, waitFor and serverState. The first test reaches the form from a
 * map long press and checks the address filled from the pressed point, the refusal of a short
 * title, a gallery photo carrying EXIF GPS, and the JSON the server recorded for the organisation
 * and its photo. The second fills the photo strip from the camera and a multi-pick up to the cap
 * of five; the third sends a form rebuilt from saved state through its empty constructor. Picker
 * results go through returnFromPicker, which answers the latest request the activity started.
 */
package mymap.ge.mymap.orgs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mymap.ge.mymap.DataProviders.MyMapsDataProvider;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.fragment.AddOrganisationFragment;
import mymap.ge.mymap.fragment.OrganisationsFragment;
import mymap.ge.mymap.models.CatalogItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 24: adding an organisation with photos.
 */
public class AddOrganisationTest extends OrgsTestBase {

    @Test
    public void organisationWithAPhotoIsAddedFromTheMapPopup() throws Exception {
        startHome(null);
        // Category 21 is the one the sent organisation's category_id must equal.
        openCategory(21);
        OrganisationsFragment screen = fragment("OrganisationsFragment");
        // The long-pressed point is the one whose coordinates must come back in the request.
        map(screen, R.id.activity_organisationmapContainer).performLongClick(new LatLng(41.6962, 44.7992));
        // The popup's address is filled asynchronously, so the wait holds until it has text.
        waitFor(() -> !text(R.id.popup_add_organisation_address).isEmpty());
        click(R.id.popup_add_organisation_add_organisation);
        assertEquals("Rustaveli Avenue", text(R.id.fragment_add_organisation_address_name));
        assertEquals("8", text(R.id.fragment_add_organisation_address_number));

        // a title of two letters is refused and nothing is sent
        EditText title = activity.findViewById(R.id.fragment_add_organisation_title);
        title.setText("Ab");
        click(R.id.fragment_add_organisation_add_organisation_button);
        // A refused title sets the form's error on the field, and no organisation reaches the
        // server.
        assertEquals(activity.getString(R.string.please_fill_the_form), title.getError().toString());
        assertEquals(0, serverState().getJSONArray("added_organisations").length());

        // a photo taken at 41°41'46.32" N 44°47'57.12" E, from the gallery
        File photo = photo("shop.jpg");
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF keeps GPS as degree, minute, second rationals: 41 + 41/60 + 46.32/3600 = 41.6962
        // and 44 + 47/60 + 57.12/3600 = 44.7992, the long-pressed point, against which the
        // upload's lat and lng are checked.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "41/1,41/1,4632/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "44/1,47/1,5712/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        // Writes the tags into the JPEG file, so the app reads them when the photo is picked.
        exif.saveAttributes();
        click(R.id.fragment_add_organisation_add_photos);
        // Item 1 of the chooser is the gallery; the second test uses item 0 for the camera.
        clickDialogItem(1);
        // The gallery answers with the photo file's Uri as the intent data.
        returnFromPicker(new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> photos().getChildCount() == 1);

        ((EditText) activity.findViewById(R.id.fragment_add_organisation_acutocomplete_category)).setText("Pharmacies");
        title.setText("Lazare Pharmacy");
        click(R.id.fragment_add_organisation_add_organisation_button);
        // The form is taken to be closed once its title view can no longer be found.
        waitFor(() -> activity.findViewById(R.id.fragment_add_organisation_title) == null);
        assertEquals("ორგანიზაცია \"Lazare Pharmacy\" დამატებულია", ShadowToast.getTextOfLatestToast());
        // After the form closes, the organisations screen shows again.
        assertTrue(screen.isVisible());

        // The photo upload may finish after the organisation is added, so it is awaited
        // separately; the lambda must wrap the checked exception from the JSON read.
        waitFor(() -> {
            try {
                return serverState().getJSONArray("photos").length() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject state = serverState();
        JSONObject added = state.getJSONArray("added_organisations").getJSONObject(0);
        JSONObject uploaded = state.getJSONArray("photos").getJSONObject(0);
        assertEquals("Lazare Pharmacy", added.getString("title"));
        assertEquals(21, added.getInt("category_id"));
        // Lat, lng and address are joined into one string so a single assertion covers all three;
        // the address is the street name followed by the number.
        assertEquals("41.6962 44.7992 Rustaveli Avenue 8", added.getJSONObject("coordinates").getString("lat") + " "
                + added.getJSONObject("coordinates").getString("lng") + " " + added.getString("address"));
        // The organisation lists the URL the upload returned, which ties the two requests
        // together.
        assertEquals(uploaded.getString("url"), added.getJSONArray("images").getString(0));
        assertEquals(41.6962, uploaded.getDouble("lat"), 0.0001);
        assertEquals(44.7992, uploaded.getDouble("lng"), 0.0001);
    }

    @Test
    public void atMostFivePhotosAreTakenFromCameraAndGallery() throws Exception {
        startHome(null);
        // a category that has no name in the catalog gives no hint
        List<CatalogItem> catalog = new ArrayList<>(MyMapsDataProvider.getInstance().getCatalogFullData());
        catalog.add(new CatalogItem());
        MyMapsDataProvider.getInstance().setCatalogFullData(catalog);
        // Opens the form directly at a point, without the map popup.
        activity.openAddOrganisationFragment(new LatLng(41.6962, 44.7992), null);
        idle(500);
        // Registers MediaScanner under MediaStore's authority so the camera flow's call to it gets
        // an answer.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);

        click(R.id.fragment_add_organisation_add_photos);
        clickDialogItem(0);
        // Peeks without taking the request, so returnFromPicker can still answer it.
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the camera by writing a JPEG to the output path the request asked for.
        write(new File(output.getPath()));
        // A capture result carries no data; the photo is the file written above.
        returnFromPicker(null);
        waitFor(() -> photos().getChildCount() == 1);

        // six picked at once: four of them fit
        ClipData clip = null;
        // The first item builds the ClipData with its JPEG MIME type, and the later ones are added
        // to it.
        for (int i = 0; i < 6; i++) {
            ClipData.Item item = new ClipData.Item(Uri.fromFile(photo("pick" + i + ".jpg")));
            if (clip == null) {
                clip = new ClipData("photos", new String[]{"image/jpeg"}, item);
            } else {
                clip.addItem(item);
            }
        }
        click(R.id.fragment_add_organisation_add_photos);
        clickDialogItem(1);
        Intent picked = new Intent();
        picked.setClipData(clip);
        returnFromPicker(picked);
        // Waits for at least five and then idles another second, so a late sixth would show; one
        // camera photo plus four of the six picked makes exactly five.
        waitFor(() -> photos().getChildCount() >= 5);
        idle(1000);
        assertEquals(5, photos().getChildCount());

        click(R.id.fragment_add_organisation_add_photos);
        assertEquals(activity.getString(R.string.can_not_add_more_than_five), ShadowToast.getTextOfLatestToast());
        // At the cap the button shows a toast and starts no picker.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        // removing one makes room again
        photos().getChildAt(0).findViewById(R.id.item_added_image_clear).performClick();
        assertEquals(4, photos().getChildCount());
        click(R.id.fragment_add_organisation_add_photos);
        // Back at four, the chooser opens again with its two items.
        assertEquals(2, dialog().getListView().getAdapter().getCount());
    }

    @Test
    public void formMadeAnewByTheFrameworkIsSent() throws Exception {
        startHome(null);
        activity.openAddOrganisationFragment(new LatLng(41.6962, 44.7992), null);
        idle(500);
        // made anew through the empty constructor from the saved state, as after the screen turns
        FragmentManager fragments = activity.getSupportFragmentManager();
        AddOrganisationFragment form = new AddOrganisationFragment();
        // The state of the form already open is saved and handed to a fresh instance made with the
        // empty constructor, which is then added to the same container.
        form.setInitialSavedState(fragments.saveFragmentInstanceState(HomeActivity.currentActiveFragment));
        fragments.beginTransaction().add(R.id.container, form).commit();
        idle(500);
        ((EditText) form.getView().findViewById(R.id.fragment_add_organisation_title)).setText("Corner Shop");
        form.getView().findViewById(R.id.fragment_add_organisation_add_organisation_button).performClick();
        waitFor(() -> "ორგანიზაცია \"Corner Shop\" დამატებულია".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject added = serverState().getJSONArray("added_organisations").getJSONObject(0);
        // The coordinates survive the rebuild and are sent unchanged.
        assertEquals("41.6962 44.7992", added.getJSONObject("coordinates").getString("lat") + " " + added.getJSONObject("coordinates").getString("lng"));

        // sent again, and the app is left before the answer comes
        form.getView().findViewById(R.id.fragment_add_organisation_add_organisation_button).performClick();
        // The activity is destroyed while the second send is pending; the idle lets its answer
        // arrive afterwards, and the test passes if nothing throws.
        controller.pause().stop().destroy();
        idle(1000);
    }

    /** The device's media scanner, which the camera request asks to scan its output file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The strip that holds one child view per added photo.
     */
    private LinearLayout photos() {
        return activity.findViewById(R.id.fragment_add_organisation_photos_container);
    }

    private void returnFromPicker(Intent data) {
        // Takes the latest request the activity started for a result and answers it with RESULT_OK
        // and the given data; if no request was started, the dereference throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    /**
     * The file is created in the activity's cache directory and filled with a test image.
     */
    private File photo(String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        write(file);
        return file;
    }

    private static void write(File file) throws IOException {
        // A 320 by 240 bitmap in one colour, written as a JPEG at quality 90; an existing file is
        // overwritten.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366aa);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
