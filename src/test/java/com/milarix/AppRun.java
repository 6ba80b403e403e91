/*
 * Starts the app from the launch intent its manifest declares and follows each started activity
 * through the first-run guide to the main screen. Along the way it prints the visible text of each
 * screen and checks that a room created beforehand shows in the home list. follow builds whatever
 * activity the previous one started, and text collects TextView contents by walking the view tree.
 */
package com.milarix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The README's start command: the launcher activity under Robolectric against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void startFromLauncher() throws Exception {
        // The backend must be running before the user and room below are created through it.
        TestSupport.backend();
        String host = TestSupport.newUser("13800000001");
        // Creates a room with openPassword "0" and openPre "0", so the home list shows it without
        // a password or a preview.
        TestSupport.call("createRoom", "user_id", host, "title", "晚间新闻直播", "content", "每晚八点",
                "openPassword", "0", "password", "", "openPre", "0", "preTime", "", "pic_update", "");

        // The class comes from the package manager's launch intent, so the test starts whichever
        // activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity guide = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // On first run the launcher activity starts the guide pages right away; follow builds that
        // started activity.
        Activity first = follow(guide);
        print("first-run guide", first);
        ViewPager pager = (ViewPager) first.findViewById(cn.soldafen.soldafen.R.id.guide_viewpager);
        System.out.println("  guide pages: " + pager.getAdapter().getCount());
        // Jumps to the last guide page, because only a tap there moves on.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ((ViewGroup) pager).getChildAt(pager.getChildCount() - 1).performClick();
        // The guide's last page starts GuideActivity again, and that one then starts MainActivity,
        // hence the two follow calls.
        final Activity main = follow(follow(first));
        final RecyclerView list = (RecyclerView) main.findViewById(cn.soldafen.soldafen.R.id.recyclerView);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter holds one row that is not a room, so a count above 1 means at least
                // one room from the first page has arrived.
                return list.getAdapter().getItemCount() > 1;
            }
        });
        print("main screen", main);
        assertTrue(text(main.getWindow().getDecorView()).contains("晚间新闻直播"));
    }

    /**
     * Fails with a NullPointerException when nothing was started, and wraps an unknown class name
     * in an AssertionError.
     */
    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(String name, Activity activity) {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):");
        System.out.println(text(activity.getWindow().getDecorView()));
    }

    /**
     * A view that is not VISIBLE returns "" and its whole subtree is skipped; each TextView with
     * text adds one indented line, and groups add their children in index order, depth first.
     */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
