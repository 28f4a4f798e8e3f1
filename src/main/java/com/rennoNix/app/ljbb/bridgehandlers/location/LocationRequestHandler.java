/*
 * Answers a bridge request with the last position the platform LocationManager already knows,
 * without asking for a new fix. judgeProvider picks an enabled provider, preferring network over
 * GPS. handler returns latitude, longitude and accuracy as strings. It replies -1 when no provider
 * is enabled or the chosen provider has no cached location.
 */
package com.rennoNix.app.ljbb.bridgehandlers.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationRequestHandler extends BaseBridgeHander {
    private static LocationRequestHandler instance;
    private LocationRequestHandler(Context context) {
        super(context);
    }
    public static LocationRequestHandler getInstance(Context context, boolean mustRecreate){
        if(instance==null||mustRecreate){
            synchronized (LocationRequestHandler.class){
                if(instance==null||mustRecreate){
                    instance = new LocationRequestHandler(context);
                }
            }
        }
        return instance;
    }
    private LocationManager locationManager;
    private String provider;
    private Location location;
    @Override
    public void handler(Map<String, String> params) {
        // Looked up again on every request, so a provider switched on between calls is seen.
        locationManager =
                (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        provider = judgeProvider(locationManager);
        if (provider != null) {
            //获取当前位置，这里只有在provider可用时才会有值
            location = locationManager.
                    getLastKnownLocation(provider);
            // A null last-known location drops through to the shared -1 reply below.
            if (location != null) {
                Map<String, Object> resultInfo = new HashMap<>();
                resultInfo.put("latitude", location.getLatitude() + "");
                resultInfo.put("longitude", location.getLongitude() + "");
                resultInfo.put("accuracy", location.getAccuracy() + "");
                returnResultMsg(RESULT_SUCCESS, resultInfo);
                return;
            }
        }
        returnResultMsg(-1, null);
    }

    private String judgeProvider(LocationManager locationManager) {
        // getProviders(true) lists only enabled providers. When both are on, network wins: [gps,
        // network] yields network, and [passive] yields null.
        List<String> providerList = locationManager.getProviders(true);
        if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else if (providerList.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;

        }
        return null;
    }
}
