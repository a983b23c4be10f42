/*
 * Maps weather records onto requery entities. Each static QueryAttribute pairs a column name with
 * a raw field getter and setter on the inherited AbstractWeather fields, plus a getter and setter
 * for that field's own PropertyState. $TYPE gathers all seventeen attributes into the entity type
 * the store works with. Each instance owns one EntityProxy built from $TYPE, and every public
 * getter and setter goes through that proxy so it can track loading and modification, while the
 * raw accessors inside the attributes are how the proxy itself reaches the fields. Static
 * initialisation must build the attributes before $TYPE, and $TYPE before any instance exists,
 * which the textual order of declarations ensures.
 */
package mymap.ge.mymap.models;

import io.requery.Persistable;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

import mymap.ge.mymap.models.converters.LocationPointConverter;

/**
 * Persistable marks the class as a requery entity. The values live in fields declared by
 * AbstractWeather, which the anonymous accessors below read and write by name (entity.id,
 * entity.point and so on).
 */
public class Weather extends mymap.ge.mymap.models.AbstractWeather implements Persistable {
  /**
   * Primary key attribute. It is marked key, generated and read-only, so the database supplies the
   * value on insert. The class exposes getId but no setter, which matches the read-only flag.
   */
  public static final QueryAttribute<Weather, Integer> ID =
      new AttributeBuilder<Weather, Integer>("id", int.class)
          .setProperty(new IntProperty<Weather>() {
            @Override
            public Integer get(Weather entity) {
              return entity.id;
            }
            @Override
            public void set(Weather entity, Integer value) {
              entity.id = value;
            }
            @Override
            public int getInt(Weather entity) {
              return entity.id;
            }
            @Override
            public void setInt(Weather entity, int value) {
              entity.id = value;
            }
          })
          .setPropertyName("id")
          .setPropertyState(new Property<Weather, PropertyState>() {
            // The state accessor lets the proxy record whether id has been loaded or changed. That
            // flag is kept in $id_state, apart from the value itself.
            @Override
            public PropertyState get(Weather entity) {
              return entity.$id_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$id_state = value;
            }
          })
          .setKey(true)
          .setGenerated(true)
          .setReadOnly(true)
          .setLazy(false)
          .setNullable(false)
          .setUnique(false)
          .build();
  /**
   * point is the only attribute with a converter. LocationPointConverter translates between the
   * nested AbstractWeather.LocationPoint object and the value held in the column, so rows and the
   * getter see the object while the store sees the converted form. It is nullable, so a record
   * without a location yields null.
   */
  public static final QueryAttribute<Weather, AbstractWeather.LocationPoint> POINT =
      new AttributeBuilder<Weather, AbstractWeather.LocationPoint>("point", AbstractWeather.LocationPoint.class)
          .setProperty(new Property<Weather, AbstractWeather.LocationPoint>() {
            @Override
            public AbstractWeather.LocationPoint get(Weather entity) {
              return entity.point;
            }
            // This raw setter assigns the field with no state change. Only setPoint, which goes
            // through the proxy, records the change as a modification.
            @Override
            public void set(Weather entity, AbstractWeather.LocationPoint value) {
              entity.point = value;
            }
          })
          .setPropertyName("point")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$point_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$point_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .setConverter(new LocationPointConverter())
          .build();
  /**
   * Plain text column. It shares the flags used by every remaining String attribute: not a key,
   * not generated, writable, loaded eagerly rather than lazily, nullable and not unique.
   */
  public static final QueryAttribute<Weather, String> ICON =
      new AttributeBuilder<Weather, String>("icon", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.icon;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.icon = value;
            }
          })
          .setPropertyName("icon")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$icon_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$icon_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * One of three description columns, suffixed _ka, _en and _ru. Each is its own attribute with
   * its own state field, so changing one language marks only that column as modified.
   */
  public static final QueryAttribute<Weather, String> DESCRIPTION_KA =
      new AttributeBuilder<Weather, String>("description_ka", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.description_ka;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.description_ka = value;
            }
          })
          .setPropertyName("description_ka")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$description_ka_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$description_ka_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * The value is held and returned as a String. This class never parses it into a number, so
   * callers receive exactly the text that was stored.
   */
  public static final QueryAttribute<Weather, String> VIEW_ZOOM =
      new AttributeBuilder<Weather, String>("view_zoom", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.view_zoom;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.view_zoom = value;
            }
          })
          .setPropertyName("view_zoom")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$view_zoom_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$view_zoom_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * A separate column from VIEW_ZOOM with its own state. Setting one through its setter leaves the
   * other's value and modification flag untouched.
   */
  public static final QueryAttribute<Weather, String> VIEW_ZOOM_OSM =
      new AttributeBuilder<Weather, String>("view_zoom_osm", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.view_zoom_osm;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.view_zoom_osm = value;
            }
          })
          .setPropertyName("view_zoom_osm")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$view_zoom_osm_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$view_zoom_osm_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * The city name is split by language into city_en, city_ru and city_ka. Each language is queried
   * and updated independently, and any of them may be null while the others hold text.
   */
  public static final QueryAttribute<Weather, String> CITY_EN =
      new AttributeBuilder<Weather, String>("city_en", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.city_en;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.city_en = value;
            }
          })
          .setPropertyName("city_en")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$city_en_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$city_en_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * Text column with the same eager, nullable, non-unique configuration as the other String
   * attributes. Its _osm counterpart is a distinct attribute.
   */
  public static final QueryAttribute<Weather, String> VIEW_TITLE_ZOOM =
      new AttributeBuilder<Weather, String>("view_title_zoom", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.view_title_zoom;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.view_title_zoom = value;
            }
          })
          .setPropertyName("view_title_zoom")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$view_title_zoom_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$view_title_zoom_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * Russian counterpart of CITY_EN. It has its own column name, so a query on CITY_RU never
   * matches values stored under the other languages.
   */
  public static final QueryAttribute<Weather, String> CITY_RU =
      new AttributeBuilder<Weather, String>("city_ru", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.city_ru;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.city_ru = value;
            }
          })
          .setPropertyName("city_ru")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$city_ru_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$city_ru_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * Georgian-suffixed city column. Like the other city attributes it has no uniqueness constraint,
   * so several rows may share a name.
   */
  public static final QueryAttribute<Weather, String> CITY_KA =
      new AttributeBuilder<Weather, String>("city_ka", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.city_ka;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.city_ka = value;
            }
          })
          .setPropertyName("city_ka")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$city_ka_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$city_ka_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * Distinct from VIEW_TITLE_ZOOM. Both have their own state fields and setters.
   */
  public static final QueryAttribute<Weather, String> VIEW_TITLE_ZOOM_OSM =
      new AttributeBuilder<Weather, String>("view_title_zoom_osm", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.view_title_zoom_osm;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.view_title_zoom_osm = value;
            }
          })
          .setPropertyName("view_title_zoom_osm")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$view_title_zoom_osm_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$view_title_zoom_osm_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * Like every temperature attribute here, its type is String. A query condition built from it
   * therefore compares text, not numbers: as strings, "10" sorts before "9".
   */
  public static final QueryAttribute<Weather, String> TEMPERATURE_NIGHT =
      new AttributeBuilder<Weather, String>("temperature_night", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.temperature_night;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.temperature_night = value;
            }
          })
          .setPropertyName("temperature_night")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$temperature_night_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$temperature_night_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * Daytime temperature, also a String. It is independent of TEMPERATURE_NIGHT and TEMPERATURE, so
   * a record may carry any combination of the three, including all null.
   */
  public static final QueryAttribute<Weather, String> TEMPERATURE_DAY =
      new AttributeBuilder<Weather, String>("temperature_day", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.temperature_day;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.temperature_day = value;
            }
          })
          .setPropertyName("temperature_day")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$temperature_day_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$temperature_day_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * The date is stored as a String with no converter, so whatever text is set reaches the column
   * without parsing or format checks. Ordering by it follows string order.
   */
  public static final QueryAttribute<Weather, String> DATE =
      new AttributeBuilder<Weather, String>("date", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.date;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.date = value;
            }
          })
          .setPropertyName("date")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$date_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$date_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * English description column. Like the other two description attributes it is nullable and
   * loaded eagerly with the row.
   */
  public static final QueryAttribute<Weather, String> DESCRIPTION_EN =
      new AttributeBuilder<Weather, String>("description_en", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.description_en;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.description_en = value;
            }
          })
          .setPropertyName("description_en")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$description_en_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$description_en_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * Current temperature as text. Because it is not lazy, it is loaded together with the rest of
   * the row, not fetched on first access.
   */
  public static final QueryAttribute<Weather, String> TEMPERATURE =
      new AttributeBuilder<Weather, String>("temperature", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.temperature;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.temperature = value;
            }
          })
          .setPropertyName("temperature")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$temperature_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$temperature_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * Last of the three description columns. Its state field, $description_ru_state, tracks changes
   * for this language alone.
   */
  public static final QueryAttribute<Weather, String> DESCRIPTION_RU =
      new AttributeBuilder<Weather, String>("description_ru", String.class)
          .setProperty(new Property<Weather, String>() {
            @Override
            public String get(Weather entity) {
              return entity.description_ru;
            }
            @Override
            public void set(Weather entity, String value) {
              entity.description_ru = value;
            }
          })
          .setPropertyName("description_ru")
          .setPropertyState(new Property<Weather, PropertyState>() {
            @Override
            public PropertyState get(Weather entity) {
              return entity.$description_ru_state;
            }
            @Override
            public void set(Weather entity, PropertyState value) {
              entity.$description_ru_state = value;
            }
          })
          .setGenerated(false)
          .setReadOnly(false)
          .setLazy(false)
          .setNullable(true)
          .setUnique(false)
          .build();
  /**
   * $TYPE is declared after every attribute because static fields initialise in textual order;
   * declared earlier, addAttribute would receive null references. Cacheable lets the store keep
   * instances in its entity cache. The immutable, read-only, stateless and view flags are all
   * false, so instances are mutable and track state per property.
   */
  public static final Type<Weather> $TYPE =
      new TypeBuilder<>(Weather.class, "Weather")
          .setBaseType(AbstractWeather.class)
          .setCacheable(true)
          .setImmutable(false)
          .setReadOnly(false)
          .setStateless(false)
          .setView(false)
          .setFactory(new Supplier<Weather>() {
            // The store calls this factory to get an empty Weather when it turns a row into an
            // object, then fills the fields through the attribute properties. It relies on
            // Weather's implicit no-argument constructor.
            @Override
            public Weather get() {
              return new Weather();
            }
          })
          .setProxyProvider(new Function<Weather, EntityProxy<Weather>>() {
            // Returns the instance's own proxy, so the framework works on the same state tracker
            // that the public getters and setters use.
            @Override
            public EntityProxy<Weather> apply(Weather entity) {
              return entity.$proxy;
            }
          })
          .addAttribute(CITY_EN)
          .addAttribute(TEMPERATURE_NIGHT)
          .addAttribute(TEMPERATURE_DAY)
          .addAttribute(DESCRIPTION_KA)
          .addAttribute(VIEW_TITLE_ZOOM)
          .addAttribute(CITY_RU)
          .addAttribute(VIEW_ZOOM_OSM)
          .addAttribute(VIEW_TITLE_ZOOM_OSM)
          .addAttribute(DATE)
          .addAttribute(TEMPERATURE)
          .addAttribute(VIEW_ZOOM)
          .addAttribute(CITY_KA)
          .addAttribute(DESCRIPTION_RU)
          .addAttribute(ID)
          .addAttribute(ICON)
          .addAttribute(POINT)
          .addAttribute(DESCRIPTION_EN)
          .build();

  /**
   * One PropertyState per attribute. Each is read and written only through the matching state
   * accessor declared above, and starts as null until the proxy first assigns it.
   */
  private PropertyState $city_en_state;
  private PropertyState $city_ka_state;
  private PropertyState $city_ru_state;
  private PropertyState $date_state;
  private PropertyState $description_en_state;
  private PropertyState $description_ka_state;
  private PropertyState $description_ru_state;
  private PropertyState $icon_state;
  private PropertyState $id_state;
  private PropertyState $point_state;
  private PropertyState $temperature_day_state;
  private PropertyState $temperature_night_state;
  private PropertyState $temperature_state;
  private PropertyState $view_title_zoom_osm_state;
  private PropertyState $view_title_zoom_state;
  private PropertyState $view_zoom_osm_state;
  private PropertyState $view_zoom_state;
  /**
   * One proxy per instance, bound to $TYPE. It is final, so an entity never swaps trackers, and
   * transient, so Java serialization skips it. Since it is an instance field, class initialisation
   * and with it $TYPE are complete before any constructor runs.
   */
  private final transient EntityProxy<Weather> $proxy = new EntityProxy<>(this, Weather.$TYPE);

  /**
   * The proxy returns an Integer through the ID attribute, and it is unboxed here to int. There is
   * no setId, matching the read-only, generated key.
   */
  public int getId() {
    return $proxy.get(ID);
  }

  /**
   * Reads through the proxy and the POINT property. The converter has already turned the column
   * value into a LocationPoint, so callers get the object form.
   */
  public LocationPoint getPoint() {
    return $proxy.get(POINT);
  }

  /**
   * Going through the proxy records the change in $point_state, so a later update includes this
   * column. Assigning the inherited field directly would bypass that tracking.
   */
  public void setPoint(LocationPoint point) {
    $proxy.set(POINT, point);
  }

  public String getIcon() {
    return $proxy.get(ICON);
  }

  /**
   * Null is accepted because ICON is nullable. The proxy marks the icon column modified either
   * way.
   */
  public void setIcon(String icon) {
    $proxy.set(ICON, icon);
  }

  /**
   * Like every String getter below, this delegates to the proxy with its attribute, and returns
   * null for a column the record left empty.
   */
  public String getDescription_ka() {
    return $proxy.get(DESCRIPTION_KA);
  }

  /**
   * Updates only the Georgian-suffixed description. The _en and _ru values keep their current
   * state.
   */
  public void setDescription_ka(String description_ka) {
    $proxy.set(DESCRIPTION_KA, description_ka);
  }

  public String getView_zoom() {
    return $proxy.get(VIEW_ZOOM);
  }

  /**
   * Passes the text straight to the proxy. No numeric check is made, even though other code may
   * treat the value as a zoom setting.
   */
  public void setView_zoom(String view_zoom) {
    $proxy.set(VIEW_ZOOM, view_zoom);
  }

  public String getView_zoom_osm() {
    return $proxy.get(VIEW_ZOOM_OSM);
  }

  /**
   * Independent of setView_zoom. Each writes its own column and marks only its own state.
   */
  public void setView_zoom_osm(String view_zoom_osm) {
    $proxy.set(VIEW_ZOOM_OSM, view_zoom_osm);
  }

  public String getCity_en() {
    return $proxy.get(CITY_EN);
  }

  /**
   * Sets the English city name through the proxy. The other language columns are left as they
   * were.
   */
  public void setCity_en(String city_en) {
    $proxy.set(CITY_EN, city_en);
  }

  public String getView_title_zoom() {
    return $proxy.get(VIEW_TITLE_ZOOM);
  }

  /**
   * Delegates to the proxy with VIEW_TITLE_ZOOM, marking that column for the next update.
   */
  public void setView_title_zoom(String view_title_zoom) {
    $proxy.set(VIEW_TITLE_ZOOM, view_title_zoom);
  }

  public String getCity_ru() {
    return $proxy.get(CITY_RU);
  }

  /**
   * Writes the Russian city name. Null clears the value, since CITY_RU is nullable.
   */
  public void setCity_ru(String city_ru) {
    $proxy.set(CITY_RU, city_ru);
  }

  public String getCity_ka() {
    return $proxy.get(CITY_KA);
  }

  /**
   * Writes the Georgian-suffixed city name through the proxy, with the same tracking as the other
   * city setters.
   */
  public void setCity_ka(String city_ka) {
    $proxy.set(CITY_KA, city_ka);
  }

  public String getView_title_zoom_osm() {
    return $proxy.get(VIEW_TITLE_ZOOM_OSM);
  }

  /**
   * Sets the _osm title column, separate from setView_title_zoom.
   */
  public void setView_title_zoom_osm(String view_title_zoom_osm) {
    $proxy.set(VIEW_TITLE_ZOOM_OSM, view_title_zoom_osm);
  }

  public String getTemperature_night() {
    return $proxy.get(TEMPERATURE_NIGHT);
  }

  /**
   * Accepts any text, such as "-3" or "-3°". No conversion happens before the proxy stores it.
   */
  public void setTemperature_night(String temperature_night) {
    $proxy.set(TEMPERATURE_NIGHT, temperature_night);
  }

  public String getTemperature_day() {
    return $proxy.get(TEMPERATURE_DAY);
  }

  /**
   * Daytime temperature setter. It marks only TEMPERATURE_DAY as changed.
   */
  public void setTemperature_day(String temperature_day) {
    $proxy.set(TEMPERATURE_DAY, temperature_day);
  }

  public String getDate() {
    return $proxy.get(DATE);
  }

  /**
   * No format validation is done; any string, including null, is handed to the proxy unchanged.
   */
  public void setDate(String date) {
    $proxy.set(DATE, date);
  }

  public String getDescription_en() {
    return $proxy.get(DESCRIPTION_EN);
  }

  /**
   * Writes the English description through the proxy.
   */
  public void setDescription_en(String description_en) {
    $proxy.set(DESCRIPTION_EN, description_en);
  }

  public String getTemperature() {
    return $proxy.get(TEMPERATURE);
  }

  /**
   * Sets the current-temperature text. The day and night values are unaffected.
   */
  public void setTemperature(String temperature) {
    $proxy.set(TEMPERATURE, temperature);
  }

  public String getDescription_ru() {
    return $proxy.get(DESCRIPTION_RU);
  }

  /**
   * Writes the Russian description. It is the last of the three per-language description setters.
   */
  public void setDescription_ru(String description_ru) {
    $proxy.set(DESCRIPTION_RU, description_ru);
  }

  /**
   * Equality is delegated entirely to the two proxies. The instanceof test yields false for null
   * and for other classes, so the cast cannot fail.
   */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof Weather && ((Weather) obj).$proxy.equals(this.$proxy);
  }

  /**
   * Derived from the same proxy as equals, so objects that compare equal also hash equally, as
   * hash-based collections require.
   */
  @Override
  public int hashCode() {
    return $proxy.hashCode();
  }

  /**
   * Delegates to the proxy, so the text comes from the proxy's rendering, not from fields listed
   * here.
   */
  @Override
  public String toString() {
    return $proxy.toString();
  }
}
