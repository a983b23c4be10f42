// Stand-in for Google Play services' BitmapDescriptorFactory: wraps marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Needs no initialized maps, unlike the real factory.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId, 0);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, 0, hue);
    }
}
