/*
 * Drives the watching screens against a running backend. Each test creates the room it needs
 * through call(), opens LivePlayDetailsAct, ReplayPlayDetailsAct or LivePlayActivity with
 * Robolectric, and checks views, toasts, popups and the requested orientation. Chat is exercised
 * with a second socket.io client made by viewer(), whose received pushes go into a thread-safe
 * list that chat() then inspects. rows() waits on the chat list's adapter count. popup() fetches
 * the most recent popup, so a menu and the sub-popup it opens can be tapped in turn. The backend
 * is started once for the class, so the tests use distinct phone numbers and rooms.
 */
package com.milarix.activity;

import static com.milarix.TestSupport.call;
import static com.milarix.TestSupport.waitForText;
import static com.milarix.TestSupport.waitForToast;
import static com.milarix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldafen.nodemediaclient.LivePlayActivity;
import cn.soldafen.soldafen.R;

import com.milarix.TestSupport;
import com.milarix.logindata.LoginData;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 26 live room, 27 replay room, 28 simple player. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * 25 characters: 20, then 5 more. CUT keeps the first 20 and appends "...", which is the
     * shortened form the screens are expected to show.
     */
    private static final String CONTENT = "一二三四五六七八九十一二三四五六七八九十多出的五字";
    private static final String CUT = CONTENT.substring(0, 20) + "...";
    /**
     * A back-key press handed straight to the activity's onKeyDown, so the tests can assert its
     * boolean result.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * One backend serves the whole class, and its users, rooms and favourites persist from test to
     * test; each test therefore makes its own rooms.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    /** state "0" preview, "1" live, "2" replay */
    static String room(String hostPhone, String state) throws Exception {
        String host = TestSupport.newUser(hostPhone);
        // The host is a separate user from the viewer the test logs in as, so the viewer's
        // favourite and report calls act on someone else's room.
        String id = call("createRoom", "user_id", host, "title", "夜跑直播", "content", CONTENT, "openPassword", "0",
                "password", "", "openPre", state.equals("0") ? "1" : "0", "preTime", "2030-01-01 20:00",
                "pic_update", "").getString("room_id");
        if (!state.equals("0")) {
            call("saveRoomStatus", "room_id", id, "state", "1");
        }
        if (state.equals("2")) {
            call("saveAndRelease", "user_id", host, "room_id", id);
        }
        return id;
    }

    /**
     * Set here so that messages the screen sends carry this nickname; chat() expects it inside the
     * JSON the guest receives.
     */
    private static String login(String phone) throws Exception {
        LoginData.nickName = "观众甲";
        return TestSupport.login(phone);
    }

    /**
     * setup() runs the activity through to resumed and visible, with the room id as its only
     * extra.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, String roomId) {
        return Robolectric.buildActivity(type,
                new Intent(RuntimeEnvironment.getApplication(), type).putExtra("room_id", roomId)).setup();
    }

    /** another viewer joins over its own socket and says hello (no nickname); back when the screen lists it */
    private static Socket viewer(Activity a, String roomId, final List<String> got) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew keeps this client off any connection the screen's own socket to the same
        // address already opened, so disconnect() drops only the guest.
        options.forceNew = true;
        // opened on websocket: the stub server's polling-to-websocket upgrade can stall and hold back emits
        options.transports = new String[] {WebSocket.NAME};
        Socket s = IO.socket(System.getProperty("backend.chat"), options);
        s.on("pushmessage", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Each push is kept as its JSON text. The guest's own hello is expected as entry 0
                // and the screen's message as entry 1, which is what chat() checks.
                got.add(String.valueOf(args[0]));
            }
        });
        final CountDownLatch joined = new CountDownLatch(1);
        s.on("usernum", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // With only the guest joined the count would be 1, so waiting for 2 also shows
                // that the screen's socket is in the room.
                if (((JSONObject) args[0]).optInt("number") >= 2) {
                    joined.countDown();
                }
            }
        });
        s.connect();
        // The socket.io client buffers emits made before the connection is up and sends them once
        // it is.
        s.emit("joinroom", new JSONObject().put("rmid", roomId).put("userid", "0"));
        // the server passes a message only to clients it has put in the room: wait for the screen and this guest
        assertTrue(joined.await(10, TimeUnit.SECONDS));
        // The row count is read before the hello, so the wait below can expect exactly one more
        // row.
        int n = rows(a, -1);
        s.emit("message", new JSONObject().put("text", "我来了"));
        rows(a, n + 1);
        return s;
    }

    /** waits for n chat rows (n < 0: no wait), gives the count */
    private static int rows(Activity a, final int n) throws Exception {
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_play_chat);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A negative n makes the condition true at once, so rows(a, -1) just reads the
                // count; otherwise only an exact match ends the wait, and an unexpected extra row
                // keeps it waiting.
                return n < 0 || list.getAdapter().getItemCount() == n;
            }
        });
        return list.getAdapter().getItemCount();
    }

    /** taps menu (unless 0), gives the last popup's content */
    private static View popup(Activity a, int menu) {
        // With 0 there is no tap, and the popup returned is whatever was shown last; that is how
        // the share and report sub-popups opened by the previous tap are reached.
        if (menu != 0) {
            a.findViewById(menu).performClick();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitText(View root, int id, String want) throws Exception {
        waitForText((TextView) root.findViewById(id), want);
    }

    private static void chat(Activity a, final List<String> got) throws Exception {
        int n = rows(a, -1);
        ((TextView) a.findViewById(R.id.et_chat_text)).setText(" 加油 ");
        // The text set above has spaces around it. The message must arrive trimmed and the input
        // box must be emptied after sending, both asserted below.
        a.findViewById(R.id.tv_seed_message).performClick();
        // The screen shows its own message as one new row, besides the guest receiving it.
        rows(a, n + 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two pushes are expected: the guest's hello from viewer(), then this message.
                return got.size() == 2;
            }
        });
        assertEquals("{\"nickname\":\"观众甲\",\"text\":\"加油\"}", got.get(1));
        assertEquals("", text(a.getWindow().getDecorView(), R.id.et_chat_text));
    }

    /** favourite and cancel (or the reverse), share to both, report the three kinds */
    private static void menu(Activity a, int menu, String roomId, String me, boolean favourite) throws Exception {
        // The wanted states run from the opposite of the starting one. For true the first tap must
        // cancel and the second favourite again; for false it is the reverse. Either way the room
        // ends as it began, and after each tap the server's isFavorite is compared.
        for (boolean want : new boolean[]{!favourite, favourite}) {
            popup(a, menu).findViewById(R.id.rl_attention).performClick();
            waitForToast(want ? "收藏成功" : "取消收藏成功");
            assertEquals(want, call("isFavorite", "user_id", me, "room_id", roomId).getBoolean("isFavorite"));
        }
        // The first two ids are share targets, opened from rl_share; the last three are report
        // kinds, opened from bl_attention, as i < 2 selects below.
        int[] ids = {R.id.iv_share_weixin, R.id.iv_share_friends, R.id.ll_pop_false_information,
                R.id.ll_pop_eroticism, R.id.ll_pop_false_other};
        for (int i = 0; i < ids.length; i++) {
            // Clears the toasts recorded so far, so each round starts with none.
            ShadowToast.reset();
            popup(a, menu).findViewById(i < 2 ? R.id.rl_share : R.id.bl_attention).performClick();
            popup(a, 0).findViewById(ids[i]).performClick();
            waitForToast(i < 2 ? "分享成功" : "举报成功");
        }
        // The three report taps must reach the server as "1", "2" and "3" in tap order. Any
        // earlier report on this room would break the exact list.
        assertEquals(Arrays.asList("1", "2", "3"), TestSupport.backend.reports(roomId));
    }

    @Test
    public void liveRoomDetailPlayerAndChat() throws Exception {
        String roomId = room("13826000001", "1");
        login("13826000002");
        ActivityController<LivePlayDetailsAct> c = open(LivePlayDetailsAct.class, roomId);
        View root = c.get().getWindow().getDecorView();
        // Waits until the room details have arrived; the texts after it are read at once.
        waitText(root, R.id.live_play_title, "夜跑直播");
        // The expected texts joined together: the content cut to CUT, the host shown by its phone
        // number, and one viewer.
        assertEquals(CUT + "13826000001" + "1人观看",
                text(root, R.id.tv_live_content) + text(root, R.id.tv_play_name) + text(root, R.id.tv_see_number));
        // A live room hides the preview panel that previewRoomGuestAndMissingRoom expects to be
        // visible.
        assertEquals(View.GONE, root.findViewById(R.id.draw_advance_view).getVisibility());
        ImageButton pause = (ImageButton) root.findViewById(R.id.live_pause);
        pause.performClick();
        // Idling runs whatever the click posted to the main looper before the icon's resource is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.play_start_button, shadowOf(pause.getDrawable()).getCreatedFromResId());

        // Before the guest joins, the only one online is the screen's own socket.
        waitText(root, R.id.tv_live_number, "在线人数 :1人");
        List<String> got = new CopyOnWriteArrayList<>();
        Socket other = viewer(c.get(), roomId, got);
        waitText(root, R.id.tv_live_number, "在线人数 :2人");
        chat(c.get(), got);
        // a message from the chat thread reaches the shown list on the main thread only
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_play_chat);
        int n = list.getAdapter().getItemCount();
        other.emit("message", new JSONObject().put("text", "再见"));
        // Waits up to 250 × 20 ms, about 5 s, for the guest's third push (this goodbye), which
        // shows the message went out to the room.
        for (int i = 0; got.size() < 3 && i < 250; i++) {
            Thread.sleep(20);
        }
        // Extra time lets the screen's socket receive the message too. Nothing here runs the main
        // looper, so the row count must still be n until rows() waits for the extra row.
        Thread.sleep(300);
        assertEquals(n, list.getAdapter().getItemCount());
        rows(c.get(), n + 1);
        // Disconnecting the guest must bring the online count back to one.
        other.disconnect();
        waitText(root, R.id.tv_live_number, "在线人数 :1人");
        c.destroy();
    }

    @Test
    public void liveRoomMenuFullScreenAndClose() throws Exception {
        String roomId = room("13826000003", "1");
        String me = login("13826000004");
        // The room is favourited through the API before the screen opens, so the menu must open
        // with the already-favourited label and menu() is passed true.
        call("favorite", "user_id", me, "room_id", roomId);
        ActivityController<LivePlayDetailsAct> c = open(LivePlayDetailsAct.class, roomId);
        LivePlayDetailsAct act = c.get();
        waitText(popup(act, R.id.live_menu), R.id.tv_attention, "已收藏");
        menu(act, R.id.live_menu, roomId, me, true);

        // Full screen requests orientation 0 (landscape). Back while in full screen must be
        // consumed (true), return to 1 (portrait) and leave the activity running.
        act.findViewById(R.id.live_full_screen).performClick();
        assertEquals(0, act.getRequestedOrientation());
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, act.getRequestedOrientation());
        assertFalse(act.isFinishing());
        act.findViewById(R.id.live_close).performClick();
        // The looper is idled before the check, since finishing may happen in work the click
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        c.destroy();
    }

    @Test
    public void previewRoomGuestAndMissingRoom() throws Exception {
        // This test never logs in, so the screen is expected to treat the viewer as a guest.
        String roomId = room("13826000005", "0");
        ActivityController<LivePlayDetailsAct> c = open(LivePlayDetailsAct.class, roomId);
        LivePlayDetailsAct act = c.get();
        View root = act.getWindow().getDecorView();
        // A preview room shows its start time where a live room shows the online count.
        waitText(root, R.id.tv_live_number, "开始时间 :2030-01-01 20:00");
        assertEquals(View.VISIBLE, act.findViewById(R.id.draw_advance_view).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.live_play_surfaceview).getVisibility());
        // The arrow toggles the content between all 25 characters and CUT, starting from CUT.
        act.findViewById(R.id.iv_show_all).performClick();
        assertEquals(CONTENT, text(root, R.id.tv_live_content));
        act.findViewById(R.id.iv_show_all).performClick();
        assertEquals(CUT, text(root, R.id.tv_live_content));

        // a guest is in the chat too, but the online count (sent first) is not shown for a preview
        viewer(act, roomId, new CopyOnWriteArrayList<String>()).disconnect();
        assertEquals("开始时间 :2030-01-01 20:00", text(root, R.id.tv_live_number));
        popup(act, R.id.live_menu).findViewById(R.id.rl_attention).performClick();
        waitForToast("还未登录,请先登录");
        // Besides the toast, the tap must start LoginActivity, read from the activity's queue of
        // started intents.
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        c.destroy();

        // No room exists under this id. The screen must show the missing-room toast and survive
        // the taps below, which have no asserts of their own.
        ActivityController<LivePlayDetailsAct> gone = open(LivePlayDetailsAct.class, "999999");
        waitForToast("房间不存在");
        // without the room's details the arrow only resizes the box, and sharing does nothing
        gone.get().findViewById(R.id.iv_show_all).performClick();
        popup(gone.get(), R.id.live_menu).findViewById(R.id.rl_share).performClick();
        popup(gone.get(), 0).findViewById(R.id.iv_share_weixin).performClick();
        gone.destroy();
    }

    @Test
    public void replayRoomVideoChatAndMenu() throws Exception {
        String roomId = room("13827000001", "2");
        // the host's MediaPlayer can play the server's replay_url (60 s) and nothing else
        String url = call("getPreRoomInfo", "room_id", roomId).getString("replay_url");
        // MediaInfo(60000, 0) gives a 60 000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        String me = login("13827000002");
        ActivityController<ReplayPlayDetailsAct> c = open(ReplayPlayDetailsAct.class, roomId);
        ReplayPlayDetailsAct act = c.get();
        View root = act.getWindow().getDecorView();
        waitText(root, R.id.live_play_title, "夜跑直播");
        assertEquals("观看次数 :1次", text(root, R.id.tv_live_number));
        // Playback is expected to start by itself, seen in the button's label; one tap must switch
        // it to the other label.
        waitText(root, R.id.uvv_play_pause, "暂停");
        act.findViewById(R.id.uvv_play_pause).performClick();
        waitText(root, R.id.uvv_play_pause, "播放");
        act.findViewById(R.id.uvv_fullscreen).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.scroll_layout).getVisibility());
        // Checks two things in one assertion: the button now shows the exit-full-screen label, and
        // orientation 0 (landscape) is requested.
        assertEquals("退出全屏" + 0, text(root, R.id.uvv_fullscreen) + act.getRequestedOrientation());
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(View.VISIBLE, act.findViewById(R.id.scroll_layout).getVisibility());
        assertEquals(1, act.getRequestedOrientation());

        List<String> got = new CopyOnWriteArrayList<>();
        Socket other = viewer(act, roomId, got);
        chat(act, got);
        other.disconnect();
        // This room is not favourited, so menu() is passed false: favourite first, then cancel.
        menu(act, R.id.uvv_menu, roomId, me, false);
        act.findViewById(R.id.uvv_back).performClick();
        // Unlike the live screen's close, finishing is checked straight after the tap, with no
        // looper idle.
        assertTrue(act.isFinishing());
        c.destroy();

        // a room whose details never come: sharing does nothing, a report still names the room
        ActivityController<ReplayPlayDetailsAct> gone = open(ReplayPlayDetailsAct.class, "999999");
        waitForToast("房间不存在");
        // The first missing-room toast is cleared, so the second wait below can only be met by the
        // report's own failure.
        ShadowToast.reset();
        popup(gone.get(), R.id.uvv_menu).findViewById(R.id.rl_share).performClick();
        popup(gone.get(), 0).findViewById(R.id.iv_share_weixin).performClick();
        popup(gone.get(), R.id.uvv_menu).findViewById(R.id.bl_attention).performClick();
        popup(gone.get(), 0).findViewById(R.id.ll_pop_false_other).performClick();
        waitForToast("房间不存在");
        gone.destroy();
    }

    @Test
    public void simplePlayerPlayPauseShareClose() throws Exception {
        // The simple player is given its stream address and room id directly, with no server room
        // behind them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class)
                .putExtra("roomnum", "rtmp://localhost/live/7").putExtra("roomId", "7");
        LivePlayActivity act = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
        ImageButton pause = (ImageButton) act.findViewById(R.id.live_pause);
        // Two taps: the first must show the start icon, the second the pause icon again.
        for (int icon : new int[]{R.drawable.play_start_button, R.drawable.play_pause_button}) {
            pause.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(icon, shadowOf(pause.getDrawable()).getCreatedFromResId());
        }
        for (int id : new int[]{R.id.iv_share_weixin, R.id.iv_share_friends}) {
            ShadowToast.reset();
            popup(act, R.id.live_menu).findViewById(R.id.rl_share).performClick();
            popup(act, 0).findViewById(id).performClick();
            // The toast is read at once, with no wait, so the tap is expected to show it
            // synchronously.
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        act.findViewById(R.id.live_close).performClick();
        assertTrue(act.isFinishing());
    }
}
