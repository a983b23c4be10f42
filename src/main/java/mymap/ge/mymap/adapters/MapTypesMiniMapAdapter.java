/*
 * Shows map types as RecyclerView items, each with a thumbnail and a title, and bolds the title of
 * the saved map type. A click passes the clicked row's current position, which is the type index,
 * to the listener set through setOnItemClickListener.
 */
package mymap.ge.mymap.adapters;

import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.components.BindingViewHolder;
import mymap.ge.mymap.components.OnItemClickListener;
import mymap.ge.mymap.databinding.ItemMapTypeMenuBinding;
import mymap.ge.mymap.util.Settings;

public class MapTypesMiniMapAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemMapTypeMenuBinding>> {

    @DrawableRes
    private int[] mapImages = new int[] {
            R.drawable.ic_map_standart,
            R.drawable.ic_map_hybrid,
            R.drawable.ic_map_satellite
    };

    /**
     * Both this default and the mapImages default are overwritten by the constructor, so these
     * initial values are never displayed.
     */
    private String[] titles = MyApplication.getInstance().getResources().getStringArray(R.array.google_map_types);
    
    private OnItemClickListener<Integer> onItemClickListener;

    public MapTypesMiniMapAdapter(String[] titles, @DrawableRes int[] mapImages) {
        // Positions index both arrays and the count comes from titles, so mapImages needs at least
        // as many entries as titles.
        this.mapImages = mapImages;
        this.titles = titles;
    }

    public void setOnItemClickListener(OnItemClickListener<Integer> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BindingViewHolder<ItemMapTypeMenuBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemMapTypeMenuBinding listIemBinding =  DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_map_type_menu, parent, false);
        return new BindingViewHolder<>(listIemBinding);
    }

    @Override
    public void onBindViewHolder(final BindingViewHolder<ItemMapTypeMenuBinding> holder, int position) {

        holder.mLayoutBinding.imageView.setImageResource(mapImages[position]);
        holder.mLayoutBinding.tvTitle.setText(titles[position]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional and is set after construction, so clicks made before it
                // is set are dropped.
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        // Settings is read at bind time, so after the map type changes the adapter must be
        // notified before the bold title moves to the new row.
        if(Settings.getMapType() == position) {
            holder.mLayoutBinding.tvTitle.setTypeface(Typeface.DEFAULT_BOLD);

        }
        else {
            holder.mLayoutBinding.tvTitle.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
