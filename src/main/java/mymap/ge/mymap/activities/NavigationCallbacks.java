/*
 * Contract that a host implements so that screens can ask it to navigate: open catalog lists, the
 * map, the add-organisation form or search results; pop the back stack; toggle the action bar; and
 * store the chosen map SDK and type.
 */
package mymap.ge.mymap.activities;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import mymap.ge.mymap.entity.Organisation;
import mymap.ge.mymap.entity.geocoder.Result;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.models.FavouriteOrg;

public interface NavigationCallbacks {

    void openCatalogsList(CatalogItem item);
    void openMapFragment(FavouriteOrg favouriteOrg);
    void openAddOrganisationFragment(LatLng idLatLng, Result addressResult);
    void openOrganisationsActivityWithSearchedResultsData(List<Organisation> organisations);
    void popBackStack();
    void showHideActionbar(boolean show);
    void saveMapSdkAndType(int sdk, int type);
}
