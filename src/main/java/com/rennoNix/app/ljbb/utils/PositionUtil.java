/*
 * Converts coordinates between WGS-84, GCJ-02 and BD-09. WGS-84 to GCJ-02 adds the
 * polynomial-and-sine offset from offset(), turned from metres into degrees with the ellipsoid of
 * A and EE. BD-09 is a small stretch and rotation of GCJ-02 plus a fixed shift. toDefaultGps and
 * GCJ02ToTypeGps take the type by name and chain these steps, returning null for an unknown name
 * or a point outside the bounding box.
 */
package com.rennoNix.app.ljbb.utils;

/**
 * Conversions between WGS-84, GCJ-02 (Krasovsky 1940 ellipsoid offsets) and BD-09. The GCJ-02
 * offset applies only inside China, so a point outside it is refused (null).
 */
public class PositionUtil {
    private static final double PI = Math.PI;
    /**
     * π·3000/180, about 52.36, is the frequency of the small sine and cosine terms in the BD-09
     * steps.
     */
    private static final double X_PI = PI * 3000.0 / 180.0;
    /**
     * A is the semi-major axis in metres and EE the squared eccentricity that offset() uses to
     * turn metres into degrees.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * Internal codes returned by type(), which returns -1 for an unknown name.
     */
    private static final int WGS84 = 0;
    private static final int GCJ02 = 1;
    private static final int BD09 = 2;

    public static Gps gps84_To_Gcj02(double lat, double lon) {
        // Returns null rather than the unchanged point, so callers must check the result.
        if (outOfChina(lat, lon)) {
            return null;
        }
        double[] d = offset(lat, lon);
        return new Gps(lat + d[0], lon + d[1]);
    }

    /** Inverse of gps84_To_Gcj02, taking the offset at the GCJ-02 point (good to a few metres). */
    public static Gps gcj02_To_Gps84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return null;
        }
        double[] d = offset(lat, lon);
        return new Gps(lat - d[0], lon - d[1]);
    }

    public static Gps gps84_To_bd09(double lat, double lon) {
        Gps gcj = gps84_To_Gcj02(lat, lon);
        return gcj == null ? null : gcj02_To_Bd09(gcj.getWgLat(), gcj.getWgLon());
    }

    public static Gps gcj02_To_Bd09(double lat, double lon) {
        // The point is treated as a vector (lon, lat). Its length z and angle theta get small
        // corrections, then 0.006 is added to the latitude and 0.0065 to the longitude.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new Gps(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public static Gps bd09_To_Gcj02(double lat, double lon) {
        // Undoes gcj02_To_Bd09 by removing the shift first and then subtracting the corrections,
        // which are taken at the shifted point, so a round trip is close rather than exact. There
        // is no bounding-box check here.
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new Gps(z * Math.sin(theta), z * Math.cos(theta));
    }

    /** A point of the given type converted into WGS-84. */
    public static Gps toDefaultGps(String coordType, double lat, double lon) {
        int type = type(coordType);
        // The box is checked on the input point, whatever its type.
        if (type < 0 || outOfChina(lat, lon)) {
            return null;
        }
        if (type == WGS84) {
            return new Gps(lat, lon);
        }
        // BD-09 goes through GCJ-02 first; GCJ-02 input goes straight to the final step.
        if (type == BD09) {
            Gps gcj = bd09_To_Gcj02(lat, lon);
            lat = gcj.getWgLat();
            lon = gcj.getWgLon();
        }
        return gcj02_To_Gps84(lat, lon);
    }

    /** A GCJ-02 point converted into the given type. */
    public static Gps GCJ02ToTypeGps(String coordType, double lat, double lon) {
        int type = type(coordType);
        if (type < 0 || outOfChina(lat, lon)) {
            return null;
        }
        if (type == WGS84) {
            return gcj02_To_Gps84(lat, lon);
        }
        // For GCJ02 the same point comes back as a new Gps.
        return type == BD09 ? gcj02_To_Bd09(lat, lon) : new Gps(lat, lon);
    }

    private static int type(String coordType) {
        if (coordType == null) {
            return -1;
        }
        // Matching ignores case and hyphens, so "wgs-84", "Gcj02" and "BD-09" all match.
        // toUpperCase uses the default locale.
        String t = coordType.toUpperCase().replace("-", "");
        if (t.equals("WGS84")) {
            return WGS84;
        } else if (t.equals("GCJ02")) {
            return GCJ02;
        } else if (t.equals("BD09")) {
            return BD09;
        }
        return -1;
    }

    private static boolean outOfChina(double lat, double lon) {
        // A rectangle, not the country border. For example, lat 35, lon 140 is out because lon is
        // above 137.8347, while lat 22.3, lon 114.2 is in.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** GCJ-02 minus WGS-84 at a point, as {dLat, dLon} in degrees. */
    private static double[] offset(double lat, double lon) {
        // The sums are taken relative to lon 105, lat 35 and are in metres until the scaling at
        // the end.
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        double common = (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        dLat += common;
        dLat += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        dLat += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        dLon += common;
        dLon += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        dLon += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        // Metres become degrees by dividing by the radius times π/180. Latitude uses the meridian
        // radius A(1−EE)/(1−EE·sin²φ)^1.5, and longitude uses the parallel radius
        // A·cosφ/√(1−EE·sin²φ).
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLon};
    }
}
