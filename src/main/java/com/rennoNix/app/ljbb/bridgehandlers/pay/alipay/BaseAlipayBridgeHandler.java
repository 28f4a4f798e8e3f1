/*
 * Base for Alipay bridge handlers that turns payment messages into bridge results: aliPayHandler
 * reads msg.what, and for 1 sends the text of msg.obj under resultInfo with code
 * ALIPAY_RESULT_CODE_SUCCESS, while for -1 it sends RESULT_FAIL with no data.
 */
package com.rennoNix.app.ljbb.bridgehandlers.pay.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAlipayBridgeHandler extends BaseBridgeHander {

    public static final int RESULT_FAIL = -1;
    public static final int ALIPAY_RESULT_CODE_SUCCESS = 0;

    protected BaseAlipayBridgeHandler(Context context) {
        super(context);
    }

    // 1: pay result returned, -1: pay failed
    protected Handler aliPayHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Any other what value is ignored and produces no result at all.
            switch (msg.what) {
                case 1: {
                    // msg.obj must be non-null for code 1, since toString is called on it.
                    aliPayResult(msg.obj.toString());
                    break;
                }
                case -1: {
                    aliPayFailed();
                    break;
                }
            }
        }
    };

    private void aliPayResult(String result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("resultInfo", result);

        returnResultMsg(ALIPAY_RESULT_CODE_SUCCESS, params);
    }

    protected void aliPayFailed() {

        returnResultMsg(RESULT_FAIL, null);
    }

}
