/*
 * Settings screen that shows the size of the cache folder at FileUtils.SDPATH, clears it, opens
 * other screens and logs the user out. onCreate wires the views and builds the confirmation popup
 * before posting message 0, so the handler finds tv_cache_size and cleanPop ready. Clearing the
 * cache posts message 1 two seconds later, which shows the popup and a zero size. Logging out
 * resets LoginData and removes the stored Hawk keys, then starts MainActivity with the
 * action_logout intent.
 */
package com.milarix.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldafen.soldafen.R;

import com.orhanobut.hawk.Hawk;
import com.milarix.MainActivity;
import com.milarix.base.BaseActivity;
import com.milarix.logindata.LoginData;
import com.milarix.utility.FileUtils;

import java.io.File;
import java.io.IOException;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_setting_need, rl_setting_clean, rl_setting_grade, rl_setting_about;
    private ImageButton top_ib_left;
    private TextView top_title_text, tv_cache_size;
    private Button  bt_exit_login;
    private PopupWindow cleanPop;

    /**
     * Runs on the main thread: message 0 measures the cache folder and shows its formatted size,
     * and message 1 shows the popup after a clean.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        long number = FileUtils.getFolderSize(new File(FileUtils.SDPATH));
                        String size = FileUtils.getFormatSize(number);
                        tv_cache_size.setText(size);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    cleanPop.showAtLocation(rl_setting_need, Gravity.CENTER, 0, 0);
                    // The label is set to a fixed zero rather than measuring the folder again.
                    tv_cache_size.setText("0.00MB");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        initView();
        cleanPop();
        // Posted rather than called directly, so the size is measured after onCreate returns.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending message 1 so the popup is never shown over a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        top_ib_left = (ImageButton) findViewById(R.id.top_ib_left);
        top_title_text = (TextView) findViewById(R.id.top_title_text);
        top_title_text.setText("设置");
        rl_setting_need = (RelativeLayout) findViewById(R.id.rl_setting_need);
        rl_setting_clean = (RelativeLayout) findViewById(R.id.rl_setting_clean);
        rl_setting_grade = (RelativeLayout) findViewById(R.id.rl_setting_grade);
        rl_setting_about = (RelativeLayout) findViewById(R.id.rl_setting_about);
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
        bt_exit_login = (Button) findViewById(R.id.bt_exit_login);

        top_ib_left.setOnClickListener(this);
        rl_setting_need.setOnClickListener(this);
        rl_setting_clean.setOnClickListener(this);
        rl_setting_grade.setOnClickListener(this);
        rl_setting_about.setOnClickListener(this);
        bt_exit_login.setOnClickListener(this);
        // The logout button is shown only to a user who is logged in.
        if (!LoginData.isLogin) {
            bt_exit_login.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_ib_left:
                finish();
                break;
            case R.id.rl_setting_need:
                startActivity(new Intent(SetActivity.this, NeedActivity.class));
                break;
            case R.id.rl_setting_clean:
                Toast.makeText(SetActivity.this, "正在清理...", Toast.LENGTH_SHORT).show();
                try {
                    // Deletion runs synchronously on the UI thread; an IOException is only
                    // printed, and the popup still appears 2 seconds later.
                    FileUtils.deleteFolderFile(FileUtils.SDPATH, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessageDelayed(1, 2000);

                break;
            case R.id.rl_setting_about:
                startActivity(new Intent(SetActivity.this, AboutLiveAct.class));
                break;
            case R.id.bt_exit_login:
                // Clears the in-memory session fields first and then the matching Hawk keys, so
                // the cleared values are not restored on the next start.
                LoginData.isLogin = false;
                LoginData.address = null;
                LoginData.sex = null;
                LoginData.name = null;
                LoginData.nickName = null;
                LoginData.userName = null;
                LoginData.password = null;
                LoginData.userId = null;
                Hawk.delete("isLogin");
                Hawk.delete("address");
                Hawk.delete("sex");
                Hawk.delete("iconKey");
                Hawk.delete("nickName");
                Hawk.delete("name");
                Hawk.delete("userId");
                Hawk.delete("password");
                Intent intent = new Intent(SetActivity.this, MainActivity.class);
                // The intent carries the action string "action_logout" for MainActivity to read.
                intent.setAction("action_logout");
                startActivity(intent);
                finish();
                break;
            case R.id.ll_pop_clean:
                // Taps on the popup's layout arrive here because cleanPop registers this activity
                // as its listener; a tap dismisses the popup.
                if (cleanPop != null && cleanPop.isShowing()) {
                    cleanPop.dismiss();
                }
                break;
        }
    }

    private void cleanPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.clean_pop, null, false);
        // Fills the screen and is built once in onCreate, so every message 1 reuses the same
        // window.
        cleanPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout ll_pop_clean = (LinearLayout) view.findViewById(R.id.ll_pop_clean);
        ll_pop_clean.setOnClickListener(this);
        cleanPop.setFocusable(true);
        // An empty background together with outside-touchable lets taps outside the content
        // dismiss the popup, and focusable lets it take the back key.
        cleanPop.setBackgroundDrawable(new BitmapDrawable());
        cleanPop.setOutsideTouchable(true);
    }
}
