/*
 * Groups static helpers with no shared state, mostly for osmdroid map screens and their marker
 * bitmaps, plus email and keyboard-language checks. Two methods share marker images.
 * writeResponseBodyToDisk saves a download under the last segment of its URL in the app's external
 * files directory, and getBitmapMarkerForOrganization later loads that same name from there,
 * falling back to a bundled icon. showMyLocation calls disableMyLocation first, so repeated calls
 * replace the overlay instead of stacking it.
 */
package mymap.ge.mymap.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.entity.ObjectWithMarker;

import okhttp3.ResponseBody;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class Utils {
    private static final String TAG = "Utils";
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    public static boolean validate(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return matcher.find();
    }

    /**
     * Expects options already holding outWidth and outHeight, typically from a decode with
     * inJustDecodeBounds set. The result is a power of two, 1 or more.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Keeps doubling while the halved image, divided by the current factor, still covers
            // the request in either orientation. For a 4000x3000 image and 1000x1000, factor 1
            // gives 2000x1500, which covers it, so the factor becomes 2. Then 1000x750 covers it
            // neither way, so 2 is returned.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth
                    || (halfHeight / inSampleSize) >= reqWidth
                    && (halfWidth / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static boolean isGeorgianChar(String oneChar){
        // True for a single space or for any string found among the values of
        // HomeActivity.geoLanguage; a longer string passes only if it is itself such a value.
        if (" ".equals(oneChar) || HomeActivity.geoLanguage.containsValue(oneChar)) {
            return true;
        }
        return false;
    }

    public static boolean isGeorgianLanguageEnabledInKeyboard(Activity activity) {
        String language = "ka";
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> ims = imm.getEnabledInputMethodList();
        for (InputMethodInfo method : ims) {
            // Passing true also includes implicitly enabled subtypes. Each locale is lowercased
            // and then matched as a substring against "ka".
            List<InputMethodSubtype> submethods = imm.getEnabledInputMethodSubtypeList(method, true);
            for (InputMethodSubtype submethod : submethods) {
                String subtypeLocale = submethod.getLocale().toLowerCase();
                if (subtypeLocale.contains(language)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showMyLocation(MapView openStreetMap){
        showMyLocation(openStreetMap, null);
    }

    public static void showMyLocation(MapView openStreetMap, @Nullable Location startLocation){
        // Removing an existing overlay first keeps repeated calls from stacking several location
        // overlays with active updates.
        disableMyLocation(openStreetMap);

        final MyLocationNewOverlay myLocationOverlay = new MyLocationNewOverlay(openStreetMap);

        if (startLocation != null) {
            // Seeding a known location lets the overlay draw a position before the first real fix;
            // the null second argument passes no location provider.
            myLocationOverlay.onLocationChanged(startLocation, null);
        }
        Bitmap bm = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.ic_my_location_osm);
        myLocationOverlay.setDirectionArrow(bm, BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.ic_my_location_osm));
        // Centres the hotspot on the icon, so the marker's middle, not its corner, sits on the
        // location.
        myLocationOverlay.setPersonHotspot(bm.getWidth()/2, bm.getHeight()/2);
        openStreetMap.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableMyLocation();
    }


    public static void disableMyLocation(MapView openStreetMap){
        List<Overlay> overlays = openStreetMap.getOverlays();
        if (overlays == null || overlays.isEmpty()) {
            return;
        }
        int size = overlays.size();
        Overlay overlay;
        // Stops after the first match, because continuing with the old size after a removal would
        // shift later items and could run past the end. Only one location overlay is removed per
        // call.
        for (int i=0; i<size; i++){
            overlay = overlays.get(i);
            if (overlay instanceof MyLocationNewOverlay){
                MyLocationNewOverlay locationOverlay = (MyLocationNewOverlay) overlay;
                // Updates and following are switched off before removal, so the overlay no longer
                // reacts once it is off the map.
                locationOverlay.disableMyLocation();
                locationOverlay.disableFollowLocation();
                openStreetMap.getOverlays().remove(overlay);
                break;
            }
        }
    }

    public static void zoomToMarkers(MapView openStreetMap, GeoPoint point_1, GeoPoint point_2)
    {
        // BoundingBox takes north, east, south, west: the larger latitude goes north and the
        // larger longitude east. For (41.7, 44.8) and (42.3, 41.6), the box is north 42.3, east
        // 44.8, south 41.7, west 41.6.
        double fromLatitude = Math.min(point_1.getLatitude(), point_2.getLatitude());
        double toLatitude = Math.max(point_1.getLatitude(), point_2.getLatitude());

        double fromLongitude = Math.max(point_1.getLongitude(), point_2.getLongitude());
        double toLongitude = Math.min(point_1.getLongitude(), point_2.getLongitude());

        BoundingBox boundingBox = new BoundingBox(toLatitude,fromLongitude,fromLatitude,toLongitude);
        // false zooms without animation. The box has no padding, so both points land on its edges.
        openStreetMap.zoomToBoundingBox(boundingBox,false);

    }

    public static Bitmap createWeatherClusterBitmap(String city, String temp, Bitmap weatherImage, @ColorInt int color, boolean showCity) {
        View markerCustomView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.marker_weather, null);
        TextView tvTemp = (TextView) markerCustomView.findViewById(R.id.tvTemp);
        tvTemp.setText(temp);
        tvTemp.setTextColor(color);
        TextView tvCity = (TextView) markerCustomView.findViewById(R.id.tvCity);
        tvCity.setText(city);
        tvCity.setTextColor(color);
        ImageView imgWeather = (ImageView) markerCustomView.findViewById(R.id.ivWeather);
        imgWeather.setImageBitmap(weatherImage);
        markerCustomView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // Unspecified specs let the view take its natural size, which then sets the bitmap size.
        markerCustomView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
        markerCustomView.layout(0, 0, markerCustomView.getMeasuredWidth(), markerCustomView.getMeasuredHeight());

        // Visibility changes after layout and uses INVISIBLE, not GONE. The hidden part therefore
        // keeps its space, and the bitmap size stays as measured with everything shown.
        if (showCity) {
            View layout = markerCustomView.findViewById(R.id.llBlock);
            layout.setVisibility(View.INVISIBLE);
        } else {
            tvCity.setVisibility(View.INVISIBLE);
        }

        Bitmap bitmapView = Bitmap.createBitmap(markerCustomView.getMeasuredWidth(), markerCustomView.getMeasuredHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapView);
        markerCustomView.draw(canvas);
        return bitmapView;
    }

    public static Drawable getMarkerForOrganization(ObjectWithMarker organisationWithMarker) {
        Bitmap bitmap = getBitmapMarkerForOrganization(organisationWithMarker);
        return new BitmapDrawable(MyApplication.getInstance().getResources(), bitmap);
    }

    public static Bitmap getBitmapMarkerForOrganization(ObjectWithMarker organisationWithMarker) {
        Bitmap b = null;
        if (organisationWithMarker != null) {
            String imgFilePath = organisationWithMarker.getMarker_file();
            if (!TextUtils.isEmpty(imgFilePath)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Only the name after the last '/' is kept, matching how writeResponseBodyToDisk
                // names its downloads, so both resolve to the same file in the external files
                // directory.
                String extractedFileName = organisationWithMarker.getMarker_file().substring(organisationWithMarker.getMarker_file().lastIndexOf('/') + 1, organisationWithMarker.getMarker_file().length());
                b = BitmapFactory.decodeFile(MyApplication.getInstance().getExternalFilesDir(null) + File.separator + extractedFileName, options);
                if (b != null) {
                    double proportion = (double)b.getWidth() / b.getHeight();
                    // Height becomes 100 px and width becomes 100 times width/height, so a
                    // 100x50 file becomes 200x100 and a 48x64 file 75x100.
                    Bitmap newImage = Bitmap.createScaledBitmap(b, (int)(100*proportion), 100, false);
                    // createScaledBitmap can return the source itself when the size is unchanged.
                    // Recycling only a distinct original keeps the returned bitmap usable.
                    if (b != newImage) {
                        b.recycle();
                    }
                    b = newImage;
                }
            }
        }
        // Null input, an empty path, or a missing or undecodable file all end here with the
        // bundled marker icon.
        if (b == null) {
            b = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.map_marker_icon);
        }
        return b;
    }

    public static boolean writeResponseBodyToDisk(String url, ResponseBody body) {
        try {
            String extractedFileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            // The FileOutputStream overwrites any existing file with the same name.
            File futureStudioIconFile = new File(MyApplication.getInstance().getExternalFilesDir(null) + File.separator + extractedFileName);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                // contentLength() may be -1 when the length is unknown; here it feeds only the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                // The finally block still closes both streams after this return. If a close
                // throws, that exception replaces the true, and the outer catch returns false.
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            // Any other failure, such as a null url or a close error, ends as false, so callers
            // see only a boolean.
            return false;
        }
    }
}
