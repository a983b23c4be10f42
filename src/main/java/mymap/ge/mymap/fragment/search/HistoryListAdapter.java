/*
 * Binds a search-history entry to a reused two-line row: the search text on top, the creation
 * value below, both shown as stored.
 */
package mymap.ge.mymap.fragment.search;

import android.content.Context;
import android.widget.TextView;

import mymap.ge.mymap.models.SearchHistoryItem;

/**
 * Rows of the search history: the searched text or organisation, and when it was searched.
 */
class HistoryListAdapter extends RowsAdapter<SearchHistoryItem> {

    HistoryListAdapter(Context context) {
        super(context);
    }

    @Override
    void bind(SearchHistoryItem item, TextView line1, TextView line2) {
        line1.setText(item.getSearch());
        line2.setText(item.getCreated());
    }
}
