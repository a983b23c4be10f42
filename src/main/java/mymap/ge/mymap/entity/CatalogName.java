/*
 * Holds the ge, ru and en variants of one name as read by Jackson; each getter returns null when
 * its key is absent, and unknown keys are ignored.
 */
package mymap.ge.mymap.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A name in the three app languages: {"ge":..,"ru":..,"en":..}. Stored as this same JSON by
 * CatalogNameConverter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogName {
    private String ge;
    private String ru;
    private String en;

    public String getGe() {
        return ge;
    }

    public String getRu() {
        return ru;
    }

    public String getEn() {
        return en;
    }
}
