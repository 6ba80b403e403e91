/*
 * Tests the personal data screen: the profile fields, the gender dialog, the avatar flows through
 * gallery, camera and crop, and saving. It also covers the city selector's result and the settings
 * screen's cache size, cleaning, logout, about and feedback pages. Login state is set by writing
 * LoginData statics and Hawk directly instead of going through the login screen. No crop app runs,
 * so a crop's output is produced by copying a file into FileUtils.SDPATH under the name the crop
 * intent asks for. Saves are checked at the backend with getUserInfo.
 */
package com.milarix.activity;

import static com.milarix.TestSupport.text;
import static com.milarix.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.soldafen.soldafen.R;

import com.milarix.TestSupport;
import com.milarix.city.CitySelectorAct;
import com.milarix.logindata.LoginData;
import com.milarix.utility.FileUtils;
import com.orhanobut.hawk.Hawk;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Each test gets a fresh directory for its source photo, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    @Test
    public void personalDataSavesProfileAndAvatar() throws Exception {
        String id = TestSupport.newUser("13900000201");
        LoginData.isLogin = true;
        LoginData.userId = id;
        Activity act = Robolectric.buildActivity(PersonalDataAct.class).setup().get();
        type(act, R.id.et_data_nick, "阿花");
        type(act, R.id.et_data_name, "王花");
        act.findViewById(R.id.rl_data_sex).performClick();
        // The gender dialog's female row is later read back as "女" from both the backend and Hawk.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pop_woman).performClick();
        act.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_choose_02).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        File photo = tmp.newFile("photo.jpg");
        // ImageIO writes a real 64x64 JPEG, so the file can be decoded as an image.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Intent picked = new Intent().setData(Uri.fromFile(photo));
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent crop = shadowOf(act).getNextStartedActivity();
        // The crop intent's "output" extra is a file URI whose last segment is the file name the
        // screen will read from SDPATH.
        String cropped = ((Uri) crop.getParcelableExtra("output")).getLastPathSegment();
        Files.copy(photo.toPath(), new File(FileUtils.SDPATH, cropped).toPath());
        shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent());
        TestSupport.waitForToast("添加图片成功");
        act.findViewById(R.id.bt_data_save).performClick();
        TestSupport.waitForToast("保存成功");
        JSONObject info = TestSupport.call("getUserInfo", "user_id", id);
        assertEquals("阿花", info.getString("nickname"));
        assertEquals("王花", info.getString("name"));
        assertEquals("女", info.getString("gender"));
        assertTrue(info.getString("icon_url").endsWith(".jpg"));
        // The chosen gender is also cached in Hawk under "sex".
        assertEquals("女", Hawk.get("sex"));
        assertTrue(act.isFinishing());
        ShadowToast.reset();
        // a cancelled camera starts no crop, a taken picture does
        LoginData.iconKey = info.getString("icon_url");
        final Activity again = Robolectric.buildActivity(PersonalDataAct.class).setup().get();
        // The camera choice needs mounted external storage before it starts the camera intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        again.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_choose_01).performClick();
        Intent camera = shadowOf(again).getNextStartedActivity();
        // A cancelled camera result starts nothing, while an OK result, even without data, starts
        // the CROP action.
        shadowOf(again).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(again).getNextStartedActivity());
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(again).getNextStartedActivity().getAction());
        // a photo picked, then its crop cancelled, then a crop that wrote no file: save still goes through
        again.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_choose_02).performClick();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, picked);
        // A gallery pick followed by a cancelled crop leaves no new avatar.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        again.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_choose_02).performClick();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, picked);
        // This crop reports OK but no file was copied to SDPATH, so there is nothing to upload.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // Save is clicked repeatedly, clearing toasts each time, until a click shows no immediate
        // toast, meaning no local check blocks it any more; the success toast is then awaited.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowToast.reset();
                again.findViewById(R.id.bt_data_save).performClick();
                return ShadowToast.getTextOfLatestToast() == null;
            }
        });
        TestSupport.waitForToast("保存成功");
        assertEquals("女", TestSupport.call("getUserInfo", "user_id", id).getString("gender"));
        // The avatar key in Hawk still equals the earlier URL, since none of the later attempts
        // produced a new upload.
        assertEquals(info.getString("icon_url"), Hawk.get("iconKey"));
    }

    @Test
    public void personalDataRefusesEmptyFieldsAndShowsServerError() throws Exception {
        LoginData.isLogin = true;
        LoginData.userId = "nobody";
        Activity act = Robolectric.buildActivity(PersonalDataAct.class).setup().get();
        // Each row gives nickname, name and expected toast: empty nickname, empty name, then the
        // backend rejects the unknown user id.
        String[][] cases = {{"", "", "昵称不能为空"}, {"阿花", "", "姓名不能为空"}, {"阿花", "王花", "用户不存在"}};
        for (String[] c : cases) {
            type(act, R.id.et_data_nick, c[0]);
            type(act, R.id.et_data_name, c[1]);
            act.findViewById(R.id.bt_data_save).performClick();
            TestSupport.waitForToast(c[2]);
        }
        assertFalse(act.isFinishing());
    }

    @Test
    public void citySelectorReturnsTheCity() throws Exception {
        Activity act = Robolectric.buildActivity(PersonalDataAct.class).setup().get();
        act.findViewById(R.id.rl_data_address).performClick();
        Intent request = shadowOf(act).getNextStartedActivity();
        Activity city = Robolectric.buildActivity(CitySelectorAct.class, request).setup().get();
        // Item position 1 is the city the test expects, "上海"; selecting it finishes the selector
        // with result code 200.
        shadowOf((ListView) city.findViewById(R.id.lv_city)).performItemClick(1);
        assertEquals(200, shadowOf(city).getResultCode());
        assertTrue(city.isFinishing());
        // The selector's result intent is handed back to the personal screen, which shows the
        // city.
        shadowOf(act).receiveResult(request, 200, shadowOf(city).getResultIntent());
        assertEquals("上海", text(act, R.id.tv_data_address));
    }

    @Test
    public void settingsCleansCacheAndLogsOut() throws Exception {
        LoginData.isLogin = true;
        Hawk.put("isLogin", true);
        // leaving within the two seconds after clean shows nothing on the closed screen
        ActivityController<SetActivity> left = Robolectric.buildActivity(SetActivity.class).setup();
        left.get().findViewById(R.id.rl_setting_clean).performClick();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        new File(FileUtils.SDPATH, "a/b").mkdirs();
        new RandomAccessFile(FileUtils.SDPATH + "x.JPEG", "rw").setLength(1048576);
        // 1048576 + 520000 = 1568576 bytes, and 1568576 / 1048576 ≈ 1.496, shown as 1.50MB: the
        // size counts nested folders and uses 1024×1024 bytes per MB.
        new RandomAccessFile(FileUtils.SDPATH + "a/b/y.JPEG", "rw").setLength(520000);
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("1.50MB", text(set, R.id.tv_cache_size));
        set.findViewById(R.id.rl_setting_clean).performClick();
        // Cleaning shows its toast and deletes at once, including the nested folder; the size text
        // and popup change only after two seconds.
        assertEquals("正在清理...", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileUtils.SDPATH, "x.JPEG").exists() || new File(FileUtils.SDPATH, "a").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0.00MB", text(set, R.id.tv_cache_size));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Logout clears both the static flag and the Hawk key, starts the main screen with
        // action_logout, and finishes settings.
        set.findViewById(R.id.bt_exit_login).performClick();
        assertFalse(LoginData.isLogin || Hawk.contains("isLogin"));
        Intent main = shadowOf(set).getNextStartedActivity();
        assertEquals("com.milarix.MainActivity", main.getComponent().getClassName());
        assertEquals("action_logout", main.getAction());
        assertTrue(set.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndLinksAgreement() throws Exception {
        Activity about = open(R.id.rl_setting_about);
        // The expected label is built from the package's versionName, prefixed with "版本号 V".
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("版本号 V" + version, text(about, R.id.tv_app_version));
        about.findViewById(R.id.rl_about_agreement).performClick();
        assertEquals(LiveAgreementActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void needScreenOpensFromSettingsAndGoesBack() throws Exception {
        Activity need = open(R.id.rl_setting_need);
        assertEquals("需求反馈", text(need, R.id.top_title_text));
        need.findViewById(R.id.top_ib_left).performClick();
        assertTrue(need.isFinishing());
    }

    /** Opens a row's screen from the settings page, logged out (no logout button). */
    private static Activity open(int row) throws Exception {
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Logged out, the logout button is GONE.
        assertEquals(View.GONE, set.findViewById(R.id.bt_exit_login).getVisibility());
        set.findViewById(row).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        // The class named by the started intent is loaded and built with that same intent, so any
        // extras reach the new screen.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }
}
