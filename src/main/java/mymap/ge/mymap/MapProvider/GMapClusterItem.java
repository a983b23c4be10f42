/*
 * Wraps a latitude/longitude pair, a title and a snippet in the ClusterItem form that the
 * maps-utils cluster manager reads. Position, title and snippet are fixed at construction. The
 * Organisation is set afterwards and stays null until then.
 */
package mymap.ge.mymap.MapProvider;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import mymap.ge.mymap.entity.Organisation;

/**
 * An organisation's point for the Google map cluster manager.
 */
public class GMapClusterItem implements ClusterItem {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Organisation organisation;

    public GMapClusterItem(double lat, double lng, String title, String snippet) {
        this.position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public Organisation getOrganisation() {
        return organisation;
    }

    public void setOrganisation(Organisation organisation) {
        this.organisation = organisation;
    }
}
