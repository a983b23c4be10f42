/*
 * Describes a catalog entry as a requery entity: JSON is read into CatalogItem, unknown properties
 * are skipped, and both name fields pass through CatalogNameConverter when stored.
 */
package mymap.ge.mymap.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.requery.Column;
import io.requery.Convert;
import io.requery.Entity;

import mymap.ge.mymap.entity.CatalogName;
import mymap.ge.mymap.models.converters.CatalogNameConverter;

@Entity
@JsonDeserialize(as = CatalogItem.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractCatalogItem {

    int id;

    String type;
    Integer parentId;

    @Convert(CatalogNameConverter.class)
    CatalogName name;

    @Convert(CatalogNameConverter.class)
    CatalogName shortName;

    boolean showOnCatalog;

    /**
     * Stored as order_id because ORDER is a reserved SQL word.
     */
    @Column(name = "order_id")
    Integer order;
    boolean last;
    String image;
    String marker_file;

}
