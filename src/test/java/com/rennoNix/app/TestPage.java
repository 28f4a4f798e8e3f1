package com.rennoNix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.jsbridge.BridgeWebView;
import com.rennoNix.app.ljbb.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import shop.ShopServer;

/**
 * Plays the page's part of the JS bridge for tests: the page's messages go in through the
 * client's yy:// interception, and the replies are read from what the bridge loads in the WebView.
 */
public class TestPage {
    private static final String FROM_NATIVE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
    private static ShopServer server;

    public final MainActivity activity;
    public final BridgeWebView webView;
    private int ids;

    public TestPage(MainActivity activity) {
        this.activity = activity;
        this.webView = (BridgeWebView) activity.findViewById(R.id.webView);
    }

    /** Starts MainActivity as the manifest does and finishes the first page load. */
    public static TestPage open(Intent intent) {
        freshInstall();
        TestPage page = new TestPage(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        page.finishLoading();
        return page;
    }

    /**
     * A new install: storage mounted (the image handlers fix their folder when first loaded) and no
     * preferences or main screen left over from an earlier test in this sandbox.
     */
    public static void freshInstall() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceUtils.mPreferences = null;
        MainActivity.hasMainActivity = false;
    }

    /** The WebView's part: the page has loaded, so the bridge's page side goes in. */
    public void finishLoading() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        idle();
    }

    /** The page calls a native handler; returns the message's callback id. */
    public String call(String handlerName, String data) throws Exception {
        String id = "cb_" + (++ids);
        JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", id);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "yy://return/_fetchQueue/" + Uri.encode(new JSONArray().put(message).toString()));
        return id;
    }

    /** The message the bridge last sent to the page, or null. */
    public JSONObject lastMessage() throws Exception {
        String url = loaded();
        if (url == null || !url.startsWith(FROM_NATIVE)) {
            return null;
        }
        String literal = url.substring(FROM_NATIVE.length(), url.lastIndexOf(')')).replace("%25", "%");
        return new JSONObject((String) new JSONTokener(literal).nextValue());
    }

    /** Waits up to 10 s for the reply to the given callback id and returns its text. */
    public String replyText(String id) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            JSONObject message = lastMessage();
            if (message != null && id.equals(message.optString("responseId"))) {
                return message.getString("responseData");
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply to " + id + "; last loaded: " + loaded());
    }

    public JSONObject reply(String id) throws Exception {
        return new JSONObject(replyText(id));
    }

    /** The text view showing this label in the latest dialog, or null. */
    public static TextView dialogItem(String label) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    private static TextView find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The scan view's camera shows the code: a preview frame (NV21, the camera's preview size) with it on white. */
    public static void showCamera(View scanView, BarcodeFormat format, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(scanView, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new MultiFormatWriter().encode(text, format, size.width / 2, size.height / 2);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    nv21[(y + top) * size.width + x + left] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    public String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Runs the main looper for up to 10 s until done holds, and fails if it never does. */
    public static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the shop server stand-in once and sends the app's http requests to it. */
    public static synchronized void shop() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }
}
