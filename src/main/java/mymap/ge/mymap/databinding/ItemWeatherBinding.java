/*
 * Gives a forecast row adapter the row's one ImageView and seven TextViews as typed fields, found
 * in a single pass over the layout instead of eight lookups. Inflation goes through the inflate
 * overloads or through bind() on an existing view, and bind() rejects any view whose tag does not
 * name this layout before the constructor maps views to slots. After construction mDirtyFlags
 * holds 0x1 until the rebind requested by invalidateAll runs executeBindings, which only clears it
 * under the lock; the text and image are set by the caller.
 */
package mymap.ge.mymap.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mymap.ge.mymap.R;

/**
 * Binding for one forecast day row (item_weather). The layout declares no variables.
 */
public class ItemWeatherBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, which has no id, so the ids start at 1 and mapBindings is given
        // 9 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvDateDay, 1);
        sViewsWithIds.put(R.id.tvDate, 2);
        sViewsWithIds.put(R.id.ivWeather, 3);
        sViewsWithIds.put(R.id.tvDescription, 4);
        sViewsWithIds.put(R.id.tvDay, 5);
        sViewsWithIds.put(R.id.tvDayTemp, 6);
        sViewsWithIds.put(R.id.tvNight, 7);
        sViewsWithIds.put(R.id.tvNightTemp, 8);
    }
    // views
    @NonNull
    public final ImageView ivWeather;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView tvDate;
    @NonNull
    public final TextView tvDateDay;
    @NonNull
    public final TextView tvDay;
    @NonNull
    public final TextView tvDayTemp;
    @NonNull
    public final TextView tvDescription;
    @NonNull
    public final TextView tvNight;
    @NonNull
    public final TextView tvNightTemp;

    public ItemWeatherBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Nine slots, the root plus eight ids; each field is read from its id's slot, such as
        // ivWeather from 3 and tvNightTemp from 8, so changing sViewsWithIds without these indices
        // would hand a field the wrong view or throw ClassCastException.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.ivWeather = (ImageView) bindings[3];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDate = (TextView) bindings[2];
        this.tvDateDay = (TextView) bindings[1];
        this.tvDay = (TextView) bindings[5];
        this.tvDayTemp = (TextView) bindings[6];
        this.tvDescription = (TextView) bindings[4];
        this.tvNight = (TextView) bindings[7];
        this.tvNightTemp = (TextView) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this binding uses, because the layout has no variables
                // whose changes would need their own bits.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts, including the all-ones start value held before the
            // constructor's invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ItemWeatherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemWeatherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and picks the binding class from the root's tag, so
        // this cast holds only when that tag names item_weather.
        return DataBindingUtil.<ItemWeatherBinding>inflate(inflater, R.layout.item_weather, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemWeatherBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemWeatherBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent is given, so the root element's layout parameters are dropped until the row is
        // added to one.
        return bind(inflater.inflate(R.layout.item_weather, null, false), bindingComponent);
    }

    @NonNull
    public static ItemWeatherBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemWeatherBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Calling equals on the literal keeps a null tag from raising NullPointerException; it
        // throws a RuntimeException naming the tag instead.
        if (!"layout/item_weather_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemWeatherBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
