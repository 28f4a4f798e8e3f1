package com.rennoNix.app.ljbb.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of BridgeWebView: takes the page's yy:// urls (never loaded as pages) and tells the
 * UrlLoadListener when a page starts and finishes loading.
 */
public class BridgeWebViewClient extends WebViewClient {

    public interface UrlLoadListener {
        void onLoadUrl(String url);

        void onLoadUrlFinished(String url);
    }

    private final BridgeWebView webView;
    /**
     * Null until setUrlLoadListener is called, which is why both page callbacks check it.
     */
    private UrlLoadListener urlLoadListener;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    void setUrlLoadListener(UrlLoadListener urlLoadListener) {
        this.urlLoadListener = urlLoadListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("yy://")) {
            webView.handleYyUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer WebView versions call this overload; it funnels into the string version, so both
        // paths behave the same.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (urlLoadListener != null) {
            urlLoadListener.onLoadUrl(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs before the listener, so a listener that sends through the bridge on finish finds
        // the bridge injected and its messages dispatched directly.
        webView.onPageFinished();
        if (urlLoadListener != null) {
            urlLoadListener.onLoadUrlFinished(url);
        }
    }
}
