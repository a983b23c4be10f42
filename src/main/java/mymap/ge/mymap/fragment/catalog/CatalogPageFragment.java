/*
 * One page of the catalog pager: it shows a slice of up to nine items from the provider's filtered
 * list in a grid. The adapter is set only after the grid's first layout, because cell heights come
 * from the grid's measured height. When an item is clicked under a CatalogFragment, the full data
 * is searched for the item's children. An item with none opens its organisations in the parent,
 * and an item with children opens a catalogs list through navigationCallbacks, as any click does
 * elsewhere.
 */
package mymap.ge.mymap.fragment.catalog;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import mymap.ge.mymap.DataProviders.MyMapsDataProvider;
import mymap.ge.mymap.R;
import mymap.ge.mymap.fragment.BaseFragment;
import mymap.ge.mymap.models.CatalogItem;

public class CatalogPageFragment extends BaseFragment {
    private View rootView;
    /**
     * The page index from the arguments, which chooses this page's slice.
     */
    private int pageNumber;
    private int itemsRange;
    private GridView gridView;
    /**
     * This page's slice. It is shared by the adapter and the click handler, so a grid position
     * indexes the same item in both.
     */
    private List<CatalogItem> pageItems = new ArrayList<>();

    public static CatalogPageFragment newInstance(int position) {
        CatalogPageFragment fragment = new CatalogPageFragment();
        Bundle bundle = new Bundle();
        // The "pagenumber" key is read back in onCreateView, so the arguments must come from
        // newInstance.
        bundle.putInt("pagenumber", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageNumber = this.getArguments().getInt("pagenumber");

        rootView = inflater.inflate(R.layout.fragment_page_catalog, null);
        gridView = rootView.findViewById(R.id.fragment_page_catalog_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment parentFragment = getParentFragment();
                if(parentFragment!=null && parentFragment instanceof CatalogFragment) {
                    CatalogFragment catalogFragment = (CatalogFragment) getParentFragment();
                    // Positions index pageItems, which holds this page's slice in the same
                    // order the adapter shows it.
                    CatalogItem catalogItem = pageItems.get(position);
                    List<Object> _childs = new ArrayList<>();
                    // Children are items whose parentId equals the clicked id. They are searched
                    // in the full data, which includes items not shown on the catalog.
                    for(CatalogItem _item : MyMapsDataProvider.getInstance().getCatalogFullData()) {
                        if(_item.getParentId()!=null && _item.getParentId().equals(catalogItem.getId())) {
                            _childs.add(_item);
                        }
                    }
                    // A category with no children shows its organisations in the parent's
                    // container.
                    if(_childs.size()==0) {
                        catalogFragment.showOrganization(catalogItem.getId());
                    }
                    else {
                        navigationCallbacks.openCatalogsList(pageItems.get(position));
                    }
                }
                else {
                    navigationCallbacks.openCatalogsList(pageItems.get(position));
                }
            }
        });
        ViewTreeObserver vto = gridView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The measured height is only known after layout, and it becomes the adapter's
                // container size.
                int viewHeight = gridView.getMeasuredHeight();
                // When the fragment is no longer attached there is no context, and no adapter is
                // set.
                if(getContext()!=null) {
                    setAdapterForGridView(viewHeight);
                }


                // Before API 16 only the older removal method exists. Removing the listener after
                // its first call means the adapter is set once per view.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        return rootView;
    }

    private void setAdapterForGridView(int height) {
        // Each page shows up to nine catalog items
        int rangeStart = this.pageNumber * 9;
        // The range end is inclusive, so page 1 covers indices 9 to 17.
        int rangeEnd = rangeStart + 8;
        if (MyMapsDataProvider.getInstance().getCatalogItems() != null) {
            // The end is clamped to the last index. With 14 items, page 1 gets indices 9 to 13,
            // which is five items. A start past the end leaves the grid empty.
            if(rangeEnd>=MyMapsDataProvider.getInstance().getCatalogItems().size()) {
                rangeEnd = MyMapsDataProvider.getInstance().getCatalogItems().size()-1;
            }
            // A recreated view of this page takes its slice anew, not after the earlier one.
            pageItems.clear();
            for(int i = rangeStart; i <= rangeEnd; i++) {
                CatalogItem item = MyMapsDataProvider.getInstance().getCatalogItems().get(i);
                pageItems.add(item);
            }
            // The adapter gets pageItems itself, the same list the click handler indexes.
            gridView.setAdapter(new CatalogGridAdapter(getActivity(), pageItems,height));
        }
    }
}
