package com.milarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.DrawableInflater;
import android.os.Looper;
import android.widget.TextView;

import com.milarix.logindata.LoginData;
import com.milarix.tools.Tools;
import com.milarix.utility.OkHttpUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import stubbackend.StubBackend;

/** Starts the stub backend once for the test JVM and waits for the app's background work. */
public final class TestSupport {
    public static StubBackend backend;

    private TestSupport() {
    }

    /**
     * Also fills a host gap: the support library's tint resources load framework drawables through the
     * system class loader, which sees android-all outside the sandbox; the inflater is handed the
     * sandbox's own class (see shared BUILD.md).
     */
    public static synchronized StubBackend backend() throws Exception {
        Field map = DrawableInflater.class.getDeclaredField("CONSTRUCTOR_MAP");
        map.setAccessible(true);
        String name = "com.android.internal.graphics.drawable.AnimationScaleListDrawable";
        ((Map<String, Constructor<?>>) map.get(null)).put(name, Class.forName(name).getConstructor());
        if (backend == null) {
            backend = StubBackend.start(0, 0);
            System.setProperty("backend.http", "http://localhost:" + backend.httpPort() + "/");
            System.setProperty("backend.chat", "http://localhost:" + backend.chatPort());
        }
        return backend;
    }

    /** Runs the main looper until the condition holds, as AsyncTasks and socket events arrive. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    public static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void waitForText(final TextView view, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    public static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Registers a user through the backend with the code it "sent", and returns the user id. */
    public static String newUser(String phone) throws Exception {
        call("getVerifiCode", "phoneNo", phone);
        call("register", "phoneNo", phone, "verificode", backend().lastCode(phone), "password", Tools.Md5("abc123"));
        return call("login", "phoneNo", phone, "password", Tools.Md5("abc123")).getString("user_id");
    }

    /** A new user, logged in the way LoginActivity stores a successful login; returns the user id. */
    public static String login(String phone) throws Exception {
        LoginData.userId = newUser(phone);
        LoginData.isLogin = true;
        LoginData.userName = phone;
        LoginData.password = "abc123";
        return LoginData.userId;
    }

    /** Creates a room through the backend; openPre "1" makes a preview; a password makes it locked. */
    public static String room(String user, String title, String password, String openPre) throws Exception {
        return call("createRoom", "user_id", user, "title", title, "content", "", "openPassword",
                password.isEmpty() ? "0" : "1", "password", password, "openPre", openPre, "preTime", "",
                "pic_update", "").getString("room_id");
    }

    /** Calls the backend the way the app does, for a test's own set-up. */
    public static JSONObject call(String name, String... keyValues) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(OkHttpUtil.post("http://localhost:" + backend().httpPort() + "/app/" + name, map));
    }
}
