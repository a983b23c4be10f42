/*
 * Describes the search-history record to the requery persistence library and routes every field
 * access through an entity proxy. Each static attribute pairs a reader and writer for one field
 * with a reader and writer for that field's PropertyState slot. $TYPE gathers the four attributes
 * together with a factory and a proxy lookup. The public getters and setters never touch the
 * fields directly: they hand the attribute to $proxy, which calls back into the matching accessor.
 * Because $TYPE refers to the attributes and each instance's proxy refers to $TYPE, the static
 * fields must stay declared in their present order.
 */
package mymap.ge.mymap.models;

import io.requery.Persistable;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.BooleanProperty;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

/**
 * Mini objects to store a history item
 */
public class SearchHistoryItem extends AbstractSearchHistoryItem implements Persistable {
	
    /**
     * Attribute for the isOrganisation flag. It is the only attribute marked non-nullable, which
     * matches its primitive boolean class.
     */
    public static final QueryAttribute<SearchHistoryItem, Boolean> IS_ORGANISATION =
        new AttributeBuilder<SearchHistoryItem, Boolean>("isOrganisation", boolean.class)
            .setProperty(new BooleanProperty<SearchHistoryItem>() {
                @Override
                public Boolean get(SearchHistoryItem object) {
                    return object.isOrganisation;
                }
            @Override
            public void set(SearchHistoryItem object, Boolean value) {
                object.isOrganisation = value;
            }
            @Override
            public void setBoolean(SearchHistoryItem object, boolean value) {
                object.isOrganisation = value;
            }
            @Override
            public boolean getBoolean(SearchHistoryItem object) {
                return object.isOrganisation;
            }
        })
        .setPropertyName("isOrganisation")
        .setPropertyState(new Property<SearchHistoryItem, PropertyState>() {
            @Override
            public PropertyState get(SearchHistoryItem object) {
                return object.$isOrganisation_state;
            }

            @Override
            public void set(SearchHistoryItem object, PropertyState value) {
                object.$isOrganisation_state = value;
            }
        })
        .setGenerated(false)
        .setReadOnly(false)
        .setLazy(false)
        .setNullable(false)
        .setUnique(false)
        .build();

    /**
     * Attribute for id. It is declared nullable and not unique, so this mapping itself places no
     * key constraint on it.
     */
    public static final QueryAttribute<SearchHistoryItem, String> ID =
        new AttributeBuilder<SearchHistoryItem, String>("id", String.class)
            .setProperty(new Property<SearchHistoryItem, String>() {
                @Override
                public String get(SearchHistoryItem object) {
                    return object.id;
                }

                @Override
                public void set(SearchHistoryItem object, String value) {
                    object.id = value;
                }
            })
            .setPropertyName("id")
            .setPropertyState(new Property<SearchHistoryItem, PropertyState>() {
                @Override
                public PropertyState get(SearchHistoryItem object) {
                    return object.$id_state;
                }

                @Override
                public void set(SearchHistoryItem object, PropertyState value) {
                    object.$id_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Attribute for the created value. It is mapped as a plain String, so the library stores and
     * returns it as text with no date conversion.
     */
    public static final QueryAttribute<SearchHistoryItem, String> CREATED =
        new AttributeBuilder<SearchHistoryItem, String>("created", String.class)
            .setProperty(new Property<SearchHistoryItem, String>() {
                @Override
                public String get(SearchHistoryItem object) {
                    return object.created;
                }

                @Override
                public void set(SearchHistoryItem object, String value) {
                    object.created = value;
                }
            })
            .setPropertyName("created")
            .setPropertyState(new Property<SearchHistoryItem, PropertyState>() {
                @Override
                public PropertyState get(SearchHistoryItem object) {
                    return object.$created_state;
                }

                @Override
                public void set(SearchHistoryItem object, PropertyState value) {
                    object.$created_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Attribute for the search text. Like ID and CREATED it is nullable, so a record may be saved
     * without it.
     */
    public static final QueryAttribute<SearchHistoryItem, String> SEARCH =
        new AttributeBuilder<SearchHistoryItem, String>("search", String.class)
            .setProperty(new Property<SearchHistoryItem, String>() {
                @Override
                public String get(SearchHistoryItem object) {
                    return object.search;
                }

                @Override
                public void set(SearchHistoryItem object, String value) {
                    object.search = value;
                }
            })
            .setPropertyName("search")
            .setPropertyState(new Property<SearchHistoryItem, PropertyState>() {
                @Override
                public PropertyState get(SearchHistoryItem object) {
                    return object.$search_state;
                }

                @Override
                public void set(SearchHistoryItem object, PropertyState value) {
                    object.$search_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Entity metadata linking this class to AbstractSearchHistoryItem as its base type. Static
     * initializers run top to bottom, so this field must follow the four attributes; moved above
     * them, it would pass null to addAttribute.
     */
    public static final Type<SearchHistoryItem> $TYPE =
        new TypeBuilder<SearchHistoryItem>(SearchHistoryItem.class, "SearchHistoryItem")
            .setBaseType(mymap.ge.mymap.models.AbstractSearchHistoryItem.class)
            .setCacheable(true)
            .setImmutable(false)
            .setReadOnly(false)
            .setStateless(false)
            .setView(false)
            .setFactory(new Supplier<SearchHistoryItem>() {
                @Override
                public SearchHistoryItem get() {
                    return new SearchHistoryItem();
                }
            })
            .setProxyProvider(new Function<SearchHistoryItem, EntityProxy<SearchHistoryItem>>() {
                @Override
                public EntityProxy<SearchHistoryItem> apply(SearchHistoryItem entity) {
                    return entity.$proxy;
                }
            })
            .addAttribute(CREATED)
            .addAttribute(IS_ORGANISATION)
            .addAttribute(SEARCH)
            .addAttribute(ID)
            .build();

    /**
     * Each instance owns one proxy bound to itself and $TYPE. Since $TYPE is static, it is already
     * built when this runs. The transient modifier keeps the proxy out of Java serialization.
     */
    private transient final EntityProxy<SearchHistoryItem> $proxy = new EntityProxy<SearchHistoryItem>(this, $TYPE);
    /**
     * One state slot per attribute, read and written only through the attributes' state accessors.
     */
    private PropertyState $created_state;
    private PropertyState $id_state;
    private PropertyState $isOrganisation_state;
    private PropertyState $search_state;

    /**
     * Reads through the proxy rather than the field, so the access goes through IS_ORGANISATION's
     * property, where the library can act on it.
     */
    public boolean isIsOrganisation() {
        return $proxy.get(IS_ORGANISATION);
    }

    /**
     * Writing through the proxy rather than the field keeps the library involved in the change.
     */
    public void setIsOrganisation(boolean isOrganisation) {
        $proxy.set(IS_ORGANISATION, isOrganisation);
    }

    public String getId() {
        return $proxy.get(ID);
    }

    public void setId(String id) {
        $proxy.set(ID, id);
    }

    /**
     * Returns the created text exactly as stored, with no parsing.
     */
    public String getCreated() {
        return $proxy.get(CREATED);
    }

    public void setCreated(String created) {
        $proxy.set(CREATED, created);
    }

    public String getSearch() {
        return $proxy.get(SEARCH);
    }

    public void setSearch(String search) {
        $proxy.set(SEARCH, search);
    }

    /**
     * Equality checks the type first, then compares the two proxies, so two instances are equal
     * exactly when their proxies are.
     */
    @Override public boolean equals(Object obj) {
        return obj instanceof SearchHistoryItem && ((SearchHistoryItem) obj).$proxy.equals(this.$proxy);
    }

    /**
     * Uses the same proxy as equals, which keeps hashing consistent with equality.
     */
    @Override public int hashCode() {
        return $proxy.hashCode();
    }

    /**
     * Text form is whatever the proxy reports.
     */
    @Override public String toString() {
        return $proxy.toString();
    }
}
