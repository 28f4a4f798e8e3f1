package com.rennoNix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.rennoNix.app.ljbb.activitys.MipcaCaptureActivity;
import com.rennoNix.app.ljbb.bridgehandlers.imgscan.ImageScanRequestHandlerall;
import com.rennoNix.app.ljbb.utils.zxing.QRCodeDecoder;
import com.rennoNix.app.ljbb.utils.zxing.core.QRCodeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScanImageTest {
    private static final String QR_IMG = "http://m.shop.example/images/qr.png";
    private static final String QR_TEXT = "http://m.shop.example/item/6901234567892";
    private static final String SCAN_ITEM = "识别图中二维码";

    @Before
    public void setUp() {
        TestPage.shop();
    }

    @Test
    public void twoSanRequestAnswersCameraScanOrCancel() throws Exception {
        TestPage page = TestPage.open(null);
        Object[][] codes = {{BarcodeFormat.QR_CODE, QR_TEXT, "qrcode"}, {BarcodeFormat.EAN_13, "6901234567892", "barcode"}};
        for (Object[] code : codes) {
            String id = page.call("twoSanRequest", "{}");
            Intent scan = shadowOf(page.activity).getNextStartedActivityForResult().intent;
            MipcaCaptureActivity capture = Robolectric.buildActivity(MipcaCaptureActivity.class, scan).setup().get();
            // the camera hands the view a preview frame showing the code
            ((QRCodeView) capture.findViewById(R.id.zxingview)).onPreviewFrame(
                    frame((BarcodeFormat) code[0], (String) code[1]), null);
            for (int i = 0; i < 500 && !capture.isFinishing(); i++) {
                TestPage.idle();
                Thread.sleep(20);
            }
            shadowOf(page.activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
            JSONObject r = page.reply(id);
            assertEquals(0, r.getInt("code"));
            assertEquals(code[1], r.getString("result"));
            assertEquals(code[2], r.getString("type"));
        }
        String id = page.call("twoSanRequest", "{}");
        Intent scan = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(MipcaCaptureActivity.class.getName(), scan.getComponent().getClassName());
        MipcaCaptureActivity capture = Robolectric.buildActivity(MipcaCaptureActivity.class, scan).setup().get();
        capture.onBackPressed();
        shadowOf(page.activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(-1, page.reply(id).getInt("code"));
    }

    @Test
    public void imgScanSheetScansSavesCancelsAndFails() throws Exception {
        TestPage page = TestPage.open(null);
        String id = page.call("imgScan", images(QR_IMG));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(texts(sheet).containsAll(List.of("发送给朋友", "保存到相册", "取消")));
        click(waitForScanItem(), SCAN_ITEM);
        JSONObject r = page.reply(id);
        assertEquals(0, r.getInt("code"));
        assertEquals(1, r.getInt("otype"));
        assertEquals("org.iso.qrcode", r.getString("type"));
        assertEquals(QR_TEXT, r.getString("result"));

        id = page.call("imgScan", images(QR_IMG));
        click(waitForScanItem(), "保存到相册");
        r = page.reply(id);
        assertEquals(0, r.getInt("code"));
        assertEquals(3, r.getInt("otype"));

        id = page.call("imgScan", images(QR_IMG));
        click(ShadowDialog.getLatestDialog(), "取消");
        assertEquals(-4, page.reply(id).getInt("code"));

        id = page.call("imgScan", images("http://m.shop.example/images/none.png"));
        assertEquals(-2, page.reply(id).getInt("code"));
        id = page.call("imgScan", images(""));
        assertEquals(-1, page.reply(id).getInt("code"));
        id = page.call("imgScan", images("ftp://m.shop.example/images/qr.png"));
        assertEquals(-1, page.reply(id).getInt("code"));
    }

    @Test
    public void longPressOnImageOpensSheetAndQrLink() throws Exception {
        TestPage page = TestPage.open(null);
        shadowOf(page.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, QR_IMG));
        // WebView's own performLongClick goes to its (absent) engine: the press reaches the listener
        shadowOf(page.webView).getOnLongClickListener().onLongClick(page.webView);
        click(waitForScanItem(), SCAN_ITEM);
        assertEquals(QR_TEXT, page.loaded());
    }

    @Test
    public void imageScanAllAnswersQrOnceDownloaded() throws Exception {
        TestPage page = TestPage.open(null);
        List<String> answers = new ArrayList<>();
        ImageScanRequestHandlerall.getInstance(page.activity, true).handler(images(QR_IMG), answers::add);
        // picked before the download is done: the answer waits for it
        click(ShadowDialog.getLatestDialog(), SCAN_ITEM);
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            TestPage.idle();
            Thread.sleep(20);
        }
        JSONObject r = new JSONObject(answers.get(0));
        assertEquals(0, r.getInt("code"));
        assertEquals(1, r.getInt("otype"));
        assertEquals("qrcode", r.getString("type"));
        assertEquals(QR_TEXT, r.getString("result"));
    }

    @Test
    public void decoderFindsNoCodeInPlainImageAndNoBitmapInOtherFiles() {
        assertNull(QRCodeDecoder.syncDecodeQRCodeWithRawResult("stubs/shop/files/images/plain.png"));
        assertNull(QRCodeDecoder.getDecodeAbleBitmap("stubs/shop/catalog.csv"));
        assertNull(QRCodeDecoder.syncDecodeQRCodeWithRawResult("stubs/shop/catalog.csv"));
    }

    private static String images(String url) throws Exception {
        return new JSONObject().put("images", url).toString();
    }

    /** The sheet once the downloaded image's QR item is in it. */
    private static Dialog waitForScanItem() throws Exception {
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && !texts(sheet).contains(SCAN_ITEM); i++) {
            TestPage.idle();
            Thread.sleep(20);
        }
        return sheet;
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (TextView v : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            texts.add(v.getText().toString());
        }
        return texts;
    }

    private static void click(Dialog dialog, String text) {
        views(dialog.getWindow().getDecorView(), new ArrayList<>()).get(texts(dialog).indexOf(text)).performClick();
    }

    private static List<TextView> views(View view, List<TextView> views) {
        if (view instanceof TextView) {
            views.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), views);
            }
        }
        return views;
    }

    /** An NV21 camera preview frame (the camera's preview size) with the code drawn in its middle. */
    private static byte[] frame(BarcodeFormat format, String text) throws Exception {
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        BitMatrix code = new MultiFormatWriter().encode(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 120);
        byte[] data = new byte[w * h * 3 / 2];
        Arrays.fill(data, (byte) 128);
        int left = (w - code.getWidth()) / 2;
        int top = (h - code.getHeight()) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int cx = x - left;
                int cy = y - top;
                boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                data[y * w + x] = (byte) (black ? 0 : 255);
            }
        }
        return data;
    }
}
