/*
 * Binds the organisation-details layout to typed view references and runs the data-binding
 * lifecycle for a layout with no bound variables. A static factory (inflate or bind) checks the
 * root view's layout tag and then calls the constructor. The constructor asks mapBindings to
 * collect 52 views into an array indexed by the slot numbers in sViewsWithIds, and casts each slot
 * into a public final field. It ends by marking the binding dirty. The next executeBindings only
 * clears the dirty flags, so hasPendingBindings then reports false until invalidateAll is called
 * again.
 */
package mymap.ge.mymap.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mymap.ge.mymap.R;

/**
 * A holder of view references: every view field is final and assigned once in the constructor, and
 * apart from clearing the root's tag nothing here changes the views.
 */
public class FragmentOrganisationDetailsBinding extends android.databinding.ViewDataBinding  {

    /**
     * Set to null in the static block: no included sub-layouts are declared, so mapBindings gets
     * no include information.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view's resource id to its slot in the array built by mapBindings. Slots 1 to 51
     * come from these ids, while slot 0 is not listed because the constructor takes the root
     * StickyScrollView from it.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Every slot number must stay below the 52 passed to mapBindings and must match the cast
        // made for that slot in the constructor. Adding a view means adding an entry here, raising
        // that count and reading the new slot into a field.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.llMainBlock, 1);
        // Two ids that differ only by underscore versus camel case stay distinct. Slot 2
        // (map_container) becomes the RelativeLayout field
        // activityOrganisationDetailsMapContainer, and slot 3 (mapContainer) becomes the
        // FrameLayout field activityOrganisationDetailsMapContainer1.
        sViewsWithIds.put(R.id.activity_organisation_details_map_container, 2);
        sViewsWithIds.put(R.id.activity_organisation_details_mapContainer, 3);
        sViewsWithIds.put(R.id.bMyLocation, 4);
        sViewsWithIds.put(R.id.bZoomIn, 5);
        sViewsWithIds.put(R.id.bZoomOut, 6);
        sViewsWithIds.put(R.id.activity_organisation_details_distance, 7);
        sViewsWithIds.put(R.id.activity_organisation_details_main_container, 8);
        sViewsWithIds.put(R.id.activity_organisation_details_sticky_block, 9);
        sViewsWithIds.put(R.id.activity_detailed_organisation_name, 10);
        sViewsWithIds.put(R.id.activity_detailed_organisation_category, 11);
        sViewsWithIds.put(R.id.llInfoBlock, 12);
        sViewsWithIds.put(R.id.activity_detailed_organisation_branches_container, 13);
        sViewsWithIds.put(R.id.activity_detailed_organisation_branches, 14);
        sViewsWithIds.put(R.id.activity_detailed_organisation_address, 15);
        sViewsWithIds.put(R.id.working_status_container, 16);
        sViewsWithIds.put(R.id.working_status_container_leftimage, 17);
        sViewsWithIds.put(R.id.activity_detailed_organisation_working_hours, 18);
        sViewsWithIds.put(R.id.working_status_container_rightimage, 19);
        sViewsWithIds.put(R.id.working_hours_container, 20);
        sViewsWithIds.put(R.id.content_organisation_details_website_container, 21);
        sViewsWithIds.put(R.id.activity_detailed_organisation_website, 22);
        sViewsWithIds.put(R.id.content_organisation_details_mail_container, 23);
        sViewsWithIds.put(R.id.tvEmail, 24);
        sViewsWithIds.put(R.id.llButtonBlock, 25);
        sViewsWithIds.put(R.id.content_organisation_details_favourites_container, 26);
        sViewsWithIds.put(R.id.content_organisation_details_favourites_image, 27);
        sViewsWithIds.put(R.id.content_organisation_details_favourites_textview, 28);
        sViewsWithIds.put(R.id.content_organisation_details_share_container, 29);
        sViewsWithIds.put(R.id.activity_organisation_details_route, 30);
        sViewsWithIds.put(R.id.content_organisation_details_phones_cont, 31);
        sViewsWithIds.put(R.id.ivPhone, 32);
        sViewsWithIds.put(R.id.tvPhone, 33);
        sViewsWithIds.put(R.id.activity_organisation_details_viewpager_container, 34);
        sViewsWithIds.put(R.id.activity_organisation_details_images_viewpager, 35);
        sViewsWithIds.put(R.id.activity_organisation_details_pager_left, 36);
        sViewsWithIds.put(R.id.activity_organisation_details_pager_right, 37);
        sViewsWithIds.put(R.id.activity_organisation_details_viewPager_indicator, 38);
        sViewsWithIds.put(R.id.content_organisation_details_description, 39);
        sViewsWithIds.put(R.id.content_organisation_details_webview, 40);
        sViewsWithIds.put(R.id.content_organisation_details_full_description_indicator, 41);
        sViewsWithIds.put(R.id.content_organisation_details_dislike_layout, 42);
        sViewsWithIds.put(R.id.content_organisation_details_dislike_imageview, 43);
        sViewsWithIds.put(R.id.activity_organisation_details_ratings_container, 44);
        sViewsWithIds.put(R.id.content_organisation_details_like_layout, 45);
        sViewsWithIds.put(R.id.content_organisation_details_like_imageview, 46);
        sViewsWithIds.put(R.id.activity_organisation_details_comment_form_container, 47);
        sViewsWithIds.put(R.id.content_organisation_details_comment_name, 48);
        sViewsWithIds.put(R.id.content_organisation_details_comment, 49);
        sViewsWithIds.put(R.id.content_organisation_details_add_comment, 50);
        sViewsWithIds.put(R.id.content_organisation_details_comments_container_layout, 51);
    }
    // views
    @NonNull
    public final android.widget.TextView activityDetailedOrganisationAddress;
    @NonNull
    public final android.widget.TextView activityDetailedOrganisationBranches;
    @NonNull
    public final android.widget.LinearLayout activityDetailedOrganisationBranchesContainer;
    @NonNull
    public final android.widget.TextView activityDetailedOrganisationCategory;
    @NonNull
    public final android.widget.TextView activityDetailedOrganisationName;
    @NonNull
    public final android.widget.TextView activityDetailedOrganisationWebsite;
    @NonNull
    public final android.widget.TextView activityDetailedOrganisationWorkingHours;
    @NonNull
    public final android.widget.LinearLayout activityOrganisationDetailsCommentFormContainer;
    @NonNull
    public final android.widget.TextView activityOrganisationDetailsDistance;
    @NonNull
    public final mymap.ge.mymap.util.ClickableViewPager activityOrganisationDetailsImagesViewpager;
    @NonNull
    public final android.widget.LinearLayout activityOrganisationDetailsMainContainer;
    /**
     * Holds the RelativeLayout from slot 2; the field of the same name with suffix 1 is a
     * different view, the FrameLayout in slot 3.
     */
    @NonNull
    public final android.widget.RelativeLayout activityOrganisationDetailsMapContainer;
    @NonNull
    public final android.widget.FrameLayout activityOrganisationDetailsMapContainer1;
    @NonNull
    public final android.widget.ImageButton activityOrganisationDetailsPagerLeft;
    @NonNull
    public final android.widget.ImageButton activityOrganisationDetailsPagerRight;
    @NonNull
    public final android.widget.LinearLayout activityOrganisationDetailsRatingsContainer;
    @NonNull
    public final android.widget.LinearLayout activityOrganisationDetailsRoute;
    @NonNull
    public final android.widget.LinearLayout activityOrganisationDetailsStickyBlock;
    @NonNull
    public final mymap.ge.mymap.viewpagerindicator.LinePageIndicator activityOrganisationDetailsViewPagerIndicator;
    @NonNull
    public final android.widget.RelativeLayout activityOrganisationDetailsViewpagerContainer;
    @NonNull
    public final android.widget.Button bMyLocation;
    @NonNull
    public final android.widget.Button bZoomIn;
    @NonNull
    public final android.widget.Button bZoomOut;
    @NonNull
    public final android.widget.Button contentOrganisationDetailsAddComment;
    @NonNull
    public final android.widget.EditText contentOrganisationDetailsComment;
    @NonNull
    public final android.widget.EditText contentOrganisationDetailsCommentName;
    @NonNull
    public final android.widget.LinearLayout contentOrganisationDetailsCommentsContainerLayout;
    @NonNull
    public final android.widget.TextView contentOrganisationDetailsDescription;
    @NonNull
    public final android.widget.ImageView contentOrganisationDetailsDislikeImageview;
    @NonNull
    public final android.widget.RelativeLayout contentOrganisationDetailsDislikeLayout;
    @NonNull
    public final android.widget.LinearLayout contentOrganisationDetailsFavouritesContainer;
    @NonNull
    public final android.widget.ImageView contentOrganisationDetailsFavouritesImage;
    @NonNull
    public final android.widget.TextView contentOrganisationDetailsFavouritesTextview;
    @NonNull
    public final android.widget.ImageView contentOrganisationDetailsFullDescriptionIndicator;
    @NonNull
    public final android.widget.ImageView contentOrganisationDetailsLikeImageview;
    @NonNull
    public final android.widget.RelativeLayout contentOrganisationDetailsLikeLayout;
    @NonNull
    public final android.widget.LinearLayout contentOrganisationDetailsMailContainer;
    @NonNull
    public final android.widget.LinearLayout contentOrganisationDetailsPhonesCont;
    @NonNull
    public final android.widget.LinearLayout contentOrganisationDetailsShareContainer;
    @NonNull
    public final android.widget.LinearLayout contentOrganisationDetailsWebsiteContainer;
    @NonNull
    public final android.widget.TextView contentOrganisationDetailsWebview;
    @NonNull
    public final android.widget.ImageView ivPhone;
    @NonNull
    public final android.widget.LinearLayout llButtonBlock;
    @NonNull
    public final android.widget.LinearLayout llInfoBlock;
    @NonNull
    public final android.widget.LinearLayout llMainBlock;
    /**
     * Root of the layout, read from slot 0 rather than through sViewsWithIds.
     */
    @NonNull
    public final mymap.ge.mymap.components.StickyScrollView stickyScroll;
    @NonNull
    public final android.widget.TextView tvEmail;
    @NonNull
    public final android.widget.TextView tvPhone;
    @NonNull
    public final android.widget.LinearLayout workingHoursContainer;
    @NonNull
    public final android.widget.LinearLayout workingStatusContainer;
    @NonNull
    public final android.widget.ImageView workingStatusContainerLeftimage;
    @NonNull
    public final android.widget.ImageView workingStatusContainerRightimage;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Expects the inflated root of fragment_organisation_details, whose tag bind has already
     * checked. A view of a different type in any slot makes the matching cast below throw
     * ClassCastException.
     */
    public FragmentOrganisationDetailsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The third argument is the count of observable local fields; 0 agrees with onFieldChange,
        // which never reacts to a change.
        super(bindingComponent, root, 0);
        // Walks the view tree under root once and returns 52 slots: the root at index 0 plus one
        // slot per entry in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 52, sIncludes, sViewsWithIds);
        this.activityDetailedOrganisationAddress = (android.widget.TextView) bindings[15];
        this.activityDetailedOrganisationBranches = (android.widget.TextView) bindings[14];
        this.activityDetailedOrganisationBranchesContainer = (android.widget.LinearLayout) bindings[13];
        this.activityDetailedOrganisationCategory = (android.widget.TextView) bindings[11];
        this.activityDetailedOrganisationName = (android.widget.TextView) bindings[10];
        this.activityDetailedOrganisationWebsite = (android.widget.TextView) bindings[22];
        this.activityDetailedOrganisationWorkingHours = (android.widget.TextView) bindings[18];
        this.activityOrganisationDetailsCommentFormContainer = (android.widget.LinearLayout) bindings[47];
        this.activityOrganisationDetailsDistance = (android.widget.TextView) bindings[7];
        this.activityOrganisationDetailsImagesViewpager = (mymap.ge.mymap.util.ClickableViewPager) bindings[35];
        this.activityOrganisationDetailsMainContainer = (android.widget.LinearLayout) bindings[8];
        this.activityOrganisationDetailsMapContainer = (android.widget.RelativeLayout) bindings[2];
        this.activityOrganisationDetailsMapContainer1 = (android.widget.FrameLayout) bindings[3];
        this.activityOrganisationDetailsPagerLeft = (android.widget.ImageButton) bindings[36];
        this.activityOrganisationDetailsPagerRight = (android.widget.ImageButton) bindings[37];
        this.activityOrganisationDetailsRatingsContainer = (android.widget.LinearLayout) bindings[44];
        this.activityOrganisationDetailsRoute = (android.widget.LinearLayout) bindings[30];
        this.activityOrganisationDetailsStickyBlock = (android.widget.LinearLayout) bindings[9];
        this.activityOrganisationDetailsViewPagerIndicator = (mymap.ge.mymap.viewpagerindicator.LinePageIndicator) bindings[38];
        this.activityOrganisationDetailsViewpagerContainer = (android.widget.RelativeLayout) bindings[34];
        this.bMyLocation = (android.widget.Button) bindings[4];
        this.bZoomIn = (android.widget.Button) bindings[5];
        this.bZoomOut = (android.widget.Button) bindings[6];
        this.contentOrganisationDetailsAddComment = (android.widget.Button) bindings[50];
        this.contentOrganisationDetailsComment = (android.widget.EditText) bindings[49];
        this.contentOrganisationDetailsCommentName = (android.widget.EditText) bindings[48];
        this.contentOrganisationDetailsCommentsContainerLayout = (android.widget.LinearLayout) bindings[51];
        this.contentOrganisationDetailsDescription = (android.widget.TextView) bindings[39];
        this.contentOrganisationDetailsDislikeImageview = (android.widget.ImageView) bindings[43];
        this.contentOrganisationDetailsDislikeLayout = (android.widget.RelativeLayout) bindings[42];
        this.contentOrganisationDetailsFavouritesContainer = (android.widget.LinearLayout) bindings[26];
        this.contentOrganisationDetailsFavouritesImage = (android.widget.ImageView) bindings[27];
        this.contentOrganisationDetailsFavouritesTextview = (android.widget.TextView) bindings[28];
        this.contentOrganisationDetailsFullDescriptionIndicator = (android.widget.ImageView) bindings[41];
        this.contentOrganisationDetailsLikeImageview = (android.widget.ImageView) bindings[46];
        this.contentOrganisationDetailsLikeLayout = (android.widget.RelativeLayout) bindings[45];
        this.contentOrganisationDetailsMailContainer = (android.widget.LinearLayout) bindings[23];
        this.contentOrganisationDetailsPhonesCont = (android.widget.LinearLayout) bindings[31];
        this.contentOrganisationDetailsShareContainer = (android.widget.LinearLayout) bindings[29];
        this.contentOrganisationDetailsWebsiteContainer = (android.widget.LinearLayout) bindings[21];
        this.contentOrganisationDetailsWebview = (android.widget.TextView) bindings[40];
        this.ivPhone = (android.widget.ImageView) bindings[32];
        this.llButtonBlock = (android.widget.LinearLayout) bindings[25];
        this.llInfoBlock = (android.widget.LinearLayout) bindings[12];
        this.llMainBlock = (android.widget.LinearLayout) bindings[1];
        this.stickyScroll = (mymap.ge.mymap.components.StickyScrollView) bindings[0];
        // Clears the root's layout tag once bind has checked it and the view has been read into
        // slot 0.
        this.stickyScroll.setTag(null);
        this.tvEmail = (android.widget.TextView) bindings[24];
        this.tvPhone = (android.widget.TextView) bindings[33];
        this.workingHoursContainer = (android.widget.LinearLayout) bindings[20];
        this.workingStatusContainer = (android.widget.LinearLayout) bindings[16];
        this.workingStatusContainerLeftimage = (android.widget.ImageView) bindings[17];
        this.workingStatusContainerRightimage = (android.widget.ImageView) bindings[19];
        // Associates this binding with the root view, so DataBindingUtil can return it later from
        // that root.
        setRootTag(root);
        // Replaces the all-bits-set initial value of mDirtyFlags with 0x1 and requests the first
        // executeBindings.
        invalidateAll();
    }

    /**
     * Uses a single dirty bit, 0x1, for invalidate-all because no variables need bits of their
     * own. The write happens under the same lock that executeBindings and hasPendingBindings use.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called after leaving the lock; requestRebind asks the base class to schedule
        // executeBindings instead of running it inline.
        requestRebind();
    }

    /**
     * Returns true from construction until executeBindings clears the flags, and again after each
     * invalidateAll; there are no child bindings to consult.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any variableId and returns true without storing the object, since this layout
     * declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Returns false for every field id, so observable changes never mark this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Takes and clears the dirty flags under the lock. With no variables or expressions there is
     * nothing to apply to the views, so the only visible effect is that hasPendingBindings turns
     * false.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Uses the default DataBindingComponent. For example, inflate(inflater, container, false)
     * gives a binding whose root is not yet added to container.
     */
    @NonNull
    public static FragmentOrganisationDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOrganisationDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate both inflates R.layout.fragment_organisation_details under root
        // and builds this binding, so the caller gets the fields already filled. With attachToRoot
        // true, the new tree is also added to root.
        return (FragmentOrganisationDetailsBinding)android.databinding.DataBindingUtil.<FragmentOrganisationDetailsBinding>inflate(inflater, mymap.ge.mymap.R.layout.fragment_organisation_details, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates without any parent view; see the two-argument overload below.
     */
    @NonNull
    public static FragmentOrganisationDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOrganisationDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with a null parent and attachToRoot false, so the XML root's layout params are
        // not resolved against a container. The view then goes through bind for the tag check.
        return bind(inflater.inflate(mymap.ge.mymap.R.layout.fragment_organisation_details, null, false), bindingComponent);
    }
    /**
     * For a view inflated elsewhere; delegates with the default component.
     */
    @NonNull
    public static FragmentOrganisationDetailsBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOrganisationDetailsBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a root tagged layout/fragment_organisation_details_0. Any other tag,
        // including null, throws RuntimeException with the tag in the message before any field is
        // read.
        if (!"layout/fragment_organisation_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOrganisationDetailsBinding(bindingComponent, view);
    }
}
