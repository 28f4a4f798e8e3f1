/*
 * Tests the bridge's location and navigation requests and the PositionUtil coordinate conversions
 * behind them. Most tests open a page through TestPage, send a bridge call by handler name with a
 * JSON payload, and read the JSON reply by the returned call id. The last test calls
 * LocationRequestHandler directly with a callback. Device fixes come from Robolectric's
 * ShadowLocationManager, and map apps are "installed" through the shadow PackageManager. Results
 * are compared with PositionUtil's own output or measured in metres by a flat approximation. Code
 * 0 is success; -1, -2 and -3 mark the failure cases each test names.
 */
package com.rennoNix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.rennoNix.app.ljbb.bridgehandlers.location.BaiDuLocationRequestHandler;
import com.rennoNix.app.ljbb.bridgehandlers.location.LocationRequestHandler;
import com.rennoNix.app.ljbb.bridgehandlers.navipath.MapUtils;
import com.rennoNix.app.ljbb.utils.Gps;
import com.rennoNix.app.ljbb.utils.PositionUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationNaviTest {
    /**
     * Points whose conversions the tests expect to succeed, unlike the 48.85, 2.35 point that
     * PositionUtil refuses further down.
     */
    private static final double LAT = 31.2304, LON = 121.4737;
    private static final double BJ_LAT = 39.9087, BJ_LON = 116.3975;
    /**
     * Every fix made by fix() claims this provider, and the device shadow hands it out under the
     * same name.
     */
    private static final String NET = LocationManager.NETWORK_PROVIDER;

    @Before
    public void setUp() {
        TestPage.shop();
    }

    @Test
    public void locationRequestAnswersTheNextFixInTheAskedTypeAndFromItsCache() throws Exception {
        TestPage page = TestPage.open(null);
        ShadowLocationManager device = device(page.activity);
        // no fix at the request: the scan that first finds one answers it, with the geocoder's address
        String id = page.call("locationRequest", "{\"coordtype\":\"WGS-84\"}");
        TestPage.idle();
        // The handler's location client and its geocoder are reached by reflection. The geocoder
        // is primed before the fix appears, so the scan that finds the fix can already look up the
        // address the reply must carry.
        Object client = ReflectionHelpers.getField(ReflectionHelpers.getField(
                BaiDuLocationRequestHandler.getInstance(page.activity, false), "locationService"), "client");
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街");
        shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Arrays.asList(address));
        device.setLastKnownLocation(NET, fix(BJ_LAT, BJ_LON, 12f));
        // Advancing the main looper three seconds lets the client's delayed work run, so the
        // pending id gets its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        JSONObject r = page.reply(id);
        // A tolerance of 1e-4 degrees is about 11 m of latitude (1e-4 × 111195).
        assertPoint(new Gps(BJ_LAT, BJ_LON), r, 1e-4);
        // Accuracy comes back as the float's string form, so 12f reads "12.0".
        assertEquals("12.0", r.getString("accuracy"));
        assertEquals("北京市东城区东长安街", r.getString("locationName"));

        // the device's WGS-84 fix in the other types: the standard GCJ-02 and BD-09 points
        assertPoint(PositionUtil.gps84_To_Gcj02(BJ_LAT, BJ_LON), page.reply(page.call("locationRequest", "{\"coordtype\":\"GCJ02\"}")), 1e-9);
        assertPoint(PositionUtil.gps84_To_bd09(BJ_LAT, BJ_LON), page.reply(page.call("locationRequest", "{\"coordtype\":\"BD-09\"}")), 1e-9);

        // An unknown coordtype is answered with code -2 rather than a point.
        assertEquals(-2, page.reply(page.call("locationRequest", "{\"coordtype\":\"UTM\"}")).getInt("code"));

        // with no device fix left, the cached one answers
        device.setLastKnownLocation(NET, null);
        // After the looper runs with no fix on the device, an empty payload still gets the earlier
        // point. So a request with no coordtype answers in the device's own coordinates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertPoint(new Gps(BJ_LAT, BJ_LON), page.reply(page.call("locationRequest", "{}")), 1e-4);
    }

    @Test
    public void naviRequestStartsThePickedMapWithItsCoordinates() throws Exception {
        TestPage page = TestPage.open(null);
        String point = "\"latitude\":\"" + LAT + "\",\"longitude\":\"" + LON + "\"";
        // Without any map app installed, valid coordinates alone still get -2.
        assertEquals(-2, page.reply(page.call("naviRequest", "{" + point + "}")).getInt("code"));

        // Only these two are installed, so the picker must leave out the other two map entries.
        install(MapUtils.BaiDuMap);
        install(MapUtils.GaoDeMap);
        String id = page.call("naviRequest", "{" + point + ",\"coordtype\":\"WGS84\"}");
        assertNull(TestPage.dialogItem("腾讯地图"));
        assertNull(TestPage.dialogItem("google地图"));
        TestPage.dialogItem("百度地图").performClick();
        // The reply's tag tells which map was picked: 1 for this one and 2 for the one picked
        // next.
        assertPicked(page, id, 1);
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(MapUtils.BaiDuMap, started.getPackage());
        Gps bd = PositionUtil.gps84_To_bd09(LAT, LON);
        // The WGS84 point reaches this map converted to BD-09 and written as location=lat,lon in
        // the intent data. The data string is the failure message, so a mismatch shows what was
        // sent.
        assertTrue(started.getDataString(), started.getDataString().contains("location=" + bd.getWgLat() + "," + bd.getWgLon()));

        // Gaode gets a BD-09 point back in GCJ-02
        id = page.call("naviRequest", "{\"latitude\":\"" + bd.getWgLat() + "\",\"longitude\":\"" + bd.getWgLon()
                + "\",\"coordtype\":\"BD-09\"}");
        TestPage.dialogItem("高德地图").performClick();
        assertPicked(page, id, 2);
        started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(MapUtils.GaoDeMap, started.getPackage());
        // The doubles are concatenated with Java's default formatting, so the intent must carry
        // exactly the values bd09_To_Gcj02 returns, in the same form.
        Gps gcj = PositionUtil.bd09_To_Gcj02(bd.getWgLat(), bd.getWgLon());
        assertTrue(started.getDataString(), started.getDataString().endsWith("&lat=" + gcj.getWgLat() + "&lon=" + gcj.getWgLon()));

        id = page.call("naviRequest", "{" + point + "}");
        TestPage.dialogItem("取消").performClick();
        // Cancelling the picker answers the pending call with -3.
        assertEquals(-3, page.reply(id).getInt("code"));

        // missing, out of range or unparsable coordinates, an unknown type, and a point outside China
        String[] bad = {"{\"longitude\":\"121.4\"}", "{\"latitude\":\"91\",\"longitude\":\"121.4\"}",
                "{\"latitude\":\"31.2\",\"longitude\":\"east\"}", "{" + point + ",\"coordtype\":\"UTM\"}",
                "{\"latitude\":\"48.85\",\"longitude\":\"2.35\"}"};
        // The payload is the assertion message, so a failing case names itself; for example,
        // latitude 91 lies past the 90° limit.
        for (String data : bad) {
            assertEquals(data, -1, page.reply(page.call("naviRequest", data)).getInt("code"));
        }
    }

    @Test
    public void positionUtilRoundTripsStayWithinMetresAndRefuseOutsideChina() {
        Gps gcj = PositionUtil.gps84_To_Gcj02(LAT, LON);
        double moved = metres(LAT, LON, gcj);
        // WGS-84 to GCJ-02 shifts this point by between 100 and 1000 m. Converting back through
        // toDefaultGps must land within 5 m, so the inverse is approximate.
        assertTrue("offset " + moved, moved > 100 && moved < 1000);
        // The type names vary in case and punctuation ("gcj-02", "BD-09", "Bd09"), so the type
        // matching must accept all three spellings.
        assertTrue(metres(LAT, LON, PositionUtil.toDefaultGps("gcj-02", gcj.getWgLat(), gcj.getWgLon())) < 5);

        Gps bd = PositionUtil.GCJ02ToTypeGps("BD-09", gcj.getWgLat(), gcj.getWgLon());
        assertTrue(metres(gcj.getWgLat(), gcj.getWgLon(), bd) > 100);
        assertTrue(metres(gcj.getWgLat(), gcj.getWgLon(), PositionUtil.bd09_To_Gcj02(bd.getWgLat(), bd.getWgLon())) < 5);
        assertTrue(metres(LAT, LON, PositionUtil.toDefaultGps("Bd09", bd.getWgLat(), bd.getWgLon())) < 5);

        // For a point outside China, each conversion returns null rather than a shifted point; an
        // unknown type name does the same.
        assertNull(PositionUtil.gps84_To_Gcj02(48.85, 2.35));
        assertNull(PositionUtil.toDefaultGps("WGS-84", 48.85, 2.35));
        assertNull(PositionUtil.GCJ02ToTypeGps("UTM", LAT, LON));
    }

    @Test
    public void locationRequestHandlerAnswersTheLastKnownLocation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager device = device(app);
        // A one-element array lets the lambda store the answer, since captured locals must be
        // effectively final. Reading it right after handler() requires the callback to have
        // already run.
        final String[] answer = new String[1];
        LocationRequestHandler handler = LocationRequestHandler.getInstance(app, true);
        // Each provider change is applied before its call. Both off gives -1, GPS on with no fix
        // still gives -1, and only a real fix gives a point.
        device.setProviderEnabled(NET, false);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        handler.handler("{}", data -> answer[0] = data);
        assertEquals("{\"code\":-1}", answer[0]);

        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        handler.handler("{}", data -> answer[0] = data);
        assertEquals("{\"code\":-1}", answer[0]);

        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LON, 8f));
        handler.handler("{}", data -> answer[0] = data);
        JSONObject r = new JSONObject(answer[0]);
        // Tolerance 0: the last known location is answered as it is, with no conversion.
        assertPoint(new Gps(LAT, LON), r, 0);
        assertEquals("8.0", r.getString("accuracy"));
    }

    private static ShadowLocationManager device(Context context) {
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Builds a fix whose provider is always NET, whichever provider it is later set on.
     */
    private static Location fix(double lat, double lon, float accuracy) {
        Location location = new Location(NET);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * A PackageInfo carrying only a package name is enough for the shadow PackageManager to report
     * the package as installed, which decides the map entries offered.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void assertPicked(TestPage page, String id, int tag) throws Exception {
        JSONObject r = page.reply(id);
        assertEquals(0, r.getInt("code"));
        assertEquals(tag, r.getInt("tag"));
    }

    /**
     * Checks code 0 first, so a failed request shows its code rather than a missing latitude.
     * getDouble also accepts numbers sent as strings.
     */
    private static void assertPoint(Gps expected, JSONObject r, double within) throws Exception {
        assertEquals(0, r.getInt("code"));
        assertEquals(expected.getWgLat(), r.getDouble("latitude"), within);
        assertEquals(expected.getWgLon(), r.getDouble("longitude"), within);
    }

    /**
     * Flat approximation: 111195 m per degree (6371 km × π/180), with longitude scaled by
     * cos(lat). At latitude 31.23, cos ≈ 0.855, so 0.001° of longitude ≈ 95 m.
     */
    private static double metres(double lat, double lon, Gps to) {
        double dy = (to.getWgLat() - lat) * 111195;
        double dx = (to.getWgLon() - lon) * 111195 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dx * dx + dy * dy);
    }
}
