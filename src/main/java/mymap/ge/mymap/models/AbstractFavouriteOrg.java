/*
 * Holds the favourite's four package-private string fields, which FavouriteOrg's requery
 * attributes read and write directly.
 */
package mymap.ge.mymap.models;

import android.os.Parcelable;

import io.requery.Entity;

/**
 * A favourite: an organisation (its id) or a saved point (id is null). No key, since points have
 * no id. Gson fills it from the server by field name.
 */
@Entity
public abstract class AbstractFavouriteOrg implements Parcelable {

    String id;
    String title;
    String lat;
    String lng;

}
