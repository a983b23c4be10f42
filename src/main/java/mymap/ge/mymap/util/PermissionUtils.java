/*
 * Checks and requests runtime permissions. Below Android 6.0 permissions are granted at install,
 * so both static checks report true there and the request methods do nothing. The request methods,
 * one for an activity and one for a fragment, ask for a single permission with HomeActivity's
 * request code. They skip the request when the permission is already held or when the system says
 * a rationale should be shown. The answer arrives in the requesting component's
 * onRequestPermissionsResult.
 */
package mymap.ge.mymap.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import mymap.ge.mymap.activities.HomeActivity;

public class PermissionUtils {
    /**
     * Holds no state, so the single instance only gives access to the request methods.
     */
    private static PermissionUtils instance = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return instance;
    }

    /**
     * These values match the platform's Manifest.permission names.
     */
    public static String PERMISSION_LOCATION     = "android.permission.ACCESS_FINE_LOCATION";
    public static String PERMISSION_CALL         = "android.permission.CALL_PHONE";
    public static String PERMISSION_STORAGE      = "android.permission.WRITE_EXTERNAL_STORAGE";

    public void checkAndShowRequestedPermission(AppCompatActivity appCompatActivity, String requestedPermission) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (appCompatActivity.checkSelfPermission(requestedPermission) != PackageManager.PERMISSION_GRANTED) {
                // request only when no rationale has to be shown
                if (!appCompatActivity.shouldShowRequestPermissionRationale(requestedPermission)) {
                    // The system answers this request asynchronously, not by a return value.
                    appCompatActivity.requestPermissions(new String[]{requestedPermission}
                            , HomeActivity.APP_PERMISSIONS_REQUEST_CODE);
                }
            }
        }
    }

    public void checkAndShowRequestedPermission(final Fragment fragment, String requestedPermission) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The fragment must be attached here, since a null activity would throw.
            if (fragment.getActivity().checkSelfPermission(requestedPermission) != PackageManager.PERMISSION_GRANTED) {
                // request only when no rationale has to be shown
                if (!fragment.shouldShowRequestPermissionRationale(requestedPermission)) {
                    // Requesting through the fragment sends the result to the fragment's own
                    // onRequestPermissionsResult.
                    fragment.requestPermissions(new String[]{requestedPermission}
                            , HomeActivity.APP_PERMISSIONS_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * On Android 6.0 or later, a denied permission falls through to the false below; older
     * versions always return true.
     */
    public static boolean checkPermission(Context context, String requestedPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //if permission granted return true
            if (context.checkSelfPermission(requestedPermission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else //if device does not need permission return true
            return true;
        return false;
    }


    /**
     * A detached fragment, whose activity is null, gives false on Android 6.0 or later instead of
     * throwing.
     */
    public static boolean isPermissionGranted(Fragment fragment, String requestedPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //if permission granted return true
            if(fragment.getActivity()!=null)
            if (fragment.getActivity().checkSelfPermission(requestedPermission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else //if device does not need permission return true
            return true;
        return false;
    }



    /**
     * This check has no version guard, and it also passes when the calling process of a binder
     * call holds the permission.
     */
    public static boolean checkCallPhonePermission(Context context) {
        int res = context.checkCallingOrSelfPermission (Manifest.permission.CALL_PHONE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}
