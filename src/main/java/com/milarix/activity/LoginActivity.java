/*
 * Signs a user in with phone number and password. The click handler validates the two fields,
 * hashes the password with Tools.Md5 and starts LoginAsyncTask. That task posts the form to the
 * login endpoint and, on success, writes the session into the static LoginData fields and into
 * Hawk storage. The fields phone_number, login_pwd, map and isSavePwd are shared between the click
 * handler and the task, so the task reports and stores the values captured by the most recent
 * login click. On success, or when RegisterActivity returns result code 2000, the activity passes
 * 2000 back to its own caller and finishes.
 */
package com.milarix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONObject;

/* 登录界面 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton login_ib_left;//返回按钮
    private EditText et_login_phonenum,et_login_pwd;//登录信息
    private Button bt_login;//登录按钮
    private TextView tv_forget_pwd,tv_login_register;//忘记密码，注册提示
    private ImageView iv_login_agreement;//是否选择保存密码
    /**
     * Mirrors the checkbox icon and is read when a login succeeds to decide whether the password
     * is persisted. It starts false and is set true in initView when LoginData says a password was
     * saved.
     */
    private boolean isSavePwd = false;

    /**
     * Trimmed inputs captured on the login click. They are read again in onPostExecute, after the
     * request returns, to fill LoginData and Hawk.
     */
    private String phone_number;
    private String login_pwd;

    /**
     * Request form built on the UI thread before the task starts and read later by doInBackground.
     * Its only keys are phoneNo and password, and password holds the MD5 value rather than the
     * typed text.
     */
    private HashMap<String,String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initView();
    }
    private void initView(){
        login_ib_left = (ImageButton) findViewById(R.id.login_ib_left);

        et_login_phonenum = (EditText) findViewById(R.id.et_login_phonenum);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tv_login_register = (TextView) findViewById(R.id.tv_login_register);
        bt_login = (Button) findViewById(R.id.bt_login);
        iv_login_agreement = (ImageView) findViewById(R.id.iv_login_agreement);

        iv_login_agreement.setOnClickListener(this);
        login_ib_left.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        tv_login_register.setOnClickListener(this);

        // Prefills from the session kept in LoginData, so a returning user sees the last phone
        // number. The password is restored only when the save option was on.
        if (!TextUtils.isEmpty(LoginData.userName)) {
            et_login_phonenum.setText(LoginData.userName);
        }
        if (LoginData.isSavePwd){
            iv_login_agreement.setImageResource(R.drawable.choose_click);
            isSavePwd = true;
            if (!TextUtils.isEmpty(LoginData.password)) {
                et_login_pwd.setText(LoginData.password);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.login_ib_left:
                finish();
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this,FindPwdActivity.class));
                break;
            case R.id.iv_login_agreement://同意保存密码
                // Toggles only the local flag and the icon; nothing is persisted until a login
                // succeeds.
                if (isSavePwd){
                    isSavePwd = false;
                    iv_login_agreement.setImageResource(R.drawable.choose_normal);
                }else{
                    isSavePwd = true;
                    iv_login_agreement.setImageResource(R.drawable.choose_click);
                }
                break;
            case R.id.bt_login:
                // Checks run in order, and each stops at the first failure with its own toast:
                // empty phone, empty password, password format per Tools.isPwdData, then
                // connectivity. A request is sent only when all of them pass.
                phone_number = et_login_phonenum.getText().toString().trim();

                 login_pwd = et_login_pwd.getText().toString().trim();

                if(!TextUtils.isEmpty(phone_number)){
                    if (TextUtils.isEmpty(login_pwd)){
                        Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
                    }else{
                        if (Tools.isPwdData(login_pwd)){ //判断密码格式
                /*网络判断*/

                            if (Tools.isNetworkConnect(this)){
                                map = new HashMap<>();
                                map.put("phoneNo",phone_number);
                                // The request carries Tools.Md5 of the trimmed input, while
                                // login_pwd keeps the typed value for the success path.
                                map.put("password",Tools.Md5(login_pwd));
                                new LoginAsyncTask().execute(ConstantsValues.netWorkHttp+"app/login");
                            }else {
                                Toast.makeText(this, getResources().getText(R.string.unconnect_hint), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(this,"密码为6-30位字母或数字",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_login_register:
                // Request code 1000 pairs with the check in onActivityResult.
                startActivityForResult(new Intent(this, RegisterActivity.class),1000);

                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registration that reports 2000 is treated like a login. The same code is forwarded to
        // this screen's caller, matching the success path of LoginAsyncTask.
        if(requestCode==1000&&resultCode==2000){
            setResult(2000);
            finish();
        }
    }

    private class LoginAsyncTask extends AsyncTask<String,Void,String>{
        private String result;
        @Override
        protected String doInBackground(String... params) {
            try {
                // On IOException the exception is printed and result stays null, which
                // onPostExecute treats as a connection failure.
                result = OkHttpUtil.post(params[0],map);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Logger.i("login",""+s);
            // Runs on the UI thread. A null or empty body, a body that is not JSON, or a missing
            // key all end in the connect_fail toast. A parsed reply whose errcode is not "0" shows
            // the server's errmsg instead.
            if (!TextUtils.isEmpty(s)){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("errcode").equals("0")){
                        LoginData.isLogin = true;
                        LoginData.userName = phone_number;
                        LoginData.password = login_pwd;
                        LoginData.userId = jsonObject.getString("user_id");
                        // The saved-password choice is written to both LoginData and Hawk. When it
                        // is off, the stored password key is deleted and LoginData.isSavePwd is
                        // cleared, so initView no longer fills the password field.
                        if (isSavePwd){
                            LoginData.isSavePwd = true;
                            Hawk.put("isSavePwd",true);
                            Hawk.put("password",login_pwd);
                        }else{
                            LoginData.isSavePwd = false;
                            Hawk.put("isSavePwd",false);
                            Hawk.delete("password");
                        }
                        Hawk.put("isLogin",true);
                        Hawk.put("userName",phone_number);
                        // The raw user_id value is turned into text by string concatenation, so a
                        // numeric id is kept in its text form.
                        Hawk.put("userId",""+jsonObject.get("user_id"));

                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // Result code 2000 tells the caller that the user is now logged in.
                        setResult(2000);
                        finish();
                    }else{
                        Toast.makeText(LoginActivity.this,jsonObject.getString("errmsg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this,getResources().getText(R.string.connect_fail),Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(LoginActivity.this,getResources().getText(R.string.connect_fail),Toast.LENGTH_SHORT).show();
            }
        }
    }
}
