/*
 * Bridge handler that opens ShareSDK's one-key share panel with the call's title, url, text and
 * images values and reports the outcome back through returnResultMsg. A request with none of
 * title, text or images is refused with SHARE_RESULT_PARAMERROR before the SDK is touched.
 * Otherwise the panel is configured, given an extra copy-link button and shown, and the result
 * arrives later through the PlatformActionListener, which maps complete, error and cancel to
 * RESULT_SUCCESS, SHARE_RESULT_FAIL and SHARE_RESULT_CANCEL.
 */
package com.rennoNix.app.ljbb.bridgehandlers.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.rennoNix.app.R;
import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;
import com.rennoNix.app.ljbb.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareRequestHandler extends BaseBridgeHander {

    public static final int SHARE_RESULT_CANCEL = -1;
    public static final int SHARE_RESULT_FAIL = -2;
    public static final int SHARE_RESULT_PARAMERROR = -3;

    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String TEXT = "text";
    public static final String IMG_URL = "images";

    private static ShareRequestHandler instance = null;

    /**
     * Gives the shared handler, building a fresh one bound to this context when none exists or
     * mustRecreate is true.
     */
    public static ShareRequestHandler getInstance(Context context, boolean mustRecreate) {

        if(instance == null || mustRecreate) {
            synchronized (ShareRequestHandler.class){
                if(instance == null || mustRecreate) {
                    instance = new ShareRequestHandler(context);
                }
            }
        }

        return instance;
    }

    private ShareRequestHandler(Context context){
        super(context);
    }

    @Override
    public void handler(final Map<String, String> params) {

        // Refused only when title, text and images are all empty, so a request carrying just a url
        // still fails with SHARE_RESULT_PARAMERROR (-3).
        if(TextUtils.isEmpty(params.get(TITLE)) && TextUtils.isEmpty(params.get(TEXT)) && TextUtils.isEmpty(params.get(IMG_URL))) {
            returnResultMsg(SHARE_RESULT_PARAMERROR, null);
        } else {
            //实例化分享sdk
            ShareSDK.initSDK(context);
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题
            oks.setTitle(params.get(TITLE));
            // titleUrl是标题的网络链接
            oks.setTitleUrl(params.get(URL));
            // url是分享链接
            oks.setUrl(params.get(URL));
            // text是分享文本
            oks.setText(params.get(TEXT));
            // 没有网络图片时分享本地保存的logo
            if(TextUtils.isEmpty(params.get(IMG_URL))){
                // Without an images value, the path returned by AppUtils.saveLogoToFile is shared
                // instead of an image URL.
                oks.setImagePath(AppUtils.saveLogoToFile(this.context));
            }else {
                oks.setImageUrl(params.get(IMG_URL));
            }

            // 自定义的“复制链接”按钮的点击回调
            oks.setCustomerLogo(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.copy), "复制链接", new View.OnClickListener() {
                // Reads url from the captured params only when tapped, which is why params is
                // final; with an empty url the tap does nothing.
                public void onClick(View v) {
                    String copyUrl = params.get(URL);
                    if(!TextUtils.isEmpty(copyUrl)){
                        //得到剪切板管理器
                        ClipboardManager cmb = (ClipboardManager) ShareRequestHandler.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(copyUrl);

                        // Reads the clipboard back and shows the toast only when it holds exactly
                        // the copied url.
                        String result = cmb.getText().toString();
                        if (result != null && result.equals(copyUrl)){
                            Toast.makeText(ShareRequestHandler.this.context, "复制链接成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Each callback sends one result code with no data, so the bridge call is answered
            // only once the panel reports an outcome.
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    ShareRequestHandler.this.returnResultMsg(RESULT_SUCCESS, null);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ShareRequestHandler.this.returnResultMsg(SHARE_RESULT_FAIL, null);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ShareRequestHandler.this.returnResultMsg(SHARE_RESULT_CANCEL, null);
                }
            });
            // 启动分享GUI
            oks.show(context);
        }
    }

}
