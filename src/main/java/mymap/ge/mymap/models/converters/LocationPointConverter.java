/*
 * Persists an AbstractWeather.LocationPoint as JSON text through Jackson. convertToPersisted and
 * convertToMapped are inverse steps, each using a new ObjectMapper. Both only print their
 * exceptions, so a failure becomes an empty stored string or a null point.
 */
package mymap.ge.mymap.models.converters;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.requery.Converter;

import java.io.IOException;

import mymap.ge.mymap.models.AbstractWeather;

public class LocationPointConverter implements Converter<AbstractWeather.LocationPoint, String>{
    @Override
    public Class<AbstractWeather.LocationPoint> getMappedType() {
        return AbstractWeather.LocationPoint.class;
    }

    @Override
    public Class<String> getPersistedType() {
        return String.class;
    }

    @Override
    public Integer getPersistedSize() {
        return null;
    }

    @Override
    public String convertToPersisted(AbstractWeather.LocationPoint object) {
        String json = "";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Jackson writes a null point as the text null, which readValue turns back into null,
            // so null points survive the round trip.
            json = objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public AbstractWeather.LocationPoint convertToMapped(Class<? extends AbstractWeather.LocationPoint> type, String value) {
        AbstractWeather.LocationPoint result = null;
        // A null or empty column skips parsing and yields null, which includes the empty string
        // written when serialization failed.
        if(!TextUtils.isEmpty(value)){
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                result = objectMapper.readValue(value, AbstractWeather.LocationPoint.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
