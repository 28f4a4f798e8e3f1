/*
 * Covers payment, sharing and push. Alipay is tested through the bridge and through AliPayManager
 * directly. WeChat pay is tested without WeChat and with a fake WeChat package that passes the
 * SDK's checks, whose result comes back through WXPayEntryActivity. The rest covers the share
 * sheet's actions, the JPush registration ID, push notifications that open screens, and the WeChat
 * refresh broadcast. Each test starts after TestPage.shop() and TestPage.freshInstall(). click()
 * presses dialog items by label and idles, so replies and started activities can be read right
 * after.
 */
package com.rennoNix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.activitys.PushInfoActivity;
import com.rennoNix.app.ljbb.utils.PreferenceUtils;
import com.rennoNix.app.ljbb.utils.alipay.AliPayManager;
import com.rennoNix.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PaySharePushTest {
    /**
     * Carries title, text and url; a payload with only the url is refused with -3.
     */
    private static final String SHARE = "{\"title\":\"T\",\"text\":\"X\",\"url\":\"http://m.shop.example/p/1\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestPage.shop();
        TestPage.freshInstall();
    }

    @Test
    public void alipayAnswersTheUnpaidResultAndMinusOneWithoutPayInfo() throws Exception {
        TestPage page = TestPage.open(null);
        JSONObject r = page.reply(page.call("alipayRequest", "{\"payInfo\":\"biz_content=1\"}"));
        // Code 0 means the pay call was made and answered; the SDK's result string is passed on in
        // resultInfo, and the test only looks for its status field.
        assertEquals(0, r.getInt("code"));
        assertTrue(r.getString("resultInfo").contains("resultStatus={4000}"));
        // Without payInfo the request is answered with -1 and no pay call is made.
        assertEquals(-1, page.reply(page.call("alipayRequest", "{}")).getInt("code"));
    }

    @Test
    public void aliPayManagerAnswersMinusOneWhenThePayCallThrows() throws Exception {
        final LinkedBlockingQueue<Integer> sent = new LinkedBlockingQueue<>();
        // sendMessage and its variants all reach sendMessageAtTime, so this override records every
        // message's what without dispatching it. The blocking queue lets the pay code add from
        // another thread while the test waits.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return sent.add(msg.what);
            }
        };
        AliPayManager.getInstance(app, handler).pay("biz_content=1"); // no Activity for PayTask
        // poll waits up to 10 s for the failing pay call to report -1.
        assertEquals(Integer.valueOf(-1), sent.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void weipayWithoutWeChatIsMinusFiveAndAMissingFieldMinusSix() throws Exception {
        TestPage page = TestPage.open(null);
        Map<String, String> fields = payFields();
        // All six fields plus a sign complete the request; with no WeChat installed it gets -5.
        String id = page.call("weipayRequest", new JSONObject(fields).put(MainActivity.SIGN, "s").toString());
        assertEquals(-5, page.reply(id).getInt("code"));
        page.activity.handler(fields); // no sign
        // The -6 reply is read under the earlier call's id: the activity still answers that
        // pending call.
        assertEquals(-6, page.reply(id).getInt("code"));
    }

    @Test
    public void weipayAnswersThePayResultThatWeChatHandsBack() throws Exception {
        // a WeChat that passes the SDK's checks: its signature, and the pay API level in its metadata
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature is read by reflection from the SDK's own constant, so the fake package
        // carries exactly the signature the SDK compares against.
        weChat.signatures = new Signature[] {new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // The metadata states a supported open-SDK API level and a pay entry class name, both of
        // which the SDK reads from the installed WeChat.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.PAY_SUPPORTED_SDK_INT);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayUI");
        shadowOf(app.getPackageManager()).installPackage(weChat);
        TestPage page = TestPage.open(null);
        // Both a success (0) and another code (-2) are tried; the reply passes WeChat's errCode on
        // unchanged as {"code":errCode}.
        for (int errCode : new int[] {0, -2}) {
            String id = page.call("weipayRequest", new JSONObject(payFields()).put(MainActivity.SIGN, "s").toString());
            // The pay request launches an activity in WeChat's package, which is read from the
            // application's started activities.
            assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
            // WeChat's part: it opens the app's pay entry with the result
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            MMessageActV2.Args result = new MMessageActV2.Args();
            result.targetPkgName = app.getPackageName();
            result.targetClassName = WXPayEntryActivity.class.getName();
            result.bundle = new Bundle();
            resp.toBundle(result.bundle);
            // send() starts the target pay entry activity; the test takes that intent and adds the
            // token extra before building WXPayEntryActivity.
            MMessageActV2.send(app, result);
            Intent opened = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
            // The entry activity answers the page and then finishes itself.
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, opened).setup().get().isFinishing());
            assertEquals("{\"code\":" + errCode + "}", page.replyText(id));
        }
    }

    /**
     * Six required fields, each set to "1"; the sign is left out so callers can add it or test its
     * absence.
     */
    private static Map<String, String> payFields() {
        Map<String, String> fields = new HashMap<>();
        for (String key : new String[] {MainActivity.APP_ID, MainActivity.PARTNER_ID, MainActivity.PREPAY_ID,
                MainActivity.PACKAGE_VALUE, MainActivity.NONCE_STR, MainActivity.TIME_STAMP}) {
            fields.put(key, "1");
        }
        return fields;
    }

    @Test
    public void shareRequestSharesCancelsCopiesAndNeedsContent() throws Exception {
        TestPage page = TestPage.open(null);
        String id = page.call("shareRequest", SHARE);
        click("分享");
        // The share item answers 0 and opens a chooser wrapping an ACTION_SEND intent.
        assertEquals(0, page.reply(id).getInt("code"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        id = page.call("shareRequest", SHARE);
        click("取消");
        // Cancelling the share sheet answers -1.
        assertEquals(-1, page.reply(id).getInt("code"));

        page.call("shareRequest", SHARE);
        click("复制链接");
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the share's url on the clipboard and shows a toast; the test reads no reply
        // for this call.
        assertEquals("http://m.shop.example/p/1", clipboard.getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());

        assertEquals(-3, page.reply(page.call("shareRequest", "{\"url\":\"http://m.shop.example/p/1\"}")).getInt("code"));
    }

    @Test
    public void headerShareSharesTitleCurrentUrlAndLogo() throws Exception {
        TestPage page = TestPage.open(null);
        String url = "http://news.example/a";
        // The page follows a link out of the shop: the header shows.
        shadowOf(page.webView).pushEntryToHistory(url);
        // History is pushed first so getUrl returns the new page when onPageFinished reports it.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, url);
        page.activity.findViewById(R.id.share).performClick();
        click("分享");
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String title = ((TextView) page.activity.findViewById(R.id.headerTitleTv)).getText().toString();
        // The header share uses the header title as the subject and "title newline current URL" as
        // the text.
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(title + "\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));
        File logoFile = new File(Environment.getExternalStorageDirectory(), "ljbb/images/icon.png");
        assertEquals(Uri.fromFile(logoFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The logo is written to external storage and must decode as a bitmap, not just exist.
        byte[] logo = Files.readAllBytes(logoFile.toPath());
        assertNotNull(BitmapFactory.decodeByteArray(logo, 0, logo.length));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jpushAnswersTheIssuedIdOrTheStoredOne() throws Exception {
        TestPage page = TestPage.open(null);
        String issued = JPushInterface.getRegistrationID(app);
        JSONObject r = page.reply(page.call("jpush", "{}"));
        // The first jpush call answers the ID the JPush API issued and stores it under LOGINSTATE.
        assertEquals(0, r.getInt("code"));
        assertFalse(issued.isEmpty());
        assertEquals(issued, r.getString("registId"));
        assertEquals(issued, PreferenceUtils.getStringInfo(app, "LOGINSTATE"));

        PreferenceUtils.setValue(app, "LOGINSTATE", "kept-id");
        // Once LOGINSTATE holds a value, that stored value is answered instead of the issued ID.
        assertEquals("kept-id", page.reply(page.call("jpush", "{}")).getString("registId"));
    }

    @Test
    public void titleContentTitlesTheLongPressImageShare() throws Exception {
        TestPage page = TestPage.open(null);
        String url = "http://m.shop.example/goods/1";
        shadowOf(page.webView).pushEntryToHistory(url);
        // The title given here is the one the later long-press image share uses as its subject.
        assertEquals(0, page.reply(page.call("titleContent", "{\"title\":\"好物\",\"text\":\"t\"}")).getInt("code"));
        // Robolectric's getUrl() follows the bridge's javascript: loads; a real WebView stays on the page.
        shadowOf(page.webView).pushEntryToHistory(url);
        // an image the shop doesn't serve: the sheet's background download just fails
        shadowOf(page.webView).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "http://m.shop.example/images/gift.png"));
        // WebView.performLongClick() goes to the (absent) Chromium provider, which calls the listener.
        shadowOf(page.webView).getOnLongClickListener().onLongClick(page.webView);
        // The sheet's send-to-friend item leads to the same share dialog, where sharing sends the
        // title as subject and the image URL as text.
        click("发送给朋友");
        click("分享");
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好物", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://m.shop.example/images/gift.png", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationOpenedOpensThePushedUrl() throws Exception {
        // The category is the app's own package, and the extra's url is the page that each opened
        // screen must receive.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"http://m.shop.example/news/1\"}");
        app.sendBroadcast(push);
        // With no page open, the notification opens MainActivity.
        assertOpened(MainActivity.class);
        TestPage.open(null);
        app.sendBroadcast(push);
        // Once a page is open, the same notification opens PushInfoActivity instead.
        assertOpened(PushInfoActivity.class);
    }

    @Test
    public void weChatRefreshBroadcastRegistersTheApp() {
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        TestPage.idle();
        // No WeChat app here: the API is asked and logs that registering failed its signature check.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("register app")));
    }

    /**
     * Idles first so the receiver's work has run. Requires the url extra and
     * FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from outside an activity.
     */
    private void assertOpened(Class<?> screen) {
        TestPage.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        assertEquals("http://m.shop.example/news/1", opened.getStringExtra("url"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Clicks the item with that label in the latest dialog. */
    private static void click(String label) {
        View item = TestPage.dialogItem(label);
        // The label is the failure message, so a missing item names itself; the idle lets work
        // posted by the click finish before the test reads replies.
        assertNotNull(label, item);
        item.performClick();
        TestPage.idle();
    }
}
