/*
 * Drives MainFrameActivity. The home list fills from the backend once a room exists, and two
 * drawer menu entries each answer with a toast carrying their own label. The go-live button routes
 * to LoginActivity while logged out and to LiveSettingActivity with type "0" once the static login
 * flag is set.
 */
package com.milarix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldafen.soldafen.R;

import com.milarix.TestSupport;
import com.milarix.logindata.LoginData;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 29: the drawer main frame, opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    @Test
    public void drawerHomeListAndGoLive() throws Exception {
        WatchTest.room("13829000001", "1");
        MainFrameActivity act = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) act.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so the test waits until the adapter reports more than one
        // item.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 1;
            }
        });
        ((DrawerLayout) act.findViewById(R.id.dw_layout)).openDrawer(GravityCompat.START);
        for (String item : new String[]{"我的粉丝", "设置"}) {
            ((View) find(act.findViewById(R.id.navigation_view), item).getParent()).performClick();
            TestSupport.waitForToast(item);
        }

        act.findViewById(R.id.ib_goto_live).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Login is faked by setting the static flag; idling the looper lets the click debounce
        // re-enable before the second press.
        LoginData.isLogin = true;
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.ib_goto_live).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        // Class name and type extra are joined, so one assertion checks both.
        assertEquals(LiveSettingActivity.class.getName() + "0", next.getComponent().getClassName() + next.getStringExtra("type"));
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debounce is static: let it re-enable
    }

    private static View find(View v, String text) {
        // A depth-first search that returns the first TextView whose text equals the label; the
        // loop stops as soon as a match is found, and the result is null when nothing matches.
        View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }
}
