/*
 * Process-wide startup that runs before any screen. It initializes Fresco image loading, the Hawk
 * key-value store and screen metrics, then copies the saved login and profile values into the
 * static LoginData fields that screens read.
 */
package com.milarix.base;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.hawk.Hawk;
import com.milarix.logindata.LoginData;
import com.milarix.utility.LocalDisplay;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        Hawk.init(this).build();
        LocalDisplay.init(this);
        // Hawk must be built before these reads. isFirst defaults to true, so a fresh install goes
        // to the first-run guide.
        LoginData.ISFIRSTINAPP = Hawk.get("isFirst", true);
        LoginData.isLogin = Hawk.get("isLogin", false);
        LoginData.userName = Hawk.get("userName");
        LoginData.password = Hawk.get("password");
        LoginData.userId = Hawk.get("userId");
        LoginData.isSavePwd = Hawk.get("isSavePwd", false);
        LoginData.nickName = Hawk.get("nickName");
        LoginData.name = Hawk.get("name");
        LoginData.sex = Hawk.get("sex");
        LoginData.address = Hawk.get("address");
        LoginData.iconKey = Hawk.get("iconKey");
    }
}
