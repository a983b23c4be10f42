package mymap.ge.mymap.fragment.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mymap.ge.mymap.models.FavouriteOrg;

/**
 * Rows of saved favourites: the title, and for a saved point (no id) its coordinates.
 */
class FavouritesListAdapter extends BaseAdapter {
    private final Context context;
    private List<FavouriteOrg> data = new ArrayList<>();

    FavouritesListAdapter(Context context) {
        this.context = context;
    }

    void setData(List<FavouriteOrg> data) {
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
        FavouriteOrg favouriteOrg = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(favouriteOrg.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(favouriteOrg.getId() == null
                ? favouriteOrg.getLat() + ", " + favouriteOrg.getLng() : "");
        return convertView;
    }
}
