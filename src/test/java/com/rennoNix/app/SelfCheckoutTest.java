/*
 * The page's call starts ScanGoodsActivity for request code 2, and openScreen builds that screen
 * from the recorded intent, keeping its controller. A barcode, typed or shown to the camera, is
 * looked up over http and a dialog offers a quantity picker. Leaving the screen finishes it with
 * the cart, which returnToMain parcels back into MainActivity before it reads the bridge reply as
 * a JSON list. Tests find views by id and read toasts and dialogs through Robolectric shadows. Two
 * tests point http.proxyPort at a port with no server, so restoreShop points it back afterwards.
 */
package com.rennoNix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rennoNix.app.TestPage.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.rennoNix.app.ljbb.activitys.ScanGoodsActivity;
import com.rennoNix.app.ljbb.view.NumberButton;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's "scanGoods" job: ScanGoodsActivity, the shop lookup, the confirm dialog, the list back to the page. */
@RunWith(RobolectricTestRunner.class)
public class SelfCheckoutTest {
    // In stubs/shop/catalog.csv; UNKNOWN is a valid EAN-13 that is not.
    private static final String WATER = "6901234567892";
    private static final String BREAD = "6923450657713";
    private static final String UNKNOWN = "5901234123457";

    private TestPage page;
    /**
     * Callback id of the scanGoods call; returnToMain reads the reply under it.
     */
    private String id;
    /**
     * Kept because MainActivity's result is matched against the intent it started.
     */
    private Intent started;
    /**
     * The controller is kept so that one test can destroy the screen while a lookup is pending.
     */
    private ActivityController<ScanGoodsActivity> screen;
    private ScanGoodsActivity scan;

    @Before
    public void openScreen() throws Exception {
        TestPage.shop();
        page = TestPage.open(null);
        id = page.call("scanGoods", "{}");
        ShadowActivity.IntentForResult next = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(2, next.requestCode);
        started = next.intent;
        // setup runs create, start and resume, so the camera view and both fragments exist before
        // any test clicks.
        screen = Robolectric.buildActivity(ScanGoodsActivity.class, started).setup();
        scan = screen.get();
    }

    @After
    public void restoreShop() {
        TestPage.shop();
    }

    @Test
    public void typedBarcodeAddsItemAndAgainReplacesItsQuantity() throws Exception {
        // The header button toggles between camera and manual input, and one click reaches the
        // input field.
        scan.findViewById(R.id.headerMethodTv).performClick();
        Dialog dialog = lookUp(WATER);
        assertEquals("矿泉水 550ml", ((TextView) dialog.findViewById(R.id.goodsNameTv)).getText().toString());
        assertEquals(Integer.valueOf(1), quantity(dialog).getNumber());
        dialog.findViewById(R.id.operateUpdateShoppingCarTv).performClick();
        TestPage.idle();
        assertFalse(dialog.isShowing());

        dialog = lookUp(WATER);
        // The same barcode again opens at 2 after one was added, but the number confirmed replaces
        // the cart's count: the list ends at 3, not 1 + 3.
        assertEquals(Integer.valueOf(2), quantity(dialog).getNumber());
        quantity(dialog).setCurrentNumber(0);
        dialog.findViewById(R.id.operateUpdateShoppingCarTv).performClick();
        assertEquals("请输入正确的数量信息", ShadowToast.getTextOfLatestToast());
        // A quantity of 0 is refused with a toast, and the dialog stays open.
        assertTrue(dialog.isShowing());
        quantity(dialog).setCurrentNumber(3);
        dialog.findViewById(R.id.operateUpdateShoppingCarTv).performClick();
        TestPage.idle();

        // The back view finishes the screen with the cart as its result.
        scan.findViewById(R.id.back).performClick();
        JSONArray list = returnToMain();
        assertEquals(1, list.length());
        JSONObject item = list.getJSONObject(0);
        assertEquals("SKU1001", item.getString("sku"));
        assertEquals("矿泉水 550ml", item.getString("name"));
        assertEquals(WATER, item.getString("barcode"));
        assertEquals(3, item.getInt("quantity"));
        // Each item also carries sku, name and a time stamp that is not empty.
        assertFalse(item.getString("time").isEmpty());
    }

    @Test
    public void cameraScanLooksUpTheCodeAndResumesAfterAnUnknownOneOrTheDialog() throws Exception {
        View camera = scan.findViewById(R.id.zxingview);
        // An unknown code only toasts, and scanning goes on, since the next frame is still read.
        TestPage.showCamera(camera, BarcodeFormat.EAN_13, UNKNOWN);
        waitFor(() -> "未找到该商品".equals(ShadowToast.getTextOfLatestToast()));

        TestPage.showCamera(camera, BarcodeFormat.EAN_13, BREAD);
        waitFor(() -> goodsDialog() != null);
        Dialog dialog = goodsDialog();
        assertEquals("全麦面包", ((TextView) dialog.findViewById(R.id.goodsNameTv)).getText().toString());
        assertEquals(Integer.valueOf(1), quantity(dialog).getNumber());
        dialog.findViewById(R.id.operateUpdateShoppingCarTv).performClick();
        TestPage.idle();
        // Closing the dialog resumes scanning: the next item is read too.
        TestPage.showCamera(camera, BarcodeFormat.EAN_13, WATER);
        waitFor(() -> goodsDialog() != null);
        goodsDialog().findViewById(R.id.operateUpdateShoppingCarTv).performClick();
        TestPage.idle();

        // This view also finishes with the cart, listed in scan order.
        scan.findViewById(R.id.scan_goto_car_ll).performClick();
        JSONArray list = returnToMain();
        assertEquals(2, list.length());
        assertEquals(BREAD, list.getJSONObject(0).getString("barcode"));
        assertEquals(1, list.getJSONObject(0).getInt("quantity"));
        assertEquals(WATER, list.getJSONObject(1).getString("barcode"));
    }

    @Test
    public void emptyCodeOnlyTipsAndServerDownFails() throws Exception {
        // The socket is opened only to get a free port and closes at once, so lookups find nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        scan.findViewById(R.id.headerMethodTv).performClick();
        type("");
        assertEquals("请填写商品编号信息", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        TestPage.idle();
        // After 300 ms and an idle looper there is still one toast, so an empty code never started
        // a lookup.
        assertEquals(1, ShadowToast.shownToastCount());

        type(WATER);
        waitFor(() -> "获取商品数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed lookup only toasts; no item dialog opens.
        assertNull(goodsDialog());
    }

    @Test
    public void switchesScanAndInputAndBackClosesLoadingFirst() throws Exception {
        TextView title = scan.findViewById(R.id.headerTitleTv);
        List<Fragment> fragments = scan.getSupportFragmentManager().getFragments();
        // The asserted visibility shows fragment 0 as the camera and fragment 1 as the input.
        Fragment camera = fragments.get(0);
        Fragment input = fragments.get(1);
        assertTrue(input.isHidden() && camera.isVisible());
        scan.findViewById(R.id.headerMethodTv).performClick();
        TestPage.idle();
        assertEquals("手动输入", title.getText().toString());
        assertTrue(camera.isHidden() && input.isVisible());
        scan.findViewById(R.id.headerMethodTv).performClick();
        TestPage.idle();
        assertEquals("扫码条形码", title.getText().toString());
        assertTrue(input.isHidden() && camera.isVisible());
        // A third click returns to the input before typing.
        scan.findViewById(R.id.headerMethodTv).performClick();

        type(UNKNOWN);
        scan.onBackPressed();
        // With the lookup for UNKNOWN pending, the first back press only closes the loading and
        // leaves the screen open.
        assertFalse(scan.isFinishing());
        scan.onBackPressed();
        assertEquals(0, returnToMain().length());
        // The lookup's toast still comes after the screen has finished.
        waitFor(() -> "未找到该商品".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReplyAfterTheScreenIsLeftIsDropped() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records exceptions that reach the default uncaught-exception handler, such as one thrown
        // by a reply that arrives after the screen is gone.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // This socket never accepts, so the lookup stays pending; closing it when the try ends
        // makes the lookup fail after the screen is destroyed.
        try (ServerSocket shop = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(shop.getLocalPort()));
            scan.findViewById(R.id.headerMethodTv).performClick();
            type(WATER);
            screen.pause().stop().destroy();
        }
        // Gives the failed lookup's reply time to arrive and run on the main looper before the
        // handler is restored.
        Thread.sleep(500);
        TestPage.idle();
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(List.of(), crashes);
    }

    /** Types a code into the input field and presses Enter, past the field's 1 s debounce (real time). */
    private void type(String code) throws Exception {
        Thread.sleep(1100);
        TestPage.idle();
        EditText et = scan.findViewById(R.id.code_input_et);
        et.setText(code);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private Dialog lookUp(String code) throws Exception {
        type(code);
        waitFor(() -> goodsDialog() != null);
        return goodsDialog();
    }

    /** The showing item dialog, or null. */
    private static Dialog goodsDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be some other one, such as the loading dialog, so only a showing
        // dialog with an item name view counts.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.goodsNameTv) != null ? dialog : null;
    }

    private static NumberButton quantity(Dialog dialog) {
        return dialog.findViewById(R.id.goodsAccountNb);
    }

    /** The screen's result goes back to MainActivity as Android delivers it (parcelled); returns the page's list. */
    private JSONArray returnToMain() throws Exception {
        assertTrue(scan.isFinishing());
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back means the cart's extras must survive
        // parcelling, as they would in a real delivery.
        shadowOf(scan).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent data = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets the extras find the app's own classes when they are unparcelled.
        data.setExtrasClassLoader(scan.getClassLoader());
        shadowOf(page.activity).receiveResult(started, shadowOf(scan).getResultCode(), data);
        JSONObject reply = page.reply(id);
        assertEquals(0, reply.getInt("code"));
        // The reply's result is the cart as JSON array text.
        return new JSONArray(reply.getString("result"));
    }
}
