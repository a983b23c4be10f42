/*
 * Stores a CatalogName in a single text column by writing it to JSON with Jackson and parsing it
 * back on read. A Jackson error is only printed, so a failed write stores an empty string and a
 * failed read gives null.
 */
package mymap.ge.mymap.models.converters;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.requery.Converter;

import java.io.IOException;

import mymap.ge.mymap.entity.CatalogName;

public class CatalogNameConverter implements Converter<CatalogName, String>{
    @Override
    public Class<CatalogName> getMappedType() {
        return CatalogName.class;
    }

    @Override
    public Class<String> getPersistedType() {
        return String.class;
    }

    @Override
    public Integer getPersistedSize() {
        // Returns null, so no fixed length is declared for the persisted text.
        return null;
    }

    @Override
    public String convertToPersisted(CatalogName object) {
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
    public CatalogName convertToMapped(Class<? extends CatalogName> type, String value) {
        CatalogName result = null;
        // TextUtils.isEmpty covers both null and "", so the empty string stored after a failed
        // write reads back as null instead of failing to parse.
        if(!TextUtils.isEmpty(value)){
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                result = objectMapper.readValue(value, CatalogName.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
