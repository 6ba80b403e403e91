/*
 * Shows one scheduled live room and the actions on it. The room arrives as a NewRoomListBean in
 * the "advance" extra. Every onResume runs AdvanceTask, which posts the room_id to getPreRoomInfo,
 * maps the reply into the bean field and asks mHandler to fill the picture, title, content and
 * time. The buttons use that bean to start pushing the stream in LivePushActivity or to edit
 * settings in LiveSettingActivity, or they run RemoveAdvanceTask to post a removal for the room
 * and close the screen. Network failures reach the UI thread through mHandler as message 0.
 */
package com.milarix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;
import cn.soldafen.nodemediaclient.LivePushActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.milarix.base.BaseActivity;
import com.milarix.bean.AdvanceBean;
import com.milarix.bean.NewRoomListBean;
import com.milarix.constants.ConstantsValues;
import com.milarix.logindata.LoginData;
import com.milarix.utility.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/* 预告直播间 */
public class MyAdvanceActivity extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.top_ib_left)
    ImageButton top_ib_left;
    @Bind(R.id.top_title_text)
    TextView top_title_text;
    @Bind(R.id.advance_draw)
    SimpleDraweeView advance_draw;
    @Bind(R.id.tv_my_time)
    TextView tv_my_time;
    @Bind(R.id.tv_my_title)
    TextView tv_my_title;
    @Bind(R.id.tv_my_content)
    TextView tv_my_content;
    @Bind(R.id.bt_start_live)
    Button bt_start_live;
    @Bind(R.id.bt_sharl_live)
    Button bt_sharl_live;
    @Bind(R.id.bt_amend_set)
    Button bt_amend_set;
    @Bind(R.id.bt_close_live)
    Button bt_close_live;

    /**
     * Room passed in by the caller. Both tasks read its room_id on background threads, so the
     * extra has to be present in the intent.
     */
    private NewRoomListBean advance;
    /**
     * Stays null until AdvanceTask succeeds, and is replaced on each successful reload.
     */
    private AdvanceBean bean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_advance);
        ButterKnife.bind(this);
        advance = (NewRoomListBean) getIntent().getSerializableExtra("advance");

        initData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the views after returning from the settings screen
        // opened by bt_amend_set.
        new AdvanceTask().execute(ConstantsValues.netWorkHttp+"app/getPreRoomInfo");
    }

    private void initData(){
        top_title_text.setText("预告");
        top_ib_left.setOnClickListener(this);
        bt_start_live.setOnClickListener(this);
        bt_sharl_live.setOnClickListener(this);
        bt_amend_set.setOnClickListener(this);
        bt_close_live.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bt_start_live:
                // 预告信息尚未加载时不能开播
                if (bean == null) {
                    break;
                }
                Intent intent = new Intent(this,LivePushActivity.class);
                intent.putExtra("rtmp",bean.rtmp_url);
                intent.putExtra("room_id",bean.room_id);
                intent.putExtra("share",bean.share_url);
                // For example, nickName "Host" and title "Tour" give the live title
                // "Host直播中:Tour".
                intent.putExtra("liveTitle",LoginData.nickName + "直播中:" + bean.title);
                intent.putExtra("pic_url",bean.pic_url);
                startActivity(intent);
                break;
            case R.id.bt_amend_set:
                Intent intentSet = new Intent(this,LiveSettingActivity.class);
                intentSet.putExtra("type","1");
                // Type "1" is sent together with the loaded bean, unlike the "0" that
                // MainFrameActivity uses.
                intentSet.putExtra("data",bean);
                startActivity(intentSet);
                break;
            case R.id.bt_close_live:
                new RemoveAdvanceTask().execute(ConstantsValues.netWorkHttp+"app/removeRoom");
                break;
            case R.id.top_ib_left:
                finish();
                break;
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so messages sent from
     * doInBackground are handled there. Message 0 shows the connect_fail toast, and message 1
     * copies the loaded bean into the views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(MyAdvanceActivity.this,getResources().getText(R.string.connect_fail),Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Message 1 carries no payload; the views read the bean field that was set
                    // just before the message was sent.
                    if (bean!=null) {

                        advance_draw.setImageURI(Uri.parse(bean.pic_url));
                        tv_my_title.setText(bean.title);
                        tv_my_content.setText(bean.content);
                        tv_my_time.setText(bean.preTime);
                    }
                    break;
            }
        }
    };

    private class RemoveAdvanceTask extends AsyncTask<String,Void,String>{
        private String data;
        @Override
        protected String doInBackground(String... params) {

            HashMap<String,String> map  = new HashMap<>();
            // user_id comes from the session kept in LoginData.
            map.put("room_id",advance.room_id);
            map.put("user_id", LoginData.userId);
            try {
                data = OkHttpUtil.post(params[0],map);
            } catch (IOException e) {
                // On failure the handler shows a toast and data stays null, so onPostExecute skips
                // its branch and the screen stays open.
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s!=null&&!TextUtils.isEmpty(s)){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On success the task shows a toast and finishes the screen. Any other errcode
                    // shows errmsg and keeps the screen, and a reply that fails to parse is only
                    // printed.
                    if (jsonObject.getString("errcode").equals("0")){
                        Toast.makeText(MyAdvanceActivity.this,"取消成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(MyAdvanceActivity.this,jsonObject.getString("errmsg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private class AdvanceTask extends AsyncTask<String,Void,String>{
        private String data;
        @Override
        protected String doInBackground(String... params) {

            HashMap<String,String> map  = new HashMap<>();
            // Only room_id is sent for the lookup.
            map.put("room_id",advance.room_id);

            try {
                data = OkHttpUtil.post(params[0],map);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s!=null&&!TextUtils.isEmpty(s)){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("errcode").equals("0")){
                        Gson gson = new Gson();
                        // Gson maps the whole reply object onto AdvanceBean by field name. room_id
                        // is then set from the intent's room, so later actions carry that id
                        // whatever the reply contains.
                        bean = gson.fromJson(jsonObject.toString(),AdvanceBean.class);
                        bean.setRoom_id(advance.room_id);
                        // Already on the UI thread here; the message makes the view update run on
                        // a later pass of the message loop.
                        mHandler.sendEmptyMessage(1);
                    }else{
                        Toast.makeText(MyAdvanceActivity.this,jsonObject.getString("errmsg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
