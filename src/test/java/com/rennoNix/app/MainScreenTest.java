/*
 * Drives MainActivity under Robolectric. It covers how the start intent picks the first page, the
 * error page when offline or when the server lacks a page, the bridge's message round trip, back
 * navigation, the first-start coupon dialog and the header's more-menu. start() builds the
 * activity after TestPage.freshInstall() and wraps it in a TestPage. The page is not yet finished,
 * so tests call finishLoading() where they need it. RefreshRequestHandler.reloadUrl is static, so
 * tests read or reset it to see what a refresh would reload.
 */
package com.rennoNix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.bridgehandlers.RefreshRequestHandler;
import com.rennoNix.app.ljbb.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The asset page loaded in place of a page that cannot be shown.
     */
    private static final String ERROR_PAGE = "file:///android_asset/netWorkError.html";
    // A path the shop server stand-in serves, so the page's status check finds nothing wrong.
    private static final String SHOP_PAGE = "http://m.shop.example/images/qr.png";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestPage.shop();
    }

    /**
     * With a null url the extra holds no address, and the activity falls back to the shop's home
     * page, as the offline test shows.
     */
    private Intent main(String url) {
        return new Intent(app, MainActivity.class).putExtra("url", url);
    }

    /** Starts MainActivity; unlike TestPage.open the page has not finished loading yet. */
    private static TestPage start(Intent intent) {
        TestPage.freshInstall();
        return new TestPage(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    private static View header(TestPage page) {
        return page.activity.findViewById(R.id.headerContainer);
    }

    @Test
    public void opensTheIntentsPageWithTheHeaderHiddenOnShopPages() {
        // A link from outside opens the shop's own pages only; another site's gets the home page.
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("rennonix://open?url=" + Uri.encode("http://example.org/images/qr.png") + "&a=1"));
        // The outside link points to another site's page, so the home page is loaded instead.
        assertEquals("http://m.shop.example", start(view).loaded());
        view.setData(Uri.parse("rennonix://open?url=" + Uri.encode(SHOP_PAGE) + "&a=1"));
        TestPage shop = start(view);
        // The link's other query parameters are appended to the shop URL after "?&", which here
        // gives "?&a=1".
        assertEquals(SHOP_PAGE + "?&a=1", shop.loaded());
        assertEquals(View.GONE, header(shop).getVisibility());

        TestPage page = start(main("http://example.org/images/qr.png"));
        // A page from outside the shop keeps the header visible once loading finishes.
        page.finishLoading();
        assertEquals(View.VISIBLE, header(page).getVisibility());
        // The page goes on to a shop page.
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, SHOP_PAGE, null);
        assertEquals(View.GONE, header(page).getVisibility());
    }

    @Test
    public void offlineShowsTheErrorPageWhoseRefreshReloadsOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here so it can be restored later; setting it to null makes
        // the app see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestPage page = start(main(null));
        assertEquals(ERROR_PAGE, page.loaded());
        assertEquals(View.VISIBLE, header(page).getVisibility());
        // Even offline, reloadUrl holds the home page, so a later refresh knows where to go.
        assertEquals("http://m.shop.example", RefreshRequestHandler.reloadUrl);
        page.finishLoading();

        String shown = page.loaded();
        page.call("refresh", "{}");
        // Refreshing while still offline leaves the shown page unchanged.
        assertEquals(shown, page.loaded());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        page.call("refresh", "{}");
        // Once the saved network is back, the same refresh loads the home page.
        assertEquals("http://m.shop.example", page.loaded());
    }

    @Test
    public void aPageTheServerDoesNotHaveTurnsIntoTheErrorPage() throws Exception {
        String missing = "http://m.shop.example/no/such/page";
        TestPage page = start(main(missing));
        // The page's status check needs real time to pass, so the loop sleeps and idles up to 500
        // × 20 ms = 10 s until the error page is loaded.
        for (int i = 0; i < 500 && !ERROR_PAGE.equals(page.loaded()); i++) {
            Thread.sleep(20);
            TestPage.idle();
        }
        assertEquals(ERROR_PAGE, page.loaded());
        // reloadUrl keeps the missing page, so a refresh would try it again rather than go home.
        assertEquals(missing, RefreshRequestHandler.reloadUrl);
    }

    @Test
    public void bridgeCarriesCallsRepliesAndNativeCallsToThePage() throws Exception {
        TestPage page = start(main(SHOP_PAGE));
        assertEquals(SHOP_PAGE, page.loaded());
        // LogJsRequester's call waited for the page's bridge and goes out once the page finished.
        page.finishLoading();
        // The injected script defines the page's bridge object, after which the queued native call
        // can be delivered.
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        JSONObject log = page.lastMessage();
        assertEquals("logOnHtml", log.getString("handlerName"));
        assertEquals("成功实例化 js日志打印调用者", log.getString("data"));

        // The page's queue signal is taken, not loaded, and its queue is fetched.
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "yy://__QUEUE_MESSAGE__/"));
        // The fetch is a javascript: URL, so it counts as loaded.
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", page.loaded());

        String id = page.call("titleContent", "{\"title\":\"T\",\"text\":\"x\"}");
        // A well-formed titleContent call is answered with code 0.
        assertEquals(0, page.reply(id).getInt("code"));

        // Bad JSON gets the parse error (with nothing to reload, nothing else); '%' must survive the trip.
        RefreshRequestHandler.reloadUrl = null;
        id = page.call("refresh", "{50%25");
        // The parse error is plain text rather than JSON, so replyText is used instead of reply.
        assertEquals("json解析出错  data:{50%25", page.replyText(id));
    }

    @Test
    public void backKeyAndHeaderBackWalkThePageHistory() {
        TestPage page = start(main(SHOP_PAGE));
        ShadowWebView web = shadowOf(page.webView);
        // History runs SHOP_PAGE, a, b, with b current, so each step back moves one entry.
        web.pushEntryToHistory(SHOP_PAGE);
        web.pushEntryToHistory("http://m.shop.example/a");
        web.pushEntryToHistory("http://m.shop.example/b");

        // onKeyDown returns true: the activity uses the back key for the page history instead of
        // closing.
        assertTrue(page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("http://m.shop.example/a", page.webView.getUrl());
        page.activity.findViewById(R.id.back).performClick();
        assertEquals(SHOP_PAGE, page.webView.getUrl());
    }

    @Test
    public void firstStartShowsTheCouponDialogOnce() {
        // Removing this preference makes the activity treat the start as a first start.
        PreferenceUtils.removeValue(app, "isfirstin");
        TestPage page = start(main(SHOP_PAGE));
        Dialog coupon = ShadowDialog.getLatestDialog();
        assertTrue(coupon.isShowing());
        coupon.findViewById(R.id.close).performClick();
        assertFalse(coupon.isShowing());
        // Closing the dialog does not navigate; the started page stays loaded.
        assertEquals(SHOP_PAGE, page.loaded());

        page.activity.showYHQDialog();
        // Idling lets the dialog show before ShadowDialog is asked for it.
        TestPage.idle();
        coupon = ShadowDialog.getLatestDialog();
        coupon.findViewById(R.id.iv_go).performClick();
        // The dialog's go button loads the coupon page and dismisses itself.
        assertEquals("https://m.shop.example/coupon/FVT8NFY/73U5FJY", page.loaded());
        assertFalse(coupon.isShowing());

        // A second start finds the flag that the first start stored, so no fragment, and thus no
        // coupon dialog, is added.
        assertTrue(start(main(SHOP_PAGE)).activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void moreMenuOpensCartAndHomeAndCloses() {
        TestPage page = start(main(SHOP_PAGE));
        View more = page.activity.findViewById(R.id.more);

        more.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.popBtnCart).performClick();
        // The cart button loads the cart page and dismisses the menu.
        assertEquals("http://m.shop.example/shopping-cart", page.loaded());
        assertFalse(menu.isShowing());

        more.performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.popBtnHome).performClick();
        // Home clears the WebView history, so back cannot return to the pages before home.
        assertTrue(shadowOf(page.webView).wasClearHistoryCalled());
        assertEquals("http://m.shop.example", page.loaded());
        assertFalse(menu.isShowing());
    }
}
