package com.rennoNix.app.ljbb.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView end of the JS bridge. The page (assets/WebViewJavascriptBridge.js) signals with
 * yy://__QUEUE_MESSAGE__/, is asked for its queue and answers with yy://return/_fetchQueue/ plus the
 * url-encoded JSON array of its messages; messages to the page go in through
 * javascript:WebViewJavascriptBridge._handleMessageFromNative(...).
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    static final String YY_QUEUE = "yy://__QUEUE_MESSAGE__/";
    static final String YY_RETURN_QUEUE = "yy://return/_fetchQueue/";

    /**
     * Maps a handler name to its handler; registering a name again replaces the earlier handler.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Maps a callback id to the callback waiting for the page's response. Each entry is removed
     * when its response arrives, so a repeated response is delivered only once.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    // Messages sent before the first page has the bridge; null once they went out.
    private List<JSONObject> startupMessages = new ArrayList<>();
    /**
     * Counter behind callback ids, which run JAVA_CB_1, JAVA_CB_2 and so on for the life of this
     * view.
     */
    private int uniqueId = 0;
    private final BridgeWebViewClient client = new BridgeWebViewClient(this);

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(client);
    }

    public void setUrlLoadListener(BridgeWebViewClient.UrlLoadListener urlLoadListener) {
        client.setUrlLoadListener(urlLoadListener);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * This names a handler on the page side. send passes a null name instead, and JSONObject.put
     * with a null value drops the key, so the page gets a message without handlerName.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    private void doSend(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                // Pre-increment makes the first id JAVA_CB_1. The callback is stored before the
                // message is sent, so even a fast response finds it.
                String callbackId = "JAVA_CB_" + (++uniqueId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, and neither can happen with
            // these string keys, so the exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // startupMessages is nulled once in onPageFinished and never restored. Only messages sent
        // before the first page finishes wait here; all later ones are dispatched at once.
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatch(message);
        }
    }

    private void dispatch(JSONObject message) {
        // WebView percent-decodes javascript: urls, so '%' is sent as "%25".
        final String js = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()).replace("%", "%25") + ");";
        // JSONObject.quote turns the message text into one JavaScript string literal, escaping its
        // quotes and backslashes. Posts to the main looper run in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            // Handlers may answer from worker threads; the WebView is used on the main thread only.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(js);
                }
            });
        }
    }

    /** Page finished: puts the page side of the bridge in and sends what waited for it. */
    void onPageFinished() {
        // The script is read and evaluated on every page finish, because a newly loaded page no
        // longer has it. A read failure is only logged, and the queued messages are still
        // dispatched.
        try (InputStream in = getContext().getAssets().open("WebViewJavascriptBridge.js")) {
            ByteArrayOutputStream js = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                js.write(buffer, 0, n);
            }
            evaluateJavascript(js.toString("UTF-8"), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (startupMessages != null) {
            // The field is detached and nulled before the loop, so any doSend from now on goes
            // straight to dispatch instead of into this list.
            List<JSONObject> waiting = startupMessages;
            startupMessages = null;
            for (JSONObject message : waiting) {
                dispatch(message);
            }
        }
    }

    /** A yy:// url from the page. */
    void handleYyUrl(String url) {
        if (url.startsWith(YY_RETURN_QUEUE)) {
            handleMessages(Uri.decode(url.substring(YY_RETURN_QUEUE.length())));
        } else if (url.startsWith(YY_QUEUE)) {
            // The signal carries no data. The queued messages come back in a second url with the
            // return prefix.
            loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
        }
    }

    private void handleMessages(String json) {
        JSONArray list;
        try {
            // A malformed array is logged and dropped as a whole; entries that are not objects are
            // skipped one by one below.
            list = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject message = list.optJSONObject(i);
            if (message == null) {
                continue;
            }
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                // The page answers a call of ours.
                CallBackFunction callBack = callbacks.remove(responseId);
                if (callBack != null) {
                    callBack.onCallBack(message.optString("responseData", null));
                }
                continue;
            }
            final String callbackId = message.optString("callbackId", null);
            // optString without a fallback returns an empty string for a missing name, so such a
            // message matches only a handler registered under an empty name. A message that
            // matches no handler is dropped, and the page's callback is never answered.
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            if (handler != null) {
                handler.handler(message.optString("data", null), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        // A message without a callbackId expects no answer, so the handler's reply
                        // is discarded.
                        if (callbackId == null) {
                            return;
                        }
                        JSONObject response = new JSONObject();
                        try {
                            response.put("responseId", callbackId);
                            response.put("responseData", data);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        // dispatch, not doSend: the response must go out at once carrying the
                        // page's id, with no JAVA_CB id of its own. Handlers may call this from
                        // any thread because dispatch moves to the main thread.
                        dispatch(response);
                    }
                });
            }
        }
    }
}
