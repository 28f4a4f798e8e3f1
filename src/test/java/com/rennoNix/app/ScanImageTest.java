/*
 * Tests the image and camera scanning handlers as the web page drives them, through TestPage's
 * bridge calls or by calling ImageScanRequestHandlerall.handler directly with a callback that
 * collects each answer string. Each test opens MainActivity, starts a request, works the capture
 * screen or the dialog sheet that follows, and checks the JSON answer's code, otype, type and
 * result. Downloads and decoding finish on other threads, so the helpers idle the main looper in
 * 20 ms steps, up to 500 rounds (10 s). imageServer moves http.proxyPort to a local socket that
 * can hold back or cut the image, and setUp moves it back to the shop server before each test.
 */
package com.rennoNix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.rennoNix.app.ljbb.activitys.MipcaCaptureActivity;
import com.rennoNix.app.ljbb.bridgehandlers.imgscan.ImageScanRequestHandlerall;
import com.rennoNix.app.ljbb.utils.zxing.QRCodeDecoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanImageTest {
    /**
     * The shop server serves this image, and the tests assert that it decodes to QR_TEXT.
     */
    private static final String QR_IMG = "http://m.shop.example/images/qr.png";
    private static final String QR_TEXT = "http://m.shop.example/item/6901234567892";
    /**
     * An image that holds no code: decoding its file gives null, and a request for it answers -2.
     */
    private static final String PLAIN_IMG = "http://m.shop.example/images/plain.png";
    /**
     * Label of the sheet item that appears only once the downloaded image has been decoded;
     * scanItem polls for it.
     */
    private static final String SCAN_ITEM = "识别图中二维码";

    @Before
    public void setUp() {
        // imageServer leaves http.proxyPort on its own socket, so each test starts by pointing
        // requests back at the shop server.
        TestPage.shop();
    }

    @Test
    public void twoSanRequestAnswersCameraScanOrCancel() throws Exception {
        TestPage page = TestPage.open(null);
        // Each row gives the format to draw, the text to encode, and the type the answer must name
        // (QR gives "qrcode", EAN-13 gives "barcode").
        Object[][] codes = {{BarcodeFormat.QR_CODE, QR_TEXT, "qrcode"}, {BarcodeFormat.EAN_13, "6901234567892", "barcode"}};
        for (Object[] code : codes) {
            String id = page.call("twoSanRequest", "{}");
            // The bridge call makes MainActivity start the capture screen for a result;
            // Robolectric only records that start, so the test builds the screen itself from the
            // recorded intent.
            Intent scan = shadowOf(page.activity).getNextStartedActivityForResult().intent;
            MipcaCaptureActivity capture = Robolectric.buildActivity(MipcaCaptureActivity.class, scan).setup().get();
            TestPage.showCamera(capture.findViewById(R.id.zxingview), (BarcodeFormat) code[0], (String) code[1]);
            // Decoding runs off the main thread, so the loop idles the looper until the capture
            // screen finishes itself, for at most 500 × 20 ms = 10 s.
            for (int i = 0; i < 500 && !capture.isFinishing(); i++) {
                TestPage.idle();
                Thread.sleep(20);
            }
            // Hands the capture screen's result to MainActivity as onActivityResult would, which
            // makes the bridge answer callback id.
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
        // Backing out before any frame is read gives code -1 instead of a scan result.
        capture.onBackPressed();
        shadowOf(page.activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(-1, page.reply(id).getInt("code"));
    }

    @Test
    public void imgScanSheetScansSavesCancelsAndFails() throws Exception {
        TestPage page = TestPage.open(null);
        // The sheet and its three fixed items appear at once; the scan item is added only after
        // the download and decode finish.
        String id = page.call("imgScan", images(QR_IMG));
        for (String item : List.of("发送给朋友", "保存到相册", "取消")) {
            assertNotNull(item, TestPage.dialogItem(item));
        }
        scanItem().performClick();
        JSONObject r = page.reply(id);
        assertEquals(0, r.getInt("code"));
        assertEquals(1, r.getInt("otype"));
        // imgScan names the type "org.iso.qrcode", whereas ImageScanRequestHandlerall answers
        // "qrcode" for the same image.
        assertEquals("org.iso.qrcode", r.getString("type"));
        assertEquals(QR_TEXT, r.getString("result"));

        id = page.call("imgScan", images(QR_IMG));
        // Waits until the scan item is there, so the save is picked only after the image has been
        // downloaded; a save answers otype 3.
        scanItem();
        TestPage.dialogItem("保存到相册").performClick();
        r = page.reply(id);
        assertEquals(0, r.getInt("code"));
        assertEquals(3, r.getInt("otype"));

        id = page.call("imgScan", images(QR_IMG));
        // A cancel picked before the download ends answers -4.
        TestPage.dialogItem("取消").performClick();
        assertEquals(-4, page.reply(id).getInt("code"));

        // None of these three answers needs a pick: an image without a decodable bitmap gives -2,
        // and an empty url or a non-http scheme gives -1.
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
        // Makes the WebView's hit test report an image at QR_IMG, which is what the long-press
        // listener checks.
        shadowOf(page.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, QR_IMG));
        // WebView's own performLongClick goes to its (absent) engine: the press reaches the listener
        shadowOf(page.webView).getOnLongClickListener().onLongClick(page.webView);
        scanItem().performClick();
        // From the long-press sheet, the decoded text is loaded in the WebView instead of being
        // sent back as a bridge reply.
        assertEquals(QR_TEXT, page.loaded());
    }

    @Test
    public void imageScanAllAnswersQrOnceDownloaded() throws Exception {
        TestPage page = TestPage.open(null);
        List<String> answers = new ArrayList<>();
        ImageScanRequestHandlerall.getInstance(page.activity, true).handler(images(QR_IMG), answers::add);
        // picked before the download is done: the answer waits for it
        TestPage.dialogItem(SCAN_ITEM).performClick();
        JSONObject r = answer(answers, 0);
        assertEquals(0, r.getInt("code"));
        assertEquals(1, r.getInt("otype"));
        assertEquals("qrcode", r.getString("type"));
        assertEquals(QR_TEXT, r.getString("result"));
    }

    @Test
    public void imageScanAllLeavesANewRequestToItsOwnImage() throws Exception {
        TestPage page = TestPage.open(null);
        List<String> answers = new ArrayList<>();
        ImageScanRequestHandlerall all = ImageScanRequestHandlerall.getInstance(page.activity, true);
        all.getImageURI(PLAIN_IMG);
        // While go is closed, imageServer reads each request and then blocks before it sends a
        // byte, which holds the held.png download.
        CountDownLatch go = new CountDownLatch(1);
        try (ServerSocket held = imageServer(go, false)) {
            all.handler(images("http://m.shop.example/images/held.png"), answers::add);
            // The scan item is picked while the download is held, so the answer must wait for it.
            TestPage.dialogItem(SCAN_ITEM).performClick();
            // The download thread is read by reflection so the test can join it once the server is
            // released.
            Thread download = ReflectionHelpers.getField(all, "initDownloadFileThread");
            // The page asks again, for an image with no code, before the first one has come.
            all.handler(images(PLAIN_IMG), answers::add);
            go.countDown();
            // Joins for up to 10 s; after that the try closes the socket, and later fetches go to
            // a closed port.
            download.join(10000);
        }
        for (int i = 0; i < 25; i++) {
            TestPage.idle();
            Thread.sleep(20);
        }
        // The held image has a QR code, yet about 0.5 s of idling brings no answer: the pick
        // belonged to the replaced request, and nothing has been picked for PLAIN_IMG yet.
        assertTrue(answers.isEmpty());
        TestPage.dialogItem(SCAN_ITEM).performClick();
        // The pick now answers for PLAIN_IMG, which holds no code, so the code is -2.
        assertEquals(-2, answer(answers, 0).getInt("code"));
        all.handler(images(PLAIN_IMG), answers::add);
        TestPage.dialogItem("取消").performClick();
        // A further request gets its own answer in arrival order, here index 1, and a cancel gives
        // -4.
        assertEquals(-4, answer(answers, 1).getInt("code"));
    }

    @Test
    public void aDownloadCutOffIsNotKeptAndComesWholeNextTime() throws Exception {
        TestPage page = TestPage.open(null);
        List<String> answers = new ArrayList<>();
        ImageScanRequestHandlerall all = ImageScanRequestHandlerall.getInstance(page.activity, true);
        String cutImg = "http://m.shop.example/images/cut.png";
        // With cut set and the latch already at zero, every request gets the chunk header for the
        // full image, then half of its bytes and a closed connection.
        try (ServerSocket cut = imageServer(new CountDownLatch(0), true)) {
            assertEquals(-2, page.reply(page.call("imgScan", images(cutImg))).getInt("code"));
            // The query gives ImageScanRequestHandlerall a url of its own, not the one imgScan
            // just fetched.
            all.handler(images(cutImg + "?all"), answers::add);
            assertEquals(-2, answer(answers, 0).getInt("code"));
        }
        try (ServerSocket whole = imageServer(new CountDownLatch(0), false)) {
            // The same urls now decode to QR_TEXT, so the cut file was not kept as their image.
            String id = page.call("imgScan", images(cutImg));
            scanItem().performClick();
            assertEquals(QR_TEXT, page.reply(id).getString("result"));
            all.handler(images(cutImg + "?all"), answers::add);
            TestPage.dialogItem(SCAN_ITEM).performClick();
            assertEquals(QR_TEXT, answer(answers, 1).getString("result"));
        }
    }

    @Test
    public void decoderFindsNoCodeInPlainImageAndNoBitmapInOtherFiles() {
        assertNull(QRCodeDecoder.syncDecodeQRCodeWithRawResult("stubs/shop/files/images/plain.png"));
        // A csv file gives no bitmap, and decoding it returns null instead of throwing.
        assertNull(QRCodeDecoder.getDecodeAbleBitmap("stubs/shop/catalog.csv"));
        assertNull(QRCodeDecoder.syncDecodeQRCodeWithRawResult("stubs/shop/catalog.csv"));
    }

    private static String images(String url) throws Exception {
        // The data string the handlers take has the form {"images": url}.
        return new JSONObject().put("images", url).toString();
    }

    /** Waits up to 10 s for the handler's answer number i. */
    private static JSONObject answer(List<String> answers, int i) throws Exception {
        TestPage.waitFor(() -> answers.size() > i);
        return new JSONObject(answers.get(i));
    }

    /**
     * Stands in for the shop's image host: once go is open, each request gets the QR image, or,
     * cut, half of it and a dropped connection.
     */
    private static ServerSocket imageServer(CountDownLatch go, boolean cut) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/shop/files/images/qr.png"));
        // Port 0 lets the system choose a free port.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            // Serves one connection at a time; once the socket is closed, accept throws, the catch
            // swallows it and the loop ends.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Skips the request line and headers up to the blank line; a client that hangs
                    // up early gives null here, and the catch drops that connection.
                    while (!request.readLine().isEmpty()) {
                    }
                    go.await();
                    OutputStream out = socket.getOutputStream();
                    // One chunk of the whole length: with a 1000-byte png the size line is 3e8,
                    // and when cut only 500 bytes follow, with no closing chunk.
                    out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + Integer.toHexString(png.length) + "\r\n").getBytes());
                    out.write(png, 0, cut ? png.length / 2 : png.length);
                    out.write((cut ? "" : "\r\n0\r\n\r\n").getBytes());
                } catch (Exception closed) {
                }
            }
        }).start();
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        return server;
    }

    /** The downloaded image's QR item, once the sheet has it. */
    private static TextView scanItem() throws Exception {
        // Gives up after 500 rounds (10 s) and then returns null.
        for (int i = 0; i < 500 && TestPage.dialogItem(SCAN_ITEM) == null; i++) {
            TestPage.idle();
            Thread.sleep(20);
        }
        return TestPage.dialogItem(SCAN_ITEM);
    }
}
