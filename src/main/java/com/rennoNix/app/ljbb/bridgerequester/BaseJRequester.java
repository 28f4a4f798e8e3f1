/*
 * Native-to-page requester that forwards a string to the page's logOnHtml JavaScript handler
 * through BridgeWebView.callHandler with the given callback; with a null webView the call is
 * silently dropped.
 */
package com.rennoNix.app.ljbb.bridgerequester;

import android.content.Context;

import com.rennoNix.app.ljbb.jsbridge.BridgeWebView;
import com.rennoNix.app.ljbb.jsbridge.CallBackFunction;

public class BaseJRequester implements JsRequester {

    protected BridgeWebView webView;
    protected Context context;

    protected BaseJRequester(Context context, BridgeWebView webView) {
        this.webView = webView;
        this.context = context;
    }

    @Override
    public void call(String params, CallBackFunction callBackFunction) {

        if(webView != null) {
            webView.callHandler("logOnHtml", params, callBackFunction);
        }
    }
}
