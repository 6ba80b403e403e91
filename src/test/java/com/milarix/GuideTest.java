/*
 * Checks the first-run guide: GuideActivity sends a new user to FirstGuideActivity, which stores
 * isFirst false. Taps are ignored except on the last of its four pages, which starts GuideActivity
 * again, and that one then starts MainActivity.
 */
package com.milarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.soldafen.soldafen.R;

import com.milarix.activity.FirstGuideActivity;
import com.milarix.activity.GuideActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    @Test
    public void tapOnLastGuidePageOpensMain() {
        // create() alone is enough here, since GuideActivity starts the next activity while it is
        // being created.
        Intent toGuide = shadowOf(Robolectric.buildActivity(GuideActivity.class).create().get()).getNextStartedActivity();
        Activity first = Robolectric.buildActivity(FirstGuideActivity.class, toGuide).setup().get();
        // Hawk's default is true, so a false read shows that opening FirstGuideActivity stored the
        // flag.
        assertEquals(false, Hawk.get("isFirst", true));
        ViewPager pager = (ViewPager) first.findViewById(R.id.guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // A tap on the first page must start nothing.
        pager.getChildAt(0).performClick();
        assertNull(shadowOf(first).getNextStartedActivity());

        // smoothScroll false makes the page change take effect at once, without running the
        // pager's scroll animation.
        pager.setCurrentItem(3, false);
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        // This second GuideActivity starts MainActivity because isFirst is now false.
        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).create().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
