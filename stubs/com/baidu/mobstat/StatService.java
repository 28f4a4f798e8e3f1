// Stand-in for Baidu's stats SDK (com.baidu.mobstat.StatService): an analytics service that sends
// to Baidu's servers (and fails Java 17's verifier). Here it only logs pages and their time on
// screen when debug is on; nothing is sent anywhere.
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {

    private static final String TAG = "StatService";
    private static boolean debug;
    private static final Map<String, Long> pageStarts = new HashMap<>();

    public static void start(Context context) {
    }

    public static void setDebugOn(boolean debugOn) {
        debug = debugOn;
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        pageStarts.put(pageName, SystemClock.elapsedRealtime());
        if (debug) {
            Log.d(TAG, "page start " + pageName);
        }
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = pageStarts.remove(pageName);
        if (debug) {
            Log.d(TAG, "page end " + pageName
                    + (start == null ? "" : ", " + (SystemClock.elapsedRealtime() - start) + " ms on screen"));
        }
    }
}
