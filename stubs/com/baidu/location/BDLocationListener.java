// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener): not served here.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String s, int i);
}
