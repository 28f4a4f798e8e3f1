/*
 * Camera scanner screen that hands the first decoded code back to its caller. onCreate makes this
 * activity the ZXingView's delegate. onStart and onStop start and stop the camera and spotting as
 * the screen is shown and hidden, and onDestroy releases the view. A decode sets RESULT_OK with
 * the text and the format name, then finishes.
 */
package com.rennoNix.app.ljbb.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.Result;
import com.rennoNix.app.R;
import com.rennoNix.app.ljbb.utils.zxing.ZXingView;
import com.rennoNix.app.ljbb.utils.zxing.core.QRCodeView;

/**
 * 扫码界面 (TwoScanRequestHandler, request code 1): finishes with RESULT_OK and the extras
 * "result" (the text) and "resultTypes" (the format's name) on the first decoded code; back
 * finishes it cancelled with an empty Intent, so MainActivity answers the page with -1.
 */
public class MipcaCaptureActivity extends Activity implements QRCodeView.Delegate {

    private QRCodeView mQRCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is opened here and closed in onStop, so it is held only while the screen is
        // visible and is reopened on return.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        mQRCodeView.stopSpot();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The empty Intent gives the caller non-null data even on cancel.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onScanQRCodeSuccess(Result result) {
        // isFinishing stops a second decode from overwriting the result before finish takes
        // effect. A null result or empty text returns early, and the screen stays open.
        if (isFinishing() || result == null || TextUtils.isEmpty(result.getText())) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("result", result.getText());
        data.putExtra("resultTypes", result.getBarcodeFormat().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only a toast: no result is set and the screen stays open, so backing out still gives
        // RESULT_CANCELED.
        Toast.makeText(this, "打开相机出错", Toast.LENGTH_SHORT).show();
    }
}
