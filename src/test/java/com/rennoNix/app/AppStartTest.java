/*
 * Checks start-up under Robolectric. The first test looks at the application object, its push
 * registration ID and the launcher's entry screen. The second drives GuideActivity's two-page
 * pager: the start button should appear only on the last page, and clicking it should open
 * MainActivity and finish the guide. The two tests share no state.
 */
package com.rennoNix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.rennoNix.app.ljbb.SysInfo;
import com.rennoNix.app.ljbb.activitys.GuideActivity;
import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.view.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithSysInfoAndTheGuideAsLauncher() {
        Context app = RuntimeEnvironment.getApplication();
        // assertSame requires SysInfo's single instance to be the very application object
        // Robolectric created, not an equal one.
        assertSame(app, SysInfo.getInstance());
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // The package's launch intent is what the launcher starts, so its component names the
        // app's first screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void guideShowsStartOnLastPageAndOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        CirclePageIndicator indicator = guide.findViewById(R.id.guide_indicator);
        View start = guide.findViewById(R.id.guide_start_tv);
        // Two pages mean index 1 is the last one, the only page where the start button may show.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());

        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(1, indicator.getCurrentPage());
        pager.setCurrentItem(0);
        assertEquals(View.GONE, start.getVisibility());

        // The click happens back on the last page, where a user would find the button visible.
        pager.setCurrentItem(1);
        start.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
