// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): not served here. A plain
// location device: from start() until stop() it hands Android's own last known location (network
// provider, then GPS) to the registered listeners on the main thread, every scan span ms (once for a
// span of 0); with no fix nobody is called that time. The fix is in the option's coordinate type:
// "gcj02" adds the standard GCJ-02 offset inside China, "bd09ll" goes on to BD-09, anything else is
// Android's WGS-84. When the option asks for the address, it is Android's Geocoder's first line for
// the point, or null where the geocoder has none.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Geocoder geocoder;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            handOnFix();
            if (started && option.scanSpan > 0) {
                mainThread.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    // A second start() while started changes nothing.
    public void start() {
        if (!started) {
            started = true;
            mainThread.post(scan);
        }
    }

    public void stop() {
        started = false;
        mainThread.removeCallbacks(scan);
    }

    private void handOnFix() {
        Location fix = lastKnownLocation();
        if (fix == null) {
            return;
        }
        double[] point = {fix.getLatitude(), fix.getLongitude()};
        String type = option.coorType == null ? "" : option.coorType.toLowerCase();
        if (type.equals("gcj02") || type.equals("bd09ll")) {
            point = toGcj02(point[0], point[1]);
        }
        if (type.equals("bd09ll")) {
            point = gcj02ToBd09(point[0], point[1]);
        }
        String address = option.isNeedAddress ? address(fix) : null;
        BDLocation location = new BDLocation(point[0], point[1], fix.getAccuracy(), address);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // Location permission not granted: no fix.
            return null;
        }
    }

    private String address(Location fix) {
        try {
            List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
        } catch (IOException e) {
            // No geocoder service.
            return null;
        }
    }

    // WGS-84 to GCJ-02: the Krasovsky-ellipsoid offset, applied only inside China.
    private static double[] toGcj02(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {lat, lon};
        }
        double x = lon - 105.0;
        double y = lat - 35.0;
        double waves = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat);
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * Math.sqrt(magic)) * Math.PI);
        dLon = dLon * 180.0 / (A / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
        return new double[] {lat + dLat, lon + dLon};
    }

    private static double[] gcj02ToBd09(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
