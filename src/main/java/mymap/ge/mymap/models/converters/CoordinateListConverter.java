/*
 * Lets requery keep a list of Coordinates in one text column by writing it as JSON with Jackson
 * and parsing it back on read. requery calls convertToPersisted when storing and convertToMapped
 * when loading. An empty string is the shared sign for "nothing", so a list that fails to
 * serialize is read back as null.
 */
package mymap.ge.mymap.models.converters;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.requery.Converter;

import java.io.IOException;
import java.util.List;

import mymap.ge.mymap.entity.Coordinates;

public class CoordinateListConverter implements Converter<List<Coordinates>, String>{
    @Override
    @SuppressWarnings("unchecked")
    public Class<List<Coordinates>> getMappedType() {
        // Java has no class literal for List<Coordinates>, so the raw List class is cast, and the
        // unchecked cast is why the warning is suppressed.
        return (Class) List.class;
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
    public String convertToPersisted(List<Coordinates> object) {
        String json = "";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            json = objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public List<Coordinates> convertToMapped(Class<? extends List<Coordinates>> type, String value) {
        List<Coordinates> result = null;
        if(!TextUtils.isEmpty(value)){
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                // The anonymous TypeReference keeps the element type, so items come back as
                // Coordinates rather than as maps.
                result = objectMapper.readValue(value, new TypeReference<List<Coordinates>>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
