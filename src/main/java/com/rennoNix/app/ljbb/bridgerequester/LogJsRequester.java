package com.rennoNix.app.ljbb.bridgerequester;

import android.content.Context;

import com.rennoNix.app.ljbb.jsbridge.BridgeWebView;

public class LogJsRequester extends BaseJRequester {

    private static LogJsRequester instance = null;

    /**
     * Made again for a different webView (a new MainActivity), so calls reach the page on show.
     */
    public static LogJsRequester getInstance(Context context, BridgeWebView webView) {
        if(instance == null || instance.webView != webView) {
            synchronized (LogJsRequester.class){
                if(instance == null || instance.webView != webView) {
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
