/*
 * Tests the host side of live rooms. It creates a room with a preview time and a cover in
 * LiveSettingActivity and checks that screen's validation and backend errors. It views, starts,
 * cancels and edits a preview in MyAdvanceActivity, and checks the Tools time-text helpers. Hosts
 * log in through TestSupport.login, which returns the user id. Rooms come either from the UI or
 * straight from the backend via preview(), and results are checked through backend actions such as
 * myLive and getRoomInfo. Screens started by an activity are built from the captured intent, so
 * its extras carry over, and the tests reach activity fields such as et_live_tittl and drr
 * directly rather than by view id.
 */
package com.milarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.soldafen.nodemediaclient.LivePushActivity;
import cn.soldafen.soldafen.R;

import com.milarix.TestSupport;
import com.milarix.bean.NewRoomListBean;
import com.milarix.logindata.LoginData;
import com.milarix.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    /** Logs the host in as LoginActivity does on success. */
    public static LiveSettingActivity settings() {
        // Builds the room-setting screen with extra type "0", the same value MainFrameTest expects
        // the go-live button to send for a new room.
        return Robolectric.buildActivity(LiveSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LiveSettingActivity.class).putExtra("type", "0")).setup().get();
    }

    @Test
    public void createPreviewWithTimeAndCover() throws Exception {
        String host = TestSupport.login("15922220001");
        LiveSettingActivity a = settings();
        a.et_live_tittl.setText("周末读书会");
        // Preview mode is switched on first; the time row then opens a popup holding the date and
        // time pickers.
        a.ib_open_advance.performClick();
        a.choose_live_advance_time.performClick();
        // The pickers live in the application's latest popup window, not in the activity's layout.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) pop.findViewById(R.id.dp)).updateDate(2030, 0, 5);
        ((TimePicker) pop.findViewById(R.id.tp)).setHour(9);
        ((TimePicker) pop.findViewById(R.id.tp)).setMinute(7);
        // Confirming writes year年month月day日hour时minute分 without zero padding; DatePicker months
        // are 0-based, so month index 0 shows as 1月 and minute 7 as 7分.
        pop.findViewById(R.id.tv_exit_true).performClick();
        assertEquals("2030年1月5日9时7分", a.choose_live_advance_time.getText().toString());

        a.live_cover.performClick();
        // The dialog's second choice starts a gallery pick for result; returning a content URI
        // makes the screen start a crop for result.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_choose_02).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(72, 36, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The last entry of drr is the file the crop is expected to fill; no crop app runs, so the
        // test writes a 72x36 blue JPEG there itself.
        FileOutputStream out = new FileOutputStream(a.drr.get(a.drr.size() - 1));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The crop result makes the screen upload that file asynchronously, confirmed by the
        // added-picture toast.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        TestSupport.waitForToast("添加图片成功");

        a.bt_next_push.performClick();
        TestSupport.waitForToast("创建成功");
        assertTrue(a.isFinishing());
        // The host is new, so the first room on page 1 of myLive is the one just created.
        String id = TestSupport.call("myLive", "user_id", host, "pageIndex", "1").getJSONArray("myLive")
                .getJSONObject(0).getString("room_id");
        JSONObject room = TestSupport.call("getRoomInfo", "room_id", id);
        // State "0" marks a room that has not started, and a non-empty pic_url shows that the
        // cover upload reached the room.
        assertEquals("0", room.getString("state"));
        assertEquals("2030年1月5日9时7分", room.getString("preTime"));
        assertFalse(room.getString("pic_url").isEmpty());
    }

    @Test
    public void settingChecksAndServerError() throws Exception {
        TestSupport.login("15922220002");
        LiveSettingActivity a = settings();
        // Each row holds a title, a password and the expected toast; titles must be 2 to 16
        // characters ("a" has 1 and the letter run has 17), and the password must be six digits
        // ("12345" has five).
        String[][] cases = {{"", "", "标题不能为空"}, {"a", "", "标题为2-16位"}, {"abcdefghijklmnopq", "", "标题为2-16位"},
                {"夜跑", "", "还未设置直播密码"}, {"夜跑", "12345", "请填写6位数字直播密码"}};
        // Turning the password on before the loop is what makes the missing-password and six-digit
        // checks apply.
        a.ib_open_pwd.performClick();
        for (String[] c : cases) {
            a.et_live_tittl.setText(c[0]);
            a.et_live_password.setText(c[1]);
            a.bt_next_push.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // a crop that wrote no file leaves no cover, and submit works again
        a.live_cover.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_choose_02).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // Deleting the crop target means the crop result finds no file, so no cover is uploaded.
        new File(a.drr.get(a.drr.size() - 1)).delete();
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Submitting waits until the private isUpLoad flag reads true, polled through reflection.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.<Boolean>getField(a, "isUpLoad");
            }
        });
        // The static userId is overwritten, so the backend rejects the create with the
        // user-missing error and the screen stays open; the title from the last case is still set.
        LoginData.userId = "no-such-user";
        a.et_live_password.setText("123456");
        a.bt_next_push.performClick();
        TestSupport.waitForToast("用户不存在");
        assertFalse(a.isFinishing());
    }

    static String preview(String host, String title) throws Exception {
        // Creates a password-protected preview room directly at the backend with a fixed preview
        // time and no picture, and returns its room_id.
        return TestSupport.call("createRoom", "user_id", host, "title", title, "content", "带上你的书",
                "openPassword", "1", "password", "246810", "openPre", "1", "preTime", "2030年2月3日20时0分",
                "pic_update", "").getString("room_id");
    }

    static MyAdvanceActivity myPreview(String id) throws Exception {
        // Only room_id is set on the item; the screen fetches the rest, so the helper waits until
        // the title text is filled.
        NewRoomListBean item = new NewRoomListBean();
        item.room_id = id;
        final MyAdvanceActivity a = Robolectric.buildActivity(MyAdvanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAdvanceActivity.class).putExtra("advance", item)).setup().get();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.tv_my_title.getText().length() > 0;
            }
        });
        return a;
    }

    @Test
    public void myPreviewShowsStartsAndCloses() throws Exception {
        String host = TestSupport.login("15922220003");
        String id = preview(host, "诗歌朗读");
        MyAdvanceActivity a = myPreview(id);
        assertEquals("2030年2月3日20时0分", a.tv_my_time.getText().toString());

        // Start launches LivePushActivity with the room id, the rtmp_url from getRoomInfo, and a
        // title ending in "直播中:" plus the room title; only that suffix is checked.
        a.bt_start_live.performClick();
        Intent push = shadowOf(a).getNextStartedActivity();
        assertEquals(LivePushActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(id, push.getStringExtra("room_id"));
        assertTrue(push.getStringExtra("liveTitle").endsWith("直播中:诗歌朗读"));
        assertEquals(TestSupport.call("getRoomInfo", "room_id", id).getString("rtmp_url"), push.getStringExtra("rtmp"));

        // Closing cancels the room at the backend, after which getRoomInfo reports that the room
        // does not exist.
        a.bt_close_live.performClick();
        TestSupport.waitForToast("取消成功");
        assertTrue(a.isFinishing());
        assertEquals("房间不存在", TestSupport.call("getRoomInfo", "room_id", id).getString("errmsg"));
    }

    @Test
    public void editPreviewSavesNewFields() throws Exception {
        String host = TestSupport.login("15922220004");
        String id = preview(host, "诗歌朗读");
        MyAdvanceActivity adv = myPreview(id);
        adv.bt_amend_set.performClick();
        // The amend button opens the setting screen prefilled from the room, including its preview
        // time.
        Intent edit = shadowOf(adv).getNextStartedActivity();
        LiveSettingActivity a = Robolectric.buildActivity(LiveSettingActivity.class, edit).setup().get();
        assertEquals("诗歌朗读", a.et_live_tittl.getText().toString());
        assertEquals("2030年2月3日20时0分", a.choose_live_advance_time.getText().toString());

        // Only the title and password change; the backend keeps the original preview time.
        a.et_live_tittl.setText("诗歌朗读会");
        a.et_live_password.setText("135790");
        a.bt_next_push.performClick();
        TestSupport.waitForToast("修改成功");
        assertTrue(a.isFinishing());
        JSONObject room = TestSupport.call("getRoomInfo", "room_id", id);
        assertEquals("诗歌朗读会", room.getString("title"));
        assertEquals("135790", room.getString("password"));
        assertEquals("2030年2月3日20时0分", room.getString("preTime"));
    }

    @Test
    public void timeTextsRoundTrip() throws Exception {
        long before = System.currentTimeMillis();
        // judgeDate renders the current time to minute precision and StrToTimes parses it back to
        // epoch milliseconds; dropping the seconds keeps the value no later than now and less than
        // 60 s before the start.
        long shown = Long.parseLong(Tools.StrToTimes(Tools.judgeDate()));
        assertTrue(shown <= System.currentTimeMillis() && before - shown < 60000);
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds so the expected value matches the
        // minute-precision parse; both sides use the default time zone, and Calendar months are
        // 0-based.
        c.clear();
        c.set(2030, Calendar.NOVEMBER, 25, 21, 5);
        assertEquals(String.valueOf(c.getTimeInMillis()), Tools.StrToTimes("2030年11月25日21时5分"));
        assertEquals("00:00:59", Tools.formatTime(59));
        // formatTime splits seconds into hh:mm:ss: 3725 = 3600 + 120 + 5, giving 01:02:05.
        assertEquals("01:02:05", Tools.formatTime(3725));
    }
}
