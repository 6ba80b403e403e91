/*
 * Registers a new account by phone number, verification code and password, then logs straight in
 * with the same credentials. Clicks go through onClick, which checks the input and fills one of
 * three request maps before starting the matching AsyncTask. Each task reads its map on a
 * background thread and parses the JSON reply on the main thread. A successful register reply
 * chains into LoginAsyncTask, which keeps the session in LoginData and stores it through Hawk.
 * mHandler is the shared channel for the failure toast and for the one-second resend countdown,
 * and onDestroy clears it.
 */
package com.milarix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldafen.soldafen.R;

import com.orhanobut.hawk.Hawk;
import com.milarix.base.BaseActivity;
import com.milarix.constants.ConstantsValues;
import com.milarix.log.Logger;
import com.milarix.logindata.LoginData;
import com.milarix.tools.Tools;
import com.milarix.utility.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton register_ib_left;
    private EditText et_register_num, et_register_pwd, et_auth_code;
    private TextView tv_user_agreement;
    private ImageView iv_click_agreement;
    /**
     * Request bodies: codeMap for the code request, map for registration and loginMap for the
     * follow-up login; each is built right before its task starts and is read by that task's
     * doInBackground.
     */
    private HashMap<String, String> map, loginMap, codeMap;
    private Button bt_register, get_auth_code;
    /**
     * Filled when the register button passes every check and reused by RegisterAsyncTask and
     * LoginAsyncTask, so the login uses the same trimmed values that were registered.
     */
    private String register_num, register_pwd;
    /**
     * Agreement checkbox state; registration is refused until it is true.
     */
    private boolean isRead = false;
    /**
     * Seconds left on the resend countdown; 60 is both the start value and the value it is reset
     * to when the count reaches zero.
     */
    private int reclen = 60;
    /**
     * Created with the activity on the main thread, so background tasks can post what 0 to show
     * the failure toast on the UI thread; what 1 drives the countdown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(RegisterActivity.this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Each what 1 message takes one second off: the first turns 60 into 59 and
                    // shows "59s…", and it reposts itself every 1000 ms until the 60th message
                    // brings reclen to 0, which re-enables the button and resets the counter for
                    // the next request.
                    reclen--;
                    if (reclen == 0) {
                        reclen = 60;
                        get_auth_code.setEnabled(true);
                        get_auth_code.setText("获取验证码");
                    } else {
                        get_auth_code.setEnabled(false);
                        get_auth_code.setText(reclen + "s后重新获取");
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown and toast messages so none of them runs against this activity
        // after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
        tv_user_agreement.setText("<<知人直播用户协议>>");
        register_ib_left = (ImageButton) findViewById(R.id.register_ib_left);
        et_register_num = (EditText) findViewById(R.id.et_register_num);
        et_auth_code = (EditText) findViewById(R.id.et_auth_code);
        get_auth_code = (Button) findViewById(R.id.get_auth_code);
        et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
        iv_click_agreement = (ImageView) findViewById(R.id.iv_click_agreement);
        bt_register = (Button) findViewById(R.id.bt_register);
        tv_user_agreement.setOnClickListener(this);
        register_ib_left.setOnClickListener(this);
        get_auth_code.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        iv_click_agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_ib_left:
                finish();
                break;
            case R.id.get_auth_code:
                // The number is checked twice, first for emptiness and then with Tools.phoneNumber
                // for its format; each failure only shows a toast.
                if (!TextUtils.isEmpty(et_register_num.getText().toString().trim())) {
                    if (Tools.phoneNumber(et_register_num.getText().toString().trim())) {
                        codeMap = new HashMap<>();
                        codeMap.put("phoneNo", et_register_num.getText().toString().trim());
                        // Disabled while the request is in flight so repeated taps cannot start
                        // more requests; CodeAsyncTask enables it again.
                        get_auth_code.setEnabled(false);
                        new CodeAsyncTask().execute(ConstantsValues.netWorkHttp + "app/getVerifiCode");
                    } else {
                        Toast.makeText(RegisterActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            //点击选择同意协议
            case R.id.iv_click_agreement:
                // Toggles isRead and swaps the checkbox image to match.
                if (isRead) {
                    isRead = false;
                    iv_click_agreement.setImageResource(R.drawable.choose_normal);
                } else {
                    isRead = true;
                    iv_click_agreement.setImageResource(R.drawable.choose_click);
                }
                break;
            //打开用户协议
            case R.id.tv_user_agreement:
                startActivity(new Intent(RegisterActivity.this, LiveAgreementActivity.class));
                break;
            case R.id.bt_register:
                // The checks run in a fixed order: agreement, phone empty, phone format, code
                // empty, password empty, then Tools.isPwdData. The first failure shows its toast
                // and stops, and the request is sent only when all of them pass.
                if (isRead) {
                    register_num = et_register_num.getText().toString().trim();
                    String authCode = et_auth_code.getText().toString().trim();
                    register_pwd = et_register_pwd.getText().toString().trim();
                    if (!TextUtils.isEmpty(register_num)) {
                        if (Tools.phoneNumber(register_num)) {
                            if (!TextUtils.isEmpty(authCode)) {
                                if (!TextUtils.isEmpty(register_pwd)) {
                                    if (Tools.isPwdData(register_pwd)) {
                                        map = new HashMap<>();
                                        map.put("verificode", authCode);
                                        map.put("phoneNo", register_num);
                                        // The password is sent as the value returned by Tools.Md5,
                                        // not as typed; the login request uses the same transform,
                                        // so the two match.
                                        map.put("password", Tools.Md5(register_pwd));
                                        new RegisterAsyncTask().execute(ConstantsValues.netWorkHttp + "app/register");
                                    } else {
                                        Toast.makeText(RegisterActivity.this, "密码为6-30位字母或数字", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RegisterActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "请勾选用户协议", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    private class RegisterAsyncTask extends AsyncTask<String, Void, String> {
        String result;

        @Override
        protected String doInBackground(String... params) {
            // On IOException result stays null, and onPostExecute then treats it as empty and does
            // nothing, so the failure is reported only by the what 0 message sent here.
            try {
                result = OkHttpUtil.post(params[0], map);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            Logger.i("register", data + "成功");
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // An errcode of "0" means success; any other value shows the server's errmsg.
                    // A reply that is not JSON or lacks errcode ends in the JSONException branch
                    // with the generic failure toast.
                    if (jsonObject.getString("errcode").equals("0")) {
                        loginMap = new HashMap<>();
                        loginMap.put("phoneNo", register_num);
                        loginMap.put("password", Tools.Md5(register_pwd));
                        // Logs in right away with the registered number and password, so the user
                        // does not have to type them again.
                        new LoginAsyncTask().execute(ConstantsValues.netWorkHttp + "app/login");
                    } else {
                        Toast.makeText(RegisterActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    private class CodeAsyncTask extends AsyncTask<String, Void, String> {
        String data;

        @Override
        protected String doInBackground(String... params) {
            try {
                data = OkHttpUtil.post(params[0], codeMap);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Enabled first so the button is usable whatever the reply holds; on success the what
            // 1 message disables it again at once and starts the 60-second countdown.
            get_auth_code.setEnabled(true);
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("errcode").equals("0")) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(RegisterActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    private class LoginAsyncTask extends AsyncTask<String, Void, String> {
        private String result;

        @Override
        protected String doInBackground(String... params) {

            try {
                result = OkHttpUtil.post(params[0], loginMap);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            Logger.i("login", data + "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // On success the session is held in memory in LoginData and also stored
                    // through Hawk, so it is still there after a restart.
                    if (jsonObject.getString("errcode").equals("0")) {

                        //修改登录数据
                        LoginData.isLogin = true;
                        LoginData.userName = register_num;
                        LoginData.password = register_pwd;
                        LoginData.userId = jsonObject.getString("user_id");


                        //保存登录数据
                        Hawk.put("isLogin", true);
                        Hawk.put("userName", register_num);
                        // The typed password is kept in Hawk only when LoginData.isSavePwd is set;
                        // otherwise any stored one is removed.
                        if (LoginData.isSavePwd) {
                            Hawk.put("password", register_pwd);
                        } else {
                            Hawk.delete("password");
                        }
                        // user_id is stored as a string whatever its JSON type, by joining it with
                        // an empty string.
                        Hawk.put("userId", jsonObject.get("user_id") + "");
                        Toast.makeText(RegisterActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
                        // Result code 2000 tells the launching activity that registration ended in
                        // a login; the other path finishes without setting a result.
                        setResult(2000);
                        finish();
                    } else {
                        // The account exists already; only the automatic login failed.
                        Toast.makeText(RegisterActivity.this, "注册成功,请登录", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }

        }
    }
}
