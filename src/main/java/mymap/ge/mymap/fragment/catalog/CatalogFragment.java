/*
 * Shows the catalog as a pager of pages and stacks organisation lists and details over it as child
 * fragments. loadData reads every CatalogItem row inside a Single, stores both the full list and
 * the shown, order-sorted subset in the MyMapsDataProvider singleton, and only then gives the
 * pager its HomePagerAdapter and binds the page indicator. Once the pager has an adapter, later
 * loads only refresh it. A "load_catalog" event starts loadData. Activity results are passed on to
 * the child fragments that showOrganization and showOrganizationDetail add under fixed tags.
 */
package mymap.ge.mymap.fragment.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import mymap.ge.mymap.DataProviders.MyMapsDataProvider;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.components.EventFragment;
import mymap.ge.mymap.components.RxHelper;
import mymap.ge.mymap.fragment.OrganisationDetailsFragment;
import mymap.ge.mymap.fragment.OrganisationsFragment;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.viewpagerindicator.CirclePageIndicator;

public class CatalogFragment extends EventFragment {

    /**
     * Tag for this fragment's log lines.
     */
    public static final String TAG = "CatalogFragment";

    private View rootView;
    private ViewPager pager;
    private CirclePageIndicator cpi;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_catalog, null);
        // The pager has no adapter until loadData succeeds. loadData, PagerSmothScrollToPosition
        // and getCurrentPageIndex all use pager, so they need onCreateView to have run first.
        pager = rootView.findViewById(R.id.pager);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These tags must match the ones given in showOrganization and showOrganizationDetail. A
        // child that is not currently added is skipped.
        Fragment fragmentOrganization = getChildFragmentManager().findFragmentByTag("OrganisationsFragment");
        if (fragmentOrganization!=null){
            fragmentOrganization.onActivityResult(requestCode,resultCode,data);
        }

        Fragment fragmentOrganizationDetail = getChildFragmentManager().findFragmentByTag("OrganisationDetailsFrag");
        if (fragmentOrganizationDetail!=null){
            fragmentOrganizationDetail.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void showOrganization(int catalogId) {
        // add rather than replace keeps the pager underneath, and the back stack entry lets Back
        // remove the organisations list again.
        getChildFragmentManager().beginTransaction()
                .add(R.id.rlMain, OrganisationsFragment.newInstance(0.0, 0.0, catalogId, false,null,false), "OrganisationsFragment")
                .addToBackStack("OrganisationsFragment")
                .commit();
    }

    public void showOrganizationDetail(String organizationId) {
        // Added under the tag "OrganisationDetailsFrag", which onActivityResult looks up to pass
        // results on.
        getChildFragmentManager().beginTransaction()
                .add(R.id.rlMain, OrganisationDetailsFragment.newInstance(organizationId), "OrganisationDetailsFrag")
                .addToBackStack("OrganisationsFragment")
                .commit();
    }

    public void loadData() {
        Log.d(TAG, "loadData() called");
        // Once an adapter exists, the store is not read again and the existing pages are only told
        // to refresh.
        if (pager.getAdapter() != null){
            HomePagerAdapter homePagerAdapter = (HomePagerAdapter) pager.getAdapter();
            homePagerAdapter.notifyDataSetChanged();
        }else {
            getCompositeDisposable().add(Single.fromCallable(new Callable<List<CatalogItem>>() {
                @Override
                public List<CatalogItem> call() throws Exception {

                    // The full, unfiltered list goes to the provider, and CatalogPageFragment
                    // searches it for an item's children.
                    List<CatalogItem> catalogItems = MyApplication.getInstance().getData().toBlocking().select(CatalogItem.class).get().toList();
                    MyMapsDataProvider.getInstance().setCatalogFullData(catalogItems);
                    List<CatalogItem> _tempCatalogItem = new ArrayList<>();
                    // Only items flagged isShowOnCatalog go on the pager.
                    for (CatalogItem item : MyMapsDataProvider.getInstance().getCatalogFullData()) {
                        if (item.isShowOnCatalog()) {
                            _tempCatalogItem.add(item);
                        }
                    }

                    Collections.sort(_tempCatalogItem, new Comparator<CatalogItem>() {
                        public int compare(CatalogItem s1, CatalogItem s2) {
                            // Ascending by order. For example, orders 3 and 7 give -4, so the item
                            // with order 3 comes first.
                            return s1.getOrder() - s2.getOrder();
                        }
                    });

                    // This filtered, sorted list is the one each CatalogPageFragment slices into
                    // pages of nine.
                    MyMapsDataProvider.getInstance().setCatalogItems(_tempCatalogItem);
                    // onSuccess ignores this value, because the pages read their items from the
                    // provider.
                    return catalogItems;

                }
            }).compose(RxHelper.applySchedulers()).subscribeWith(new DisposableSingleObserver<List<CatalogItem>>() {
                @Override
                public void onSuccess(List<CatalogItem> value) {
                    Log.d(TAG, "loadData() onSuccess");
                    // The adapter is created only after the provider lists are set, so every page
                    // finds its slice.
                    pager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
                    // The indicator is bound only after the pager has an adapter.
                    cpi = rootView.findViewById(R.id.fragment_catalog_viewPager_indicator);
                    cpi.setViewPager(pager);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the error is only printed and the pager keeps no adapter, so the
                    // next "load_catalog" event repeats the full read.
                    e.printStackTrace();
                }
            }));
        }
    }
    public void PagerSmothScrollToPosition(int position){
        // Animated scroll to the given page.
        pager.setCurrentItem(position,true);
    }
    public int getCurrentPageIndex(){
        return pager.getCurrentItem();
    }


    @Override
    protected String[] getActions() {
        // Of the event actions, this fragment handles only "load_catalog".
        return new String[]{"load_catalog"};
    }

    @Override
    protected void onEventReceived(String action, String errorMsg, Intent data) {
        // Each such event calls loadData, which either reads the data or only refreshes the pages.
        if ("load_catalog".equals(action)) {
            loadData();
        }
    }
}
