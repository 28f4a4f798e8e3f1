/*
 * Serves a bridge request for the device position through a LocationService and answers in the
 * coordinate system the caller names. handler checks coordtype, lazily builds the service and a
 * single listener, starts locating, and replies at once if a fix is already cached in mlocation.
 * Otherwise it sets returnLocationWhenGetLocation, and the listener replies on the next fix. Each
 * reply runs on the MainActivity UI thread and converts the stored fix with
 * PositionUtil.GCJ02ToTypeGps. destroyHandler unregisters the listener and stops the service.
 */
package com.rennoNix.app.ljbb.bridgehandlers.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;
import com.rennoNix.app.ljbb.utils.Gps;
import com.rennoNix.app.ljbb.utils.PositionUtil;

import java.util.HashMap;
import java.util.Map;

public class BaiDuLocationRequestHandler extends BaseBridgeHander {
    private static BaiDuLocationRequestHandler instance;
    private BaiDuLocationRequestHandler(Context context) {
        super(context);
    }
    public static BaiDuLocationRequestHandler getInstance(Context context, boolean mustRecreate){
        if(instance==null||mustRecreate){
            synchronized (BaiDuLocationRequestHandler.class){
                if(instance==null||mustRecreate){
                    instance = new BaiDuLocationRequestHandler(context);
                }
            }
        }
        return instance;
    }
    private LocationService locationService;
    private BDLocation mlocation;
    private String PARAM_COORDTYPE = "coordtype";
    @Override
    public void handler(Map<String, String> params) {

        String coordType = params.get(PARAM_COORDTYPE);
        // Without coordtype the caller gets WGS-84. The checks below ignore case, so {coordtype:
        // bd09} is accepted while {coordtype: utm} replies -2.
        if(coordType==null){
            coordType = "WGS-84";
        }
        //如果参数错误
        if(!coordType.equalsIgnoreCase("WGS-84")&&
                !coordType.equalsIgnoreCase("WGS84")&&
                !coordType.equalsIgnoreCase("GCJ02")&&
                !coordType.equalsIgnoreCase("GCJ-02")&&
                !coordType.equalsIgnoreCase("BD-09")&&
                !coordType.equalsIgnoreCase("BD09")){
            returnResultMsg(RESULT_FAIL,null);
        }else{
            // Kept in a field because the reply may come later from the listener, after this
            // method has returned.
            returnCoordType = coordType;
            if(locationService == null) {
                synchronized (this) {
                    if (locationService == null) {
                        locationService = new LocationService(context);
                    }
                }
            }
            if(myLocationListenner == null){
                synchronized (this){
                    if(myLocationListenner == null){
                        myLocationListenner = new MyLocationListenner();
                    }
                }
            }
            // The same listener object is passed on every request, since it is built only once
            // until destroyHandler clears it.
            locationService.registerListener(myLocationListenner);
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            locationService.start();
            // A fix kept from an earlier callback answers immediately. With none yet, the flag
            // hands the reply to onReceiveLocation.
            if(mlocation!=null){
                returnLocationInfo();
            }else{
                returnLocationWhenGetLocation = true;
            }
        }
    }
    MyLocationListenner myLocationListenner;
    boolean returnLocationWhenGetLocation = false;
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored. Each non-null fix replaces mlocation, but only a pending
            // request triggers a reply, so later fixes just refresh the cache.
            if (location != null){
                mlocation = location;
                if(returnLocationWhenGetLocation){
                    returnLocationInfo();
                    returnLocationWhenGetLocation = false;
                }
            }
        }
        @Override
        public void onConnectHotSpotMessage(String s, int i){}
    }
    private String returnCoordType = null;

    private void returnLocationInfo() {
        ((MainActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                returnLocationWhenGetLocation = false;
                if(returnCoordType!=null&&mlocation!=null){
                    Map<String,Object> resultInfo = new HashMap<>();
                    resultInfo.put(PARAM_COORDTYPE,returnCoordType);
                    // The stored fix is treated as GCJ-02 and converted to the requested type. A
                    // null Gps means the conversion failed, and the reply carries only coordtype
                    // with -2.
                    Gps gps = PositionUtil.GCJ02ToTypeGps(returnCoordType,mlocation.getLatitude(),mlocation.getLongitude());
                    if(gps==null){
                        returnResultMsg(RESULT_FAIL, resultInfo);
                    }else{
                        resultInfo.put("latitude", gps.getWgLat() + "");
                        resultInfo.put("longitude", gps.getWgLon() + "");
                        resultInfo.put("accuracy", mlocation.getRadius()+"");
                        resultInfo.put("locationName", mlocation.getAddrStr());
                        returnResultMsg(RESULT_SUCCESS, resultInfo);
                        // Cleared only after success, so the next reply depends on handler setting
                        // the type again.
                        returnCoordType = null;
                    }
                }else{
                    returnResultMsg(RESULT_FAIL,null);
                }
            }
        });

    }

    @Override
    public void destroyHandler(){
        if(locationService!=null) {
            locationService.unregisterListener(myLocationListenner);
            locationService.stop();
        }
        //让gc将myLocationListenner所占用的内存空间释放
        myLocationListenner=null;
    }

    /**
     * -2 is sent both for an unsupported coordtype and for a reply that cannot produce
     * coordinates.
     */
    private static final int RESULT_FAIL = -2;
    private static final int RESULT_SERVICEWRONG = -3;
}
