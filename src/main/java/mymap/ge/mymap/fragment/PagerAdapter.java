/*
 * Supplies the two search pages to a ViewPager. getItem builds a page only when the fragment
 * manager has none kept for that position; instantiateItem then hands the constructor's setter to
 * whichever history page comes back, new or kept.
 */
package mymap.ge.mymap.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import mymap.ge.mymap.fragment.search.FavouritesFragment;
import mymap.ge.mymap.fragment.search.SearchHistoryFragment;

/**
 * The search screen's pages: 0 favourites, 1 search history (whose entries can fill the search
 * field).
 */
class PagerAdapter extends FragmentPagerAdapter {
    /**
     * Given to every history page each time one is instantiated; it is never replaced after
     * construction.
     */
    private final SearchFragment.SearchViewImageSetter searchViewImageSetter;

    PagerAdapter(FragmentManager fm, SearchFragment.SearchViewImageSetter searchViewImageSetter) {
        super(fm);
        this.searchViewImageSetter = searchViewImageSetter;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives a history page; getCount keeps positions to 0 and 1.
        return position == 0 ? new FavouritesFragment() : new SearchHistoryFragment();
    }

    /**
     * Also a history page the fragment manager kept from before gets the current setter.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        if (page instanceof SearchHistoryFragment) {
            ((SearchHistoryFragment) page).setSearchViewImageSetter(searchViewImageSetter);
        }
        return page;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
