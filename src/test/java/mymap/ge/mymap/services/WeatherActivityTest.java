/*
 * Fetches weather rows for the latest version that getWeatherUpdateUrl reports, stores them, and
 * opens WeatherActivity with a city_en extra. The city spinner and the day list are compared
 * against the rows filtered for that city. Choosing another city must replace the days, and the OK
 * button finishes the screen.
 */
package mymap.ge.mymap.services;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.WeatherActivity;
import mymap.ge.mymap.api.ServerApi;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.models.Weather;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 17: the weather screen over the stored Weather rows. */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.ensureStarted();
    }

    @Test
    public void showsTheChosenCityDays() throws Exception {
        Settings.setUdId("weather-screen-test");
        // English is set, so tvDescription can be compared with getDescription_en.
        Settings.setCurrentLanguage("en_US");
        ServerApi api = ServiceGenerator.getServerApi("https://maps-backend.example");
        Weather[] weather = api.getWeather(api.getWeatherUpdateUrl().blockingFirst().getData().getLast_version()).blockingFirst();
        MyApplication.getInstance().getData().toBlocking().insert(Arrays.asList(weather));

        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class,
                new Intent(MyApplication.getInstance(), WeatherActivity.class).putExtra("city_en", "Tbilisi")).setup().get();
        final Spinner city = activity.findViewById(R.id.spCity);
        final RecyclerView days = activity.findViewById(R.id.recyclerView);
        Idle.until("Tbilisi's days", () -> days.getChildCount() > 0);
        assertEquals(4, city.getCount());
        assertEquals("Tbilisi", city.getSelectedItem().toString());
        assertDays(days, weather, "Tbilisi");

        // Position 0 is Batumi; the wait also compares the first day temperature, so it does not
        // pass on Tbilisi rows still on screen.
        city.setSelection(0);
        Idle.until("Batumi's days", () -> "Batumi".equals(city.getSelectedItem().toString()) && days.getChildCount() > 0
                && ((TextView) days.getChildAt(0).findViewById(R.id.tvDayTemp)).getText().toString().equals(daysOf(weather, "Batumi").get(0).getTemperature_day()));
        assertDays(days, weather, "Batumi");

        activity.findViewById(R.id.activity_choose_maps_type_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The item count is compared for all rows, but texts only for the children laid out, since
     * views exist only for visible rows.
     */
    private static void assertDays(RecyclerView days, Weather[] weather, String cityEn) {
        List<Weather> expected = daysOf(weather, cityEn);
        assertEquals(expected.size(), days.getAdapter().getItemCount());
        for (int i = 0; i < days.getChildCount(); i++) {
            assertEquals(expected.get(i).getDescription_en(), ((TextView) days.getChildAt(i).findViewById(R.id.tvDescription)).getText().toString());
            assertEquals(expected.get(i).getTemperature_night(), ((TextView) days.getChildAt(i).findViewById(R.id.tvNightTemp)).getText().toString());
        }
    }

    /**
     * Keeps the server's order, which assertDays expects the screen to use as well.
     */
    private static List<Weather> daysOf(Weather[] weather, String cityEn) {
        List<Weather> days = new ArrayList<>();
        for (Weather w : weather) {
            if (cityEn.equals(w.getCity_en())) {
                days.add(w);
            }
        }
        return days;
    }
}
