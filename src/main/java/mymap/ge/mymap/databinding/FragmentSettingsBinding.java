/*
 * Binds the settings layout to typed view references and wires one click handler to a
 * SettingsFragment supplied as the layout's single variable. Callers create the binding through
 * inflate or bind, which checks the root tag, then pass the fragment through setListener or
 * through setVariable with id 1. Each change sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings snapshots and clears those bits, and when either is set it gives mboundView2 a
 * click listener that forwards to the fragment's onChangeMapLayersClick, or removes the listener
 * when no fragment is set.
 */
package mymap.ge.mymap.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mymap.ge.mymap.R;
import mymap.ge.mymap.fragment.SettingsFragment;

public class FragmentSettingsBinding extends android.databinding.ViewDataBinding {

    /**
     * Null: the layout has no included sub-layouts.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 4 to 16 of the mapBindings array. Slots 0 to 3 are not listed; the
     * constructor reads them into the private mboundView fields and clears their tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.radars_switch, 4);
        sViewsWithIds.put(R.id.swSoundVibro, 5);
        sViewsWithIds.put(R.id.llVolume, 6);
        sViewsWithIds.put(R.id.imageView, 7);
        sViewsWithIds.put(R.id.seekBarSound, 8);
        sViewsWithIds.put(R.id.imageView2, 9);
        sViewsWithIds.put(R.id.swRotation, 10);
        sViewsWithIds.put(R.id.sw3D, 11);
        sViewsWithIds.put(R.id.swPlusMinus, 12);
        sViewsWithIds.put(R.id.swTurnOffScreen, 13);
        sViewsWithIds.put(R.id.fragment_settings_georgian, 14);
        sViewsWithIds.put(R.id.fragment_settings_russian, 15);
        sViewsWithIds.put(R.id.fragment_settings_english, 16);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout fragmentSettingsEnglish;
    @NonNull
    public final android.widget.LinearLayout fragmentSettingsGeorgian;
    @NonNull
    public final android.widget.LinearLayout fragmentSettingsRussian;
    @NonNull
    public final android.widget.ImageView imageView;
    @NonNull
    public final android.widget.ImageView imageView2;
    @NonNull
    public final android.widget.LinearLayout llVolume;
    /**
     * Root container, taken from slot 0.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * The only view this binding changes after construction: executeBindings sets or clears its
     * click listener.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    public final android.widget.Switch radarsSwitch;
    @NonNull
    public final android.widget.SeekBar seekBarSound;
    @NonNull
    public final android.widget.Switch sw3D;
    @NonNull
    public final android.widget.Switch swPlusMinus;
    @NonNull
    public final android.widget.Switch swRotation;
    @NonNull
    public final android.widget.Switch swSoundVibro;
    @NonNull
    public final android.widget.Switch swTurnOffScreen;
    // variables
    @Nullable
    private SettingsFragment mListener;
    // listeners
    private OnClickListenerImpl mListenerOnChangeMapLayersClickAndroidViewViewOnClickListener;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentSettingsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array size 17 covers slots 0 to 16, so any new slot added to sViewsWithIds needs
        // this count raised.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.fragmentSettingsEnglish = (android.widget.LinearLayout) bindings[16];
        this.fragmentSettingsGeorgian = (android.widget.LinearLayout) bindings[14];
        this.fragmentSettingsRussian = (android.widget.LinearLayout) bindings[15];
        this.imageView = (android.widget.ImageView) bindings[7];
        this.imageView2 = (android.widget.ImageView) bindings[9];
        this.llVolume = (android.widget.LinearLayout) bindings[6];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each of slots 0 to 3 has its tag cleared right after its field is assigned.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.radarsSwitch = (android.widget.Switch) bindings[4];
        this.seekBarSound = (android.widget.SeekBar) bindings[8];
        this.sw3D = (android.widget.Switch) bindings[11];
        this.swPlusMinus = (android.widget.Switch) bindings[12];
        this.swRotation = (android.widget.Switch) bindings[10];
        this.swSoundVibro = (android.widget.Switch) bindings[5];
        this.swTurnOffScreen = (android.widget.Switch) bindings[13];
        setRootTag(root);
        // Sets dirty bit 0x2 and requests the first rebind. mListener is still null here, so if
        // setListener has not run before that rebind, mboundView2's click listener is set to null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means invalidate-all and bit 0x1 means the listener changed. Assigning
                // 0x2 drops a pending 0x1, which changes nothing because executeBindings treats
                // both bits alike.
                mDirtyFlags = 0x2L;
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
        // Id 1 is the listener variable. An object that is not a SettingsFragment makes the cast
        // throw ClassCastException, and null clears the listener.
        if (1 == variableId) {
            setListener((SettingsFragment) variable);
        }
        else {
            // Any other id leaves the state untouched and reports false.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Writes the field, then sets bit 0x1 under the lock. Example: if the flags are 0 after a
     * rebind, they become 0x1, and 0x1 & 0x3 is nonzero, so the next rebind reattaches the click
     * listener.
     */
    public void setListener(@Nullable SettingsFragment Listener) {
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property observers that variable 1 changed; the requestRebind that follows
        // schedules executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public SettingsFragment getListener() {
        return mListener;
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
        // Copied to a local so the null check and setValue both see the same reference.
        mymap.ge.mymap.fragment.SettingsFragment listener = mListener;
        android.view.View.OnClickListener androidViewViewOnClickListener = null;

        // Mask 0x3 covers the listener bit 0x1 and the invalidate-all bit 0x2. A null listener
        // skips this block, leaving the local click listener null.
        if ((dirtyFlags & 0x3L) != 0 && listener != null) {
            // reuse the cached click listener, creating it on first use
            OnClickListenerImpl impl;
            if (mListenerOnChangeMapLayersClickAndroidViewViewOnClickListener == null) {
                impl = new OnClickListenerImpl();
                mListenerOnChangeMapLayersClickAndroidViewViewOnClickListener = impl;
            }
            else {
                impl = mListenerOnChangeMapLayersClickAndroidViewViewOnClickListener;
            }
            // Points the shared impl at the current fragment. The returned impl is non-null here
            // because listener was checked above.
            androidViewViewOnClickListener = impl.setValue(listener);
        }
        // Runs even when listener is null, so mboundView2's handler is replaced with null instead
        // of staying on an earlier fragment.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView2.setOnClickListener(androidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Target fragment, replaced on each setValue call, so one impl instance serves every
         * rebind.
         */
        private SettingsFragment value;
        public OnClickListenerImpl setValue(SettingsFragment value) {
            this.value = value;
            // Returns null for a null value, otherwise this same instance.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Dereferences value without a check; executeBindings installs this instance on a view
            // only after calling setValue with a non-null fragment.
            this.value.onChangeMapLayersClick(arg0);
        }
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate inflates R.layout.fragment_settings and returns the built
        // binding; with attachToRoot true, the tree is also added to root.
        return (FragmentSettingsBinding)android.databinding.DataBindingUtil.<FragmentSettingsBinding>inflate(inflater, mymap.ge.mymap.R.layout.fragment_settings, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind for the tag check.
        return bind(inflater.inflate(mymap.ge.mymap.R.layout.fragment_settings, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a root tagged layout/fragment_settings_0. Any other tag, including null,
        // throws RuntimeException naming the tag.
        if (!"layout/fragment_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSettingsBinding(bindingComponent, view);
    }
}
