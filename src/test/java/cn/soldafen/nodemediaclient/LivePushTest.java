/*
 * Robolectric tests that drive the host's push screen. They cover room creation, publishing and
 * its running timer, the camera, flash and mic buttons, sharing, and the branches of the close
 * popup, and each step is checked against the room record the backend returns. goLive logs in a
 * fresh host, submits the settings screen and builds LivePushActivity from the intent that screen
 * starts. It keeps the room id and the activity controller in fields that waitForState and the
 * tests read later. Server replies arrive in the background, so every wait polls through
 * TestSupport.waitUntil, which drains the main looper between checks.
 */
package cn.soldafen.nodemediaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soldafen.LivePublisher;
import cn.soldafen.soldafen.R;

import com.milarix.MainActivity;
import com.milarix.TestSupport;
import com.milarix.activity.HostTest;
import com.milarix.activity.LiveSettingActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LivePushTest {
    /**
     * Set by goLive and read by waitForState, so goLive must run before any state wait; in
     * closeBranches the second goLive replaces it, so the later waits follow the second room.
     */
    private String roomId;
    /**
     * Controller of the most recently opened push screen; publishThenSaveAndRelease destroys the
     * activity through it to check that the timer stops.
     */
    private ActivityController<LivePushActivity> push;

    /**
     * TestSupport.backend starts the backend only on the first call in the JVM, while its backend
     * field is still null; later test classes reuse the same server and its data.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    /**
     * Runs after every test, so a publish session started by one test is ended before the next
     * test begins.
     */
    @After
    public void stopPublishing() {
        LivePublisher.stopPublish();
    }

    /** A logged-in host creates a room without preview and opens the push screen it starts. */
    private LivePushActivity goLive(String phone, String title) throws Exception {
        // Each call registers and logs in a new user, and every test passes its own phone number.
        TestSupport.login(phone);
        final LiveSettingActivity set = HostTest.settings();
        ((EditText) set.findViewById(R.id.et_live_tittl)).setText(title);
        // The push screen is started only after the backend answers the create request, which is
        // why the started intent is polled for below instead of read at once.
        set.findViewById(R.id.bt_next_push).performClick();
        // A one-element array lets the anonymous Callable hand the intent back, because a captured
        // local must be effectively final.
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so it is kept
                // in next[0] rather than read a second time.
                next[0] = shadowOf(set).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(LivePushActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("liveTitle").endsWith("直播中:" + title));
        roomId = next[0].getStringExtra("room_id");
        JSONObject room = TestSupport.call("getRoomInfo", "room_id", roomId);
        // A room created with preview off reads state "4" right after creation; the later tests
        // move it to "1" by publishing, "2" by saving and "3" by exiting.
        assertEquals("4", room.getString("state"));
        assertEquals(room.getString("rtmp_url"), next[0].getStringExtra("rtmp"));
        // setup() takes the activity through create, start and resume with the captured intent, so
        // the title, room id and rtmp extras reach it.
        push = Robolectric.buildActivity(LivePushActivity.class, next[0]).setup();
        return push.get();
    }

    /**
     * Compares the state as a string against a fresh getRoomInfo reply on each poll, failing after
     * TestSupport.waitUntil's 10 second limit.
     */
    private void waitForState(final String state) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return state.equals(TestSupport.call("getRoomInfo", "room_id", roomId).getString("state"));
            }
        });
    }

    /**
     * Consumes every started intent until one names MainActivity, so any other activity started on
     * the way is dropped.
     */
    private static void waitForMain(final LivePushActivity a) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(a).getNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
            }
        });
    }

    /**
     * Reads the newest popup the application has shown; the close and share popups are both
     * reached this way, so each call sees the latest one.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Returns the resource id the button's current drawable was created from, so it can be
     * compared directly with R.drawable ids.
     */
    private static int icon(LivePushActivity a, int id) {
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void publishThenSaveAndRelease() throws Exception {
        LivePushActivity a = goLive("15922250001", "夜跑直播");
        a.findViewById(R.id.live_pushing).performClick();
        waitForState("1");
        TextView time = (TextView) a.findViewById(R.id.tv_push_time);
        // One second of main-looper time lets the timer tick before its text is first read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = time.getText().toString();
        assertTrue(shown.matches("直播中  00:00:\\d\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Sixty more seconds must advance only the minutes and keep the seconds: a first reading
        // of 00:00:01 has to become 00:01:01.
        assertEquals("直播中  00:01:" + shown.substring(shown.length() - 2), time.getText().toString());

        a.findViewById(R.id.live_push_close).performClick();
        // Because publishing is running, closing opens a popup instead of leaving at once; the
        // save button there ends the live and keeps a replay.
        popup().getContentView().findViewById(R.id.bt_save_push).performClick();
        waitForMain(a);
        JSONObject room = TestSupport.call("getRoomInfo", "room_id", roomId);
        // After saving, the room reads state "2" and has a replay address.
        assertEquals("2", room.getString("state"));
        assertFalse(room.getString("replay_url").isEmpty());

        // the running time stops with the screen
        push.destroy();
        String last = time.getText().toString();
        // Three seconds of looper time after destroy must leave the last text unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(last, time.getText().toString());
    }

    @Test
    public void switchesAndShare() throws Exception {
        LivePushActivity a = goLive("15922250002", "厨房直播");
        a.findViewById(R.id.live_camera_switch).performClick();
        a.findViewById(R.id.ib_live_flash).performClick();
        // Traced through the asserts: after one camera switch the flash tap shows flash-off, after
        // a second switch it shows flash-on, and a third switch alone turns the icon back to
        // flash-off.
        assertEquals(R.drawable.live_flash_off, icon(a, R.id.ib_live_flash));
        a.findViewById(R.id.live_camera_switch).performClick();
        a.findViewById(R.id.ib_live_flash).performClick();
        assertEquals(R.drawable.live_flash_on, icon(a, R.id.ib_live_flash));
        a.findViewById(R.id.live_camera_switch).performClick();
        assertEquals(R.drawable.live_flash_off, icon(a, R.id.ib_live_flash));
        a.findViewById(R.id.live_camera_switch).performClick();
        a.findViewById(R.id.ib_live_flash).performClick();
        assertEquals(R.drawable.live_flash_on, icon(a, R.id.ib_live_flash));

        a.findViewById(R.id.live_mic_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A mic tap before publishing leaves the open-mic icon; once publishing runs, each tap
        // alternates between the closed and open icons.
        assertEquals(R.drawable.live_ing_mike, icon(a, R.id.live_mic_switch));
        a.findViewById(R.id.live_pushing).performClick();
        waitForState("1");
        // liveTitle is a private field of the activity, read through reflection.
        assertTrue(ReflectionHelpers.<String>getField(a, "liveTitle").endsWith("直播中:厨房直播"));
        a.findViewById(R.id.live_mic_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.live_close_mike, icon(a, R.id.live_mic_switch));
        a.findViewById(R.id.live_mic_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.live_ing_mike, icon(a, R.id.live_mic_switch));

        a.findViewById(R.id.live_share).performClick();
        assertTrue(popup().isShowing());
        // The cancel button in the share popup must dismiss it.
        popup().getContentView().findViewById(R.id.bt_share_cancel).performClick();
        assertFalse(popup().isShowing());
    }

    @Test
    public void closeBranches() throws Exception {
        // Without publishing, close needs no confirmation: the room goes straight to state "3" and
        // the main screen starts.
        LivePushActivity idle = goLive("15922250003", "早读");
        idle.findViewById(R.id.live_push_close).performClick();
        waitForState("3");
        waitForMain(idle);

        LivePushActivity live = goLive("15922250004", "晚读");
        live.findViewById(R.id.live_pushing).performClick();
        waitForState("1");
        live.findViewById(R.id.live_push_close).performClick();
        // bt_close_dialog only dismisses the popup; the next assert checks that no activity was
        // started after the looper drains.
        popup().getContentView().findViewById(R.id.bt_close_dialog).performClick();
        assertFalse(popup().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(live).getNextStartedActivity());
        live.findViewById(R.id.live_push_close).performClick();
        // bt_exit ends the live without saving: state "3" here, where the save button gives "2".
        popup().getContentView().findViewById(R.id.bt_exit).performClick();
        waitForState("3");
        waitForMain(live);
    }
}
