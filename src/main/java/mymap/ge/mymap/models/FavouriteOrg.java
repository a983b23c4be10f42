/*
 * Gives requery its metadata for a favourite. The static block builds four nullable string
 * attributes over the inherited fields, each with a value property and a PropertyState property,
 * then $TYPE from them, and last the parceler and CREATOR that need $TYPE. Each instance wraps
 * itself in an EntityProxy. The getters, setters, equals, hashCode and toString go through that
 * proxy, and parcelling goes through the shared PARCELER.
 */
package mymap.ge.mymap.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.Persistable;
import io.requery.android.EntityParceler;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

/**
 * Persistent favourite with no key, like SearchHistoryItem. It is Parcelable through requery's
 * EntityParceler, which writes every attribute with its state.
 */
public class FavouriteOrg extends AbstractFavouriteOrg implements Persistable {
    /**
     * Query constants, one per column; none is a key or unique, so nothing here stops two rows
     * with the same values.
     */
    public static final QueryAttribute<FavouriteOrg, String> ID;
    public static final QueryAttribute<FavouriteOrg, String> TITLE;
    public static final QueryAttribute<FavouriteOrg, String> LAT;
    public static final QueryAttribute<FavouriteOrg, String> LNG;
    public static final Type<FavouriteOrg> $TYPE;
    /**
     * Shared by every instance; it reads and writes parcels from the attributes of $TYPE.
     */
    static final EntityParceler<FavouriteOrg> PARCELER;
    /**
     * The name and type the Parcelable contract requires; Android looks up this static field when
     * it unparcels a FavouriteOrg.
     */
    public static final Parcelable.Creator<FavouriteOrg> CREATOR;

    static {
        // Nullable and not a key: a saved point has no id.
        ID = new AttributeBuilder<FavouriteOrg, String>("id", String.class).setProperty(new Property<FavouriteOrg, String>() {
            // Each value property reads or writes the inherited field directly; the proxy calls
            // it, and nothing else in this class does.
            public String get(FavouriteOrg instance) {
                return instance.id;
            }

            public void set(FavouriteOrg instance, String value) {
                instance.id = value;
            }
        }).setPropertyName("id").setPropertyState(new Property<FavouriteOrg, PropertyState>() {
            // Holds the PropertyState the proxy keeps for id, apart from the value; every
            // attribute below has the same pair.
            public PropertyState get(FavouriteOrg instance) {
                return instance.$id_state;
            }

            public void set(FavouriteOrg instance, PropertyState value) {
                instance.$id_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();

        // Title column, shown as the first line of a favourites row.
        TITLE = new AttributeBuilder<FavouriteOrg, String>("title", String.class).setProperty(new Property<FavouriteOrg, String>() {
            public String get(FavouriteOrg instance) {
                return instance.title;
            }

            public void set(FavouriteOrg instance, String value) {
                instance.title = value;
            }
        }).setPropertyName("title").setPropertyState(new Property<FavouriteOrg, PropertyState>() {
            public PropertyState get(FavouriteOrg instance) {
                return instance.$title_state;
            }

            public void set(FavouriteOrg instance, PropertyState value) {
                instance.$title_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();

        // lat and lng are kept as the strings the server sends; callers parse them.
        LAT = new AttributeBuilder<FavouriteOrg, String>("lat", String.class).setProperty(new Property<FavouriteOrg, String>() {
            public String get(FavouriteOrg instance) {
                return instance.lat;
            }

            public void set(FavouriteOrg instance, String value) {
                instance.lat = value;
            }
        }).setPropertyName("lat").setPropertyState(new Property<FavouriteOrg, PropertyState>() {
            public PropertyState get(FavouriteOrg instance) {
                return instance.$lat_state;
            }

            public void set(FavouriteOrg instance, PropertyState value) {
                instance.$lat_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();

        // Paired with LAT; FavouritesListAdapter joins the two as "lat, lng" for a saved point.
        LNG = new AttributeBuilder<FavouriteOrg, String>("lng", String.class).setProperty(new Property<FavouriteOrg, String>() {
            public String get(FavouriteOrg instance) {
                return instance.lng;
            }

            public void set(FavouriteOrg instance, String value) {
                instance.lng = value;
            }
        }).setPropertyName("lng").setPropertyState(new Property<FavouriteOrg, PropertyState>() {
            public PropertyState get(FavouriteOrg instance) {
                return instance.$lng_state;
            }

            public void set(FavouriteOrg instance, PropertyState value) {
                instance.$lng_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();

        // Same settings as CatalogItem's type: cacheable and mutable, with a factory for new
        // instances and each instance's own proxy as provider.
        $TYPE = new TypeBuilder<FavouriteOrg>(FavouriteOrg.class, "FavouriteOrg").setBaseType(AbstractFavouriteOrg.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new Supplier<FavouriteOrg>() {
            public FavouriteOrg get() {
                // The field initialiser builds the new instance's proxy, so a bare constructor
                // call is enough.
                return new FavouriteOrg();
            }
        }).setProxyProvider(new Function<FavouriteOrg, EntityProxy<FavouriteOrg>>() {
            public EntityProxy<FavouriteOrg> apply(FavouriteOrg instance) {
                return instance.$proxy;
            }
        }).addAttribute(LNG).addAttribute(TITLE).addAttribute(ID).addAttribute(LAT).build();

        // Needs $TYPE, so it comes last.
        PARCELER = new EntityParceler<FavouriteOrg>($TYPE);
        CREATOR = new Parcelable.Creator<FavouriteOrg>() {
            public FavouriteOrg createFromParcel(Parcel source) {
                // Rebuilds the favourite through PARCELER, reading what writeToParcel wrote.
                return PARCELER.readFromParcel(source);
            }

            public FavouriteOrg[] newArray(int size) {
                // An array for Parcelable array reading; its entries start null.
                return new FavouriteOrg[size];
            }
        };
    }

    /**
     * Built after the static block has set $TYPE, so every instance is made with a complete type.
     */
    private final transient EntityProxy<FavouriteOrg> $proxy = new EntityProxy<>(this, $TYPE);
    /**
     * Per-attribute states, reached only through the state properties.
     */
    private PropertyState $id_state;
    private PropertyState $lat_state;
    private PropertyState $lng_state;
    private PropertyState $title_state;

    public String getId() {
        // Null for a saved point.
        return this.$proxy.get(ID);
    }

    /**
     * A null id makes the entry a saved point, whose row then shows its coordinates.
     */
    public void setId(String id) {
        this.$proxy.set(ID, id);
    }

    public String getTitle() {
        return this.$proxy.get(TITLE);
    }

    public void setTitle(String title) {
        this.$proxy.set(TITLE, title);
    }

    public String getLat() {
        return this.$proxy.get(LAT);
    }

    public void setLat(String lat) {
        this.$proxy.set(LAT, lat);
    }

    public String getLng() {
        return this.$proxy.get(LNG);
    }

    public void setLng(String lng) {
        this.$proxy.set(LNG, lng);
    }

    /**
     * No file descriptors are written, so 0.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The flags are not passed on; PARCELER alone decides the layout, and CREATOR reads it
        // back the same way.
        PARCELER.writeToParcel(this, dest);
    }

    /**
     * Null, or an object of another class, is never equal; otherwise the proxies decide.
     */
    public boolean equals(Object obj) {
        return (obj instanceof FavouriteOrg) && ((FavouriteOrg) obj).$proxy.equals(this.$proxy);
    }

    /**
     * Uses the same proxy as equals, so equal favourites give equal hash codes.
     */
    public int hashCode() {
        return this.$proxy.hashCode();
    }

    public String toString() {
        return this.$proxy.toString();
    }
}
