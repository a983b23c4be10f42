// Stand-in for Google Play services' Projection: the visible map area, by Web Mercator at the camera's zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    /** Size of the whole world in dp at zoom 0. */
    static final double TILE_SIZE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    // A snapshot: maps-utils reads it on its own thread.
    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        worldSize = TILE_SIZE * density * Math.pow(2, camera.zoom);
    }

    /**
     * Tilt and bearing are ignored, as if the camera looked straight down facing north; the real
     * region follows both and can be a rotated, tilted quadrilateral.
     */
    public VisibleRegion getVisibleRegion() {
        double cx = x(camera.target.longitude) * worldSize;
        double cy = y(camera.target.latitude) * worldSize;
        LatLng southwest = new LatLng(latitude((cy + height / 2.0) / worldSize), longitude((cx - width / 2.0) / worldSize));
        LatLng northeast = new LatLng(latitude((cy - height / 2.0) / worldSize), longitude((cx + width / 2.0) / worldSize));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    // Web Mercator: x and y run from 0 to 1 over the world, y downwards.
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return 90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
    }
}
