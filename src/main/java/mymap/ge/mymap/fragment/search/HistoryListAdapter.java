package mymap.ge.mymap.fragment.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mymap.ge.mymap.models.SearchHistoryItem;

/**
 * Rows of the search history: the searched text or organisation, and when it was searched.
 */
class HistoryListAdapter extends BaseAdapter {
    private final Context context;
    private List<SearchHistoryItem> data = new ArrayList<>();

    HistoryListAdapter(Context context) {
        this.context = context;
    }

    void setData(List<SearchHistoryItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SearchHistoryItem item = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getSearch());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getCreated());
        return convertView;
    }
}
