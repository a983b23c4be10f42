/*
 * Shows stored weather rows for one city, chosen from a spinner in the toolbar. onCreate sets up
 * the RecyclerView and its WeatherAdapter, then fills the spinner with unique cities read from the
 * application's requery data store, labelled in the current language. It preselects the city whose
 * English name matches the "city_en" intent extra. Each selection stores posSelected, which the
 * dropdown reads to highlight the current row, and runs a blocking query for that city's rows,
 * replacing the adapter data. The OK button simply closes the activity.
 */
package mymap.ge.mymap.activities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import io.requery.query.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.adapters.WeatherAdapter;
import mymap.ge.mymap.models.Weather;
import mymap.ge.mymap.util.Settings;

public class WeatherActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private WeatherAdapter weatherAdapter;
    private ArrayAdapter<CityLocalized> adapter;

    /**
     * Index of the last selected spinner item; getDropDownView reads it to highlight that row. It
     * starts at 0, which is the spinner's default position before any selection is reported.
     */
    private int posSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather);


        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_choose_maps_type_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, llm.getOrientation()));
        recyclerView.setHasFixedSize(false);

        weatherAdapter = new WeatherAdapter();
        recyclerView.setAdapter(weatherAdapter);

        // May be null when the extra is absent; then no city matches in the search below and the
        // spinner stays on its first item.
        String startCityEn = getIntent().getStringExtra("city_en");

        final Spinner spCity = (Spinner) findViewById(R.id.spCity);
        spCity.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // The listener reads adapter, which is only assigned further down; it works because
        // selections are reported only after the spinner receives that adapter.
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                posSelected = position;
                // A selection may be reported before the spinner has laid out its row.
                if (adapterView.getChildAt(0) != null) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#c9c9c9"));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }

                // The lookup matches the English name rather than the displayed label, so the same
                // query works whichever language the labels use. It runs synchronously on the UI
                // thread through toBlocking().
                CityLocalized selectedItem = adapter.getItem(position);
                Result<Weather> result = MyApplication.getInstance().getData().toBlocking()
                        .select(Weather.class)
                        .where(Weather.CITY_EN.eq(selectedItem.name_en))
                        .get();
                weatherAdapter.setData(result.toList());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Dropdown rows are recycled views, so both branches set background and text colour;
        // otherwise a reused highlighted row would keep its white text on a transparent
        // background.
        adapter = new ArrayAdapter<CityLocalized>(this, android.R.layout.simple_spinner_item, getAllCities()) {

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView)view.findViewById(android.R.id.text1);

                if (position == posSelected) {
                    view.setBackgroundColor(ContextCompat.getColor(WeatherActivity.this, R.color.color_weather_selected));
                    tv.setTextColor(Color.WHITE);
                }
                else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCity.setAdapter(adapter);

        // Finds the first city whose English name equals startCityEn. setSelection then reports
        // that item to the listener, which loads its weather. If no city matches, the spinner
        // keeps its default first item.
        int citySize = adapter.getCount();
        for (int i = 0; i < citySize; i++) {
            CityLocalized item = adapter.getItem(i);
            if (item != null && item.name_en.equals(startCityEn)) {
                spCity.setSelection(i);
                break;
            }
        }

        TextView ok = (TextView) findViewById(R.id.activity_choose_maps_type_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds the spinner's city list from every Weather row. Each row becomes a CityLocalized with
     * its display name taken from the current language, and this is set only for "en_US", "ka" and
     * "ru". The TreeSet orders and deduplicates by compareTo, which compares display names only,
     * not by equals. For example, rows Tbilisi, Batumi and Tbilisi under "en_US" give the list
     * [Batumi, Tbilisi].
     */
    private List<CityLocalized> getAllCities() {
        // Let's use Set to extract unique values
        Set<CityLocalized> cities = new TreeSet<>();
        final Result<Weather> allWeather = MyApplication.getInstance().getData().toBlocking()
                .select(Weather.class)
                .get();
        final List<Weather> all = allWeather.toList();
        final int size = all.size();
        String curLang = Settings.getCurrentLanguage();

        for (int i = 0; i < size; i++) {
            Weather w = all.get(i);
            CityLocalized c = new CityLocalized(w.getCity_en(), w.getCity_ka(), w.getCity_ru());
            if (curLang.equals("en_US")) {
                c.setMainName(w.getCity_en());
            } else if (curLang.equals("ka")) {
                c.setMainName(w.getCity_ka());
            } else if (curLang.equals("ru")) {
                c.setMainName(w.getCity_ru());
            }
            cities.add(c);
        }
        // Return to List
        return new ArrayList<>(cities);
    }

    /**
     * Only logs the change and then delegates to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("locale debug", "on Config changed");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Holds a city's three names plus the display name chosen for the current language.
     * ArrayAdapter uses toString, and so mainName, for the spinner text. equals and hashCode use
     * all four fields, while ordering and TreeSet deduplication depend on mainName alone.
     * Comparable is raw, so compareTo takes Object and casts, and a non-CityLocalized argument
     * throws ClassCastException.
     */
    private static class CityLocalized implements Comparable {

        private String mainName;

        public CityLocalized(String name_en, String name_ka, String name_ru) {
            this.name_en = name_en;
            this.name_ka = name_ka;
            this.name_ru = name_ru;
        }

        public String name_en;
        public String name_ka;
        public String name_ru;

        public void setMainName(String mainName) {
            this.mainName = mainName;
        }

        @Override
        public String toString() {
            return mainName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CityLocalized that = (CityLocalized) o;

            if (name_en != null ? !name_en.equals(that.name_en) : that.name_en != null) return false;
            if (name_ka != null ? !name_ka.equals(that.name_ka) : that.name_ka != null) return false;
            if (name_ru != null ? !name_ru.equals(that.name_ru) : that.name_ru != null) return false;
            return mainName != null ? mainName.equals(that.mainName) : that.mainName == null;

        }

        @Override
        public int hashCode() {
            int result = name_en != null ? name_en.hashCode() : 0;
            result = 31 * result + (name_ka != null ? name_ka.hashCode() : 0);
            result = 31 * result + (name_ru != null ? name_ru.hashCode() : 0);
            result = 31 * result + (mainName != null ? mainName.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            CityLocalized that = (CityLocalized) o;

            return this.mainName.compareTo(that.mainName);
        }
    }
}
