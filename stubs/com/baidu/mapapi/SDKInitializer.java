// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): not served here; the map
// renderer is not rebuilt, so there is nothing to initialize.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
