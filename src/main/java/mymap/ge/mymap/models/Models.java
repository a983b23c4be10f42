/*
 * Gathers six entity types' $TYPE metadata into one requery EntityModel named "default"; reading
 * each $TYPE first runs that class's static initializer.
 */
package mymap.ge.mymap.models;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class Models {

    /**
     * Default model containing all entities.
     */
    public static final EntityModel DEFAULT = new EntityModelBuilder("default")
            .addType(CatalogItem.$TYPE)
            .addType(FavouriteOrg.$TYPE)
            .addType(FeedbackAnswer.$TYPE)
            .addType(Weather.$TYPE)
            .addType(Radar.$TYPE)
            .addType(SearchHistoryItem.$TYPE)
            .build();

    /**
     * Private so the class is never instantiated; only the static field is used.
     */
    private Models() {
    }
}
