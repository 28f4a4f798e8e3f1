/*
 * Drives the app through its first screens under Robolectric and saves what each one looks like.
 * run() first calls TestPage.shop and TestPage.freshInstall, then gets the launcher activity from
 * the package manager and screenshots both guide pages. It then follows the guide's start button
 * to the intent of the next activity, builds MainActivity from that intent, and screenshots it and
 * any dialog that is showing. Each screenshot goes through show, which calls TestPage.idle, draws
 * the root view into a PNG and prints the visible texts.
 */
package com.rennoNix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennoNix.app.ljbb.activitys.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host here, as Android would (SysInfo first, then the
 * manifest's launcher), walks through the guide to the main screen, and writes a screenshot of each
 * screen to target/screens. Not a test: README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        TestPage.shop();
        TestPage.freshInstall();
        // Asking the package manager instead of naming a class starts whatever activity the
        // manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity guide = Robolectric.buildActivity(launcher, launch).setup().get();
        show(guide, "1-guide-page1");
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(1, false);
        show(guide, "2-guide-page2");
        guide.findViewById(R.id.guide_start_tv).performClick();

        // The click only records the intent; MainActivity is built from that intent here.
        Intent next = shadowOf(guide).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show(main, "3-main");
        // The latest dialog may already be closed, so it is saved only while it is still showing.
        Dialog coupon = ShadowDialog.getLatestDialog();
        if (coupon != null && coupon.isShowing()) {
            show(coupon.getWindow().getDecorView(), "4-main-coupon-dialog");
        }
        System.out.println("main screen loads " + new TestPage(main).loaded());
    }

    private static void show(Activity activity, String name) throws Exception {
        show(activity.getWindow().getDecorView(), name);
    }

    private static void show(View root, String name) throws Exception {
        TestPage.idle();
        // Both sizes are raised to at least 1 because createBitmap rejects a zero size, as for a
        // view that is not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it is missing; an existing PNG with the same name is
        // overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println(name + " -> " + file + " shows:" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Views that are invisible or gone, and everything under them, are skipped, so the printed
        // texts match what is drawn.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and each other text is added as " [text]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
