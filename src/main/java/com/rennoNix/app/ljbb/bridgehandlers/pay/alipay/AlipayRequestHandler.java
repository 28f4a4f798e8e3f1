/*
 * Bridge handler that starts an Alipay payment from the payInfo parameter, or reports RESULT_FAIL
 * at once when that key is missing; a started payment answers the page later through aliPayHandler
 * from the base class.
 */
package com.rennoNix.app.ljbb.bridgehandlers.pay.alipay;

import android.content.Context;

import com.rennoNix.app.ljbb.utils.alipay.AliPayManager;

import java.util.Map;

public class AlipayRequestHandler extends BaseAlipayBridgeHandler {

    public static final String PAY_INFO = "payInfo";

    private static AlipayRequestHandler instance = null;

    private AlipayRequestHandler(Context context) {
        super(context);
    }

    /**
     * Reuses the shared handler unless none exists or mustRecreate is true, in which case a new
     * one is built with the given context.
     */
    public static AlipayRequestHandler getInstance(Context context, boolean mustRecreate) {
        if(instance == null || mustRecreate) {
            synchronized (AlipayRequestHandler.class){
                if(instance == null || mustRecreate) {
                    instance = new AlipayRequestHandler(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void handler(Map<String, String> params) {

        if(params.get(PAY_INFO) == null) {
            returnResultMsg(RESULT_FAIL, null);
        } else {
            AliPayManager.getInstance(context, aliPayHandler).pay(params.get(PAY_INFO));
        }
    }

}
