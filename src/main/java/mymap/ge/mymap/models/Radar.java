/*
 * Defines a requery entity for a radar record with eleven persisted attributes: a String key, a
 * CatalogName and a List<Coordinates> stored through converters, three nullable Strings, two
 * booleans and three ints. The static block builds one QueryAttribute per attribute. Each one
 * pairs a field accessor with an accessor for that attribute's PropertyState field, and then all
 * eleven are registered in $TYPE. Each instance owns an EntityProxy built from $TYPE. Every public
 * getter and setter, plus equals, hashCode and toString, works through that proxy instead of the
 * fields.
 */
package mymap.ge.mymap.models;

import io.requery.Persistable;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.BooleanProperty;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

import java.util.List;

import mymap.ge.mymap.entity.CatalogName;
import mymap.ge.mymap.entity.Coordinates;
import mymap.ge.mymap.models.converters.CatalogNameConverter;
import mymap.ge.mymap.models.converters.CoordinateListConverter;

public class Radar extends AbstractRadar implements Persistable {
    /**
     * The order these are declared in differs from the order they are added to $TYPE, but each
     * constant is registered there exactly once.
     */
    public static final QueryAttribute<Radar, String> ID;
    /**
     * NAME and COORDINATES hold non-basic types; their builders attach converters that translate
     * between those types and the stored values.
     */
    public static final QueryAttribute<Radar, CatalogName> NAME;
    public static final QueryAttribute<Radar, List<Coordinates>> COORDINATES;
    public static final QueryAttribute<Radar, String> ICON_URL;
    public static final QueryAttribute<Radar, String> VIEW_ZOOM_OSM;
    public static final QueryAttribute<Radar, Boolean> FIRST_RADIUS_ENTERED;
    public static final QueryAttribute<Radar, Integer> RADAR_FIRST_RADIUS;
    public static final QueryAttribute<Radar, Integer> RADAR_SECOND_RADIUS;
    public static final QueryAttribute<Radar, String> VIEW_ZOOM;
    public static final QueryAttribute<Radar, Integer> SPEED_LIMIT;
    public static final QueryAttribute<Radar, Boolean> SECOND_RADIUS_ENTERED;
    /**
     * Entity metadata, built last from all eleven attributes above.
     */
    public static final Type<Radar> $TYPE;

    static {
        // The key is a String with a public setId, and it is marked nullable; nothing here
        // generates it, so its only sources are setId and the writes the proxy makes through this
        // Property.
        ID = new AttributeBuilder<Radar, String>("id", String.class).setProperty(new Property<Radar, String>() {
            public String get(Radar instance) {
                return instance.id;
            }

            public void set(Radar instance, String value) {
                instance.id = value;
            }
        }).setPropertyName("id").setPropertyState(new Property<Radar, PropertyState>() {
            // State for the id attribute; every attribute's state field is wired through a get/set
            // pair like this one.
            public PropertyState get(Radar instance) {
                return instance.$id_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$id_state = value;
            }
        }).setKey(true).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();

        // Nullable CatalogName attribute whose builder sets a CatalogNameConverter, so values pass
        // through that converter between the field and the store.
        NAME = new AttributeBuilder<Radar, CatalogName>("name", CatalogName.class).setProperty(new Property<Radar, CatalogName>() {
            public CatalogName get(Radar instance) {
                return instance.name;
            }

            public void set(Radar instance, CatalogName value) {
                instance.name = value;
            }
        }).setPropertyName("name").setPropertyState(new Property<Radar, PropertyState>() {
            public PropertyState get(Radar instance) {
                return instance.$name_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$name_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setConverter(new CatalogNameConverter()).build();


        // A class literal cannot name List<Coordinates>, so the raw List.class is cast to fit the
        // builder's type parameter, and the element type is checked only by generics at compile
        // time. The builder also sets a CoordinateListConverter and marks the attribute nullable.
        COORDINATES = new AttributeBuilder<Radar, List<Coordinates>>("coordinates", (Class) List.class).setProperty(new Property<Radar, List<Coordinates>>() {
            public List<Coordinates> get(Radar instance) {
                return instance.coordinates;
            }

            public void set(Radar instance, List<Coordinates> value) {
                instance.coordinates = value;
            }
        }).setPropertyName("coordinates").setPropertyState(new Property<Radar, PropertyState>() {
            public PropertyState get(Radar instance) {
                return instance.$coordinates_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$coordinates_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setConverter(new CoordinateListConverter()).build();


        // Plain nullable String attribute with no converter; VIEW_ZOOM_OSM and VIEW_ZOOM are built
        // the same way.
        ICON_URL = new AttributeBuilder<Radar, String>("icon_url", String.class).setProperty(new Property<Radar, String>() {
            public String get(Radar instance) {
                return instance.icon_url;
            }

            public void set(Radar instance, String value) {
                instance.icon_url = value;
            }
        }).setPropertyName("icon_url").setPropertyState(new Property<Radar, PropertyState>() {
            public PropertyState get(Radar instance) {
                return instance.$icon_url_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$icon_url_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                .build();

        // Same nullable String pattern as ICON_URL, over view_zoom_osm.
        VIEW_ZOOM_OSM = new AttributeBuilder<Radar, String>("view_zoom_osm", String.class).setProperty(new Property<Radar, String>() {
            public String get(Radar instance) {
                return instance.view_zoom_osm;
            }

            public void set(Radar instance, String value) {
                instance.view_zoom_osm = value;
            }
        }).setPropertyName("view_zoom_osm").setPropertyState(new Property<Radar, PropertyState>() {
            public PropertyState get(Radar instance) {
                return instance.$view_zoom_osm_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$view_zoom_osm_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                .build();

        // Non-null boolean attribute; the BooleanProperty offers boxed get/set and primitive
        // getBoolean/setBoolean over one field.
        FIRST_RADIUS_ENTERED = new AttributeBuilder<Radar, Boolean>("firstRadiusEntered", Boolean.TYPE).setProperty(new BooleanProperty<Radar>() {
            public Boolean get(Radar instance) {
                // Boxes with Boolean.valueOf, which returns the shared Boolean.TRUE or
                // Boolean.FALSE.
                return Boolean.valueOf(instance.firstRadiusEntered);
            }

            public void set(Radar instance, Boolean value) {
                // Unboxing a null Boolean here throws NullPointerException; setBoolean takes a
                // primitive and cannot receive null.
                instance.firstRadiusEntered = value.booleanValue();
            }

            public boolean getBoolean(Radar instance) {
                return instance.firstRadiusEntered;
            }

            public void setBoolean(Radar instance, boolean value) {
                instance.firstRadiusEntered = value;
            }
        }).setPropertyName("firstRadiusEntered").setPropertyState(new Property<Radar, PropertyState>() {
            public PropertyState get(Radar instance) {
                return instance.$firstRadiusEntered_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$firstRadiusEntered_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build();

        // Non-null int attribute using the IntProperty pair of boxed and primitive accessors;
        // RADAR_SECOND_RADIUS and SPEED_LIMIT are built the same way.
        RADAR_FIRST_RADIUS = new AttributeBuilder<Radar, Integer>("radar_first_radius", Integer.TYPE).setProperty(new IntProperty<Radar>() {
            public Integer get(Radar instance) {
                return Integer.valueOf(instance.radar_first_radius);
            }

            public void set(Radar instance, Integer value) {
                // Unboxes, so a null Integer throws NullPointerException; setInt takes the
                // primitive directly.
                instance.radar_first_radius = value.intValue();
            }

            public int getInt(Radar instance) {
                return instance.radar_first_radius;
            }

            public void setInt(Radar instance, int value) {
                instance.radar_first_radius = value;
            }
        }).setPropertyName("radar_first_radius").setPropertyState(new Property<Radar, PropertyState>() {
            public PropertyState get(Radar instance) {
                return instance.$radar_first_radius_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$radar_first_radius_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build();

        // Same int pattern as RADAR_FIRST_RADIUS, over radar_second_radius.
        RADAR_SECOND_RADIUS = new AttributeBuilder<Radar, Integer>("radar_second_radius", Integer.TYPE).setProperty(new IntProperty<Radar>() {
            public Integer get(Radar instance) {
                return Integer.valueOf(instance.radar_second_radius);
            }

            public void set(Radar instance, Integer value) {
                instance.radar_second_radius = value.intValue();
            }

            public int getInt(Radar instance) {
                return instance.radar_second_radius;
            }

            public void setInt(Radar instance, int value) {
                instance.radar_second_radius = value;
            }
        }).setPropertyName("radar_second_radius").setPropertyState(new Property<Radar, PropertyState>() {
            public PropertyState get(Radar instance) {
                return instance.$radar_second_radius_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$radar_second_radius_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build();

        // Nullable String attribute like ICON_URL, kept separate from VIEW_ZOOM_OSM.
        VIEW_ZOOM = new AttributeBuilder<Radar, String>("view_zoom", String.class).setProperty(new Property<Radar, String>() {
            public String get(Radar instance) {
                return instance.view_zoom;
            }

            public void set(Radar instance, String value) {
                instance.view_zoom = value;
            }
        }).setPropertyName("view_zoom").setPropertyState(new Property<Radar, PropertyState>() {
            public PropertyState get(Radar instance) {
                return instance.$view_zoom_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$view_zoom_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                .build();

        // Same int pattern. Example: setSpeed_limit(60) boxes 60 for the proxy, which calls this
        // Property's set, and intValue() stores 60 in speed_limit.
        SPEED_LIMIT = new AttributeBuilder<Radar, Integer>("speed_limit", Integer.TYPE).setProperty(new IntProperty<Radar>() {
            public Integer get(Radar instance) {
                return Integer.valueOf(instance.speed_limit);
            }

            public void set(Radar instance, Integer value) {
                instance.speed_limit = value.intValue();
            }

            public int getInt(Radar instance) {
                return instance.speed_limit;
            }

            public void setInt(Radar instance, int value) {
                instance.speed_limit = value;
            }
        }).setPropertyName("speed_limit").setPropertyState(new Property<Radar, PropertyState>() {
            public PropertyState get(Radar instance) {
                return instance.$speed_limit_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$speed_limit_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build();

        // Non-null boolean attribute built like FIRST_RADIUS_ENTERED, over secondRadiusEntered.
        SECOND_RADIUS_ENTERED = new AttributeBuilder<Radar, Boolean>("secondRadiusEntered", Boolean.TYPE).setProperty(new BooleanProperty<Radar>() {
            public Boolean get(Radar instance) {
                return Boolean.valueOf(instance.secondRadiusEntered);
            }

            public void set(Radar instance, Boolean value) {
                instance.secondRadiusEntered = value.booleanValue();
            }

            public boolean getBoolean(Radar instance) {
                return instance.secondRadiusEntered;
            }

            public void setBoolean(Radar instance, boolean value) {
                instance.secondRadiusEntered = value;
            }
        }).setPropertyName("secondRadiusEntered").setPropertyState(new Property<Radar, PropertyState>() {
            public PropertyState get(Radar instance) {
                return instance.$secondRadiusEntered_state;
            }

            public void set(Radar instance, PropertyState value) {
                instance.$secondRadiusEntered_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build();

        // The factory and proxy provider let the library create blank Radar objects and reach each
        // instance's own $proxy. This must come after all eleven attribute assignments, because
        // addAttribute reads those static fields and they are null until assigned.
        $TYPE = new TypeBuilder<Radar>(Radar.class, "Radar").setBaseType(AbstractRadar.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new Supplier<Radar>() {
            public Radar get() {
                return new Radar();
            }
        }).setProxyProvider(new Function<Radar, EntityProxy<Radar>>() {
            public EntityProxy<Radar> apply(Radar instance) {
                return instance.$proxy;
            }
        }).addAttribute(SPEED_LIMIT).addAttribute(ICON_URL).addAttribute(FIRST_RADIUS_ENTERED).addAttribute(RADAR_FIRST_RADIUS).addAttribute(SECOND_RADIUS_ENTERED).addAttribute(VIEW_ZOOM).addAttribute(ID).addAttribute(RADAR_SECOND_RADIUS).addAttribute(COORDINATES).addAttribute(VIEW_ZOOM_OSM).addAttribute(NAME).build();
    }

    /**
     * Created per instance during construction, after static initialization has set $TYPE;
     * transient, so Java serialization skips it.
     */
    private final transient EntityProxy<Radar> $proxy = new EntityProxy<>(this, $TYPE);
    /**
     * One state field per attribute, each starting null and reached only through its attribute's
     * state Property.
     */
    private PropertyState $coordinates_state;
    private PropertyState $firstRadiusEntered_state;
    private PropertyState $icon_url_state;
    private PropertyState $id_state;
    private PropertyState $name_state;
    private PropertyState $radar_first_radius_state;
    private PropertyState $radar_second_radius_state;
    private PropertyState $secondRadiusEntered_state;
    private PropertyState $speed_limit_state;
    private PropertyState $view_zoom_osm_state;
    private PropertyState $view_zoom_state;

    public String getId() {
        // May return null, since ID is marked nullable.
        return this.$proxy.get(ID);
    }

    public void setId(String id) {
        // The only public way to give a Radar its key; nothing in this class generates one.
        this.$proxy.set(ID, id);
    }

    public CatalogName getName() {
        // May return null, since NAME is nullable.
        return this.$proxy.get(NAME);
    }

    public void setName(CatalogName name) {
        this.$proxy.set(NAME, name);
    }

    public List<Coordinates> getCoordinates() {
        // May return null, since COORDINATES is nullable.
        return this.$proxy.get(COORDINATES);
    }

    public void setCoordinates(List<Coordinates> coordinates) {
        this.$proxy.set(COORDINATES, coordinates);
    }

    public String getIcon_url() {
        return this.$proxy.get(ICON_URL);
    }

    public void setIcon_url(String icon_url) {
        this.$proxy.set(ICON_URL, icon_url);
    }

    public String getView_zoom_osm() {
        return this.$proxy.get(VIEW_ZOOM_OSM);
    }

    public void setView_zoom_osm(String view_zoom_osm) {
        this.$proxy.set(VIEW_ZOOM_OSM, view_zoom_osm);
    }

    public boolean isFirstRadiusEntered() {
        // Unboxes the proxy's Boolean; FIRST_RADIUS_ENTERED is declared non-null.
        return this.$proxy.get(FIRST_RADIUS_ENTERED).booleanValue();
    }

    public void setFirstRadiusEntered(boolean firstRadiusEntered) {
        this.$proxy.set(FIRST_RADIUS_ENTERED, Boolean.valueOf(firstRadiusEntered));
    }

    public int getRadar_first_radius() {
        return this.$proxy.get(RADAR_FIRST_RADIUS).intValue();
    }

    public void setRadar_first_radius(int radar_first_radius) {
        // Boxes the int for the proxy, which writes it back through RADAR_FIRST_RADIUS's
        // IntProperty.
        this.$proxy.set(RADAR_FIRST_RADIUS, Integer.valueOf(radar_first_radius));
    }

    public int getRadar_second_radius() {
        return this.$proxy.get(RADAR_SECOND_RADIUS).intValue();
    }

    public void setRadar_second_radius(int radar_second_radius) {
        this.$proxy.set(RADAR_SECOND_RADIUS, Integer.valueOf(radar_second_radius));
    }

    public String getView_zoom() {
        return this.$proxy.get(VIEW_ZOOM);
    }

    public void setView_zoom(String view_zoom) {
        this.$proxy.set(VIEW_ZOOM, view_zoom);
    }

    public int getSpeed_limit() {
        // Unboxes the proxy's Integer; SPEED_LIMIT is declared non-null.
        return this.$proxy.get(SPEED_LIMIT).intValue();
    }

    public void setSpeed_limit(int speed_limit) {
        this.$proxy.set(SPEED_LIMIT, Integer.valueOf(speed_limit));
    }

    public boolean isSecondRadiusEntered() {
        return this.$proxy.get(SECOND_RADIUS_ENTERED).booleanValue();
    }

    public void setSecondRadiusEntered(boolean secondRadiusEntered) {
        this.$proxy.set(SECOND_RADIUS_ENTERED, Boolean.valueOf(secondRadiusEntered));
    }

    public boolean equals(Object obj) {
        // Equality is delegated to the two proxies; the instanceof check makes null or any other
        // class return false.
        return (obj instanceof Radar) && ((Radar) obj).$proxy.equals(this.$proxy);
    }

    public int hashCode() {
        // Delegates to the proxy, which keeps hashCode consistent with equals.
        return this.$proxy.hashCode();
    }

    public String toString() {
        // Text comes from the proxy, not from the fields directly.
        return this.$proxy.toString();
    }
}
