/*
 * Receives WeChat's result intents through IWXAPI.handleIntent, both at creation and on a new
 * intent. It turns a payment response into one of three result codes for the main activity. The
 * activity sets no content view and finishes after any response.
 */
package com.rennoNix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this class with the pay result; it answers the page's weipayRequest through the
 * main screen and finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A response that is not a payment, or no live main screen, skips the reply, but the
        // activity still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && MainActivity.instance != null) {
            int code;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                code = MainActivity.WEIPAY_RESULT_CODE_SUCCESS;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL || resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                code = MainActivity.WEIPAY_RESULT_CODE_FAIL;
            } else {
                code = MainActivity.WEIPAY_RESULT_CODE_CONFIRMING;
            }
            MainActivity.instance.returnResultMsg(code, null);
        }
        finish();
    }
}
