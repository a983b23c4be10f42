/*
 * The constructor has mapBindings walk the inflated tree once, filling an array by the slot
 * numbers in sViewsWithIds, then casts each slot to its field. After that the fields are plain
 * references. bind accepts only a root tagged "layout/activity_feedback_0", and every inflate
 * overload ends in bind or DataBindingUtil.inflate. The dirty-flag cycle still runs, but
 * executeBindings has nothing to update and only resets the flags.
 */
package mymap.ge.mymap.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import mymap.ge.mymap.R;

/**
 * Binding for the activity_feedback layout that exposes its views as fields. The layout declares no
 * variables, so nothing is ever bound to data.
 */
public class ActivityFeedbackBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, which has no id, so the ids start at 1 and mapBindings is given
        // 8 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_feedback_toolbar, 1);
        sViewsWithIds.put(R.id.etName, 2);
        sViewsWithIds.put(R.id.etEmail, 3);
        sViewsWithIds.put(R.id.etMessage, 4);
        sViewsWithIds.put(R.id.bSend, 5);
        sViewsWithIds.put(R.id.rvAnswers, 6);
        sViewsWithIds.put(R.id.tvVersion, 7);
    }
    // views
    @NonNull
    public final Toolbar activityFeedbackToolbar;
    @NonNull
    public final Button bSend;
    @NonNull
    public final EditText etEmail;
    @NonNull
    public final EditText etMessage;
    @NonNull
    public final EditText etName;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final RecyclerView rvAnswers;
    @NonNull
    public final TextView tvVersion;

    public ActivityFeedbackBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 8 is the slot count: the root plus seven ids. Adding an id needs both a new map entry
        // and a larger count.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.activityFeedbackToolbar = (Toolbar) bindings[1];
        this.bSend = (Button) bindings[5];
        this.etEmail = (EditText) bindings[3];
        this.etMessage = (EditText) bindings[4];
        this.etName = (EditText) bindings[2];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root is slot 0, and clearing its tag removes the layout tag bind checks, so calling
        // bind again on this view throws.
        this.mboundView0.setTag(null);
        this.rvAnswers = (RecyclerView) bindings[6];
        this.tvVersion = (TextView) bindings[7];
        // Stores this binding on the root so DataBindingUtil can later find it from the view.
        setRootTag(root);
        // Marks everything dirty and schedules a first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag; with no variables, nothing ever sets another.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings has run once.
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
        // No observable fields are bound, so no change is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the lock, so an invalidateAll from another thread
        // is not lost between the two steps.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default component, which is null unless the app has set one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityFeedbackBinding>inflate(inflater, R.layout.activity_feedback, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root's layout attributes from XML take effect only once
        // it is added to a parent.
        return bind(inflater.inflate(R.layout.activity_feedback, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityFeedbackBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityFeedbackBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag identifies the layout: a view from any other layout fails here with its tag in
        // the message.
        if (!"layout/activity_feedback_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityFeedbackBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
