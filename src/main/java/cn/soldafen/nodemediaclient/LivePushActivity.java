/*
 * Runs a live-streaming screen: it previews the camera on a SurfaceView, publishes to the address
 * passed in the intent, and reports the room's state to a server. User taps arrive in onClick and
 * drive LivePublisher. Publisher events come back through onEventCallback as handler messages, and
 * handleMessage updates the buttons, starts a once-a-second airtime counter and records the live
 * state. Exits and saves go through SaveTask, which posts the shared map to the server and, on
 * success, can open MainActivity.
 */
package cn.soldafen.nodemediaclient;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.LivePublisher;
import cn.soldafen.soldafen.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.milarix.MainActivity;
import com.milarix.base.BaseActivity;
import com.milarix.constants.ConstantsValues;
import com.milarix.logindata.LoginData;
import com.milarix.tools.Tools;
import com.milarix.utility.OkHttpUtil;
import com.milarix.utility.ShareUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePushActivity extends BaseActivity implements View.OnClickListener,
        LivePublisher.LivePublishDelegate {

    @Bind(R.id.live_push_surfaceview)
    SurfaceView live_push_surfaceview;

    @Bind(R.id.live_push_close)
    ImageButton live_push_close;

    @Bind(R.id.live_camera_switch)
    ImageButton live_camera_switch;

    @Bind(R.id.live_mic_switch)
    ImageButton live_mic_switch;

    @Bind(R.id.live_share)
    ImageButton live_share;

    @Bind(R.id.live_pushing)
    ImageButton live_pushing;

    @Bind(R.id.rl_hint_live)
    RelativeLayout rl_hint_live;

    @Bind(R.id.rl_bottom)
    RelativeLayout rl_bottom;

    @Bind(R.id.ib_live_flash)
    ImageButton ib_live_flash;

    @Bind(R.id.rl_parent)
    RelativeLayout rl_parent;

    @Bind(R.id.tv_push_time)
    TextView tv_push_time;

    /**
     * Set only by the publisher events 2001 and 2004, not by the publish button, so it reflects
     * what the publisher reported rather than what was requested.
     */
    private boolean isStarting = false;
    /**
     * Toggled only while publishing. Its value is passed to setMicEnable and picks the icon
     * through message 2100 or 2101.
     */
    private boolean isMicOn = true;
    private boolean isCamOn = true;
    /**
     * Tracks the flash as last reported by setFlashEnable. A camera switch resets it to false.
     */
    private boolean isFlsOn = false;
    /**
     * Set true when the 2001 event arrives and cleared when the next SaveTask ends, whatever its
     * response. While true, a successful response does not open MainActivity, so reporting the
     * live state keeps this screen open.
     */
    private boolean isState = false;
    /**
     * Entries are never removed, so every SaveTask posts a copy of all keys put so far. For
     * example, "state" stays "1" from 2001 until an exit puts "3".
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Seconds on air, counted up by message 1. It is never reset, so a second 2001 event continues
     * from the old value.
     */
    private int liveTime = 0;
    private PopupWindow popShare;
    private PopupWindow popSave;
    private String url;
    private String liveTitle;
    private String sharUrl;
    private String room_id;
    final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    private ShareUtils shareBean;
    /**
     * Created in a field initializer, so it uses the looper of the thread that builds the
     * activity. Every UI change from publisher events passes through it: codes 2000 to 2005 arrive
     * via onEventCallback, 2100 and 2101 are sent by the mic button, and 0 and 1 are internal.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2000 :
                    Toast.makeText(LivePushActivity.this, "正在发布视频", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2001 :
                    // Event 2001 marks publishing as started: it hides the hint and the publish
                    // button, fades out the bottom bar, starts the airtime timer and reports state
                    // "1" for the room.
                    live_pushing.setImageResource(R.drawable.live_click);
                    isStarting = true;
                    rl_hint_live.setVisibility(View.GONE);
                    live_pushing.setVisibility(View.GONE);
                    // Schedules the first tick. Case 1 then reschedules itself, so the counter
                    // runs every second until onDestroy removes pending messages.
                    mhandler.sendEmptyMessageDelayed(1, 1000);
                    outAnimation(rl_bottom);
                    rl_bottom.setVisibility(View.GONE);
                    map.put("state", "1");
                    map.put("room_id", room_id);
                    isState = true;
                    // isState is set before execute so that the task sees it set when it finishes.
                    new SaveTask().execute(ConstantsValues.netWorkHttp + "app/saveRoomStatus");
                    break;
                case 2002 :
                    Toast.makeText(LivePushActivity.this, "视频发布失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2004 :
                    Toast.makeText(LivePushActivity.this, "视频发布结束", Toast.LENGTH_SHORT)
                            .show();
                    // Clearing isStarting means the next tap on live_pushing starts a new publish,
                    // and closing no longer shows the save dialog.
                    live_pushing.setImageResource(R.drawable.live_normal);
                    isStarting = false;
                    break;
                case 2005 :
                    Toast.makeText(LivePushActivity.this, "网络异常,发布中断", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2100 :
                    // 2100 means the mic was turned off and 2101 means it was turned on, matching
                    // the toggle in onClick.
                    live_mic_switch.setImageResource(R.drawable.live_close_mike);
                    break;
                case 2101 :
                    live_mic_switch.setImageResource(R.drawable.live_ing_mike);
                    break;
                // Sent by SaveTask when the request throws IOException or the reply can't be read.
                case 0 :
                    Toast.makeText(LivePushActivity.this,
                            getResources().getText(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 1 :
                    tv_push_time.setVisibility(View.VISIBLE);
                    // Example: after the third tick liveTime is 3 and the label shows
                    // Tools.formatTime(3) after the prefix.
                    liveTime++;
                    mhandler.sendEmptyMessageDelayed(1, 1000);
                    tv_push_time.setText("直播中  "+ Tools.formatTime(liveTime));
                    break;
                default :
                    break;
            }
        }

    };

    private boolean isShowButtom = true;
    private String pic_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_live_push);
        // The intent extras supply the publish address, the share link, title and picture, and the
        // room id sent with every status report.
        url = getIntent().getStringExtra("rtmp");
        sharUrl = getIntent().getStringExtra("share");
        liveTitle = getIntent().getStringExtra("liveTitle");
        room_id = getIntent().getStringExtra("room_id");
        pic_url = getIntent().getStringExtra("pic_url");
        // Bind runs after setContentView because the binder looks up views in the inflated layout.
        ButterKnife.bind(this);
        live_push_surfaceview.setKeepScreenOn(true);
        shareBean = new ShareUtils(mController, this);
        shareBean.initShareSdk();
        initPop();
        initSave();
        setoncliekListener();
        // The publisher is initialised and given this activity as its delegate before its audio
        // and video settings are applied. The preview then starts on the surface using the current
        // display rotation.
        LivePublisher.init(this);
        LivePublisher.setDelegate(this);
        LivePublisher.setAudioParam(32000, 1);
        LivePublisher.setVideoParam(640, 360, 15, 400000, 1);
        LivePublisher.setDenoiseEnable(true);
        LivePublisher.startPreview(live_push_surfaceview, getWindowManager()
                .getDefaultDisplay().getRotation(), 0);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.share_wenxin_pop, null, false);
        popShare = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ImageView iv_share_weixin = (ImageView) view.findViewById(R.id.iv_share_weixin);
        ImageView iv_share_friends = (ImageView) view.findViewById(R.id.iv_share_friends);
        Button bt_share_cancel = (Button) view.findViewById(R.id.bt_share_cancel);
        // Making the popup focusable, giving it a background drawable and making it
        // outside-touchable lets a tap outside it dismiss it.
        popShare.setFocusable(true);
        popShare.setBackgroundDrawable(new BitmapDrawable());
        popShare.setOutsideTouchable(true);
        iv_share_weixin.setOnClickListener(this);
        iv_share_friends.setOnClickListener(this);
        bt_share_cancel.setOnClickListener(this);
    }

    private void outAnimation(RelativeLayout view) {
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.umeng_socialize_fade_out);
        animation.setDuration(2000);
        // 动画结束后保持状态
        animation.setFillAfter(true);
        view.startAnimation(animation);

        isShowButtom = false;
    }

    private void initSave() {
        // Builds the exit dialog, whose buttons are all handled in onClick: bt_close_dialog only
        // dismisses it, bt_exit reports state 3, and bt_save_push posts to saveAndRelease. It is
        // shown only while isStarting is true.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_live_exit, null, false);
        popSave = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        Button bt_close_dialog = (Button) view.findViewById(R.id.bt_close_dialog);
        Button bt_exit = (Button) view.findViewById(R.id.bt_exit);
        Button bt_save_push = (Button) view.findViewById(R.id.bt_save_push);
        popSave.setFocusable(true);
        popSave.setBackgroundDrawable(new BitmapDrawable());
        popSave.setOutsideTouchable(true);
        bt_close_dialog.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
        bt_save_push.setOnClickListener(this);
    }

    private void setoncliekListener() {
        live_push_close.setOnClickListener(this);
        live_camera_switch.setOnClickListener(this);
        live_mic_switch.setOnClickListener(this);
        live_share.setOnClickListener(this);
        live_pushing.setOnClickListener(this);
        ib_live_flash.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A single switch keyed by view id handles the buttons of both popups and of the screen
        // itself.
        switch (v.getId()) {
            case R.id.bt_close_dialog :
                if (popSave != null && popSave.isShowing()) {
                    popSave.dismiss();
                }
                break;
            case R.id.bt_save_push :
                // map is never cleared, so this post also carries "state" if an earlier event put
                // it, for example "1" after 2001.
                map.put("user_id",LoginData.userId);
                map.put("room_id",room_id);
                if (popSave != null && popSave.isShowing()) {
                    popSave.dismiss();
                }
                new SaveTask().execute(ConstantsValues.netWorkHttp + "app/saveAndRelease");
                break;
            case R.id.bt_exit :
                if (popSave != null && popSave.isShowing()) {
                    popSave.dismiss();
                }
                // Same report as closing while not publishing: state 3 for the room, which on
                // success opens MainActivity when isState is clear.
                map.put("state", "3");
                map.put("room_id", room_id);
                new SaveTask().execute(ConstantsValues.netWorkHttp + "app/saveRoomStatus");
                break;
            case R.id.iv_share_weixin :
                shareBean.shareWeiXin(SHARE_MEDIA.WEIXIN,sharUrl,liveTitle,pic_url);
                if (popShare != null && popShare.isShowing()) {
                    popShare.dismiss();
                }
                break;
            case R.id.iv_share_friends :
                shareBean.shareWeiXinCircle(SHARE_MEDIA.WEIXIN_CIRCLE, sharUrl, liveTitle,pic_url);
                if (popShare != null && popShare.isShowing()) {
                    popShare.dismiss();
                }
                break;
            case R.id.bt_share_cancel :
                if (popShare != null && popShare.isShowing()) {
                    popShare.dismiss();
                }
                break;
            case R.id.live_push_close :
                // While publishing, closing first asks through the dialog. Otherwise the room is
                // reported as state 3 at once.
                if (isStarting) {
                    popSave.showAtLocation(rl_parent, Gravity.CENTER, 0, 0);
                } else {
                    map.put("state", "3");
                    map.put("room_id", room_id);
                    new SaveTask().execute(ConstantsValues.netWorkHttp + "app/saveRoomStatus");
                }
                break;
            case R.id.live_camera_switch :
                LivePublisher.switchCamera();
                // Turning the flash off after the switch keeps isFlsOn and its icon in line with
                // the new camera.
                LivePublisher.setFlashEnable(false);
                isFlsOn = false;
                ib_live_flash.setImageResource(R.drawable.live_flash_off);
                break;
            case R.id.live_mic_switch :
                // Ignored before publishing starts, so isMicOn stays true until then. The icon
                // changes through the handler, using the same message path as publisher events.
                if (isStarting) {
                    isMicOn = !isMicOn;
                    LivePublisher.setMicEnable(isMicOn);
                    if (isMicOn) {
                        mhandler.sendEmptyMessage(2101);
                    } else {
                        mhandler.sendEmptyMessage(2100);
                    }
                }
                break;
            case R.id.live_share :
                popShare.showAtLocation(rl_parent, Gravity.CENTER, 0, 0);
                break;
            case R.id.ib_live_flash :
                // A return of -1 leaves the flag and icon unchanged, 0 shows the flash as off, and
                // any other value shows it as on. Example: tapping with the flash off calls
                // setFlashEnable(true); a return of 1 sets isFlsOn to true, while 0 keeps it
                // false.
                int ret;
                if (!isFlsOn) {
                    ret = LivePublisher.setFlashEnable(true);
                } else {
                    ret = LivePublisher.setFlashEnable(false);
                }
                if (ret != -1) {
                    if (ret == 0) {
                        ib_live_flash.setImageResource(R.drawable.live_flash_off);
                        isFlsOn = false;
                    } else {
                        ib_live_flash.setImageResource(R.drawable.live_flash_on);
                        isFlsOn = true;
                    }
                }

                break;

            case R.id.live_pushing :
                if (!isStarting) {
                    // Both branches only issue the request. isStarting changes when the publisher
                    // answers with 2001 or 2004.
                    LivePublisher.startPublish(url);
                } else {
                    LivePublisher.stopPublish();
                }
                break;

            default :
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the preview and the publish, then drops every pending handler message, which ends
        // the once-a-second timer loop.
        live_push_surfaceview.setKeepScreenOn(false);
        LivePublisher.stopPreview();
        LivePublisher.stopPublish();
        mhandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onEventCallback(int event, String msg) {
        // Every event code is posted as msg.what so the switch in handleMessage handles it on the
        // handler's thread. The msg text is not used.
        mhandler.sendEmptyMessage(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the close button and is always consumed. Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isStarting) {
                popSave.showAtLocation(rl_parent, Gravity.CENTER, 0, 0);
            } else {
                map.put("state", "3");
                map.put("room_id", room_id);
                new SaveTask().execute(ConstantsValues.netWorkHttp + "app/saveRoomStatus");
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Posts map to the given URL. On success it opens MainActivity unless isState is set, on a
     * non-zero errcode it shows errmsg, and on a reply that can't be read the connect_fail toast.
     */
    private class SaveTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the reply body. onPostExecute reads this field rather than its result parameter,
         * which carries the same value.
         */
        private String data;
        // Copied on the main thread when the task is made, so later clicks don't change it mid-post.
        private HashMap<String, String> form = new HashMap<>(map);

        @Override
        protected String doInBackground(String... params) {
            try {
                data = OkHttpUtil.post(params[0], form);
            } catch (IOException e) {
                e.printStackTrace();
                // data stays null here, so onPostExecute only clears isState beyond the toast
                // from message 0.
                mhandler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (data != null && !TextUtils.isEmpty(data)) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                    // errcode is compared through toString, so both a numeric 0 and the string "0"
                    // count as success. A missing errcode or errmsg throws JSONException and shows
                    // the connect_fail toast through message 0.
                    if (json.get("errcode").toString().equals("0")) {
                        if (!isState) {
                            startActivity(new Intent(
                                    LivePushActivity.this,
                                    MainActivity.class));
                        }
                    } else {
                        Toast.makeText(LivePushActivity.this,
                                json.getString("errmsg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(0);
                }
            }
            // Cleared after every finished task, including failed and empty replies, so only the
            // first task to finish after 2001 skips opening MainActivity.
            isState = false;
        }

    }

}
