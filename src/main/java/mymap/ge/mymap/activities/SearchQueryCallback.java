/*
 * Single-method callback through which a search query string is handed to a listener.
 */
package mymap.ge.mymap.activities;

public interface SearchQueryCallback {
    void SearchInput(String query);
}
