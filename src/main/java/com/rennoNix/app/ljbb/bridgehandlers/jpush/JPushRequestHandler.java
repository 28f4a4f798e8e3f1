/*
 * Answers a bridge request for the push registration ID. A value cached in preferences is used
 * first, and otherwise the JPush SDK is asked. Any non-empty ID is written back to preferences and
 * returned under the key registId. getInstance hands out one shared handler and builds a new one
 * when none exists or when mustRecreate is true.
 */
package com.rennoNix.app.ljbb.bridgehandlers.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;
import com.rennoNix.app.ljbb.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class JPushRequestHandler extends BaseBridgeHander {
    private static JPushRequestHandler instance;
    public static JPushRequestHandler getInstance(Context context, boolean mustRecreate){
        // The test is repeated inside the lock so two threads that both see null do not each build
        // a handler. With mustRecreate true, every call replaces the shared instance.
        if(instance==null||mustRecreate){
            synchronized (JPushRequestHandler.class) {
                if (instance==null||mustRecreate) {
                    instance = new JPushRequestHandler(context);
                }
            }
        }
        return instance;
    }

    protected JPushRequestHandler(Context context) {
        super(context);
    }

    @Override
    public void handler(Map<String, String> params) {
        //如果本地存在registerID直接返回，否则获取极光的registerID，获取到后存入本地
        String registId = PreferenceUtils.getStringInfo(context, PreferenceUtils.KEY_JPUSH_REGISTID);
        // An empty or missing cached value makes the SDK the fallback source.
        if(TextUtils.isEmpty(registId)){
            registId = JPushInterface.getRegistrationID(context);
        }
        if(!TextUtils.isEmpty(registId)){
            // The ID is stored again even when it came from preferences, so the cache holds the
            // last ID returned.
            PreferenceUtils.setValue(context, PreferenceUtils.KEY_JPUSH_REGISTID, registId);
            Map<String,Object> resultInfos = new HashMap<String,Object>();
            resultInfos.put("registId",registId);
            returnResultMsg(RESULT_SUCCESS,resultInfos);
        }else{
            // -1 with no data map means neither preferences nor the SDK had an ID yet.
            returnResultMsg(-1,null);
        }
    }
}
