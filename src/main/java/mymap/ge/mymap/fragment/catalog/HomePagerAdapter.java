/*
 * Pages the catalog at nine items per page, so getCount is the ceiling of the item count over
 * nine: 20 items give 3 pages, 18 give 2, and none give 0.
 */
package mymap.ge.mymap.fragment.catalog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import mymap.ge.mymap.DataProviders.MyMapsDataProvider;

class HomePagerAdapter extends FragmentStatePagerAdapter {

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return CatalogPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        int size = MyMapsDataProvider.getInstance().getCatalogItems().size();
        return size % 9 == 0 ? size / 9 : (size / 9) + 1;
    }
}
