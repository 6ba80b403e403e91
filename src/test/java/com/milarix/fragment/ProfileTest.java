/*
 * Checks MainActivity's profile tab against the backend. Each test logs in (or does not), seeds
 * users, rooms and favourites through TestSupport calls, then calls openProfile() to build the
 * activity and switch to the tab. The my-live and favourites lists share personal_recyclerView, so
 * list() polls it for an exact row count after every step that reloads it. item() scrolls a row
 * into layout before it is tapped. Started activities are read one at a time through next(), and
 * confirmations go through the latest popup via popupClick().
 */
package com.milarix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soldafen.soldafen.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milarix.MainActivity;
import com.milarix.TestSupport;
import com.milarix.bean.NewRoomListBean;
import com.milarix.logindata.LoginData;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set by openProfile(). Every test calls it before any helper that reads main.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    @Test
    public void profileTabShowsUserAndSwitchesLists() throws Exception {
        String id = TestSupport.login("13900000101");
        // The profile is changed on the server before the screen opens, so the tab must show it
        // from its own load.
        TestSupport.call("updateUserInfo", "user_id", id, "nickname", "小明", "name", "", "gender", "男",
                "address", "", "icon_update", "AQID");
        openProfile();
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.tv_personal_nikeName).equals("小明");
            }
        });
        // The icon URL the server reports must be exactly what the app kept as its icon key.
        assertEquals(TestSupport.call("getUserInfo", "user_id", id).getString("icon_url"), LoginData.iconKey);
        assertNotNull(((SimpleDraweeView) main.findViewById(R.id.iv_head_personal)).getController());
        // The my-live list is selected at first; tapping my-collect moves the marker to it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_myLive).getVisibility());
        main.findViewById(R.id.ll_my_collect).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_myCollect).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.view_myLive).getVisibility());
        main.findViewById(R.id.iv_personal_data).performClick();
        assertEquals("com.milarix.activity.PersonalDataAct", next().getComponent().getClassName());
    }

    @Test
    public void loggedOutProfileAsksForLogin() throws Exception {
        // There is no login here, so the tab must show the logged-out name and hide the pager.
        openProfile();
        assertEquals("未登录", text(R.id.tv_personal_nikeName));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.personal_viewPager).getVisibility());
        for (int view : new int[]{R.id.iv_head_personal, R.id.ll_my_collect, R.id.ll_personal_myLive}) {
            main.findViewById(view).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // intent its own click started.
            assertEquals("com.milarix.activity.LoginActivity", next().getComponent().getClassName());
        }
    }

    @Test
    public void myLivePagesOpensAndRemovesRooms() throws Exception {
        String id = TestSupport.login("13900000102");
        // Eleven rooms in all: nine plain ones, then the replay, then the preview. The list shows
        // the newest first, so the preview is row 0 and the replay row 1.
        for (int i = 0; i < 9; i++) {
            TestSupport.room(id, "房间", "", "0");
        }
        String replay = TestSupport.room(id, "房间", "", "0");
        TestSupport.call("saveAndRelease", "user_id", id, "room_id", replay);
        String preview = TestSupport.room(id, "房间", "", "1");
        openProfile();
        // Ten rows is a full first page, one short of the eleven rooms.
        RecyclerView list = list(10);
        item(list, 0).performClick();
        assertEquals(preview, ((NewRoomListBean) next().getSerializableExtra("advance")).room_id);
        item(list, 1).performClick();
        Intent intent = next();
        assertEquals("com.milarix.activity.ReplayPlayDetailsAct", intent.getComponent().getClassName());
        assertEquals(replay, intent.getStringExtra("room_id"));
        // Scrolling to the last row makes the list fetch the next page, which brings the count to
        // 11.
        list.smoothScrollToPosition(9);
        list(11);
        View row = item(list, 1);
        // Down, one second of looper time, then up. That is longer than Android's long-press
        // timeout, so the row takes it as a long press, which opens the remove popup instead of a
        // room.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity may be started: the gesture must not also count as a click.
        assertNull(next());
        // Confirming must drop the list to 10 rows and delete the room on the server.
        popupClick(R.id.tv_exit_true);
        list(10);
        assertEquals("房间不存在", TestSupport.call("getRoomInfo", "room_id", replay).getString("errmsg"));
        // back on the screen, the user scrolls before the reload's reply is in
        PausedExecutorService reload = new PausedExecutorService();
        // The reload's AsyncTask work is held in this executor across pause/resume, so the scroll
        // below happens before its result arrives. Passing null ends the override before the held
        // work is run.
        ShadowPausedAsyncTask.overrideExecutor(reload);
        controller.pause().resume();
        list.scrollBy(0, 400);
        ShadowPausedAsyncTask.overrideExecutor(null);
        reload.runAll();
        // Once the held reload has run, the list must still hold exactly 10 rows.
        list(10);
    }

    @Test
    public void myLiveRemoveShowsServerError() throws Exception {
        String id = TestSupport.login("13900000103");
        // The status call sends no state field, yet the room must still show in the favourites
        // list below.
        String stateless = TestSupport.room(id, "房间", "", "0");
        TestSupport.call("saveRoomStatus", "room_id", stateless);
        String gone = TestSupport.room(id, "房间", "", "0");
        openProfile();
        RecyclerView list = list(2);
        // The room is removed on the server after the list has loaded. The screen still shows it
        // as row 0, the newest, so the screen's own removal of it must fail.
        TestSupport.call("removeRoom", "user_id", id, "room_id", gone);
        item(list, 0).performLongClick();
        popupClick(R.id.tv_exit_true);
        TestSupport.waitForToast("房间不存在");
        // The failed removal leaves both rows in place.
        assertEquals(2, list.getAdapter().getItemCount());
        favourite(id, stateless);
        collect(1);
    }

    @Test
    public void myCollectOpensAndCancels() throws Exception {
        String host = TestSupport.newUser("13900000104");
        String replay = TestSupport.room(host, "房间", "", "0");
        TestSupport.call("saveAndRelease", "user_id", host, "room_id", replay);
        String id = TestSupport.login("13900000105");
        // Favourited before openProfile(), so the first load of the favourites already holds it.
        favourite(id, replay);
        openProfile();
        RecyclerView list = collect(1);
        item(list, 0).performClick();
        Intent intent = next();
        assertEquals("com.milarix.activity.ReplayPlayDetailsAct", intent.getComponent().getClassName());
        assertEquals(replay, intent.getStringExtra("room_id"));
        item(list, 0).performLongClick();
        // Here the long-press confirmation cancels the favourite rather than deleting the room, as
        // the isFavorite check below shows.
        popupClick(R.id.tv_exit_true);
        list(0);
        assertFalse(TestSupport.call("isFavorite", "user_id", id, "room_id", replay).getBoolean("isFavorite"));
    }

    @Test
    public void myCollectDeletedPasswordAndFinishedRooms() throws Exception {
        String host = TestSupport.newUser("13900000106");
        String gone = TestSupport.room(host, "房间", "", "0");
        String locked = TestSupport.room(host, "房间", "654321", "0");
        String done = TestSupport.room(host, "房间", "", "0");
        TestSupport.call("saveRoomStatus", "room_id", done, "state", "3");
        String id = TestSupport.login("13900000107");
        // Favourites are listed last-added first, so with this order gone is row 0, locked row 1
        // and done row 2.
        favourite(id, done, locked, gone);
        // Removed after being favourited, so it stays in the favourites list as a deleted room.
        TestSupport.call("removeRoom", "user_id", host, "room_id", gone);
        openProfile();
        RecyclerView list = collect(3);
        item(list, 2).performClick();
        // State "3" makes the row refuse to open and show the finished toast.
        TestSupport.waitForToast("直播已结束");
        item(list, 1).performClick();
        // The locked room opens a password dialog instead of the player.
        TextView pwd = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_pwd);
        // Only the text is set and no button is tapped, so the dialog is expected to check the
        // password as it is typed.
        pwd.setText("000000");
        TestSupport.waitForToast("密码不正确");
        assertNull(next());
        pwd.setText("654321");
        // The correct password must not appear in any log line.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg.contains("654321"));
        }
        Intent intent = next();
        assertEquals("com.milarix.activity.LivePlayDetailsAct", intent.getComponent().getClassName());
        assertEquals(locked, intent.getStringExtra("room_id"));
        item(list, 0).performClick();
        // Tapping the deleted room offers a clear option in a popup. Using it must drop the row
        // and the server-side favourite.
        popupClick(R.id.ll_pop_clean);
        list(2);
        assertFalse(TestSupport.call("isFavorite", "user_id", id, "room_id", gone).getBoolean("isFavorite"));
    }

    private static void favourite(String user, String... rooms) throws Exception {
        for (String room : rooms) {
            TestSupport.call("favorite", "user_id", user, "room_id", room);
        }
    }

    private void openProfile() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Host gap: the home tab's pull-to-refresh re-posts itself until its Scroller's time is up, and
        // Robolectric's clock stands still inside idle(); zero durations let it finish at once.
        PtrFrameLayout ptr = (PtrFrameLayout) main.findViewById(R.id.ptrFrameLayout);
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        main.findViewById(R.id.rb_profile).performClick();
    }

    /**
     * Tapping my-collect reloads the shared list with the favourites.
     */
    private RecyclerView collect(int size) throws Exception {
        main.findViewById(R.id.ll_my_collect).performClick();
        return list(size);
    }

    private RecyclerView list(final int size) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Looked up on each poll, because the list may not exist yet right after the tab
                // opens.
                RecyclerView list = (RecyclerView) main.findViewById(R.id.personal_recyclerView);
                return list != null && list.getAdapter().getItemCount() == size;
            }
        });
        return (RecyclerView) main.findViewById(R.id.personal_recyclerView);
    }

    private static View item(RecyclerView list, int position) {
        // A row has a view holder only once it is laid out, so it is scrolled to and the looper
        // idled first. Otherwise findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void popupClick(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Gives null when no activity has been started since the last call.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }
}
