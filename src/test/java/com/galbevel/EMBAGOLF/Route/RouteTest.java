/*
 * Checks that the course and restaurant screens fill in from the stub server's reply, and that
 * tapping each screen's address control opens the route map centred on the geocoded address. Each
 * test starts its own server before it runs and stops it afterwards. The shared openRouteMap
 * helper registers the address with the geocoder shadow before it taps. It then builds the route
 * map from the captured intent and waits until the private map field is set. Only then does it
 * read the camera and the start marker.
 */
package com.galbevel.EMBAGOLF.Route;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galbevel.EMBAGOLF.TestSupport;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow answers every Geocoder look-up in this class, so the route map finds only the
 * addresses registered through ShadowDeviceGeocoder.setAddress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class RouteTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also points Tools.mailurl at this server, so the screens built below fetch
        // from it.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void courtShowsVenueAndItsAddressRowOpensTheRouteMap() throws Exception {
        final Activity_Court court = Robolectric.buildActivity(Activity_Court.class).setup().get();
        // The reply arrives on a network thread, so waitFor keeps idling the main looper until the
        // address text is non-empty, and only then checks the fields.
        TestSupport.waitFor("the course", new Callable<Boolean>() {
            public Boolean call() {
                return court.addrTv.getText().length() > 0;
            }
        });
        assertEquals("揚昇高爾夫鄉村俱樂部", court.textView.getText().toString());
        assertEquals("早場 06:30 開球\n午場 12:00 開球", court.timeTv.getText().toString().trim());
        assertEquals("18 洞錦標賽球場，標準桿 72。", court.contentTv.getText().toString().trim());
        assertEquals(3, court.banner.getChildCount());

        // On the course screen the trigger is the address row. The title expected on the route map
        // differs per venue.
        Activity_RouteMap map = openRouteMap(court, court.addrClickRl, "桃園市楊梅區高獅路 1 號", "比賽交通指引");
        map.telClickRl.performClick();
        Intent call = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:03-478-0000", call.getDataString());
        // The navigation intent is pinned to the Maps package and carries the same address that
        // was geocoded.
        map.googleMapClickRl.performClick();
        Intent navigation = shadowOf(map).getNextStartedActivity();
        assertEquals("google.navigation:q=桃園市楊梅區高獅路 1 號", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }

    @Test
    public void restaurantShowsVenueAndItsGpsIconOpensTheRouteMap() throws Exception {
        final Activity_Restaurant restaurant = Robolectric.buildActivity(Activity_Restaurant.class).setup().get();
        TestSupport.waitFor("the restaurant", new Callable<Boolean>() {
            public Boolean call() {
                return restaurant.addrTv.getText().length() > 0;
            }
        });
        assertEquals("晶華酒店宴會廳", restaurant.textView.getText().toString());
        assertEquals("2026/05/16 18:30 入場\n19:00 開席", restaurant.timeTv.getText().toString().trim());
        assertEquals("頒獎晚宴暨聯誼餐會。", restaurant.contentTv.getText().toString().trim());
        assertEquals(2, restaurant.banner.getChildCount());
        // On the restaurant screen the trigger is the GPS icon. The returned map is not checked
        // further.
        openRouteMap(restaurant, restaurant.gpsImg, "台北市中山區中山北路二段 41 號", "晚宴交通指引");
    }

    /** Taps the view, follows the started intent and checks the map's camera and marker. */
    private static Activity_RouteMap openRouteMap(android.app.Activity venue, View tap, String addr, String title) throws Exception {
        // This must run before the tap, because the route map looks the address up only after it
        // is built. Both venues get the same coordinates, which the 1e-9 checks below compare
        // against.
        ShadowDeviceGeocoder.setAddress(addr, 25.0478, 121.5170);
        tap.performClick();
        // getNextStartedActivity takes the intent off the queue, so a later call sees only later
        // starts.
        Intent it = shadowOf(venue).getNextStartedActivity();
        assertEquals(Activity_RouteMap.class.getName(), it.getComponent().getClassName());
        // mMap is private and is read through reflection. Its becoming non-null is the signal that
        // the map is ready.
        final Field field = Activity_RouteMap.class.getDeclaredField("mMap");
        field.setAccessible(true);
        final Activity_RouteMap map = Robolectric.buildActivity(Activity_RouteMap.class, it).setup().get();
        assertEquals(title, map.textView.getText().toString());
        assertEquals(addr, map.textView64.getText().toString());
        TestSupport.waitFor("the map", () -> field.get(map) != null);
        // The shadow records the thread of its last look-up. A thread other than the main looper's
        // shows the geocoding ran in the background.
        assertNotSame(Looper.getMainLooper().getThread(), ShadowDeviceGeocoder.caller);
        CameraPosition camera = ((GoogleMap) field.get(map)).getCameraPosition();
        assertEquals(25.0478, camera.target.latitude, 1e-9);
        assertEquals(121.5170, camera.target.longitude, 1e-9);
        // A delta of 0 demands a zoom of exactly 13.
        assertEquals(13f, camera.zoom, 0f);
        assertEquals(25.0478, map.start_marker.getPosition().latitude, 1e-9);
        assertEquals(121.5170, map.start_marker.getPosition().longitude, 1e-9);
        return map;
    }
}
