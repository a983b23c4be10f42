/*
 * Draws clustered map items as markers whose icon is a bitmap built from each item's organisation,
 * instead of the default marker icon.
 */
package mymap.ge.mymap.util;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import mymap.ge.mymap.MapProvider.GMapClusterItem;

public class OwnIconRendered extends DefaultClusterRenderer<GMapClusterItem> {
    public OwnIconRendered(Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);

    }

    @Override
    protected void onBeforeClusterItemRendered(GMapClusterItem item, MarkerOptions markerOptions) {
        // The parent sets up the default marker options first, and the icon set afterwards
        // overrides the default one.
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils.getBitmapMarkerForOrganization(item.getOrganisation())));
    }
}
