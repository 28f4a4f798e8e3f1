/*
 * Camera scanning screen: a ZXing view recognizes codes, and each non-empty result vibrates the
 * device and goes to the inherited lookup with its barcode format and isScanCode set to true.
 * stopScan and startScan map to stopSpot and startSpot, so recognition pauses during a lookup and
 * resumes when it fails or when the dialog's buttons close it. onStart opens the camera and starts
 * recognition, and onStop stops both. A flashlight toggle and a button that calls the activity's
 * operateFinishOperate complete the screen.
 */
package com.rennoNix.app.ljbb.fragment;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.rennoNix.app.R;
import com.rennoNix.app.ljbb.activitys.ScanGoodsActivity;
import com.rennoNix.app.ljbb.utils.zxing.ZXingView;
import com.rennoNix.app.ljbb.utils.zxing.core.QRCodeView;

/**
 *   扫描来源: ScanGoodsActivity
 */
public class ScanGoodFragment extends BaseScanGoodFragment implements QRCodeView.Delegate {
    private static final String TAG = ScanGoodsActivity.class.getSimpleName();
    /**
     * 二维码控件；
     */
    private QRCodeView mQRCodeView;
    private ImageView scanLightIv;

    private View rootView = null;
    /**
     * Starts false and is flipped with each tap on the light icon, which picks the flashlight call
     * and the icon image.
     */
    boolean isLightOn = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载Layout布局；
        rootView = View.inflate(getActivity(), R.layout.fragment_good_scan_layout, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here because rootView was already inflated in onCreateView, which runs
        // before this callback.
        initViews();
    }

    private void initViews() {
        mQRCodeView = (ZXingView)rootView.findViewById(R.id.zxingview);
        scanLightIv = (ImageView)rootView.findViewById(R.id.lightiv);

        mQRCodeView.setDelegate(this);

        scanLightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLightOn){
                    mQRCodeView.closeFlashlight();
                    scanLightIv.setImageResource(R.drawable.qrcode_scan_btn_flash_nor);
                    isLightOn = false;
                }
                else{
                    mQRCodeView.openFlashlight();
                    scanLightIv.setImageResource(R.drawable.qrcode_scan_btn_flash_down);
                    isLightOn = true;
                }
            }
        });
        // 去购物车
        rootView.findViewById(R.id.scan_goto_car_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScanGoodsActivity)getActivity()).operateFinishOperate();
            }
        });
    }

    @Override
    protected void showCodeEmptyTip() {
        Toast.makeText(getActivity(), "未获取到商品编号信息", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void stopScan() {
        mQRCodeView.stopSpot();
    }

    @Override
    protected void startScan() {
        mQRCodeView.startSpot();
    }

    @Override
    public void onStart() {
        // Runs each time the fragment becomes visible, so coming back from the background reopens
        // the camera and restarts recognition.
        super.onStart();
        // 打开摄像头开始预览，但是并未开始识别
        mQRCodeView.startCamera();

        // 显示扫描框
        mQRCodeView.showScanRect();

        // 开始识别
        mQRCodeView.startSpot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        mQRCodeView.stopCamera();             // 关闭摄像头预览，并且隐藏扫描框
        // Recognition is stopped as well, so the next onStart begins from a known state.
        mQRCodeView.stopSpot();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator)getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds as feedback for an accepted scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(Result result) {
        // Null or empty results are ignored, with no vibration and no request.
        if(result == null || TextUtils.isEmpty(result.getText())){
            return;
        }
        vibrate();
        final String resultStr = result.getText();
        String resultTypes = "";
        // Without a format, resultTypes stays an empty string.
        if(result.getBarcodeFormat() != null)
            resultTypes = result.getBarcodeFormat().toString();

        askAndShowGoodsInfo(resultStr, resultTypes, true);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }
}
