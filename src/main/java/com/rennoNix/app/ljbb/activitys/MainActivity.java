/*
 * Hosts a BridgeWebView that shows shop pages, shows a native header bar only for pages off the
 * shop.example host, and lets page JavaScript reach native features through named bridge handlers
 * registered in onCreate. onCreate picks the start URL from the intent's "url" extra, or from a
 * matching deep-link query, and passes it to loadUrl. loadUrl checks the HTTP status on a
 * background thread, and mHandler shows a bundled error page on 404 or 5xx. Scanner activity
 * results come back through onActivityResult and go to the scan handlers' singletons. The activity
 * itself answers "weipayRequest": handler(String) parses the JSON, handler(Map) validates it and
 * sends a PayReq through msgApi, and returnResultMsg replies through the stored callback.
 */
package com.rennoNix.app.ljbb.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.rennoNix.app.R;
import com.rennoNix.app.ljbb.bean.GoodScanInfo;
import com.rennoNix.app.ljbb.bridgehandlers.RefreshRequestHandler;
import com.rennoNix.app.ljbb.bridgehandlers.imgscan.ImageScanRequestHandler;
import com.rennoNix.app.ljbb.bridgehandlers.imgscan.ImageScanRequestHandlerall;
import com.rennoNix.app.ljbb.bridgehandlers.jpush.JPushRequestHandler;
import com.rennoNix.app.ljbb.bridgehandlers.location.BaiDuLocationRequestHandler;
import com.rennoNix.app.ljbb.bridgehandlers.navipath.NavPathRequestHandler;
import com.rennoNix.app.ljbb.bridgehandlers.pay.alipay.AlipayRequestHandler;
import com.rennoNix.app.ljbb.bridgehandlers.share.PageTitleContentSettingHandler;
import com.rennoNix.app.ljbb.bridgehandlers.share.ShareRequestHandler;
import com.rennoNix.app.ljbb.bridgehandlers.twoscan.TwoScanGoodsRequestHandler;
import com.rennoNix.app.ljbb.bridgehandlers.twoscan.TwoScanRequestHandler;
import com.rennoNix.app.ljbb.bridgerequester.LogJsRequester;
import com.rennoNix.app.ljbb.jsbridge.BridgeHandler;
import com.rennoNix.app.ljbb.jsbridge.BridgeWebView;
import com.rennoNix.app.ljbb.jsbridge.BridgeWebViewClient;
import com.rennoNix.app.ljbb.jsbridge.CallBackFunction;
import com.rennoNix.app.ljbb.utils.AppUtils;
import com.rennoNix.app.ljbb.utils.NetWorkUtil;
import com.rennoNix.app.ljbb.utils.PreferenceUtils;
import com.rennoNix.app.ljbb.utils.weipay.Constants;
import com.rennoNix.app.ljbb.utils.weipay.WeiPayManager;
import com.rennoNix.app.ljbb.view.CustomPopWindow;
import com.rennoNix.app.ljbb.view.nicedialog.BaseNiceDialog;
import com.rennoNix.app.ljbb.view.nicedialog.NiceDialog;
import com.rennoNix.app.ljbb.view.nicedialog.ViewConvertListener;
import com.rennoNix.app.ljbb.view.nicedialog.ViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements BridgeHandler {
    /**
     * Set to true in onCreate and back to false in onDestroy, but only by instances that are not
     * PushInfoActivity, so that subclass never changes the flag.
     */
    public static Boolean hasMainActivity = false;

    /**
     * Request codes that onActivityResult switches on to decide which scan handler gets the
     * returned data.
     */
    public static final int SCANNING_REQUEST_GOODS_CODE = 2;
    public static final int SCANNING_REQUEST_CODE = 1;
    /**
     * Set by every onCreate and cleared by every onDestroy, so destroying an older instance also
     * clears a newer one's reference.
     */
    public static MainActivity instance = null;


    /**
     * JSON keys that handler(Map) copies into the PayReq; each one must be non-empty or the
     * request fails with RESULT_FAIL.
     */
    public static final String NONCE_STR = "noncestr";

    public static final String PACKAGE_VALUE = "package";
    public static final String PARTNER_ID = "partnerid";
    public static final String PREPAY_ID = "prepayid";
    public static final String APP_ID = "appid";
    public static final String SIGN = "sign";
    public static final String TIME_STAMP = "timestamp";

    public static final int WEIPAY_RESULT_CODE_SUCCESS = 0;
    public static final int WEIPAY_RESULT_CODE_FAIL = -2;
    public static final int WEIPAY_RESULT_CODE_CONFIRMING = -3;


    /**
     * Rebuilt each time the "more" button is tapped; the menu buttons bound in handleLogic dismiss
     * whichever window was built last.
     */
    protected CustomPopWindow popWindow = null;

    private LinearLayout popBtnHome;
    private LinearLayout popBtnCart;

    /**
     * URL of the last non-shop page that finished loading, used as the share link; while null,
     * sharing falls back to the shop home URL.
     */
    protected String currentUrl = null;

    protected BridgeWebView webView;

    /**
     * Callback of the most recent weipayRequest; returnResultMsg writes to it, so a newer request
     * replaces where older results are delivered.
     */
    CallBackFunction function;

    protected ImageView back;
    protected ImageView share;
    protected ImageView more;
    protected RelativeLayout headerContainer;
    // header
    protected TextView headerTitleTv;

    /**
     * Keyed by page URL; each list is [title, ""] as written by setTitleContent, and the
     * long-press image share reads it.
     */
    private Map<String, List<String>> shareParams = new HashMap<>();

    /**
     * Created on the main thread, so handleMessage runs there and may touch the WebView.
     * checkUrlStateCode's worker posts the status in what and the URL in obj. For 404 or any
     * status of 500 or more, it saves the URL for RefreshRequestHandler and loads the offline
     * error page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int state = msg.what;
            switch (state) {
                default:
                    if ((state == 404 || state >= 500) && webView != null) {
                        String url = (String) msg.obj;
                        if (url != null) {
                            RefreshRequestHandler.reloadUrl = url;
                        }
                        webView.loadUrl("file:///android_asset/netWorkError.html");
                    }
                    break;
            }
        }
    };

    /**
     * Blocking GET with 5-second connect and read timeouts that returns the status code. Any
     * IOException, including a timeout, gives -1, which is neither 404 nor 500 or more, so an
     * unreachable host never triggers the error page through this path.
     */
    private int getResponseCode(String urlStr) {
        URL url;
        int state = 200;
        try {
            url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            state = conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            state = -1;
        }
        return state;
    }

    /**
     * Only strings starting with "http" are checked, which covers https. Each call starts its own
     * thread because the network request must not run on the main thread. The WebView load in
     * loadUrl goes ahead at the same time, so the error page can replace a page that has already
     * started rendering.
     */
    public void checkUrlStateCode(final String mUrl) {
        if (mUrl != null && mUrl.startsWith("http")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int state = getResponseCode(mUrl);
                    switch (state) {
                        default:
                            if (state == 404 || state >= 500) {
                                android.os.Message message = mHandler.obtainMessage();
                                message.what = state;
                                message.obj = mUrl;
                                mHandler.sendMessage(message);
                            }
                            break;
                    }
                }
            }).start();
        }
    }

    /**
     * Epoch milliseconds of the last back key press that the WebView history consumed.
     */
    public static Long backPressTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(this instanceof PushInfoActivity)) {
            hasMainActivity = true;
        }

        instance = this;

        setContentView(R.layout.activity_mainwebview);
        // An empty preference means first launch: the marker is stored before the coupon dialog is
        // shown, so the dialog appears only once per install.
        String isFirstIn = PreferenceUtils.getStringInfo(MainActivity.this, "isfirstin");
        if (TextUtils.isEmpty(isFirstIn)) {
            PreferenceUtils.setValue(MainActivity.this, "isfirstin", "isfirstin");
            showYHQDialog();
        }
        webView = (BridgeWebView) findViewById(R.id.webView);

        /**
         * header
         */
        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.share);
        more = (ImageView) findViewById(R.id.more);

        headerContainer = (RelativeLayout) findViewById(R.id.headerContainer);
        headerTitleTv = (TextView) findViewById(R.id.headerTitleTv);

        // Starts hidden; the URL load callbacks and loadUrl decide later whether to show it.
        headerContainer.setVisibility(View.GONE);


        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title resolution order is header text, then page title, then a fixed default
                // string. For example, an empty header with page title "Cart" shares "Cart". The
                // share text is the same string as the title.
                String shareTitle = null;
                if (headerTitleTv.getText() != null) {
                    shareTitle = headerTitleTv.getText().toString();
                }

                if (TextUtils.isEmpty(shareTitle)) {
                    shareTitle = webView.getTitle();
                }
                if (TextUtils.isEmpty(shareTitle)) {
                    shareTitle = "示例商城";
                }

                String shareContent = shareTitle;
                ShareSDK.initSDK(MainActivity.this);
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                String mainUrl = "http://m.shop.example";
                if (currentUrl != null) {
                    mainUrl = currentUrl;
                }
                oks.setTitle(shareTitle);
                oks.setUrl(mainUrl);
                oks.setText(shareContent);
                // The image comes from the app logo written to a local file by
                // AppUtils.saveLogoToFile.
                oks.setImagePath(AppUtils.saveLogoToFile(MainActivity.this));  //本地路径

                // 将快捷分享的操作结果将通过OneKeyShareCallback回调
                oks.setCallback(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Toast.makeText(getApplicationContext(), "分享已取消", Toast.LENGTH_SHORT).show();
                    }


                });
// 启动分享GUI
                oks.show(getApplicationContext());
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu view is inflated fresh on each tap, so handleLogic must rebind the
                // listeners and the popBtn fields always refer to the newest menu.
                View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.pop_menu_layout, null);
                handleLogic(contentView);
                popWindow = new CustomPopWindow.PopupWindowBuilder(MainActivity.this)
                        .setView(contentView)
                        .setFocusable(true)
                        .setOutsideTouchable(true)
                        .create()
                        .showAsDropDown(more, 0, 10);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only pages off the shop host record a share title; an empty title falls back to
                // the page URL.
                if (webView.getUrl() != null && !webView.getUrl().contains("shop.example")) {
                    setTitleContent((TextUtils.isEmpty(title) ? webView.getUrl() : title), "");

                }
            }
        });
        webView.setUrlLoadListener(new BridgeWebViewClient.UrlLoadListener() {
            @Override
            public void onLoadUrl(String url) {
                if (url != null && url.contains("shop.example")) {
                    headerContainer.setVisibility(View.GONE);
                } else if (url != null && (url.startsWith("yy://return/") || url.startsWith("yy://"))) {
                } else {
                    headerContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadUrlFinished(String url) {
                // Same header rule as onLoadUrl. For non-shop pages it also records currentUrl for
                // sharing and sets the header text, using the default title when the page has
                // none.
                if (url != null && url.contains("shop.example")) {
                    headerContainer.setVisibility(View.GONE);
                } else if (url != null && (url.startsWith("yy://return/") || url.startsWith("yy://"))) {
                } else {
                    headerContainer.setVisibility(View.VISIBLE);
                    currentUrl = url;
                    String title = webView.getTitle();
                    if (TextUtils.isEmpty(title)) {
                        title = "示例商城";
                    }
                    headerTitleTv.setText(title);
                }
            }
        });
        // The deep-link query "url" overrides the "url" extra only when it matches the shop
        // pattern. If both are absent, params stays null and loadUrl falls back to the home page.
        String params = null;
        Intent intent = getIntent();
        if (intent != null) {
            params = intent.getStringExtra("url");
        }
        if (intent != null && intent.getData() != null) {
            String paramUrl = intent.getData().getQueryParameter("url");
            Set<String> names = intent.getData().getQueryParameterNames();
            // a link from outside opens only the shop's own pages: the JS bridge's jobs are theirs
            if (!TextUtils.isEmpty(paramUrl) && paramUrl.matches("(?i)https?://([\\w-]+\\.)*shop\\.example([/?#].*)?")) {
                params = paramUrl;
                StringBuilder sb = new StringBuilder(params);
                if (names.size() != 0) {
                    if (params.indexOf("?") == -1) {
                        sb.append("?");
                    }
                    for (String name : names) {
                        if (!TextUtils.isEmpty(name) && !name.equalsIgnoreCase("url")) {
                            sb.append("&");
                            sb.append(Uri.encode(name));
                            sb.append("=");
                            sb.append(Uri.encode(intent.getData().getQueryParameter(name)));
                        }
                    }
                }
                params = sb.toString();
            }
        }
        loadUrl(params);

        /**
         * 长按网页中的图片
         */
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                if (hitTestResult != null && webView.getUrl() != null
                        && hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    String imgUrl = hitTestResult.getExtra();
                    Map<String, String> imageParams = new HashMap<>();
                    imageParams.put("images", imgUrl);

                    List<String> params = shareParams.get(webView.getUrl());
                    String shareTitle = null;
                    String shareContent = null;

                    if (params != null) {
                        if (params.size() >= 1) {
                            shareTitle = params.get(0);
                        } else {
                            shareTitle = webView.getUrl();
                        }
                        if (params.size() >= 2) {
                            shareContent = params.get(1);
                        } else {
                            shareContent = "";
                        }
                    } else {
                        shareTitle = webView.getUrl();
                    }

                    if (TextUtils.isEmpty(shareTitle)) {
                        imageParams.put("title", webView.getUrl());
                    } else {
                        imageParams.put("title", shareTitle);
                    }
                    imageParams.put("text", shareContent);
                    ImageScanRequestHandler.getInstance(MainActivity.this, false).handler(imageParams);

                }
                return false;
            }
        });
        // Page JavaScript calls these handlers by their exact string names; "weipayRequest" is
        // answered by this activity's handler(String, CallBackFunction). Later lookups such as
        // those in onActivityResult and onDestroy pass false instead of true.
        webView.registerHandler("alipayRequest", AlipayRequestHandler.getInstance(this, true));
        webView.registerHandler("weipayRequest", this);
        webView.registerHandler("shareRequest", ShareRequestHandler.getInstance(this, true));
        webView.registerHandler("twoSanRequest", TwoScanRequestHandler.getInstance(this, true));
        webView.registerHandler("naviRequest", NavPathRequestHandler.getInstance(this, true));
        webView.registerHandler("imgScan", ImageScanRequestHandler.getInstance(this, true));
        webView.registerHandler("refresh", RefreshRequestHandler.getInstance(this, true));
        webView.registerHandler("locationRequest", BaiDuLocationRequestHandler.getInstance(this, true));
        webView.registerHandler("jpush", JPushRequestHandler.getInstance(this, true));
        webView.registerHandler("scanGoods", TwoScanGoodsRequestHandler.getInstance(this, true));
        webView.registerHandler("titleContent", PageTitleContentSettingHandler.getInstance(this, true));
        LogJsRequester.getInstance(this, webView).call("成功实例化 js日志打印调用者", null);

        // handler(Map) calls msgApi.sendReq, so this must already be set when a payment request
        // reaches it; the API is registered under Constants.APP_ID.
        msgApi = WXAPIFactory.createWXAPI(MainActivity.this, null);
        msgApi.registerApp(Constants.APP_ID);
    }

    IWXAPI msgApi = null;


    /**
     * Binds the popup menu buttons. Both call webView.loadUrl directly, so they skip loadUrl's
     * status check and offline fallback. Home clears history first, so back navigation does not
     * return to the pages visited before it.
     */
    private void handleLogic(View contentView) {
        popBtnHome = (LinearLayout) contentView.findViewById(R.id.popBtnHome);
        popBtnCart = (LinearLayout) contentView.findViewById(R.id.popBtnCart);
        popBtnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.clearHistory();
                webView.loadUrl("http://m.shop.example");
                popWindow.dismiss();
            }
        });
        popBtnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("http://m.shop.example/shopping-cart");
                popWindow.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            backPressTime = System.currentTimeMillis();
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cancelled scan may come back with no data
        if (data != null || requestCode == SCANNING_REQUEST_CODE && resultCode != RESULT_OK) {
            // Goods scans get here only with data present. A plain scan also gets here with no
            // data when it was cancelled, and takes the -1 branch.
            switch (requestCode) {
                case SCANNING_REQUEST_CODE: {
                    //处理扫描结果
                    if (resultCode == RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        String scanResult = bundle.getString("result");
                        String resultType = bundle.getString("resultTypes");
                        if (resultType != null) {
                            // Normalizes the scanner's format name. For example, "QR_CODE" becomes
                            // "qrcode", while "EAN_13" becomes "ean13" and is then reported as
                            // "barcode". A null type is passed through as null.
                            resultType = resultType.toLowerCase().replace("_", "");
                            if (!resultType.equals("qrcode")) {
                                resultType = "barcode";
                            }
                        }

                        // A successful scan with an empty result sends nothing back to the page.
                        if (!TextUtils.isEmpty(scanResult)) {
                            TwoScanRequestHandler.getInstance(this, false).handleScanResult(0, scanResult, resultType);
                        }
                    } else {
                        TwoScanRequestHandler.getInstance(this, false).handleScanResult(-1, null, null);
                    }
                    break;
                }

                case SCANNING_REQUEST_GOODS_CODE: {
                    // Reported with code 0 whatever resultCode is; the parcelable list is
                    // serialized to a JSON array with fastjson.
                    ArrayList<GoodScanInfo> list = data.getParcelableArrayListExtra("infos");
                    TwoScanGoodsRequestHandler.getInstance(this, false).handleScanResult(0, JSON.toJSONString(list));
                    break;
                }
                default: {

                }
                break;


            }
        }
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        this.function = function;
        final boolean canUsed = WeiPayManager.getInstance(MainActivity.this).checkCanUse();
        if (!canUsed) {
            returnResultMsg(-5, null);
        } else {
            Map<String, String> map = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(data);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!TextUtils.isEmpty(key)) {
                        map.put(key, jsonObject.getString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                function.onCallBack("json解析出错  data:" + data);
                return;
            }
            handler(map);
        }
    }

    @Override
    public void destroyHandler() {

    }


    /**
     * Sends nothing when no callback is stored. Otherwise it replies with {"code": code} plus
     * every entry whose key is non-empty and whose value is non-null. For example,
     * returnResultMsg(-7, null) sends {"code":-7}. A JSONException replies {"code":-1}.
     */
    public void returnResultMsg(Integer code, Map<String, Object> data) {
        if (function != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", code);
                if (data != null && data.size() != 0) {

                    Set<String> key = data.keySet();
                    Iterator<String> iterator = key.iterator();
                    while (iterator.hasNext()) {
                        String k = iterator.next();
                        if (!TextUtils.isEmpty(k)) {
                            Object obj = data.get(k);
                            if (obj != null) {
                                jsonObject.put(k, obj);
                            }
                        }
                    }
                }
                function.onCallBack(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                function.onCallBack("{\"code\":-1}");
            }
        }
    }

    /**
     * Code sent when any required payment field is missing or empty.
     */
    public int RESULT_FAIL = -6;

    /**
     * Checks the fields in a fixed order, and the first empty one replies RESULT_FAIL (-6). When
     * all are present it sends the PayReq and replies only if sendReq returns false (-7); this
     * method sends no reply for a request that was sent.
     */
    public void handler(Map<String, String> params) {
        if (TextUtils.isEmpty(params.get(APP_ID))) {
            returnResultMsg(RESULT_FAIL, null);
        } else if (TextUtils.isEmpty(params.get(PARTNER_ID))) {
            returnResultMsg(RESULT_FAIL, null);
        } else if (TextUtils.isEmpty(params.get(PREPAY_ID))) {
            returnResultMsg(RESULT_FAIL, null);
        } else if (TextUtils.isEmpty(params.get(PACKAGE_VALUE))) {
            returnResultMsg(RESULT_FAIL, null);
        } else if (TextUtils.isEmpty(params.get(NONCE_STR))) {
            returnResultMsg(RESULT_FAIL, null);
        } else if (TextUtils.isEmpty(params.get(TIME_STAMP))) {
            returnResultMsg(RESULT_FAIL, null);
        } else if (TextUtils.isEmpty(params.get(SIGN))) {
            returnResultMsg(RESULT_FAIL, null);
        } else {
            PayReq request = new PayReq();
            request.appId = params.get(APP_ID);
            request.partnerId = params.get(PARTNER_ID);
            request.prepayId = params.get(PREPAY_ID);
            request.packageValue = params.get(PACKAGE_VALUE);
            request.nonceStr = params.get(NONCE_STR);
            request.timeStamp = params.get(TIME_STAMP);
            request.sign = params.get(SIGN);
            boolean sendResult = msgApi.sendReq(request);
            if (!sendResult) {
                returnResultMsg(-7, null);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (webView != null && webView.getUrl() != null) {
            if (webView.getUrl().contains("shop.example")) {
                headerContainer.setVisibility(View.GONE);
            } else {
                headerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    protected void onDestroy() {
        // Clears the static references and calls destroyHandler on the handler singletons, each
        // looked up with false.
        super.onDestroy();
        if (!(this instanceof PushInfoActivity)) {
            hasMainActivity = false;
        }

        instance = null;
        AlipayRequestHandler.getInstance(this, false).destroyHandler();
        ShareRequestHandler.getInstance(this, false).destroyHandler();
        TwoScanRequestHandler.getInstance(this, false).destroyHandler();
        NavPathRequestHandler.getInstance(this, false).destroyHandler();
        BaiDuLocationRequestHandler.getInstance(this, false).destroyHandler();
        ImageScanRequestHandlerall.getInstance(this, false).destroyHandler();
        TwoScanGoodsRequestHandler.getInstance(this, false).destroyHandler();
        JPushRequestHandler.getInstance(this, false).destroyHandler();
        PageTitleContentSettingHandler.getInstance(this, false).destroyHandler();
    }

    /**
     * Does nothing while offline. When online it goes back in history if it can, for example from
     * an error page loaded over a failed page. Otherwise it loads url through loadUrl with its
     * status check.
     */
    public void reloadUrl(String url) {
        if (NetWorkUtil.isNetworkAvailable(this)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                loadUrl(url);
            }
        }

    }

    /**
     * Stores [title, ""] under the current URL, reusing an existing list by clearing it; an empty
     * title is replaced by the URL.
     */
    public void setTitleContent(String title, String key) {
        String nowUrl = webView.getUrl();
        List<String> params = shareParams.get(nowUrl);
        if (params == null) {
            params = new ArrayList<>();
        } else {
            params.clear();
        }
        String realTitle = TextUtils.isEmpty(title) ? webView.getUrl() : title;
        params.add(realTitle);
        params.add("");
        shareParams.put(nowUrl, params);
    }

    public void loadUrl(String url) {
        if (url != null && (url.startsWith("yy://return/") || url.startsWith("yy://"))) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            url = "http://m.shop.example";
        }
        checkUrlStateCode(url);
        if (NetWorkUtil.isNetworkAvailable(MainActivity.this)) {
            if (url != null && url.contains("shop.example")) {
                headerContainer.setVisibility(View.GONE);
            } else {
                headerContainer.setVisibility(View.VISIBLE);
            }
            webView.loadUrl(url);
        } else {
            RefreshRequestHandler.reloadUrl = url;
            headerContainer.setVisibility(View.VISIBLE);
            webView.loadUrl("file:///android_asset/netWorkError.html");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the StatService.onPageEnd call in onPause, both keyed by the simple class
        // name, so each visible period is recorded as one page view.
        StatService.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, getClass().getSimpleName());
    }

    /**
     * Shows the ad layout in a NiceDialog: the close button only dismisses it, and iv_go loads the
     * coupon page straight into the WebView, bypassing loadUrl's checks, before dismissing.
     */
    public void showYHQDialog() {
        NiceDialog.init()
                .setLayoutId(R.layout.ad_layout)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {

                        holder.setOnClickListener(R.id.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        holder.setOnClickListener(R.id.iv_go, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.loadUrl("https://m.shop.example/coupon/FVT8NFY/73U5FJY");

                                dialog.dismiss();
                            }
                        });


                    }
                })
                .setWidth(210)
                .setOutCancel(false)
                .setAnimStyle(R.style.EnterExitAnimation)
                .show(getSupportFragmentManager());
    }
}
