/*
 * Binds the activity_routes layout: it finds ten views once, at construction, through the id table
 * below and exposes them as final fields. The layout has no variables or observed fields, so the
 * rebind cycle only sets and clears the dirty flags and never writes to a view. The static inflate
 * methods create the layout, and the bind methods wrap an existing root after checking its tag.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import mymap.ge.mymap.R;

public class ActivityRoutesBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the root, which is found
        // by its tag rather than through this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_routes_container, 1);
        sViewsWithIds.put(R.id.bZoomOut, 2);
        sViewsWithIds.put(R.id.bZoomIn, 3);
        sViewsWithIds.put(R.id.activity_routes_mylocation, 4);
        sViewsWithIds.put(R.id.fragment_maps_layer_types, 5);
        sViewsWithIds.put(R.id.activity_routes_start_navigation_button_container, 6);
        sViewsWithIds.put(R.id.relativeLayout4, 7);
        sViewsWithIds.put(R.id.view, 8);
        sViewsWithIds.put(R.id.down_container, 9);
    }
    // views
    @NonNull
    public final RelativeLayout activityRoutesContainer;
    @NonNull
    public final Button activityRoutesMylocation;
    @NonNull
    public final RelativeLayout activityRoutesStartNavigationButtonContainer;
    @NonNull
    public final Button bZoomIn;
    @NonNull
    public final Button bZoomOut;
    @NonNull
    public final RelativeLayout downContainer;
    @NonNull
    public final FrameLayout flMain;
    @NonNull
    public final Button fragmentMapsLayerTypes;
    @NonNull
    public final LinearLayout relativeLayout4;
    @NonNull
    public final View view;

    public ActivityRoutesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Ten slots hold the root plus the nine ids. The casts below depend on these slot numbers,
        // so the table and the casts must change together.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.activityRoutesContainer = (RelativeLayout) bindings[1];
        this.activityRoutesMylocation = (Button) bindings[4];
        this.activityRoutesStartNavigationButtonContainer = (RelativeLayout) bindings[6];
        this.bZoomIn = (Button) bindings[3];
        this.bZoomOut = (Button) bindings[2];
        this.downContainer = (RelativeLayout) bindings[9];
        this.flMain = (FrameLayout) bindings[0];
        // Clears the layout tag on the root once mapBindings has used it; setRootTag then links
        // this binding to the root view.
        this.flMain.setTag(null);
        this.fragmentMapsLayerTypes = (Button) bindings[5];
        this.relativeLayout4 = (LinearLayout) bindings[7];
        this.view = (View) bindings[8];
        setRootTag(root);
        // Marks everything dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used because the layout has no variables; the field starts with
                // all bits set.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from invalidateAll until executeBindings clears the flags.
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
        // With no observed fields, a field change never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and cleared under the lock, so an invalidate that arrives later is
        // kept for the next pass; there are no expressions to apply.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityRoutesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityRoutesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityRoutesBinding>inflate(inflater, R.layout.activity_routes, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityRoutesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityRoutesBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, so no parent layout params are applied; bind then checks the
        // tag.
        return bind(inflater.inflate(R.layout.activity_routes, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityRoutesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityRoutesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root of this layout carries the tag "layout/activity_routes_0"; a view from any
        // other layout, or one whose tag was changed, makes this throw.
        if (!"layout/activity_routes_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityRoutesBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
