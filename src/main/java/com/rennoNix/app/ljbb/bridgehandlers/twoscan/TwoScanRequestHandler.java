/*
 * Bridge handler for a general scan: handler opens MipcaCaptureActivity for a result under
 * MainActivity.SCANNING_REQUEST_CODE without replying, and handleScanResult sends the outcome
 * later. The context must be a MainActivity for the launch cast to succeed.
 */
package com.rennoNix.app.ljbb.bridgehandlers.twoscan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.activitys.MipcaCaptureActivity;
import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;

import java.util.HashMap;
import java.util.Map;

public class TwoScanRequestHandler extends BaseBridgeHander {

    public static final int RESULT_FAIL = -1;

    private static TwoScanRequestHandler instance = null;

    private TwoScanRequestHandler(Context context){
        super(context);
    }

    public static TwoScanRequestHandler getInstance(Context context, boolean mustRecreate) {

        if(instance == null || mustRecreate) {
            synchronized (TwoScanRequestHandler.class){
                if(instance == null || mustRecreate) {
                    instance = new TwoScanRequestHandler(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void handler(Map<String, String> params) {
        Intent intent = new Intent();
        intent.setClass(context, MipcaCaptureActivity.class);
        // CLEAR_TOP brings an existing MipcaCaptureActivity in the task back to the top and closes
        // the activities above it rather than opening a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((MainActivity) context).startActivityForResult(intent, MainActivity.SCANNING_REQUEST_CODE);
    }

    /**
     * The type value goes out next to the text under the keys result and type; a null or empty
     * scan text yields RESULT_FAIL with no data, so type is dropped then.
     */
    public void handleScanResult(Integer resultCode, String scanResult, String type) {

        if(TextUtils.isEmpty(scanResult)) {
            returnResultMsg(RESULT_FAIL, null);
        } else {
            Map<String, Object> infos = new HashMap<>();
            infos.put("result", scanResult);
            infos.put("type", type);
            returnResultMsg(RESULT_SUCCESS, infos);
        }
    }

}
