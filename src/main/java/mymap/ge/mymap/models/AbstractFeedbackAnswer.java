package mymap.ge.mymap.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;

import java.util.Date;

import mymap.ge.mymap.api.deserializers.UnixTimestampDeserializer;

@Entity
@JsonDeserialize(as = FeedbackAnswer.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractFeedbackAnswer {
    @Key
    @Generated
    int id;

    String message;
    int from_admin;
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    Date timestamp;
    boolean newMessage = true;
}
