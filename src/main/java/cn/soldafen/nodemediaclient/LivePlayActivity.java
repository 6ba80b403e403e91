/*
 * Plays a live stream for the room number passed in the launching intent on a full-screen
 * SurfaceView, with pause/resume, close and a drop-down menu that opens a WeChat share sheet.
 * onCreate binds the views, builds both popups and the share helper, then wires the static
 * LivePlayer to the surface and starts playback. Player events come back through a delegate that
 * repackages each one as a Message for mHandler. The handler toggles the pause icon and isStart,
 * and resizes the surface when a video size arrives. Playback stops in onDestroy.
 */
package cn.soldafen.nodemediaclient;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.LivePlayer;
import cn.soldafen.soldafen.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.milarix.base.BaseActivity;
import com.milarix.constants.ConstantsValues;
import com.milarix.utility.LocalDisplay;
import com.milarix.utility.ShareUtils;

public class LivePlayActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.live_play_surfaceview)
    SurfaceView live_play_surfaceview;
    @Bind(R.id.live_close)
    ImageButton live_close;
    @Bind(R.id.live_menu)
    ImageButton live_menu;
    @Bind(R.id.live_pause)
    ImageButton live_pause;
    @Bind(R.id.rl_player)
    RelativeLayout rl_player;

    private String roomNum;
    private String roomID;
    /**
     * Changed only by player events 1001 and 1004, never by the pause button itself, so it
     * reflects what the player last reported rather than what was last tapped.
     */
    private boolean isStart = true;
    private DisplayMetrics dm;

    private PopupWindow pop;
    private PopupWindow popShare;
    /**
     * Video size from event 1104; both stay 0 until then, and doVideoFix treats that as "fill the
     * screen".
     */
    private float srcWidth;
    private float srcHeight;

    private ShareUtils shareBean;
    final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_player);
        dm = getResources().getDisplayMetrics();
        roomNum = getIntent().getStringExtra("roomnum");
        roomID = getIntent().getStringExtra("roomId");
        // Must run before setonclikListener and setUIVIew, which use the bound fields.
        ButterKnife.bind(this);
        LivePlayer.init(LivePlayActivity.this);
        initPop();//菜单
        initSharePop(); //分享
        shareBean = new ShareUtils(mController, LivePlayActivity.this);
        shareBean.initShareSdk();



        // The delegate only copies the event code into what and the text into the "msg" extra; all
        // reactions happen in mHandler, so view changes run on the thread that created the
        // activity, whichever thread the player calls from.
        LivePlayer.setDelegate(new LivePlayer.LivePlayerDelegate() {
            public void onEventCallback(int event, String msg) {
                Message message = new Message();
                Bundle b = new Bundle();
                b.putString("msg", msg);
                message.setData(b);
                message.what = event;
                mHandler.sendMessage(message);
            }
        });
        setonclikListener();
        // The delegate, surface and buffer time are all set before startPlay so the first events
        // and frames have somewhere to go.
        LivePlayer.setUIVIew(live_play_surfaceview);
        LivePlayer.setBufferTime(1000);
        // With no room number in the intent nothing plays until the pause button is tapped.
        if (!TextUtils.isEmpty(roomNum)) {
            LivePlayer.startPlay(roomNum, "http://pageUrl.com", "htt://swfurl.com");
        }
    }

    private void setonclikListener() {
        live_close.setOnClickListener(this);
        live_menu.setOnClickListener(this);
        live_pause.setOnClickListener(this);
    }

    /**
     * Stops the static player so it does not keep streaming after the screen is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        LivePlayer.stopPlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doVideoFix();
    }

    /**
     * Scales the video to the largest size that fits the screen while keeping its aspect ratio. If
     * srcWidth and srcHeight are both 0, the division gives NaN, the comparison is false, and the
     * else branch gives full width and full height.
     */
    private void doVideoFix() {
        float fixWidth;
        float fixHeight;
        float maxWidth = dm.widthPixels;
        float maxHeight = dm.heightPixels;

        // Example: a 1080x1920 screen with a 640x360 video gives 1.78 > 0.5625, so width 1080 and
        // height 360*1080/640 = 607. A 1920x1080 screen with a 480x640 video gives 0.75 <= 1.78,
        // so width 480*1080/640 = 810 and height 1080.
        if (srcWidth / srcHeight <= maxWidth / maxHeight) {
            fixWidth = srcWidth * maxHeight / srcHeight;
            fixHeight = maxHeight;
        } else {
            fixWidth = maxWidth;
            // Before the player reports a size (both 0), the surface fills the screen.
            fixHeight = srcWidth > 0 ? srcHeight * maxWidth / srcWidth : maxHeight;
        }
        ViewGroup.LayoutParams lp = live_play_surfaceview.getLayoutParams();
        lp.width = (int) fixWidth;
        lp.height = (int) fixHeight;
        live_play_surfaceview.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {

        // Serves both the activity's own buttons and the three views inside the share popup, which
        // register this same listener in initSharePop.
        switch (v.getId()) {
            case R.id.live_close:
                finish();
                break;
            case R.id.live_menu: //整个菜单
                // Offsets are in pixels, so the menu opens 20 px left of the menu button's left
                // edge, directly below it.
                pop.showAsDropDown(live_menu, -20, 0);
                break;
            case R.id.live_pause:
                // A tap only asks the player to stop or restart; the icon and isStart change
                // later, when the matching event arrives.
                if (isStart) {
                    LivePlayer.stopPlay();
                } else {
                    LivePlayer.startPlay(roomNum, "http://pageUrl.com", "htt://swfurl.com");
                }
                break;
            case R.id.iv_share_weixin: //分享到微信好友
                shareBean.shareWeiXin(SHARE_MEDIA.WEIXIN, ConstantsValues.shareAddress + roomID, "", "");
                if (popShare != null && popShare.isShowing()) {
                    popShare.dismiss();
                }
                break;
            case R.id.iv_share_friends: //分享到微信朋友圈
                shareBean.shareWeiXinCircle(SHARE_MEDIA.WEIXIN_CIRCLE, ConstantsValues.shareAddress + roomID, "", "");
                if (popShare != null && popShare.isShowing()) {
                    popShare.dismiss();
                }
                break;
            case R.id.bt_share_cancel: //取消分享
                if (popShare != null && popShare.isShowing()) {
                    popShare.dismiss();
                }
                break;
        }
    }

    /**
     * Created when the activity is constructed, so it exists before the delegate set in onCreate
     * can post to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001://直播开始
                    isStart = true;
                    live_pause.setImageResource(R.drawable.play_pause_button);
                    break;
                case 1004:
                    isStart = false;
                    live_pause.setImageResource(R.drawable.play_start_button);
                    break;
                // Codes 1100 to 1103 are only printed to standard output.
                case 1100:
                    System.out.println("NetStream.Buffer.Empty");
                    break;
                case 1101:
                    System.out.println("NetStream.Buffer.Buffering");
                    break;
                case 1102:
                    System.out.println("NetStream.Buffer.Full");
                    break;
                case 1103:
                    System.out.println("Stream EOF");
                    break;
                case 1104:
                    // 视频尺寸，格式为 "宽x高"
                    String[] res = msg.getData().getString("msg").split("x");
                    // The text is split on "x", so "640x360" gives 640 and 360. Text without a
                    // number on each side of the x throws here and is not caught.
                    srcWidth = Integer.valueOf(res[0]);
                    srcHeight = Integer.valueOf(res[1]);
                    doVideoFix();
                    break;
            }
        }
    };

    //初始化popmenu
    private void initPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.play_menu_pop, null);
        // Anchored to the menu button in onClick; focusable, outside-touchable and given a
        // background so that tapping elsewhere closes it.
        pop = new PopupWindow(view, LocalDisplay.designedDP2px(100f), ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl_attention = (RelativeLayout) view.findViewById(R.id.rl_attention);
        RelativeLayout rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        pop.setFocusable(true); // 设置PopupWindow可获得焦点
        pop.setBackgroundDrawable(new BitmapDrawable());// 设置背景图片
        pop.setOutsideTouchable(true);//设置点击任意位置消失


        // The attention row only closes the menu.
        rl_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });

        // Opening the share sheet relies on initSharePop having already run in onCreate, because
        // popShare is used here without a null check.
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                //分享到微信
                popShare.showAtLocation(rl_player, Gravity.CENTER, 0, 0);
            }
        });

    }

    //初始化分享到微信
    private void initSharePop() {
        View view = LayoutInflater.from(this).inflate(R.layout.share_wenxin_pop, null);
        // Covers the whole window, centred on rl_player when shown; its buttons dismiss it after
        // sharing or cancelling.
        popShare = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView iv_share_weixin = (ImageView) view.findViewById(R.id.iv_share_weixin);
        ImageView iv_share_friends = (ImageView) view.findViewById(R.id.iv_share_friends);
        Button bt_share_cancel = (Button) view.findViewById(R.id.bt_share_cancel);
        popShare.setFocusable(true); // 设置PopupWindow可获得焦点
        popShare.setBackgroundDrawable(new BitmapDrawable());// 设置背景图片
        popShare.setOutsideTouchable(true);//设置点击任意位置消失

        iv_share_weixin.setOnClickListener(this);
        iv_share_friends.setOnClickListener(this);
        bt_share_cancel.setOnClickListener(this);

    }

    /**
     * While the menu popup is showing, any key closes it and the key is consumed; otherwise the
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按键时若pop显示则使其消失
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
