/*
 * Thin wrapper over one LocationClient made from the given context. Listener registration, the
 * option, start and stop all pass straight through to it. A caller sets an option, typically the
 * one from getDefaultLocationClientOption, registers a listener and starts; stop and unregister
 * release it.
 */
package com.rennoNix.app.ljbb.bridgehandlers.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wraps the location SDK's client for BaiDuLocationRequestHandler.
 */
public class LocationService {
    private LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    /** GCJ-02 fixes with the address, as the handler reads them. */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        // gcj02 is the type that PositionUtil.GCJ02ToTypeGps expects as input.
        option.setCoorType("gcj02");
        // A span of 3000 ms asks for repeated fixes every three seconds rather than a single one,
        // so the listener keeps getting calls until stop.
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        return option;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
