/*
 * Feeds an autocomplete field with address suggestions. The field's Filter runs performFiltering
 * on a worker thread, which sends the typed text through Retrofit and turns each prediction into a
 * PlaceAddress. publishResults then swaps in the new list on the main thread and notifies the
 * field. The results list is the only state and is replaced, never changed in place. Any failure
 * ends in an empty list rather than an error.
 */
package mymap.ge.mymap.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;

import java.util.ArrayList;
import java.util.List;

import mymap.ge.mymap.AppConfig;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.entity.places.PlacesResponse;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Address suggestions for an AutoCompleteTextView, read from the Places autocomplete web API.
 * The Play services client and filter are taken for the caller's sake; the web request asks for
 * addresses itself.
 */
public class PlaceAutoCompleteAdapter extends BaseAdapter implements Filterable {
    /**
     * Starts empty, so the adapter shows no rows before the first filtering ends.
     */
    private List<PlaceAddress> results = new ArrayList<>();
    private MyMapsService service;

    public PlaceAutoCompleteAdapter(GoogleApiClient googleApiClient, AutocompleteFilter filter) {
        // The Retrofit service is built once per adapter, with a Gson converter for the JSON
        // replies, and reused for every request.
        service = new Retrofit.Builder()
                .baseUrl(AppConfig.GEOCODER_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MyMapsService.class);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public PlaceAddress getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable from one filtering to the next.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused when offered. The platform one-line dropdown layout has a TextView
            // at its root, which the cast below relies on.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).description);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            /**
             * Runs on the filter's worker thread, so the request is made synchronously.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<PlaceAddress> found = new ArrayList<>();
                // A null constraint skips the request and gives an empty list.
                if (constraint != null) {
                    try {
                        // The typed text is sent as it is. execute blocks this worker thread until
                        // the reply or an error comes.
                        Response<PlacesResponse> response = service.GetPlacesByQuery("json", constraint.toString(),
                                "address", "false", AppConfig.GEOCODER_KEY).execute();
                        // An error status, an empty body or missing predictions all leave the list
                        // empty instead of failing.
                        if (response.isSuccessful() && response.body() != null && response.body().getPredictions() != null) {
                            for (PlacesResponse.Prediction prediction : response.body().getPredictions()) {
                                found.add(new PlaceAddress(prediction.getPlaceId(), prediction.getDescription()));
                            }
                        }
                    } catch (Exception e) {
                        // Network and parsing errors are only printed; the field still gets an
                        // empty result.
                        e.printStackTrace();
                    }
                }
                // count mirrors the list size, so publishResults can tell an empty result from a
                // full one.
                filterResults.values = found;
                filterResults.count = found.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                results = (List<PlaceAddress>) filterResults.values;
                // A non-empty result refreshes the dropdown. An empty one calls
                // notifyDataSetInvalidated instead, telling the attached views the data is no
                // longer valid.
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text put into the field when a suggestion is picked: its description.
                return ((PlaceAddress) resultValue).description;
            }
        };
    }

    /**
     * One suggestion: the place id for the details request and the text shown.
     */
    public static class PlaceAddress {
        public final String id;
        public final String description;

        public PlaceAddress(String id, String description) {
            this.id = id;
            this.description = description;
        }

        @Override
        public String toString() {
            // Returns the same text as description, so anything that shows the item through
            // toString shows the address.
            return description;
        }
    }
}
