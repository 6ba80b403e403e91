/*
 * Launch screen with no layout of its own. It opens the first-run guide or the main screen, based
 * on the flag BaseApplication loaded, then finishes.
 */
package com.milarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milarix.MainActivity;
import com.milarix.logindata.LoginData;

//启动页
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LoginData.ISFIRSTINAPP) {
            startActivity(new Intent(this, FirstGuideActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing here keeps this screen off the back stack, so Back from the next screen does
        // not return to it.
        finish();
    }
}
