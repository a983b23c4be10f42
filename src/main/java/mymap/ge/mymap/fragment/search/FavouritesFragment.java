/*
 * Lists the user's favourites, which are both organisations and saved map points. It first shows
 * whatever the local store holds, then fetches the server list, replaces every stored FavouriteOrg
 * with it and shows the store again, so the store mirrors the server after each successful fetch.
 * Tapping an entry opens the point on the map or the organisation's details. Long-pressing asks
 * for confirmation, then asks the server to remove the favourite, after which the whole list is
 * fetched again.
 */
package mymap.ge.mymap.fragment.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.entity.Response;
import mymap.ge.mymap.fragment.BaseFragment;
import mymap.ge.mymap.models.FavouriteOrg;
import mymap.ge.mymap.util.Settings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FavouritesFragment extends BaseFragment {

    private View rootView;
    private Retrofit retrofit;
    private MyMapsService service;
    private FavouritesListAdapter favouritesListAdapter;
    private ListView favouritesList;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // This client is used for listing. Removal builds its own client with the same base URL
        // and converter.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MyMapsService.class);
        rootView = inflater.inflate(R.layout.fragment_favourites_layout, null);
        favouritesList = (ListView) rootView.findViewById(R.id.fragment_favourites_list);
        // The adapter starts empty and is filled by showFavourites once the view exists.
        favouritesList.setAdapter(favouritesListAdapter = new FavouritesListAdapter(getContext()));
        favouritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavouriteOrg _favOrg = (FavouriteOrg) favouritesListAdapter.getItem(position);
                // A null id marks a saved point rather than an organisation, so the entry opens on
                // the map instead of on a detail screen.
                if (_favOrg.getId() == null) {
                    navigationCallbacks.openMapFragment(_favOrg);
                } else {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.openOrganizationDetailFragment(_favOrg.getId());
                }
            }
        });
        favouritesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final FavouriteOrg _favOrg = (FavouriteOrg) favouritesListAdapter.getItem(position);
                // The confirm dialog is titled with the favourite's name, and only the positive
                // button removes anything.
                AlertDialog myQuittingDialogBox =
                        new AlertDialog.Builder(FavouritesFragment.this.getContext())
                                .setTitle(_favOrg.getTitle())
                                .setMessage("წავშალოთ ფავორიტებიდან?")
                                .setPositiveButton("წაშლა", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        removeFavourites(_favOrg);
                                        dialog.dismiss();
                                    }

                                })
                                .setNegativeButton("არა", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                myQuittingDialogBox.show();
                // Consumes the long press so that the normal item click does not also fire.
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The spinner stays up until the server call below answers or fails, while the cached list
        // is already visible.
        progressBar.setVisibility(View.VISIBLE);
        // The cached list is shown first so the screen is not empty while the request is in
        // flight.
        showFavourites();
        getFavouritesData();
    }

    private void showFavourites(){
        // Reads every FavouriteOrg from the local store synchronously and hands the whole list to
        // the adapter.
        favouritesListAdapter.setData(MyApplication.getInstance().getData().toBlocking().select(FavouriteOrg.class).get().toList());
    }

    private void getFavouritesData() {
        // The device id from Settings and the "all" argument select which favourites the server
        // returns.
        Call<Response<List<FavouriteOrg>>> favouritesCall = service.getFavourites(Settings.getUdId(), "all");
        favouritesCall.enqueue(new Callback<Response<List<FavouriteOrg>>>() {
            @Override
            public void onResponse(Call<Response<List<FavouriteOrg>>> call, retrofit2.Response<Response<List<FavouriteOrg>>> response) {
                // The spinner is hidden on any outcome, and a non-success status leaves the cached
                // list in place.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    List<FavouriteOrg> data = response.body().getData();
                    // Deleting before inserting makes the store hold exactly the server list, with
                    // no stale or duplicated rows. An empty server list leaves the store empty.
                    MyApplication.getInstance().getData().toBlocking().delete(FavouriteOrg.class).get().value();
                    MyApplication.getInstance().getData().toBlocking().insert(data);
                    showFavourites();
                }
            }

            @Override
            public void onFailure(Call<Response<List<FavouriteOrg>>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void removeFavourites(FavouriteOrg favouriteOrg) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MyMapsService service = retrofit.create(MyMapsService.class);


        // A saved point has no id: it is removed by its place.
        Call<Object> repos = favouriteOrg.getId() == null
                ? service.addPointToFavourites(Settings.getUdId(), "remove", favouriteOrg.getTitle(),
                        Double.parseDouble(favouriteOrg.getLat()), Double.parseDouble(favouriteOrg.getLng()))
                : service.addRemoveOrganisationToFavourites(favouriteOrg.getId(), Settings.getUdId(), "remove", "");

        repos.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // A successful removal re-fetches the full list rather than deleting locally,
                    // so the removal shows only once the server confirms it. A non-success status
                    // changes nothing on screen.
                    getFavouritesData();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // The favourite stays; the user is told why.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
