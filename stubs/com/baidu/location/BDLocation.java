// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): not served here. A fix as
// LocationClient hands it on.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String addrStr;

    BDLocation(double latitude, double longitude, float radius, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // Accuracy in metres.
    public float getRadius() {
        return radius;
    }

    // Null when the option asks for no address or the geocoder has none.
    public String getAddrStr() {
        return addrStr;
    }
}
