/*
 * Robolectric tests of MainActivity's home list and controls. They cover state labels, paging on
 * scroll and pull-to-refresh, opening rooms by state and password, a server error, tab and pager
 * sync, the search item, the back-key exit popup, the login gate for going live and the logout
 * intent. open builds the activity and stores the HomeFragment's list and pull-to-refresh layout
 * in fields that every other helper needs, so it must run first. The refresh header keeps posting
 * animation steps, so run moves the clock in 2 ms steps and until polls with it. Row 0 of the list
 * is never a room.
 */
package com.milarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.soldafen.soldafen.R;

import com.milarix.activity.LivePlayDetailsAct;
import com.milarix.activity.LiveSettingActivity;
import com.milarix.activity.LoginActivity;
import com.milarix.activity.ReplayPlayDetailsAct;
import com.milarix.constants.ConstantsValues;
import com.milarix.fragment.HomeFragment;
import com.milarix.logindata.LoginData;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Used by logoutIntentPutsHomeTabBack to deliver new intents to the running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView list;
    private PtrFrameLayout ptr;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    /**
     * Fills list and ptr from the HomeFragment's view; if no HomeFragment is attached, both stay
     * null and later calls fail.
     */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                list = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
                ptr = (PtrFrameLayout) f.getView().findViewById(R.id.ptrFrameLayout);
            }
        }
    }

    /** First page, then the start-up auto refresh run to its end. */
    private void openAndSettle() throws Exception {
        // Waits for the first page of rooms and then for the start-up refresh to finish, so tests
        // start from a still list.
        open();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 1;
            }
        });
        settle();
    }

    /** Runs tasks one at a time as the clock moves: the ptr header re-posts its step until its Scroller ends. */
    static void run(long ms) {
        // Moves the clock 2 ms per loop and runs at most one due task each time, so run(50) is 25
        // steps with up to 25 tasks; a zero next time means nothing is queued.
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(2));
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** TestSupport.waitUntil's idle() would spin on that header once it moves. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // The 10 second limit is real time; each round runs 50 ms of clock, then sleeps 10 ms so
        // background threads can deliver backend replies.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            run(50);
            Thread.sleep(10);
        }
    }

    private void settle() throws Exception {
        // seen latches once a refresh has been observed, so the check cannot pass before the
        // refresh starts; after that it waits for the content to be back at top 0 with rooms in
        // the list.
        final boolean[] seen = {false};
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                seen[0] |= ptr.isRefreshing();
                return seen[0] && ptr.getContentView().getTop() == 0 && list.getAdapter().getItemCount() > 1;
            }
        });
    }

    private View row(int position) {
        // After scrolling, 20 ms of clock lets the list lay out and bind the row; if the position
        // is not bound, findViewHolderForAdapterPosition returns null and the call fails.
        list.scrollToPosition(position);
        run(20);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title_sub)).getText().toString();
    }

    private View row(String title) {
        // Scans from position 1 because position 0 is not a room, and calls row(i) again on a
        // match to scroll back to it; it throws when no row has the title.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (title.equals(title(row(i)))) {
                return row(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Fetches a page straight from the backend, so the expected sizes and titles come from the
     * server and not from constants.
     */
    private static JSONArray page(int index) throws Exception {
        return TestSupport.call("roomList", "pageIndex", "" + index).getJSONArray("roomList");
    }

    /**
     * Consumes the next started intent and checks both its target class and its room_id extra.
     */
    private void assertOpens(Class<?> activity, String roomId) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        assertEquals(roomId, next.getStringExtra("room_id"));
    }

    @Test
    public void homeListShowsStateLabels() throws Exception {
        String user = TestSupport.newUser("13800030001");
        String[] ids = new String[5];
        for (int s = 0; s < 5; s++) {
            // Only s == 0 is created with preview on; ids 1 and 3 get states 1 and 3, id 2 is
            // saved as a replay, and id 4 stays as created.
            ids[s] = TestSupport.room(user, "状态" + s, "", s == 0 ? "1" : "0");
        }
        TestSupport.call("saveRoomStatus", "room_id", ids[1], "state", "1");
        TestSupport.call("saveAndRelease", "user_id", user, "room_id", ids[2]);
        TestSupport.call("saveRoomStatus", "room_id", ids[3], "state", "3");
        openAndSettle();
        String[] labels = {"预告", "在直播", "回放", "已完成", "待直播"};
        // Indexed by s like labels; type_04 serves both the live room and the freshly created one.
        int[] backgrounds = {R.drawable.type_01, R.drawable.type_04, R.drawable.type_02, R.drawable.type_03,
                R.drawable.type_04};
        for (int s = 0; s < 5; s++) {
            View row = row("状态" + s);
            TextView state = (TextView) row.findViewById(R.id.tv_home_state);
            assertEquals(labels[s], state.getText().toString());
            assertEquals(backgrounds[s], shadowOf(state.getBackground()).getCreatedFromResId());
            // Each row's owner line is ">" followed by the phone number used as the user name.
            assertEquals(">13800030001", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
    }

    @Test
    public void scrollingToEndAppendsNextPageAndPullReloadsFirst() throws Exception {
        String user = TestSupport.newUser("13800030002");
        // Eleven rooms, so the backend's list needs more than one page once other tests' rooms are
        // counted too.
        for (int i = 0; i < 11; i++) {
            TestSupport.room(user, "分页" + i, "", "0");
        }
        // the first page's reply comes only after the start-up auto refresh has begun
        PausedExecutorService replies = new PausedExecutorService();
        // Paused AsyncTask work is held back until runAll; the executor is reset to null first so
        // later tasks run normally again.
        ShadowPausedAsyncTask.overrideExecutor(replies);
        open();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ptr.isRefreshing();
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(null);
        replies.runAll();
        settle();
        final int first = page(1).length();
        final int second = page(2).length();
        assertEquals(1 + first, list.getAdapter().getItemCount());
        // Scrolling to the last loaded row makes the list request page 2 and append it.
        list.smoothScrollToPosition(first);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // If page 1 held 10 rooms and page 2 held 3, the count would go from 11 to 14.
                return list.getAdapter().getItemCount() == 1 + first + second;
            }
        });
        assertEquals(page(1).getJSONObject(0).getString("title"), title(row(1)));
        // The last appended row must match the last room of page 2, so page 2 was appended after
        // page 1 in order.
        assertEquals(page(2).getJSONObject(second - 1).getString("title"), title(row(first + second)));

        // Created after loading, so it can only appear through the pull-to-refresh below.
        TestSupport.room(user, "刷新后", "", "0");
        // Scrolls back to the top, where the downward drag can start a refresh.
        row(0);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 down to 640 in 40 px steps, all with the same event time, followed by a
        // release at 640.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));
        settle();
        assertEquals("刷新后", title(row(1)));
        // After the refresh the list holds only page 1 again, and the appended page is gone.
        assertEquals(1 + page(1).length(), list.getAdapter().getItemCount());
    }

    @Test
    public void openRoomByStateAndPassword() throws Exception {
        String user = TestSupport.newUser("13800030003");
        String replay = TestSupport.room(user, "打开回放", "", "0");
        TestSupport.call("saveAndRelease", "user_id", user, "room_id", replay);
        String live = TestSupport.room(user, "打开直播", "", "0");
        TestSupport.call("saveRoomStatus", "room_id", live, "state", "1");
        // The only locked room in this test, with password 123456.
        String locked = TestSupport.room(user, "打开加密", "123456", "0");
        openAndSettle();

        row("打开回放").performClick();
        assertOpens(ReplayPlayDetailsAct.class, replay);
        row("打开直播").performClick();
        assertOpens(LivePlayDetailsAct.class, live);

        row("打开加密").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.et_input_pwd);
        // Five digits give no toast; a wrong six-digit entry gives the wrong-password toast,
        // clears the input and starts nothing.
        input.setText("12345");
        assertNull(ShadowToast.getTextOfLatestToast());
        input.setText("654321");
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        input.setText("123456");
        // The right password opens the live room and dismisses the dialog.
        assertOpens(LivePlayDetailsAct.class, locked);
        assertFalse(dialog.isShowing());
        // No log message may contain the password.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg.contains("123456"));
        }
    }

    @Test
    public void serverErrorEndsRefresh() throws Exception {
        // netWorkHttp is a static shared by every test in the JVM, so it is restored in the
        // finally block.
        String address = ConstantsValues.netWorkHttp;
        // the list call lands on a name the backend doesn't know: it answers errcode 1, 用户不存在
        ConstantsValues.netWorkHttp = address + "app/none/";
        try {
            open();
            until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits for the second toast shown since the start of the test.
                    return ShadowToast.shownToastCount() == 2;
                }
            });
            // 1.5 s of clock lets the header finish its animation before the refresh state is
            // checked.
            run(1500);
            assertFalse(ptr.isRefreshing());
        } finally {
            ConstantsValues.netWorkHttp = address;
        }
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        open();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        RadioButton home = (RadioButton) main.findViewById(R.id.rb_home);
        RadioButton profile = (RadioButton) main.findViewById(R.id.rb_profile);
        // Tab clicks move the pager, and pager moves check the matching tab.
        assertTrue(home.isChecked());
        profile.performClick();
        assertEquals(1, pager.getCurrentItem());
        home.performClick();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(profile.isChecked());
        pager.setCurrentItem(0);
        assertTrue(home.isChecked());
    }

    @Test
    public void searchItemToasts() {
        open();
        // The menu item's id is the drawable resource id, used both to find its view and to click
        // it.
        assertEquals("搜索", ((TextView) main.findViewById(R.drawable.home_search)).getText().toString());
        shadowOf(main).clickMenuItem(R.drawable.home_search);
        assertEquals("搜索", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        open();
        // The first back key opens the exit popup; cancel closes it without finishing, and the
        // next back key shows the same popup again.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_exit_cancel).performClick();
        assertFalse(pop.isShowing());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_exit_true).performClick();
        assertFalse(pop.isShowing());
        // Only the confirm button finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void goLiveNeedsLogin() throws Exception {
        open();
        View goLive = main.findViewById(R.id.ib_goto_live);
        goLive.performClick();
        // When not logged in, the go-live button opens LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Sets the same fields TestSupport.login sets, then drains the looper before tapping
        // again.
        LoginData.userId = TestSupport.newUser("13800030004");
        LoginData.userName = "13800030004";
        LoginData.password = "abc123";
        LoginData.isLogin = true;
        shadowOf(Looper.getMainLooper()).idle();
        goLive.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveSettingActivity.class.getName(), next.getComponent().getClassName());
        // When logged in, the button opens LiveSettingActivity with type "0".
        assertEquals("0", next.getStringExtra("type"));
    }

    @Test
    public void logoutIntentPutsHomeTabBack() {
        open();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        main.findViewById(R.id.rb_profile).performClick();
        // A plain intent leaves the profile tab selected.
        controller.newIntent(new Intent(main, MainActivity.class));
        assertEquals(1, pager.getCurrentItem());
        // Only the action_logout intent checks the home tab and moves the pager back to page 0.
        controller.newIntent(new Intent(main, MainActivity.class).setAction("action_logout"));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
        assertEquals(0, pager.getCurrentItem());
    }
}
