/*
 * Jackson passes the current token to deserialize, which reads it as a number of seconds and turns
 * it into a Date.
 */
package mymap.ge.mymap.api.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

/**
 * Reads a Unix timestamp in seconds, given as a number or as a numeric string, into a Date.
 */
public class UnixTimestampDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // Multiplying by 1000L in long gives milliseconds without int overflow; for example,
        // 1500000000 becomes 1500000000000. An unreadable value reads as 0, which is the epoch.
        return new Date(jp.getValueAsLong() * 1000L);
    }
}
