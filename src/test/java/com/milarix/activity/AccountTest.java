/*
 * Exercises the login, registration, password-recovery and agreement screens under Robolectric
 * against the backend that TestSupport.backend() starts before the tests run. Each test builds
 * activities directly and fills fields with TestSupport.type. It presses buttons through the local
 * click helper. It reads outcomes from the latest toast, the finishing flag and result code, the
 * static LoginData fields, Hawk storage, or direct backend calls made with TestSupport.call.
 * Client-side checks are asserted at once from the latest toast, while steps that reach the
 * backend are awaited with waitForToast or waitUntil. The offline helper clears the active network
 * around one click and then restores it, so later steps in the same test run online again.
 */
package com.milarix.activity;

import static com.milarix.TestSupport.text;
import static com.milarix.TestSupport.type;
import static com.milarix.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.soldafen.soldafen.R;

import com.milarix.TestSupport;
import com.milarix.logindata.LoginData;
import com.milarix.tools.Tools;
import com.orhanobut.hawk.Hawk;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10–13: login, register, find password, user agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Exact toast text for a missing network; offline() compares the latest toast against it
     * verbatim.
     */
    private static final String OFFLINE = "网络未连接,请检查网络设置";
    /**
     * Toast for a password outside 6 to 30 letters or digits, shared by the login, register and
     * find-password checks: "abc" (3 characters) and "abc12" (5 characters) both trigger it.
     */
    private static final String BAD_PWD = "密码为6-30位字母或数字";

    @BeforeClass
    public static void startBackend() throws Exception {
        // Besides starting the backend here, backend() is called again in the tests to read the
        // verification code sent to a number (lastCode).
        TestSupport.backend();
    }

    @Test
    public void loginStoresUserAndHonoursSavePassword() throws Exception {
        // newUser creates the account and returns its user id; the account's password is the
        // "abc123" typed below, which findPasswordResetsAtBackend also relies on when it shows
        // that this old password stops working.
        String id = TestSupport.newUser("13811110001");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phonenum, "13811110001");
        type(login, R.id.et_login_pwd, "abc123");
        // Going by the assertions below, this icon toggles whether the password is saved: on a
        // fresh screen it starts off, so this click turns saving on and isSavePwd is later true.
        click(login, R.id.iv_login_agreement);
        click(login, R.id.bt_login);
        // The login reply arrives asynchronously, so the test blocks until the success toast is
        // posted instead of checking right after the click.
        TestSupport.waitForToast("登录成功");
        assertTrue(login.isFinishing());
        // 2000 is the result code a successful login hands back to its caller; registration
        // returns the same code, and the login screen passes it on when it receives it.
        assertEquals(2000, shadowOf(login).getResultCode());
        assertTrue(LoginData.isLogin);
        assertEquals(id, LoginData.userId);
        assertEquals("13811110001", LoginData.userName);
        assertEquals(id, Hawk.<String>get("userId"));
        assertEquals(true, Hawk.<Boolean>get("isLogin"));
        assertEquals(true, Hawk.<Boolean>get("isSavePwd"));
        assertEquals("abc123", Hawk.<String>get("password"));

        // A fresh login screen prefills phone and password from Hawk because saving was on; the
        // same icon click on this screen now turns saving off.
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13811110001", text(again, R.id.et_login_phonenum));
        assertEquals("abc123", text(again, R.id.et_login_pwd));
        click(again, R.id.iv_login_agreement);
        click(again, R.id.bt_login);
        // The second login is awaited through the screen finishing rather than through a toast.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        // With saving turned off, the flag is stored as false, the password key is removed, and a
        // third screen opens with an empty password field.
        assertEquals(false, Hawk.<Boolean>get("isSavePwd"));
        assertFalse(Hawk.contains("password"));
        assertEquals("", text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.et_login_pwd));
    }

    @Test
    public void loginChecksAndServerErrors() throws Exception {
        TestSupport.newUser("13811110002");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each step fills one more field, so the toasts reveal the order of checks: empty phone,
        // empty password, password format, then backend errors.
        click(login, R.id.bt_login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phonenum, "13811110002");
        click(login, R.id.bt_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_pwd, "abc");
        click(login, R.id.bt_login);
        assertEquals(BAD_PWD, ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong password passes the local checks and reaches the backend, which
        // answers with the wrong-password error.
        type(login, R.id.et_login_pwd, "abc124");
        click(login, R.id.bt_login);
        TestSupport.waitForToast("密码错误");
        // An unregistered number reaches the backend with the previous password still typed and
        // gets the user-missing error.
        type(login, R.id.et_login_phonenum, "13811119999");
        click(login, R.id.bt_login);
        TestSupport.waitForToast("用户不存在");
        // Connectivity is checked before any request is sent, so with no active network the click
        // only shows the offline toast.
        offline(login, R.id.bt_login);
        // None of the failed attempts logs the user in or closes the screen.
        assertFalse(LoginData.isLogin);
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithCodeThenLogsIn() throws Exception {
        String phone = "13811110003";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_register);
        // The register link starts RegisterActivity for a result; the captured intent both builds
        // that screen and later carries the result back to login.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(reg, R.id.et_register_num, phone);
        final TextView code = (TextView) reg.findViewById(R.id.get_auth_code);
        code.performClick();
        // Requesting a code starts a countdown on the button itself; waitForText waits for the
        // first tick, and the button stays disabled while counting.
        waitForText(code, "59s后重新获取");
        assertFalse(code.isEnabled());
        // idleFor moves the main looper clock one second at a time; 59 steps run the countdown
        // from 59s to its end, when the label resets and the button is enabled again.
        for (int i = 0; i < 59; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isEnabled());

        // lastCode reads the code the backend recorded for this number, so the real code is
        // entered.
        type(reg, R.id.et_auth_code, TestSupport.backend().lastCode(phone));
        type(reg, R.id.et_register_pwd, "reg12345");
        click(reg, R.id.iv_click_agreement);
        click(reg, R.id.bt_register);
        TestSupport.waitForToast("注册成功!");
        assertTrue(reg.isFinishing());
        assertEquals(2000, shadowOf(reg).getResultCode());
        assertTrue(LoginData.isLogin);
        // Logging in at the backend with the MD5 of the typed password returns the same user_id
        // the app stored, which shows the registration sent that hashed password.
        assertEquals(TestSupport.call("login", "phoneNo", phone, "password", Tools.Md5("reg12345"))
                .getString("user_id"), LoginData.userId);
        assertEquals(LoginData.userId, Hawk.<String>get("userId"));
        // Handing the register screen's 2000 result to the login screen makes login finish with
        // the same code, passing success on to its own caller.
        shadowOf(login).receiveResult(intent, 2000, null);
        assertTrue(login.isFinishing());
        assertEquals(2000, shadowOf(login).getResultCode());
    }

    @Test
    public void registerChecks() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A code request checks the phone first: empty gives the empty-phone toast, and an
        // 11-digit number the app does not accept gives the format toast.
        click(reg, R.id.get_auth_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_register_num, "12345678901");
        click(reg, R.id.get_auth_code);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // The agreement check comes before every field check, so with the box unticked even the
        // bad phone is reported as an unticked agreement.
        click(reg, R.id.bt_register);
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.iv_click_agreement);
        // Once ticked, the fields are checked in this order: phone format, empty phone, empty
        // code, empty password, password format.
        click(reg, R.id.bt_register);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_register_num, "");
        click(reg, R.id.bt_register);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_register_num, "13811110004");
        click(reg, R.id.bt_register);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_auth_code, "000000");
        click(reg, R.id.bt_register);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_register_pwd, "abc");
        click(reg, R.id.bt_register);
        assertEquals(BAD_PWD, ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_register_pwd, "abc123");
        // All local checks pass, but "000000" is not a code the backend issued for this number, so
        // the backend replies with the code error.
        click(reg, R.id.bt_register);
        TestSupport.waitForToast("验证码错误");
        // The icon toggles, so this second click unticks the agreement and its check fires again.
        click(reg, R.id.iv_click_agreement);
        click(reg, R.id.bt_register);
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginData.isLogin);
    }

    @Test
    public void findPasswordResetsAtBackend() throws Exception {
        String phone = "13811110005";
        TestSupport.newUser(phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot link uses a plain start, not a start for result, so getNextStartedActivity
        // captures its intent.
        click(login, R.id.tv_forget_pwd);
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(find, R.id.et_find_phoneNum, phone);
        TextView code = (TextView) find.findViewById(R.id.find_auth_code);
        code.performClick();
        waitForText(code, "59s后重新获取");
        assertFalse(code.isEnabled());
        type(find, R.id.et_code, TestSupport.backend().lastCode(phone));
        type(find, R.id.et_find_pwd, "newpw2024");
        click(find, R.id.bt_find_true);
        TestSupport.waitForToast("找回成功");
        assertTrue(find.isFinishing());
        // At the backend the new password now logs in (errcode "0") and the old "abc123" is
        // rejected, so the reset changed the stored password.
        assertEquals("0", TestSupport.call("login", "phoneNo", phone, "password", Tools.Md5("newpw2024"))
                .getString("errcode"));
        assertEquals("密码错误", TestSupport.call("login", "phoneNo", phone, "password", Tools.Md5("abc123"))
                .getString("errmsg"));
    }

    @Test
    public void findPasswordChecks() throws Exception {
        TestSupport.newUser("13811110006");
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        // Both the code button and the confirm button check for an empty phone first.
        click(find, R.id.find_auth_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        click(find, R.id.bt_find_true);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the format check.
        type(find, R.id.et_find_phoneNum, "1381111000");
        click(find, R.id.find_auth_code);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_find_phoneNum, "13811110006");
        // With a valid number the code request is blocked by the offline check, so no code is sent
        // for this number.
        offline(find, R.id.find_auth_code);
        // Confirm then checks, in order, empty code, empty new password, and password format
        // ("abc12" has only 5 characters).
        click(find, R.id.bt_find_true);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_code, "000000");
        click(find, R.id.bt_find_true);
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_find_pwd, "abc12");
        click(find, R.id.bt_find_true);
        assertEquals(BAD_PWD, ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_find_pwd, "abc456");
        // With every field filled, confirm first goes through the offline check; online again, the
        // backend rejects "000000" because no code was issued.
        offline(find, R.id.bt_find_true);
        click(find, R.id.bt_find_true);
        TestSupport.waitForToast("验证码错误");
        assertFalse(find.isFinishing());
    }

    @Test
    public void agreementPageFromRegister() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(reg, R.id.tv_user_agreement);
        LiveAgreementActivity page = Robolectric.buildActivity(LiveAgreementActivity.class,
                shadowOf(reg).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", text(page, R.id.top_title_text));
        WebView web = (WebView) page.findViewById(R.id.agreement_webView);
        // Only the https scheme of the last loaded URL is checked, not the address itself.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        // The back arrow in the shared title bar finishes the page.
        click(page, R.id.top_ib_left);
        assertTrue(page.isFinishing());
    }

    /** Clicks with the active network disconnected, expects the app's offline toast, then reconnects. */
    private static void offline(Activity activity, int id) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the click; setting
        // null means there is no active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(activity, id);
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    private static void click(Activity activity, int id) {
        // If the id is not in the activity's layout, findViewById returns null and performClick
        // throws a NullPointerException.
        activity.findViewById(id).performClick();
    }
}
