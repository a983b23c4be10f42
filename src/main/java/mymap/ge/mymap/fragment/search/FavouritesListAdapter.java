/*
 * Binds a favourite to a reused two-line row: the title, then "lat, lng" for an entry with no id.
 */
package mymap.ge.mymap.fragment.search;

import android.content.Context;
import android.widget.TextView;

import mymap.ge.mymap.models.FavouriteOrg;

/**
 * Rows of saved favourites: the title, and for a saved point (no id) its coordinates.
 */
class FavouritesListAdapter extends RowsAdapter<FavouriteOrg> {

    FavouritesListAdapter(Context context) {
        super(context);
    }

    @Override
    void bind(FavouriteOrg favouriteOrg, TextView line1, TextView line2) {
        line1.setText(favouriteOrg.getTitle());
        // An empty string is set rather than skipped, since a recycled row may still show an
        // earlier point's coordinates.
        line2.setText(favouriteOrg.getId() == null ? favouriteOrg.getLat() + ", " + favouriteOrg.getLng() : "");
    }
}
