/*
 * Defines a search history entry as a requery entity; JSON is read into SearchHistoryItem and
 * unknown properties are ignored.
 */
package mymap.ge.mymap.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.requery.Entity;

@Entity
@JsonDeserialize(as = SearchHistoryItem.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractSearchHistoryItem {

    String id;
    String search;
    String created;
    boolean isOrganisation;

}
