/*
 * Defines a requery entity for a feedback answer with five persisted attributes: an int id, a
 * boolean new-message flag, an int from_admin value, a nullable timestamp and a nullable message.
 * The static block builds one QueryAttribute per attribute. Each one pairs a Property that reads
 * or writes the backing field with a second Property for that attribute's PropertyState field, and
 * then all five are registered in the $TYPE metadata. Every instance owns an EntityProxy built
 * from $TYPE. The public getters, setters, equals, hashCode and toString all go through that proxy
 * rather than touching the fields directly.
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

import java.util.Date;

public class FeedbackAnswer extends AbstractFeedbackAnswer implements Persistable {
    /**
     * Each attribute carries its name, Java type and column flags, plus the accessors the proxy
     * uses to reach the field and its state; the same constants are the expressions used in
     * requery queries.
     */
    public static final QueryAttribute<FeedbackAnswer, Integer> ID;
    public static final QueryAttribute<FeedbackAnswer, Boolean> NEW_MESSAGE;
    public static final QueryAttribute<FeedbackAnswer, Integer> FROM_ADMIN;
    public static final QueryAttribute<FeedbackAnswer, Date> TIMESTAMP;
    public static final QueryAttribute<FeedbackAnswer, String> MESSAGE;
    /**
     * Entity metadata, assigned last in the static block because it is built from the five
     * attributes above it.
     */
    public static final Type<FeedbackAnswer> $TYPE;

    static {
        // The id attribute is the key, and it is generated, read-only and non-null, so this class
        // offers getId but no setter; writes reach the field only through this IntProperty, which
        // gives both boxed get/set and primitive getInt/setInt over the same int field.
        ID = new AttributeBuilder<FeedbackAnswer, Integer>("id", Integer.TYPE).setProperty(new IntProperty<FeedbackAnswer>() {
            public Integer get(FeedbackAnswer instance) {
                return instance.id;
            }

            public void set(FeedbackAnswer instance, Integer value) {
                // Unboxes the argument, so a null Integer throws NullPointerException; the
                // primitive setInt path below takes no boxed value.
                instance.id = value.intValue();
            }

            public int getInt(FeedbackAnswer instance) {
                return instance.id;
            }

            public void setInt(FeedbackAnswer instance, int value) {
                instance.id = value;
            }
        }).setPropertyName("id").setPropertyState(new Property<FeedbackAnswer, PropertyState>() {
            // The proxy keeps this attribute's PropertyState in $id_state and reaches it only
            // through this get/set pair; each attribute below has its own state field wired the
            // same way.
            public PropertyState get(FeedbackAnswer instance) {
                return instance.$id_state;
            }

            public void set(FeedbackAnswer instance, PropertyState value) {
                instance.$id_state = value;
            }
        }).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).build();
        // Non-null boolean attribute with a public setter; get and set autobox and unbox between
        // Boolean and the primitive field, so set(instance, null) would throw
        // NullPointerException.
        NEW_MESSAGE = new AttributeBuilder<FeedbackAnswer, Boolean>("newMessage", Boolean.TYPE).setProperty(new BooleanProperty<FeedbackAnswer>() {
            @Override
            public Boolean get(FeedbackAnswer instance) {
                return instance.newMessage;
            }

            @Override
            public void set(FeedbackAnswer instance, Boolean value) {
                instance.newMessage = value;
            }

            @Override
            public boolean getBoolean(FeedbackAnswer instance) {
                return instance.newMessage;
            }

            @Override
            public void setBoolean(FeedbackAnswer instance, boolean value) {
                instance.newMessage = value;
            }
        }).setPropertyName("newMessage").setPropertyState(new Property<FeedbackAnswer, PropertyState>() {
            public PropertyState get(FeedbackAnswer instance) {
                return instance.$newMessage_state;
            }

            public void set(FeedbackAnswer instance, PropertyState value) {
                instance.$newMessage_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build();
        // Same int accessor pattern as ID, but not a key, not generated and not read-only, which
        // is why setFrom_admin exists.
        FROM_ADMIN = new AttributeBuilder<FeedbackAnswer, Integer>("from_admin", Integer.TYPE).setProperty(new IntProperty<FeedbackAnswer>() {
            public Integer get(FeedbackAnswer instance) {
                return instance.from_admin;
            }

            public void set(FeedbackAnswer instance, Integer value) {
                instance.from_admin = value.intValue();
            }

            public int getInt(FeedbackAnswer instance) {
                return instance.from_admin;
            }

            public void setInt(FeedbackAnswer instance, int value) {
                instance.from_admin = value;
            }
        }).setPropertyName("from_admin").setPropertyState(new Property<FeedbackAnswer, PropertyState>() {
            public PropertyState get(FeedbackAnswer instance) {
                return instance.$from_admin_state;
            }

            public void set(FeedbackAnswer instance, PropertyState value) {
                instance.$from_admin_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build();
        // Date has no primitive form, so a plain Property is used, and the attribute is marked
        // nullable; getTimestamp can therefore return null.
        TIMESTAMP = new AttributeBuilder<FeedbackAnswer, Date>("timestamp", Date.class).setProperty(new Property<FeedbackAnswer, Date>() {
            public Date get(FeedbackAnswer instance) {
                return instance.timestamp;
            }

            public void set(FeedbackAnswer instance, Date value) {
                instance.timestamp = value;
            }
        }).setPropertyName("timestamp").setPropertyState(new Property<FeedbackAnswer, PropertyState>() {
            public PropertyState get(FeedbackAnswer instance) {
                return instance.$timestamp_state;
            }

            public void set(FeedbackAnswer instance, PropertyState value) {
                instance.$timestamp_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();
        // Nullable String attribute using the plain Property pattern, like TIMESTAMP.
        MESSAGE = new AttributeBuilder<FeedbackAnswer, String>("message", String.class).setProperty(new Property<FeedbackAnswer, String>() {
            public String get(FeedbackAnswer instance) {
                return instance.message;
            }

            public void set(FeedbackAnswer instance, String value) {
                instance.message = value;
            }
        }).setPropertyName("message").setPropertyState(new Property<FeedbackAnswer, PropertyState>() {
            public PropertyState get(FeedbackAnswer instance) {
                return instance.$message_state;
            }

            public void set(FeedbackAnswer instance, PropertyState value) {
                instance.$message_state = value;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();
        // The factory gives the library a blank FeedbackAnswer to fill, and the proxy provider
        // returns that instance's own $proxy, so library code and the public getters share one
        // proxy per object. This must stay after the five attribute assignments, because
        // addAttribute reads those static fields and they are null until assigned.
        $TYPE = new TypeBuilder<FeedbackAnswer>(FeedbackAnswer.class, "FeedbackAnswer").setBaseType(AbstractFeedbackAnswer.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new Supplier<FeedbackAnswer>() {
            public FeedbackAnswer get() {
                return new FeedbackAnswer();
            }
        }).setProxyProvider(new Function<FeedbackAnswer, EntityProxy<FeedbackAnswer>>() {
            public EntityProxy<FeedbackAnswer> apply(FeedbackAnswer instance) {
                return instance.$proxy;
            }
        }).addAttribute(MESSAGE).addAttribute(FROM_ADMIN).addAttribute(TIMESTAMP).addAttribute(NEW_MESSAGE).addAttribute(ID).build();
    }

    /**
     * Created per instance during construction; static initialization has already finished by
     * then, so $TYPE is set. Marked transient, so Java serialization skips it.
     */
    private final transient EntityProxy<FeedbackAnswer> $proxy = new EntityProxy<>(this, $TYPE);
    /**
     * One state field per attribute, each starting null and read or written only through its
     * matching state Property.
     */
    private PropertyState $from_admin_state;
    private PropertyState $id_state;
    private PropertyState $message_state;
    private PropertyState $newMessage_state;
    private PropertyState $timestamp_state;

    public int getId() {
        // Reads through the proxy instead of the id field; intValue() would throw
        // NullPointerException if the proxy returned null.
        return this.$proxy.get(ID).intValue();
    }

    public boolean isNewMessage() {
        return this.$proxy.get(NEW_MESSAGE).booleanValue();
    }

    public void setNewMessage(boolean newMessage) {
        // Example: setNewMessage(true) passes Boolean.TRUE to the proxy, which stores it in
        // newMessage through NEW_MESSAGE's BooleanProperty and updates $newMessage_state.
        this.$proxy.set(NEW_MESSAGE, Boolean.valueOf(newMessage));
    }

    public int getFrom_admin() {
        return this.$proxy.get(FROM_ADMIN).intValue();
    }

    public void setFrom_admin(int from_admin) {
        this.$proxy.set(FROM_ADMIN, Integer.valueOf(from_admin));
    }

    public Date getTimestamp() {
        // May return null, since TIMESTAMP is nullable.
        return this.$proxy.get(TIMESTAMP);
    }

    public void setTimestamp(Date timestamp) {
        this.$proxy.set(TIMESTAMP, timestamp);
    }

    public String getMessage() {
        return this.$proxy.get(MESSAGE);
    }

    public void setMessage(String message) {
        this.$proxy.set(MESSAGE, message);
    }

    public boolean equals(Object obj) {
        // Equality is delegated to the two proxies; the instanceof check makes null or any other
        // class return false.
        return (obj instanceof FeedbackAnswer) && ((FeedbackAnswer) obj).$proxy.equals(this.$proxy);
    }

    public int hashCode() {
        // Also delegates to the proxy, which keeps hashCode consistent with equals.
        return this.$proxy.hashCode();
    }

    public String toString() {
        return this.$proxy.toString();
    }
}
