// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): not served here.
// LocationClient reads the coordinate type, the scan span and whether the address is wanted; it
// always reads both of Android's providers, so the GPS switch stores nothing.
package com.baidu.location;

public class LocationClientOption {

    String coorType;
    int scanSpan;
    boolean isNeedAddress;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
    }
}
