package com.rennoNix.app.ljbb.bridgerequester;

import android.content.Context;

import com.rennoNix.app.ljbb.jsbridge.BridgeWebView;

public class LogJsRequester extends BaseJRequester {

    private static LogJsRequester instance = null;

    /**
     * There is no recreate flag, so the first context and webView are kept for good. Later
     * arguments are ignored, even a different webView.
     */
    public static LogJsRequester getInstance(Context context, BridgeWebView webView) {
        if(instance == null) {
            synchronized (LogJsRequester.class){
                if(instance == null) {
                    instance = new LogJsRequester(context, webView);
                }
            }
        }

        return instance;
    }

    private LogJsRequester(Context context, BridgeWebView webView)
    {
        super(context, webView);
    }

}
