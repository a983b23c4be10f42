/*
 * One process-wide instance holds two catalog lists that callers set and read. Nothing here loads,
 * copies or locks them, so every caller shares the same list objects, and both are null until
 * first set.
 */
package mymap.ge.mymap.DataProviders;

import java.util.List;

import mymap.ge.mymap.models.CatalogItem;

/**
 * Keeps the loaded catalog in memory: the full list and the items shown on the catalog pages.
 */
public class MyMapsDataProvider {
    private static final MyMapsDataProvider instance = new MyMapsDataProvider();
    private List<CatalogItem> catalogFullData;
    private List<CatalogItem> catalogItems;

    public static MyMapsDataProvider getInstance() {
        return instance;
    }

    public List<CatalogItem> getCatalogFullData() {
        return catalogFullData;
    }

    public void setCatalogFullData(List<CatalogItem> catalogFullData) {
        this.catalogFullData = catalogFullData;
    }

    public List<CatalogItem> getCatalogItems() {
        return catalogItems;
    }

    public void setCatalogItems(List<CatalogItem> catalogItems) {
        this.catalogItems = catalogItems;
    }
}
