/*
 * Checks where GuideActivity sends the user. With LoginData.ISFIRSTINAPP still true it starts
 * FirstGuideActivity. After isFirst is stored false in Hawk and the application's onCreate runs
 * again, it starts MainActivity and finishes itself.
 */
package com.milarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milarix.activity.FirstGuideActivity;
import com.milarix.activity.GuideActivity;
import com.milarix.logindata.LoginData;
import com.orhanobut.hawk.Hawk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    @Test
    public void firstRunGoesToGuideThenMain() {
        // In a fresh application the first-run flag starts out true.
        assertEquals(true, LoginData.ISFIRSTINAPP);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).create().get();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(FirstGuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunGoesToMain() {
        Hawk.put("isFirst", false);
        // onCreate is run again after the Hawk write and before GuideActivity is built, so
        // start-up sees isFirst false.
        RuntimeEnvironment.getApplication().onCreate();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).create().get();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // On a later run GuideActivity also finishes after starting MainActivity.
        assertTrue(guide.isFinishing());
    }
}
