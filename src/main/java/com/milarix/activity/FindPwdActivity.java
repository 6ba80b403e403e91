/*
 * Resets a forgotten password by phone: the user requests a verification code, then submits the
 * phone number, code and new password. Each request runs in an AsyncTask that posts a parameter
 * map held in a field through OkHttpUtil and parses the JSON reply, where an errcode of "0" marks
 * success. A Handler on the main thread shows the connection-failure toast and drives a 60-second
 * countdown before the code button can be used again. Each field map must be filled before its
 * task is executed, because doInBackground reads it.
 */
package com.milarix.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.soldafen.soldafen.R;

import com.milarix.base.BaseActivity;
import com.milarix.constants.ConstantsValues;
import com.milarix.log.Logger;
import com.milarix.tools.Tools;
import com.milarix.utility.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton findpwd_ib_left;//返回
    private EditText et_find_phoneNum;//手机号
    private EditText et_find_pwd;//密码
    private EditText et_code;//验证码
    private Button find_auth_code;//获取验证码
    private Button bt_find_true;//确定
    /**
     * Built on each click just before CodeAsyncTask starts, and read from that task's background
     * thread.
     */
    private HashMap<String, String>codeMap;//验证码数据集合
    /**
     * Replaced on each valid submit and read from FindpwdAsyncTask's background thread.
     */
    private HashMap<String, String>map;//数据集合
    /**
     * Seconds left before a new code may be requested; the countdown goes back to 60 after
     * reaching 0.
     */
    private int reclen=60;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages so the handler stops touching the button after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
    private void initView(){
        findpwd_ib_left= (ImageButton) findViewById(R.id.findpwd_ib_left);
        et_find_phoneNum= (EditText) findViewById(R.id.et_find_phoneNum);
        et_code= (EditText) findViewById(R.id.et_code);
        find_auth_code= (Button) findViewById(R.id.find_auth_code);
        et_find_pwd= (EditText) findViewById(R.id.et_find_pwd);
        bt_find_true= (Button) findViewById(R.id.bt_find_true);

        findpwd_ib_left.setOnClickListener(this);
        find_auth_code.setOnClickListener(this);
        bt_find_true.setOnClickListener(this);
    }

    /**
     * Created on the main thread, so messages sent from doInBackground are handled on the UI
     * thread. What 0 shows the connection-failure toast; what 1 is one countdown tick.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(FindPwdActivity.this, getResources().getText(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Each tick decrements the count and then either stops or reschedules itself
                    // 1000 ms later. Starting from 60, the first tick shows 59s, and the 59th tick
                    // reaches 0, resets the count to 60 and enables the button again.
                    reclen--;
                    if (reclen==0){
                        reclen=60;
                        find_auth_code.setEnabled(true);
                        find_auth_code.setText("获取验证码");
                    }else {
                        find_auth_code.setEnabled(false);
                        find_auth_code.setText(reclen+"s后重新获取");
                        mHandler.sendEmptyMessageDelayed(1,1000);
                    }
                    break;
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.findpwd_ib_left:
                finish();
                break;
            case R.id.find_auth_code:
                // The checks run in order: phone not empty, then Tools.phoneNumber, then
                // connectivity. The first one that fails shows its own toast, and nothing is sent.
                if (!TextUtils.isEmpty(et_find_phoneNum.getText().toString().trim())){
                    if (Tools.phoneNumber(et_find_phoneNum.getText().toString().trim())){
                        codeMap=new HashMap<String, String>();
                        codeMap.put("phoneNo", et_find_phoneNum.getText().toString().trim());
                        if(Tools.isNetworkConnect(FindPwdActivity.this)){
                            // Disabled while the request is in flight so that repeated taps do not
                            // start parallel requests; onPostExecute enables it again.
                            find_auth_code.setEnabled(false);
                            new CodeAsyncTask().execute(ConstantsValues.netWorkHttp+"app/getVerifiCode");
                        }else {
                            Toast.makeText(FindPwdActivity.this, getResources().getText(R.string.unconnect_hint), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(FindPwdActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(FindPwdActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_find_true:
                String number = et_find_phoneNum.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String newPwd = et_find_pwd.getText().toString().trim();
                if (!TextUtils.isEmpty(number)) {
                    if (!TextUtils.isEmpty(code)) {
                        if (!TextUtils.isEmpty(newPwd)) {
                            // The empty checks for phone, code and password come before the
                            // Tools.isPwdData rule, so each missing field gets its own message.
                            if (Tools.isPwdData(newPwd)) {

                                map=new HashMap<String, String>();
                                map.put("verificode",code);
                                map.put("phoneNo",number);
                                // The server receives the Tools.Md5 result of the trimmed
                                // password, not the typed text.
                                map.put("password",Tools.Md5(newPwd));

                                if(Tools.isNetworkConnect(FindPwdActivity.this)){
                                    new FindpwdAsyncTask().execute(ConstantsValues.netWorkHttp+"app/resetPassword");
                                }else {
                                    Toast.makeText(FindPwdActivity.this, getResources().getText(R.string.unconnect_hint), Toast.LENGTH_SHORT).show();
                                }

                            }else {
                                Toast.makeText(FindPwdActivity.this, "密码为6-30位字母或数字", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(FindPwdActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(FindPwdActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(FindPwdActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private class CodeAsyncTask extends AsyncTask<String,Void,String>{
        String data;
        @Override
        protected String doInBackground(String... params) {
            try {
                // On IOException, data stays null and the failure toast is queued; onPostExecute
                // then skips parsing because the string is empty.
                data= OkHttpUtil.post(params[0], codeMap);

            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Enabled again first; on success the countdown's first tick disables it again, so the
            // button stays usable only after a failure or a non-zero errcode.
            find_auth_code.setEnabled(true);
            if (!TextUtils.isEmpty(data)){
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    // A missing errcode or errmsg key throws JSONException, which is reported as a
                    // connection failure.
                    if (jsonObject.getString("errcode").equals("0")){
                        mHandler.sendEmptyMessage(1);
                    }else {
                        Toast.makeText(FindPwdActivity.this,jsonObject.getString("errmsg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }


            }
        }
    }
    private class FindpwdAsyncTask extends AsyncTask<String,Void,String>{
        String result;
        @Override
        protected String doInBackground(String... params) {
            try {
                result=OkHttpUtil.post(params[0], map);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Logs the raw reply before the empty check, so a failed request logs null.
            Logger.i("find",data+"成功");
            if (!TextUtils.isEmpty(data)){
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    if (jsonObject.getString("errcode").equals("0")) {
                        Toast.makeText(FindPwdActivity.this, "找回成功", Toast.LENGTH_SHORT).show();
                        // The screen closes only when errcode is "0"; any other value shows the
                        // server's errmsg and keeps the form open.
                        finish();
                    }else {
                        Toast.makeText(FindPwdActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }

        }
    }
}
