/*
 * Broadcast receiver that, for every intent it receives, creates a WeChat API object and registers
 * the app ID from Constants with it.
 */
package com.rennoNix.app.ljbb.utils.weipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 将该app注册到微信
 */
public class AppRegister extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {   
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(Constants.APP_ID);
    }
}
