/*
 * A bridge handler that, when invoked, asks MainActivity to reload the URL in the static
 * reloadUrl, but only when the network is available and a URL has been set. A single instance
 * lives in a static field, and getInstance replaces it whenever mustRecreate is true.
 */
package com.rennoNix.app.ljbb.bridgehandlers;

import android.content.Context;

import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;
import com.rennoNix.app.ljbb.utils.NetWorkUtil;

import java.util.Map;

public class RefreshRequestHandler extends BaseBridgeHander{

    private static RefreshRequestHandler instance = null;

    private RefreshRequestHandler(Context context) {
        super(context);
    }

    public static RefreshRequestHandler getInstance(Context context,boolean mustRecreate){
        if(instance == null || mustRecreate){
            synchronized (RefreshRequestHandler.class){
                if(instance == null || mustRecreate){
                    instance = new RefreshRequestHandler(context);
                }
            }
        }
        return instance;
    }

    public static String reloadUrl = null;
    @Override
    public void handler(Map<String, String> params) {
        // The context is cast to MainActivity, so the instance must have been created with that
        // activity.
        if(NetWorkUtil.isNetworkAvailable(context) && reloadUrl != null){
            ((MainActivity)context).reloadUrl(reloadUrl);
        }
    }

}
