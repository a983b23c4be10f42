/*
 * Holds typed references to the root and the two badge text views of activity_home, found once by
 * id so callers need no findViewById. bind() checks the layout tag and calls the constructor,
 * which maps views into a three-slot array, fixes each field from its slot and marks the binding
 * dirty. invalidateAll, hasPendingBindings and executeBindings share the mDirtyFlags bit under the
 * object's lock; since nothing is bound by expression, a rebind only clears that bit.
 */
package mymap.ge.mymap.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mymap.ge.mymap.R;

/**
 * Binding for the activity_home layout. It exposes the two badge views; the layout declares no
 * variables.
 */
public class ActivityHomeBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so the two badges take slots 1 and 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvBadge, 1);
        sViewsWithIds.put(R.id.tvBadgeFines, 2);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView tvBadge;
    @NonNull
    public final TextView tvBadgeFines;

    public ActivityHomeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Returns one slot per entry: slot 0 is the root, then the slot each id maps to in
        // sViewsWithIds, so tvBadge lands at index 1 and tvBadgeFines at 2; the count 3 must grow
        // if an id is added.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's layout tag was only needed for the check in bind(), so it is cleared here.
        this.mboundView0.setTag(null);
        this.tvBadge = (TextView) bindings[1];
        this.tvBadgeFines = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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

    /**
     * Only resets the dirty flags, because there are no expressions to evaluate.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityHomeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The literal comes first, so a view with a null tag throws this RuntimeException rather
        // than a NullPointerException; since the constructor clears this tag, binding the same
        // view twice also throws.
        if (!"layout/activity_home_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityHomeBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
