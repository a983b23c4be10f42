/*
 * Describes a catalog entry to requery. The static block builds one QueryAttribute per inherited
 * field, each pairing a column name with a Property that reads or writes the field and a second
 * Property that holds that field's PropertyState, and then assembles them into $TYPE. Every
 * instance owns an EntityProxy over $TYPE, and the getters, setters, equals, hashCode and toString
 * all use it instead of the fields. That lets requery track which values were loaded or changed.
 * Queries name columns through the static attributes, for example CatalogItem.PARENT_ID.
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

import mymap.ge.mymap.entity.CatalogName;
import mymap.ge.mymap.models.converters.CatalogNameConverter;

/**
 * Persistent catalog entry. AbstractCatalogItem declares no key, so, like SearchHistoryItem, this
 * type has none, and the table is only ever replaced as a whole. All accessors go through the
 * proxy.
 */
public class CatalogItem extends AbstractCatalogItem implements Persistable {
    /**
     * One public constant per column, for queries and for the proxy; all are assigned once, in the
     * static block below.
     */
    public static final QueryAttribute<CatalogItem, Integer> ID;
    public static final QueryAttribute<CatalogItem, String> TYPE;
    public static final QueryAttribute<CatalogItem, Integer> PARENT_ID;
    public static final QueryAttribute<CatalogItem, CatalogName> NAME;
    public static final QueryAttribute<CatalogItem, CatalogName> SHORT_NAME;
    public static final QueryAttribute<CatalogItem, Boolean> SHOW_ON_CATALOG;
    public static final QueryAttribute<CatalogItem, Integer> ORDER;
    public static final QueryAttribute<CatalogItem, Boolean> LAST;
    public static final QueryAttribute<CatalogItem, String> IMAGE;
    public static final QueryAttribute<CatalogItem, String> MARKER_FILE;
    /**
     * The entity's metadata: its attributes, its factory for new instances and its proxy provider.
     */
    public static final Type<CatalogItem> $TYPE;

    static {
        // The server's id, a plain non-nullable int column and not a key.
        ID = new AttributeBuilder<CatalogItem, Integer>("id", Integer.TYPE).setProperty(new IntProperty<CatalogItem>() {
            // IntProperty offers both boxed and primitive access; the boxed get autoboxes the int
            // field.
            public Integer get(CatalogItem instance) {
                return instance.id;
            }

            public void set(CatalogItem instance, Integer value) {
                // Unboxes the value, so the boxed setter needs a non-null Integer, matching the
                // column's non-null setting.
                instance.id = value.intValue();
            }

            // The primitive pair lets requery read and write the column without boxing.
            public int getInt(CatalogItem instance) {
                return instance.id;
            }

            public void setInt(CatalogItem instance, int value) {
                instance.id = value;
            }
        }).setPropertyName("id").setPropertyState(new Property<CatalogItem, PropertyState>() {
            // Holds the per-attribute PropertyState the proxy keeps for this field in $id_state,
            // apart from the value itself; every attribute below has the same pair.
            public PropertyState get(CatalogItem instance) {
                return instance.$id_state;
            }

            public void set(CatalogItem instance, PropertyState value) {
                instance.$id_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build();

        // Plain nullable text column, read and written as stored.
        TYPE = new AttributeBuilder<CatalogItem, String>("type", String.class).setProperty(new Property<CatalogItem, String>() {
            public String get(CatalogItem instance) {
                return instance.type;
            }

            public void set(CatalogItem instance, String value) {
                instance.type = value;
            }
        }).setPropertyName("type").setPropertyState(new Property<CatalogItem, PropertyState>() {
            public PropertyState get(CatalogItem instance) {
                return instance.$type_state;
            }

            public void set(CatalogItem instance, PropertyState value) {
                instance.$type_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();

        // Boxed, so a top-level item keeps a null parent.
        PARENT_ID = new AttributeBuilder<CatalogItem, Integer>("parentId", Integer.class).setProperty(new Property<CatalogItem, Integer>() {
            public Integer get(CatalogItem instance) {
                return instance.parentId;
            }

            public void set(CatalogItem instance, Integer value) {
                // Null is stored as null; there is no unboxing here, unlike id.
                instance.parentId = value;
            }
        }).setPropertyName("parentId").setPropertyState(new Property<CatalogItem, PropertyState>() {
            public PropertyState get(CatalogItem instance) {
                return instance.$parentId_state;
            }

            public void set(CatalogItem instance, PropertyState value) {
                instance.$parentId_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();

        // Both names are stored as the JSON text CatalogNameConverter makes of them.
        NAME = new AttributeBuilder<CatalogItem, CatalogName>("name", CatalogName.class).setProperty(new Property<CatalogItem, CatalogName>() {
            // The field holds the CatalogName object; the converter set on this attribute turns it
            // to and from the column text.
            public CatalogName get(CatalogItem instance) {
                return instance.name;
            }

            public void set(CatalogItem instance, CatalogName value) {
                instance.name = value;
            }
        }).setPropertyName("name").setPropertyState(new Property<CatalogItem, PropertyState>() {
            public PropertyState get(CatalogItem instance) {
                return instance.$name_state;
            }

            public void set(CatalogItem instance, PropertyState value) {
                instance.$name_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setConverter(new CatalogNameConverter()).build();

        // Converted like NAME, but with its own CatalogNameConverter instance.
        SHORT_NAME = new AttributeBuilder<CatalogItem, CatalogName>("shortName", CatalogName.class).setProperty(new Property<CatalogItem, CatalogName>() {
            public CatalogName get(CatalogItem instance) {
                return instance.shortName;
            }

            public void set(CatalogItem instance, CatalogName value) {
                instance.shortName = value;
            }
        }).setPropertyName("shortName").setPropertyState(new Property<CatalogItem, PropertyState>() {
            public PropertyState get(CatalogItem instance) {
                return instance.$shortName_state;
            }

            public void set(CatalogItem instance, PropertyState value) {
                instance.$shortName_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setConverter(new CatalogNameConverter()).build();

        // A primitive boolean column, so it is declared with Boolean.TYPE and as non-nullable.
        SHOW_ON_CATALOG = new AttributeBuilder<CatalogItem, Boolean>("showOnCatalog", Boolean.TYPE).setProperty(new BooleanProperty<CatalogItem>() {
            public Boolean get(CatalogItem instance) {
                // Boxes the primitive field for the generic Property interface.
                return Boolean.valueOf(instance.showOnCatalog);
            }

            public void set(CatalogItem instance, Boolean value) {
                // Unboxes, so a null Boolean cannot be stored; the column is non-nullable to
                // match.
                instance.showOnCatalog = value.booleanValue();
            }

            // Primitive path used when requery reads or writes the column without boxing.
            public boolean getBoolean(CatalogItem instance) {
                return instance.showOnCatalog;
            }

            public void setBoolean(CatalogItem instance, boolean value) {
                instance.showOnCatalog = value;
            }
        }).setPropertyName("showOnCatalog").setPropertyState(new Property<CatalogItem, PropertyState>() {
            public PropertyState get(CatalogItem instance) {
                return instance.$showOnCatalog_state;
            }

            public void set(CatalogItem instance, PropertyState value) {
                instance.$showOnCatalog_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build();

        // The column is "order_id" (@Column in AbstractCatalogItem), because ORDER is an SQL
        // keyword; the property keeps the field's name.
        ORDER = new AttributeBuilder<CatalogItem, Integer>("order_id", Integer.class).setProperty(new Property<CatalogItem, Integer>() {
            // A boxed Integer, so an item without an order keeps null; only the column name
            // differs from the property name.
            public Integer get(CatalogItem instance) {
                return instance.order;
            }

            public void set(CatalogItem instance, Integer value) {
                instance.order = value;
            }
        }).setPropertyName("order").setPropertyState(new Property<CatalogItem, PropertyState>() {
            public PropertyState get(CatalogItem instance) {
                return instance.$order_state;
            }

            public void set(CatalogItem instance, PropertyState value) {
                instance.$order_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();

        // Another primitive, non-nullable boolean, handled like showOnCatalog.
        LAST = new AttributeBuilder<CatalogItem, Boolean>("last", Boolean.TYPE).setProperty(new BooleanProperty<CatalogItem>() {
            public Boolean get(CatalogItem instance) {
                return Boolean.valueOf(instance.last);
            }

            public void set(CatalogItem instance, Boolean value) {
                instance.last = value.booleanValue();
            }

            public boolean getBoolean(CatalogItem instance) {
                return instance.last;
            }

            public void setBoolean(CatalogItem instance, boolean value) {
                instance.last = value;
            }
        }).setPropertyName("last").setPropertyState(new Property<CatalogItem, PropertyState>() {
            public PropertyState get(CatalogItem instance) {
                return instance.$last_state;
            }

            public void set(CatalogItem instance, PropertyState value) {
                instance.$last_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build();

        // Nullable text column, read and written as stored.
        IMAGE = new AttributeBuilder<CatalogItem, String>("image", String.class).setProperty(new Property<CatalogItem, String>() {
            public String get(CatalogItem instance) {
                return instance.image;
            }

            public void set(CatalogItem instance, String value) {
                instance.image = value;
            }
        }).setPropertyName("image").setPropertyState(new Property<CatalogItem, PropertyState>() {
            public PropertyState get(CatalogItem instance) {
                return instance.$image_state;
            }

            public void set(CatalogItem instance, PropertyState value) {
                instance.$image_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();

        // Column, property and field all keep the underscored name, so the accessors are
        // getMarker_file and setMarker_file.
        MARKER_FILE = new AttributeBuilder<CatalogItem, String>("marker_file", String.class).setProperty(new Property<CatalogItem, String>() {
            public String get(CatalogItem instance) {
                return instance.marker_file;
            }

            public void set(CatalogItem instance, String value) {
                instance.marker_file = value;
            }
        }).setPropertyName("marker_file").setPropertyState(new Property<CatalogItem, PropertyState>() {
            public PropertyState get(CatalogItem instance) {
                return instance.$marker_file_state;
            }

            public void set(CatalogItem instance, PropertyState value) {
                instance.$marker_file_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();

        // The factory supplies empty instances for loaded rows; the proxy provider must return the
        // instance's own $proxy.
        $TYPE = new TypeBuilder<CatalogItem>(CatalogItem.class, "CatalogItem").setBaseType(AbstractCatalogItem.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new Supplier<CatalogItem>() {
            // Called when a row is loaded; the new instance's field initialiser builds its proxy,
            // so the factory needs nothing else.
            public CatalogItem get() {
                return new CatalogItem();
            }
        }).setProxyProvider(new Function<CatalogItem, EntityProxy<CatalogItem>>() {
            public EntityProxy<CatalogItem> apply(CatalogItem instance) {
                // Returning the instance's own proxy ties its loaded state, equality and hashCode
                // to that object.
                return instance.$proxy;
            }
        }).addAttribute(LAST).addAttribute(SHORT_NAME).addAttribute(TYPE).addAttribute(ORDER).addAttribute(IMAGE).addAttribute(MARKER_FILE).addAttribute(ID).addAttribute(SHOW_ON_CATALOG).addAttribute(PARENT_ID).addAttribute(NAME).build();
    }

    /**
     * Built after the static block, so $TYPE is already set. Transient, so Java serialization
     * skips it.
     */
    private final transient EntityProxy<CatalogItem> $proxy = new EntityProxy<>(this, $TYPE);
    /**
     * One PropertyState per attribute, reached only through the state properties built in the
     * static block.
     */
    private PropertyState $id_state;
    private PropertyState $image_state;
    private PropertyState $last_state;
    private PropertyState $marker_file_state;
    private PropertyState $name_state;
    private PropertyState $order_state;
    private PropertyState $parentId_state;
    private PropertyState $shortName_state;
    private PropertyState $showOnCatalog_state;
    private PropertyState $type_state;

    /**
     * Reads through the proxy rather than the field, so requery's state for the attribute is
     * honoured; intValue unboxes the non-null column.
     */
    public int getId() {
        return this.$proxy.get(ID).intValue();
    }

    public void setId(int id) {
        // Setting through the proxy lets it record the change for the next update.
        this.$proxy.set(ID, Integer.valueOf(id));
    }

    public String getType() {
        return this.$proxy.get(TYPE);
    }

    public void setType(String type) {
        this.$proxy.set(TYPE, type);
    }

    /**
     * Null for an item with no parent; the boxed type is kept all the way out.
     */
    public Integer getParentId() {
        return this.$proxy.get(PARENT_ID);
    }

    public void setParentId(Integer parentId) {
        this.$proxy.set(PARENT_ID, parentId);
    }

    /**
     * Returns the CatalogName object, not the text stored in the column.
     */
    public CatalogName getName() {
        return this.$proxy.get(NAME);
    }

    public void setName(CatalogName name) {
        this.$proxy.set(NAME, name);
    }

    public CatalogName getShortName() {
        return this.$proxy.get(SHORT_NAME);
    }

    public void setShortName(CatalogName shortName) {
        this.$proxy.set(SHORT_NAME, shortName);
    }

    public boolean isShowOnCatalog() {
        return this.$proxy.get(SHOW_ON_CATALOG).booleanValue();
    }

    public void setShowOnCatalog(boolean showOnCatalog) {
        this.$proxy.set(SHOW_ON_CATALOG, Boolean.valueOf(showOnCatalog));
    }

    /**
     * Boxed, so null means no order was set.
     */
    public Integer getOrder() {
        return this.$proxy.get(ORDER);
    }

    public void setOrder(Integer order) {
        this.$proxy.set(ORDER, order);
    }

    /**
     * Unboxes the Boolean the proxy returns for the non-null column.
     */
    public boolean isLast() {
        return this.$proxy.get(LAST).booleanValue();
    }

    public void setLast(boolean last) {
        this.$proxy.set(LAST, Boolean.valueOf(last));
    }

    public String getImage() {
        return this.$proxy.get(IMAGE);
    }

    public void setImage(String image) {
        this.$proxy.set(IMAGE, image);
    }

    public String getMarker_file() {
        return this.$proxy.get(MARKER_FILE);
    }

    public void setMarker_file(String marker_file) {
        this.$proxy.set(MARKER_FILE, marker_file);
    }

    /**
     * Equality and hashCode both delegate to the proxy, which keeps them consistent.
     */
    public boolean equals(Object obj) {
        // Null, or an object of another class, is never equal; otherwise the proxies decide.
        return (obj instanceof CatalogItem) && ((CatalogItem) obj).$proxy.equals(this.$proxy);
    }

    public int hashCode() {
        return this.$proxy.hashCode();
    }

    /**
     * The text also comes from the proxy, not from the fields.
     */
    public String toString() {
        return this.$proxy.toString();
    }
}
