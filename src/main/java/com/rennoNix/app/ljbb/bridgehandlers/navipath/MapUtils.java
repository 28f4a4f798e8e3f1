package com.rennoNix.app.ljbb.bridgehandlers.navipath;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The map apps the navigation sheet can open.
 */
public class MapUtils {
    public static final String BaiDuMap = "com.baidu.BaiduMap";
    public static final String GaoDeMap = "com.autonavi.minimap";
    public static final String TencentMap = "com.tencent.map";
    public static final String GoogleMap = "com.google.android.apps.maps";

    /** Whether the app with this package name is installed. */
    public static boolean isAvailable(Context context, String packageName) {
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
