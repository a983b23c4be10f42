// Stand-in for osmbonuspack's RadiusMarkerClusterer: an osmdroid overlay that draws markers lying close together on screen as one numbered icon.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RadiusMarkerClusterer extends Overlay {
    /** Markers this close to a cluster's first marker, in screen pixels, join it. */
    private static final int RADIUS = 100;

    /** Where the cluster icon hangs from its point, from 0 (top) to 1 (bottom). */
    public float mAnchorV = Marker.ANCHOR_CENTER;

    private final List<Marker> items = new ArrayList<>();
    private final List<List<Marker>> clusters = new ArrayList<>();
    private final Bitmap icon;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double maxClusteringZoomLevel = 17;
    // the zoom the clusters were made at; -1 when they must be made again
    private double clusteredZoomLevel = -1;

    public RadiusMarkerClusterer(Context context) {
        super();
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle.setColor(Color.rgb(0x2a, 0x7f, 0xd4));
        new Canvas(icon).drawCircle(size / 2f, size / 2f, size / 2f, circle);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(15 * density);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Adding also makes the next draw cluster again; the real class keeps its clusters until
     * invalidate() is called.
     */
    public void add(Marker marker) {
        items.add(marker);
        clusteredZoomLevel = -1;
    }

    public ArrayList<Marker> getItems() {
        return new ArrayList<>(items);
    }

    /** Above this zoom every marker is drawn on its own. */
    public void setMaxClusteringZoomLevel(double zoomLevel) {
        maxClusteringZoomLevel = zoomLevel;
        clusteredZoomLevel = -1;
    }

    // Each cluster takes the first marker left and every later one within RADIUS of it.
    // Screen distances only change with the zoom, so this runs once a zoom level.
    private void cluster(MapView mapView) {
        clusters.clear();
        Projection projection = mapView.getProjection();
        boolean clustering = mapView.getZoomLevelDouble() <= maxClusteringZoomLevel;
        List<Marker> left = new ArrayList<>(items);
        while (!left.isEmpty()) {
            List<Marker> cluster = new ArrayList<>();
            cluster.add(left.remove(0));
            if (clustering) {
                Point first = projection.toPixels(cluster.get(0).getPosition(), null);
                for (Iterator<Marker> it = left.iterator(); it.hasNext(); ) {
                    Marker marker = it.next();
                    Point point = projection.toPixels(marker.getPosition(), null);
                    long dx = point.x - first.x;
                    long dy = point.y - first.y;
                    if (dx * dx + dy * dy <= RADIUS * RADIUS) {
                        cluster.add(marker);
                        it.remove();
                    }
                }
            }
            clusters.add(cluster);
        }
        clusteredZoomLevel = mapView.getZoomLevelDouble();
    }

    private Rect iconRect(Projection projection, List<Marker> cluster) {
        Point point = projection.toPixels(cluster.get(0).getPosition(), null);
        int left = point.x - icon.getWidth() / 2;
        int top = point.y - (int) (mAnchorV * icon.getHeight());
        return new Rect(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        if (clusteredZoomLevel != mapView.getZoomLevelDouble() && !mapView.isAnimating()) {
            cluster(mapView);
        }
        Projection projection = mapView.getProjection();
        for (List<Marker> cluster : clusters) {
            if (cluster.size() == 1) {
                cluster.get(0).draw(canvas, projection);
            } else {
                Rect rect = iconRect(projection, cluster);
                canvas.drawBitmap(icon, rect.left, rect.top, null);
                canvas.drawText(String.valueOf(cluster.size()), rect.exactCenterX(),
                        rect.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }

    /** A tap on a single marker goes to that marker; a tap on a cluster icon is taken here. */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        Projection projection = mapView.getProjection();
        for (int i = clusters.size() - 1; i >= 0; i--) {
            List<Marker> cluster = clusters.get(i);
            if (cluster.size() == 1) {
                if (cluster.get(0).onSingleTapConfirmed(event, mapView)) {
                    return true;
                }
            } else if (iconRect(projection, cluster).contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }
}
