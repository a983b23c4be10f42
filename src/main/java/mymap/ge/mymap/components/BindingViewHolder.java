/*
 * Keeps the binding next to the row view it was inflated with, so bind code reaches the row's
 * views through mLayoutBinding instead of looking them up.
 */
package mymap.ge.mymap.components;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView holder for a row built from a data-binding layout.
 */
public class BindingViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {
    public final T mLayoutBinding;

    public BindingViewHolder(T binding) {
        super(binding.getRoot());
        this.mLayoutBinding = binding;
    }
}
