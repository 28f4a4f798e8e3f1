/*
 * Bridge handler that opens ScanGoodsActivity for scanning goods and answers the page in a second
 * step. handler starts the activity for a result with MainActivity.SCANNING_REQUEST_GOODS_CODE and
 * sends nothing itself; the answer goes out only when handleScanResult is later called with the
 * scanned text.
 */
package com.rennoNix.app.ljbb.bridgehandlers.twoscan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.activitys.ScanGoodsActivity;
import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;

import java.util.HashMap;
import java.util.Map;

public class TwoScanGoodsRequestHandler extends BaseBridgeHander {

    public static final int RESULT_FAIL = -1;

    private static TwoScanGoodsRequestHandler instance = null;

    private TwoScanGoodsRequestHandler(Context context){
        super(context);
    }

    public static TwoScanGoodsRequestHandler getInstance(Context context, boolean mustRecreate) {

        if(instance == null || mustRecreate) {
            synchronized (TwoScanGoodsRequestHandler.class){
                if(instance == null || mustRecreate) {
                    instance = new TwoScanGoodsRequestHandler(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void handler(Map<String, String> params) {
        Intent intent = new Intent();
        intent.setClass(context, ScanGoodsActivity.class);
        // CLEAR_TOP reuses a ScanGoodsActivity already in the task, closing whatever sits above
        // it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((MainActivity) context).startActivityForResult(intent, MainActivity.SCANNING_REQUEST_GOODS_CODE);
    }

    /**
     * resultCode is ignored; null or empty text gives RESULT_FAIL, otherwise the text is sent
     * under the key result.
     */
    public void handleScanResult(Integer resultCode, String scanResult) {

        if(TextUtils.isEmpty(scanResult)) {
            returnResultMsg(RESULT_FAIL, null);
        } else {
            Map<String, Object> infos = new HashMap<>();
            infos.put("result", scanResult);
            returnResultMsg(RESULT_SUCCESS, infos);
        }
    }

}
