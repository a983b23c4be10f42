/*
 * Shows the user's search history, which mixes plain search texts and visited organisations. Like
 * the favourites screen, it shows the locally stored history first, then fetches the server list.
 * Each raw entry is converted into a SearchHistoryItem, all stored items are replaced with them,
 * and the store is shown again. Tapping an organisation opens its details, while tapping a text
 * puts it back into the search field through the setter the caller supplies.
 */
package mymap.ge.mymap.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.entity.Response;
import mymap.ge.mymap.fragment.BaseFragment;
import mymap.ge.mymap.fragment.SearchFragment;
import mymap.ge.mymap.models.SearchHistoryItem;
import mymap.ge.mymap.util.Settings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SearchHistoryFragment extends BaseFragment {
    private View rootView;
    private Retrofit retrofit;
    private MyMapsService service;
    private HistoryListAdapter historyListAdapter;
    private ListView historyList;
    private ProgressBar progressBar;
    private SearchFragment.SearchViewImageSetter searchViewImageSetter;

    /**
     * Must be set before a plain-text history entry is tapped, since that tap calls it without a
     * null check.
     */
    public void setSearchViewImageSetter(SearchFragment.SearchViewImageSetter searchViewImageSetter) {
        this.searchViewImageSetter = searchViewImageSetter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MyMapsService.class);
        // Reuses the favourites layout along with its list and progress bar ids.
        rootView = inflater.inflate(R.layout.fragment_favourites_layout, null);
        historyList = (ListView) rootView.findViewById(R.id.fragment_favourites_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        historyList.setAdapter(historyListAdapter = new HistoryListAdapter(getContext()));
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchHistoryItem item = (SearchHistoryItem) historyListAdapter.getItem(position);
                if (item.isIsOrganisation()){
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.openOrganizationDetailFragment(item.getId());
                } else {
                    // The static flag is true only for the duration of setText, so code that
                    // reacts synchronously to that text change can tell the text came from history
                    // rather than typing.
                    SearchFragment.fromOutside = true;
                    searchViewImageSetter.setText(item.getSearch());
                    SearchFragment.fromOutside = false;

                }
            }
        });
        // The spinner shows until the server answers, and the cached history is shown immediately
        // underneath it.
        progressBar.setVisibility(View.VISIBLE);
        showHistory();
        getSearchHistory();
        return rootView;
    }

    private void showHistory() {
        historyListAdapter.setData(MyApplication.getInstance().getData().toBlocking().select(SearchHistoryItem.class).get().toList());
    }

    private void getSearchHistory() {
        // The element type is Object, so Gson yields each entry as a LinkedTreeMap keyed by JSON
        // field name, which is why entries are read by key below.
        Call<Response<List<Object>>> historyCall = service.getSearchHistory(Settings.getUdId());
        historyCall.enqueue(new Callback<Response<List<Object>>>() {
            @Override
            public void onResponse(Call<Response<List<Object>>> call, retrofit2.Response<Response<List<Object>>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    List<SearchHistoryItem> list = new ArrayList<>();
                    for (Object entry : response.body().getData()) {
                        LinkedTreeMap ltm = (LinkedTreeMap) entry;
                        SearchHistoryItem item = new SearchHistoryItem();
                        // two keys (created, search) mean a plain search text, otherwise an organisation
                        if (ltm.size() == 2) {
                            item.setCreated(ltm.get("created").toString());
                            item.setSearch(ltm.get("search").toString());
                            item.setIsOrganisation(false);
                        } else {
                            item.setCreated(ltm.get("created").toString());
                            item.setSearch(ltm.get("title").toString());
                            item.setId(ltm.get("id").toString());
                            item.setIsOrganisation(true);
                        }
                        list.add(item);
                    }
                    // Deleting then inserting keeps the store equal to the server history. On
                    // failure or a non-success status, the old rows stay.
                    MyApplication.getInstance().getData().toBlocking().delete(SearchHistoryItem.class).get().value();
                    MyApplication.getInstance().getData().toBlocking().insert(list);
                    showHistory();
                }
            }

            @Override
            public void onFailure(Call<Response<List<Object>>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
