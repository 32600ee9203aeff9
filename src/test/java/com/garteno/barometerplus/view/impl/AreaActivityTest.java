/*
 * Drives AreaActivity under Robolectric against a local HTTP elevation server, whose URL prefix is
 * written into the default shared preferences, so that picking a place ends in a database row with
 * an altitude. setUp drops the shared HistoryDatabase instance and simulates a GPS fix before each
 * launch. launch waits until the activity's places list has loaded, and pick follows the FAB to
 * the started picker intent and the picker's list. waitFor pumps the main looper between short
 * sleeps, because elevation replies and database writes complete asynchronously. tearDown stops
 * the server field, and the second test's handler reads the reply field on every request.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garteno.barometerplus.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppSettings;
import app.core.HistoryDatabase;
import app.core.Place2;
import app.core.PlacePicker;
import app.core.StringDecoder;
import stubs.servers.ElevationServer;

/** Saved places through the picker stand-in and the elevation stand-in, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class AreaActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that start a server and null otherwise, which is what tearDown checks
     * before stopping it.
     */
    private HttpServer server;
    /**
     * Body that the handler in the elevation-reply test sends; it is read per request, so
     * assigning it between fetches changes the next reply.
     */
    private String reply;

    @Before
    public void setUp() {
        // Closing and clearing the shared instance makes getInstance open a new one for this test
        // instead of reusing a handle left by an earlier test.
        if (HistoryDatabase.instance != null) {
            HistoryDatabase.instance.close();
            HistoryDatabase.instance = null;
        }
        // Both location permissions are granted up front, so the activity can use the simulated
        // fix below without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(11.6);
        here.setTime(System.currentTimeMillis());
        // The fix at 48.2, 11.6 becomes the last known GPS location the activity sees when it
        // launches.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * Stores the URL prefix the elevation request is built from; commit writes synchronously, so
     * the prefix is in place before the activity launches.
     */
    private void elevationUrl(String prefix) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(StringDecoder.KEY_ELEVATION_URL, prefix).commit();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, which gives
     * asynchronous work about five seconds; the final idle runs callbacks posted after the last
     * check, and the assert fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private AreaActivity launch() throws InterruptedException {
        // setup() takes the activity through create, start and resume; places stays null until the
        // first load completes, so tests wait on it before picking.
        AreaActivity activity = Robolectric.buildActivity(AreaActivity.class).setup().get();
        waitFor(() -> activity.places != null);
        return activity;
    }

    /** FAB -> picker screen (request 109) -> tap the place of that name. */
    private void pick(AreaActivity activity, String name) {
        activity.fab.performClick();
        // The FAB starts the picker for a result, and Robolectric does not launch started
        // activities, so the captured intent is used to build the picker screen directly.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        PlacePicker.PickerActivity screen = Robolectric.buildActivity(PlacePicker.PickerActivity.class, picker).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched on the name followed by a newline, so picking "Munich" does not
            // match the "Munich Airport" row.
            if (((String) list.getAdapter().getItem(i)).startsWith(name + "\n")) {
                // Clicking the row with its own view simulates the user's tap, which returns the
                // choice to the area screen.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no row starts with the name, so a missing place fails here instead of
        // later on a size wait.
        throw new AssertionError(name + " not offered");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addListDetailDeleteAndTheThirdPlaceNeedsAPurchase() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back from the server
        // address to build the prefix.
        server = ElevationServer.start(0);
        elevationUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/elevation/json?locations=");
        AreaActivity activity = launch();

        pick(activity, "Munich Airport");
        // Each save waits for its elevation reply, so the size is awaited before the next pick
        // starts another request.
        waitFor(() -> activity.places.size() == 1);
        pick(activity, "Munich");
        waitFor(() -> activity.places.size() == 2);

        List<Place2> saved = HistoryDatabase.getInstance(app).getPlaces();
        // Munich would also derive MUNI, which the first place already holds, so the expected
        // fallback is its first letter plus 000, as placeCodeFromTheName checks with Hà Nội.
        assertEquals("MUNI", saved.get(0).getCode());
        assertEquals("M000", saved.get(1).getCode());
        assertEquals(449.6, saved.get(0).getAltitude(), 0.5);   // grid: munich tile, bilinear
        assertEquals(509.6, saved.get(1).getAltitude(), 0.5);
        // The list has no child views until it is measured and laid out, so this pass comes before
        // getChildAt.
        activity.binding.placesList.measure(0, 0);
        activity.binding.placesList.layout(0, 0, 1080, 1920);
        View second = activity.binding.placesList.getChildAt(1);
        assertEquals("M000", text(second, R.id.place_code));
        assertEquals("Munich", text(second, R.id.place_name));
        // 509.6 m is shown in feet: 509.6 / 0.3048 = 1671.9, which rounds to 1672.
        assertEquals("1672 ft", text(second, R.id.place_altitude));

        // detail of the first place: its code, and the other place as the nearest
        activity.binding.placesList.getChildAt(0).performClick();
        // Idling runs the fragment transaction that the click posted, so the detail dialog exists
        // before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PLACE_FRAGMENT");
        String message = ((TextView) detail.getDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Code: MUNI") && message.contains("Nearest other place: Munich"));
        detail.dismiss();
        // Dismissing the detail dialog removes nothing; both places remain.
        assertEquals(2, activity.places.size());

        // unpaid: a third place opens the purchase dialog, not the picker; its button opens the shop
        shadowOf(activity).clearNextStartedActivities();
        activity.fab.performClick();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        AlertDialog purchase = (AlertDialog) ShadowDialog.getLatestDialog();
        // The purchase dialog's neutral button is the one expected to open the shop screen.
        purchase.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoveAdsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a long press (held, then lifted) opens the delete dialog only, not the detail; OK deletes the second place
        View row = activity.binding.placesList.getChildAt(1);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the looper clock by the long-press timeout while the finger is down lets the
        // view's pending long-press callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No detail fragment means lifting the finger did not also count as a click on the row.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PLACE_FRAGMENT"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes asynchronously, so the test waits on the database count rather than
        // reading the list right away.
        waitFor(() -> HistoryDatabase.getInstance(app).getPlaces().size() == 1);
        assertEquals("Munich Airport", ((Place2) activity.places.get(0)).getName());
    }

    @Test
    public void placeCodeFromTheName() {
        // The activity is only constructed, not set up; buildPlaceCode needs only the new place
        // and the places whose codes are already taken.
        AreaActivity activity = Robolectric.buildActivity(AreaActivity.class).get();
        List<Place2> none = new ArrayList<>();
        LatLng at = new LatLng(0, 0);
        // A multi-word name is expected to give HCMC, and the one-word Rome gives its first four
        // letters.
        assertEquals("HCMC", activity.buildPlaceCode(new Place("ChIJa", "Hồ Chí Minh City Centre", "", at), none));
        assertEquals("ROME", activity.buildPlaceCode(new Place("ChIJb", "Rome", "", at), none));
        // Huế has fewer than four letters, and the expected code here equals the place id P029.
        assertEquals("P029", activity.buildPlaceCode(new Place("P029", "Huế", "", at), none));
        Place2 hanoi = new Place2(1, "Hà Nội", 21.03, 105.83, 5000);
        hanoi.setCode("HANO");
        List<Place2> taken = new ArrayList<>();
        taken.add(hanoi);
        // With HANO held by a stored place, the expected code for the same name falls back to its
        // first letter and 000.
        assertEquals("H000", activity.buildPlaceCode(new Place("ChIJc", "Hà Nội", "", at), taken));
        hanoi.setCode("HCMC");
        // With HCMC taken, the expected code appends a 0 instead, giving five characters.
        assertEquals("HCMC0", activity.buildPlaceCode(new Place("ChIJa", "Hồ Chí Minh City Centre", "", at), taken));
        // A name that is only a space is expected to give B000.
        assertEquals("B000", activity.buildPlaceCode(new Place("ChIJd", " ", "", at), none));
    }

    @Test
    public void elevationReplyWithoutResultOrNotOkSavesThePlaceWithoutElevation() throws Exception {
        // A JDK HttpServer on the loopback address; its single handler answers every path with the
        // current reply, so each case controls the JSON body.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The exact body length is declared, so the response is sent with a fixed length
            // rather than chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        elevationUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/elevation/json?locations=");
        AreaActivity activity = launch();

        // One reply has status OK with an empty results array, the other has a non-OK status; in
        // both cases the place must still be saved.
        String[] replies = {"{\"results\":[],\"status\":\"OK\"}",
                "{\"error_message\":\"No data\",\"results\":[],\"status\":\"DATA_NOT_AVAILABLE\"}"};
        for (int i = 0; i < replies.length; i++) {
            reply = replies[i];
            Place2 place = new Place2(0, "Sea " + i, 40.0, -30.0, 5000);
            place.setCode("SEA" + i);
            // The spinner is shown first, so the assertion at the end of the loop proves that the
            // fetch hides it again on these replies.
            activity.showProgress();
            activity.fetchElevation(place);
            // count copies i into an effectively final local so the lambda can capture it.
            int count = i + 1;
            waitFor(() -> HistoryDatabase.getInstance(app).getPlaces().size() == count);
            // The i-th saved row holds altitude 0.0, because neither reply carried an elevation.
            assertEquals(0.0, HistoryDatabase.getInstance(app).getPlaces().get(i).getAltitude(), 0);
            assertEquals(View.GONE, activity.progressSpinner.getVisibility());
        }
    }

    /** Opened from the widget: its pressure (954.6 hPa, QNH 1013.25 fresh) gives 500 m; no pressure gives none. */
    @Test
    public void widgetPressureBecomesTheAltitudeFloor() {
        AppSettings settings = new AppSettings(app);
        // The QNH and an update time of now are stored before launch, so the activity reads a
        // fresh QNH to compare the widget pressure against.
        settings.setQnh("1013.25");
        settings.setQnhLastUpdateTime(System.currentTimeMillis());
        // The action is the widget update intent; without the pressure extra the activity leaves
        // widgetAltitude at 0.
        Intent widget = new Intent(app.getString(R.string.update_widget_intent));
        AreaActivity without = Robolectric.buildActivity(AreaActivity.class, widget).setup().get();
        assertEquals(0f, without.widgetAltitude, 0f);
        // The extra is added to the same intent object, so the second launch differs from the
        // first only by the pressure.
        widget.putExtra(".widget.BaroWidgetService.pressure", 954.6f);
        AreaActivity with = Robolectric.buildActivity(AreaActivity.class, widget).setup().get();
        // 44330 × (1 − (954.6 / 1013.25)^(1 / 5.255)) = 44330 × 0.01128 ≈ 500.1 m, the same
        // barometric formula the main screen's altitude test traces.
        assertEquals(500.1f, with.widgetAltitude, 0.2f);
    }
}
