/*
 * Base for two-line list rows where subclasses supply only bind. getView inflates the platform's
 * two-line layout once per recycled view and calls bind for every position, so bind must set both
 * lines each time. setData swaps the list and tells the ListView to redraw.
 */
package mymap.ge.mymap.fragment.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of two-line rows, the lines set by bind.
 */
abstract class RowsAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount is 0 until the first setData.
     */
    private List<T> data = new ArrayList<>();

    RowsAdapter(Context context) {
        this.context = context;
    }

    void setData(List<T> data) {
        // The caller's list is kept as is, not copied; changing it later without calling setData
        // leaves the rows stale.
        this.data = data;
        notifyDataSetChanged();
    }

    abstract void bind(T item, TextView line1, TextView line2);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id can point at a different item after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        bind(data.get(position), (TextView) convertView.findViewById(android.R.id.text1), (TextView) convertView.findViewById(android.R.id.text2));
        return convertView;
    }
}
