/*
 * Robolectric tests that fetch files through the server API, insert the parsed objects into the
 * app's requery store and check what reads back. The local server is started once for the class
 * before any request. Each test compares the stored row count with the fetched array, so it
 * assumes the table it reads held no rows of that type beforehand.
 */
package mymap.ge.mymap;

import android.location.Location;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import io.requery.Persistable;
import io.requery.BlockingEntityStore;
import mymap.ge.mymap.api.ServerApi;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.api.responses.FeedbackResponse;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.models.FeedbackAnswer;
import mymap.ge.mymap.models.Radar;
import mymap.ge.mymap.models.Weather;
import mymap.ge.mymap.util.RadarUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server's files read through ServiceGenerator's converter, stored in the app's database and
 * read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * One API client, built through ServiceGenerator and shared by every test except the feedback
     * one, which builds its own with another base URL.
     */
    private final ServerApi api = ServiceGenerator.getServerApi("http://mapservice.example");

    @BeforeClass
    public static void startServer() {
        // Runs before any test, so that requests find a server listening.
        LocalServer.ensureStarted();
    }

    private static BlockingEntityStore<Persistable> store() {
        // The store comes from the application instance Robolectric creates, used through its
        // blocking view so that inserts and selects finish before the next line runs.
        return MyApplication.getInstance().getData().toBlocking();
    }

    @Test
    public void catalogIsStoredAndReadBack() {
        // The catalog is fetched in two steps: the version request names the latest version, and
        // that version with ".json" appended is the file to get.
        String version = api.getCatalogActualVersion("test").blockingGet().getData().getLast_version();
        CatalogItem[] items = api.getCatalog(version + ".json").blockingGet();
        store().insert(Arrays.asList(items));

        List<CatalogItem> stored = store().select(CatalogItem.class).get().toList();
        assertEquals(items.length, stored.size());
        // Comparing first elements expects the select to return rows in insertion order.
        assertEquals(items[0].getName().getEn(), stored.get(0).getName().getEn());
        assertEquals(items[0].getOrder(), stored.get(0).getOrder());
    }

    @Test
    public void radarsAreStoredAndTellTheirZone() {
        Radar[] radars = api.getRadars("r1").blockingGet();
        store().insert(Arrays.asList(radars));
        // Looking the radar up by id makes the checks below use what was stored, including the
        // coordinate list read back from its column.
        Radar radar = store().select(Radar.class).where(Radar.ID.eq(radars[0].getId())).get().first();
        assertEquals(2, radar.getCoordinates().size());

        // radar 1 stands at 41.6985, 44.7968 and faces 41.6975, 44.7983
        assertTrue(RadarUtils.objectInRadarZone(radar, at(41.6981, 44.7974), radar.getRadar_first_radius()));
        assertFalse("behind the radar", RadarUtils.objectInRadarZone(radar, at(41.6989, 44.7962), radar.getRadar_first_radius()));
        assertFalse("beyond the radius", RadarUtils.objectInRadarZone(radar, at(41.6930, 44.8050), radar.getRadar_first_radius()));
    }

    @Test
    public void weatherFileIsStoredAndReadBack() {
        // The weather calls are streams, so blockingFirst takes their first emission where the
        // other calls use blockingGet.
        String version = api.getWeatherUpdateUrl().blockingFirst().getData().getLast_version();
        Weather[] weather = api.getWeather(version).blockingFirst();
        store().insert(Arrays.asList(weather));

        List<Weather> stored = store().select(Weather.class).get().toList();
        assertEquals(weather.length, stored.size());
        assertEquals(weather[0].getTemperature_day(), stored.get(0).getTemperature_day());
    }

    @Test
    public void feedbackPageIsSavedOnce() {
        ServerApi feedbackApi = ServiceGenerator.getServerApi("https://maps-server.example");
        assertTrue(feedbackApi.sendFeedback("data-test", "Nino", "nino@example.ge", "The map of Batumi is missing a street").blockingGet().isSuccess());
        // The first page of answers is read only after a successful send under the same device id.
        FeedbackResponse page = feedbackApi.getFeedbackAnswers("data-test", 1).blockingGet();
        page.saveAnswers();
        // Saving the same page twice must add no rows, since the count is checked against one
        // page's length.
        page.saveAnswers();

        List<FeedbackAnswer> stored = store().select(FeedbackAnswer.class).get().toList();
        assertEquals(page.data.feedback.length, stored.size());
        assertTrue(stored.size() > 0);
    }

    private static Location at(double lat, double lng) {
        // Only latitude and longitude are set; the provider name is just a label.
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }
}
