/*
 * Shows the user's profile header and swaps one child fragment at a time into the
 * personal_viewPager container. On every resume a logged-in user triggers PersonlTask, which posts
 * user_id to the getUserInfo endpoint, copies the JSON fields into LoginData's static fields and
 * sends mHandler message 1 to redraw avatar and nickname. A network failure sends message 0
 * instead, which shows a toast. Resume also marks the live tab selected and shows MyliveFragment,
 * while a logged-out user gets a placeholder name, the default head and a hidden container. Views
 * are bound in onCreateView before onActivityCreated wires the click listeners, and clean() must
 * run before a tab is marked selected.
 */
package com.milarix.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milarix.activity.LoginActivity;
import com.milarix.activity.PersonalDataAct;
import com.milarix.activity.SetActivity;
import com.milarix.base.BaseFragment;
import com.milarix.constants.ConstantsValues;
import com.milarix.logindata.LoginData;
import com.milarix.utility.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    /**
     * Kept from onAttach and used for intents and toasts, including those raised later from
     * mHandler.
     */
    private Context mContext;
    @Bind(R.id.personal_right_setting)
    ImageButton personal_right_setting;
    @Bind(R.id.iv_head_personal)
    SimpleDraweeView iv_head_personal;
    @Bind(R.id.iv_personal_message)
    ImageView iv_personal_message;
    @Bind(R.id.tv_personal_nikeName)
    TextView tv_personal_nikeName;
    @Bind(R.id.view_myLive)
    ImageView view_myLive;
    @Bind(R.id.view_myCollect)
    ImageView view_myCollect;
    @Bind(R.id.ll_personal_myLive)
    LinearLayout ll_personal_myLive;

    @Bind(R.id.iv_personal_data)
    ImageView iv_personal_data;
    @Bind(R.id.ll_my_collect)
    LinearLayout ll_my_collect;
    @Bind(R.id.personal_viewPager)
    FrameLayout personal_viewPager;
    /**
     * The child manager is taken in onCreateView. Each child fragment is created once, on first
     * need, and reused on later switches, so replace swaps the same two instances.
     */
    private FragmentManager fragmentManager;
    private MyliveFragment myliveFragment;
    private MycollectFragment myCollectFragment;

    @Override
    public void onAttach(Context context) {//在onCreate前执行,保存context
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view=inflater.inflate(R.layout.personal_center,container,false);
        ButterKnife.bind(this,view);
        fragmentManager=getChildFragmentManager();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(LoginData.isLogin){
            // The request runs on every resume, so the header is refreshed whenever the fragment
            // comes back to the foreground.
            new PersonlTask().execute(ConstantsValues.netWorkHttp+"app/getUserInfo");
            //此处设置默认显示的页面
            FragmentTransaction transaction=fragmentManager.beginTransaction();
            clean();
            // Disabling the selected tab's layout stops its click listener from firing until
            // clean() re-enables it, so tapping the current tab does nothing.
            ll_personal_myLive.setEnabled(false);
            view_myLive.setVisibility(View.VISIBLE);
            if(myliveFragment==null){
                myliveFragment=new MyliveFragment();
            }
            // replace removes whatever is in the container first, so only one child fragment is
            // shown at a time.
            transaction.replace(R.id.personal_viewPager,myliveFragment).commit();
            personal_viewPager.setVisibility(View.VISIBLE);
        }else{
            tv_personal_nikeName.setText("未登录");
            // INVISIBLE keeps the container's space in the layout while hiding whichever child
            // fragment was last shown.
            personal_viewPager.setVisibility(View.INVISIBLE);
            iv_head_personal.setImageResource(R.drawable.head_default);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
    }

    /**
     * Must run after ButterKnife.bind, because every field used here is null until then.
     */
    private void setListener() {
        personal_right_setting.setOnClickListener(this);
        iv_personal_message.setOnClickListener(this);
        iv_personal_data.setOnClickListener(this);
        iv_head_personal.setOnClickListener(this);
        ll_personal_myLive.setOnClickListener(this);
        ll_my_collect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.personal_right_setting :
                startActivity(new Intent(mContext,SetActivity.class));
                break;
            case R.id.iv_head_personal :
                // The avatar and the data icon lead to the same screen when logged in, and to
                // login otherwise.
                if(LoginData.isLogin) {
                    intent = new Intent(mContext, PersonalDataAct.class);
                    startActivity(intent);
                }else{
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                break;
            case R.id.iv_personal_message :
                Toast.makeText(mContext,"尚无此功能,敬请期待",Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_personal_data :
                if(LoginData.isLogin) {
                    intent = new Intent(mContext, PersonalDataAct.class);
                    startActivity(intent);
                }else{
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                break;
            case R.id.ll_personal_myLive :
                if(LoginData.isLogin){
                    FragmentTransaction transaction=fragmentManager.beginTransaction();
                    clean();
                    view_myLive.setVisibility(View.VISIBLE);
                    ll_personal_myLive.setEnabled(false);
                    if(myliveFragment==null){

                        myliveFragment=new MyliveFragment();
                    }
                    transaction.replace(R.id.personal_viewPager,myliveFragment).commit();
                    }else{
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                break;
            case R.id.ll_my_collect :
                if(LoginData.isLogin){
                    FragmentTransaction transaction=fragmentManager.beginTransaction();
                    clean();
                    ll_my_collect.setEnabled(false);
                    view_myCollect.setVisibility(View.VISIBLE);
                    if(myCollectFragment==null) {
                        myCollectFragment = new MycollectFragment();
                    }
                    transaction.replace(R.id.personal_viewPager,myCollectFragment).commit();
                }else{
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                break;
        }
    }

    /**
     * doInBackground runs off the UI thread, so a failure is reported through mHandler rather than
     * by a direct Toast. On IOException, data stays null, and onPostExecute then does nothing.
     */
    private class PersonlTask extends AsyncTask<String,Void,String>{
        private String data;
        @Override
        protected String doInBackground(String... params) {

            HashMap<String,String> map=new HashMap<>();
            map.put("user_id",LoginData.userId);
            try {
                data=OkHttpUtil.post(params[0],map);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }

            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null or empty bodies are ignored. A field that is JSON null or missing becomes null.
            if(s!=null&&!TextUtils.isEmpty(s)){
                try {

                    JSONObject jsonObject=new JSONObject(s);
                    // A missing errcode or errmsg throws JSONException, which the catch below only
                    // prints, leaving the header unchanged.
                    if(jsonObject.getString("errcode").equals("0")){
                        // Each field is stored as null when it is absent or JSON null. For
                        // example, {"errcode":"0","nickname":null} sets nickName to null, so the
                        // handler falls back to the default name.
                        LoginData.iconKey=jsonObject.isNull("icon_url")?null:jsonObject.getString("icon_url");
                        LoginData.nickName=jsonObject.isNull("nickname")?null:jsonObject.getString("nickname");
                        LoginData.name=jsonObject.isNull("name")?null:jsonObject.getString("name");
                        LoginData.sex=jsonObject.isNull("gender")?null:jsonObject.getString("gender");
                        LoginData.address=jsonObject.isNull("address")?null:jsonObject.getString("address");
                        // The redraw is queued on the handler and runs after this method returns.
                        mHandler.sendEmptyMessage(1);
                    }else{
                        Toast.makeText(mContext,jsonObject.getString("errmsg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Message 0 shows the connect_fail string. Message 1 redraws the header from the values
     * PersonlTask stored in LoginData.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    Toast.makeText(mContext,mContext.getString(R.string.connect_fail),Toast.LENGTH_SHORT).show();
                    break;
                case 1 :
                    // Without an icon URL the current image is left as it is, not reset to the
                    // default.
                    if(LoginData.iconKey!=null){
                        iv_head_personal.setImageURI(Uri.parse(LoginData.iconKey));
                    }
                    if(LoginData.nickName==null){

                        // The fallback name is the fixed prefix followed by userId. With userId
                        // "42" the label is the prefix then 42.
                        tv_personal_nikeName.setText("知人用户"+LoginData.userId);
                    }else{

                        tv_personal_nikeName.setText(LoginData.nickName+"");
                    }
                    break;

            }
        }
    };
    /**
     * Puts both tabs into the unselected state by hiding both indicator images and re-enabling
     * both layouts. Each caller then marks exactly one tab selected.
     */
    private void clean() {
        view_myLive.setVisibility(View.INVISIBLE);
        view_myCollect.setVisibility(View.INVISIBLE);
        ll_personal_myLive.setEnabled(true);
        ll_my_collect.setEnabled(true);
    }
}
