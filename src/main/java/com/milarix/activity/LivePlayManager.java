/*
 * Plays one live room inside a host activity: it binds the player views, turns player events and
 * network replies into messages for one main-thread Handler, and sizes the video box for portrait
 * or full-screen landscape. The constructor has to run first, because it installs the player
 * delegate and builds the menu, share and report popups that later clicks use. setData then
 * supplies the room, starts the stream and, for logged-in users, starts the favorite check. The
 * favorite, report and favorite-check requests run in AsyncTasks, and isCollect is the shared
 * favorite state that decides which favorite endpoint the menu calls.
 */
package com.milarix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldafen.LivePlayer;
import cn.soldafen.soldafen.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.milarix.base.BaseActivity;
import com.milarix.bean.RoomDetailBean;
import com.milarix.constants.ConstantsValues;
import com.milarix.logindata.LoginData;
import com.milarix.utility.LocalDisplay;
import com.milarix.utility.OkHttpUtil;
import com.milarix.utility.ShareUtils;

import io.socket.client.Socket;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own player buttons and for the share and report popup
 * items, so onClick dispatches on the view id.
 */
public class LivePlayManager implements View.OnClickListener {


    private final SurfaceView live_play_surfaceview;
    private final ImageButton live_close;
    private final ImageButton live_menu;
    private final ImageButton live_pause;
    private final ImageButton live_full_screen;
    private final RelativeLayout rl_player;
    private final RelativeLayout rl_bottom;
    private final EditText et_chat_text;
    private final TextView tv_see_number;

    private final SimpleDraweeView draw_advance_view;

    /**
     * Host activity, used for toasts, system services, window flags, orientation and starting
     * LoginActivity.
     */
    private BaseActivity mContext;

    /**
     * 监听LivePlayer播放器的停止和开始
     */
    private boolean isStart = true;
    /**
     * 是否处于全屏状态
     */
    public boolean isFull = false;

    /**
     * Local copy of whether the room is favorited. ISFavoriteTask and handler cases 1, 2, 4, 5 and
     * 6 set it, and the menu's favorite item reads it to pick favorite or cancelFavorite.
     */
    private boolean isCollect = false;


    /**
     * Screen metrics read once in initView. doVideoFix uses heightPixels as the landscape width
     * and widthPixels as the landscape height.
     */
    private DisplayMetrics dm;

    /**
     * Share controller handed to ShareUtils; the constructor turns off its toast.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Video resolution from player event 1104. Both stay 0 until that event arrives, and
     * doVideoFix compares their ratio with the box's ratio.
     */
    public float srcWidth;
    public float srcHeight;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object. That lets
     * player callbacks and background-task failures reach the views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = null;
            // Codes 1001 to 1104 are player events forwarded by the delegate, with the player's
            // text under "msg". The small codes come from this class: 0 for a request failure, 1
            // and 4 for favorite results, 3 for a report, and 2, 5 and 6 for bundled error text or
            // a favorite flag.
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1004:/**视频播放中断*/

                    // Clearing isStart means the next pause-button click restarts the stream
                    // instead of stopping it.
                    isStart = false;
                    live_pause.setImageResource(R.drawable.play_start_button);

                    break;
                case 1005:/**网络异常导致播放中断*/
                    Toast.makeText(mContext, "网络异常,播放中断", Toast.LENGTH_SHORT).show();
                    break;
                case 1100:// Buffer Empty 缓冲区已经全部用光
                    System.out.println("NetStream.Buffer.Empty");
                    break;
                case 1101:// Buffering 开始进行收集数据播放
                    System.out.println("NetStream.Buffer.Buffering");
                    break;
                case 1102:// Buffer Full 缓冲区数据已满
                    System.out.println("NetStream.Buffer.Full");
                    break;
                case 1103:
                    System.out.println("Stream EOF");
                    break;

                case 1104:// LOG: 视频分辨率
                    // The text is split on "x". For example, "1280x720" gives srcWidth 1280 and
                    // srcHeight 720, and the layout is then recomputed for that ratio.
                    String[] info = msg.getData().getString("msg").split("x");
                    srcWidth = Integer.valueOf(info[0]);
                    srcHeight = Integer.valueOf(info[1]);
                    doVideoFix();
                    break;

                case 1001:// 开始播放
                    // isStart only changes on these player reports, so the pause button follows
                    // the player's real state, not the last click.
                    isStart = true;
                    live_pause.setImageResource(R.drawable.play_pause_button);
                    break;
                case 1:
                    // Sent by FavoriteTask after a favorite was added. The menu item switches to
                    // its favorited icon and label.
                    isCollect = true;
                    iv_attention.setImageResource(R.drawable.icon_attention_already);
                    tv_attention.setText("已收藏");
                    Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Sent by FavoriteTask after a favorite was removed. The menu item goes back
                    // to its plain icon and label.
                    isCollect = false;
                    iv_attention.setImageResource(R.drawable.icon_attention);
                    tv_attention.setText("收藏");
                    Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    isCollect = true;
                    // Marks the room as favorited and shows whatever text the bundle carries under
                    // "error".
                    message = msg.getData().getString("error");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    message = msg.getData().getString("error");
                    // Only this exact server text marks the room as favorited. Any other error
                    // text leaves isCollect unchanged.
                    if (message.equals("该房间已收藏")) {
                        isCollect = true;
                    }
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // Copies the bundle's boolean flag into isCollect. Bundle.getBoolean gives
                    // false when the key is absent.
                    boolean errcode = msg.getData().getBoolean("errcode");
                    if (errcode == true) {//已收藏
                        isCollect = true;
                    } else {
                        isCollect = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final Socket mSocket;
    /**
     * The host's handler; onClick sends it message 0 when close is tapped outside full screen.
     */
    private final Handler mHandler;
    /**
     * True until the first portrait layout. That first layout takes widthPixels as the width, and
     * later portrait layouts take heightPixels.
     */
    private boolean isFirst = true;
    /**
     * Whether the bottom bar and the close and menu buttons are faded in while in full screen.
     * Each full-screen tap flips it, and exitFullScreen resets it to true.
     */
    private boolean isShowButton = true;
    /**
     * Null until setData. The request tasks and share clicks check it before reading room fields.
     */
    private RoomDetailBean bean;
    private final ShareUtils shareBean;
    /**
     * Built by setData from the room state. It stays empty when the state is not one of the four
     * known values.
     */
    private String shareTitle = "";

    /**
     * All views are looked up on the activity, so its content view holding these ids must already
     * be set. initView runs before any setData can start playback. The popup listeners only touch
     * popShare and popReport when clicked, so the build order of the three popups does not matter.
     */
    public LivePlayManager(BaseActivity activity, Handler mHandler, Socket socket) {
        this.mContext = activity;
        this.mHandler = mHandler;
        this.mSocket = socket;
        live_play_surfaceview = (SurfaceView) activity.findViewById(R.id.live_play_surfaceview);
        live_close = (ImageButton) activity.findViewById(R.id.live_close);
        live_menu = (ImageButton) activity.findViewById(R.id.live_menu);
        live_pause = (ImageButton) activity.findViewById(R.id.live_pause);
        live_full_screen = (ImageButton) activity.findViewById(R.id.live_full_screen);
        rl_player = (RelativeLayout) activity.findViewById(R.id.rl_player);
        rl_bottom = (RelativeLayout) activity.findViewById(R.id.rl_bottom);
        et_chat_text = (EditText) activity.findViewById(R.id.et_chat_text);
        tv_see_number = (TextView) activity.findViewById(R.id.tv_see_number);
        draw_advance_view = (SimpleDraweeView) activity.findViewById(R.id.draw_advance_view);


        initView();
        initPop();
        initSharePop();
        intiReportPop();


        // ShareUtils gets the controller with its toast closed, then initShareSdk prepares the SDK
        // before any share click.
        shareBean = new ShareUtils(mController, mContext);
        mController.getConfig().closeToast();

        shareBean.initShareSdk();

    }

    /**
     * Prepares the player with the activity, routes its events to the handler, attaches the
     * surface and sets the buffer time. It also registers this object for the four player buttons.
     */
    private void initView() {
        dm = mContext.getResources().getDisplayMetrics();
        live_play_surfaceview.setKeepScreenOn(true);
        LivePlayer.init(mContext);
        LivePlayer.setDelegate(new LivePlayer.LivePlayerDelegate() {
            @Override
            public void onEventCallback(int event, String msg) {
                // Each event becomes a Message whose what is the event code and whose bundle holds
                // the player's text under "msg". This is how case 1104 reads the resolution.
                Message message = new Message();
                Bundle b = new Bundle();
                b.putString("msg", msg);
                message.setData(b);
                message.what = event;
                handler.sendMessage(message);
            }
        });
        // The surface and buffer are set here, in the constructor, so they are in place before
        // setData calls startPlay.
        LivePlayer.setUIVIew(live_play_surfaceview);
        LivePlayer.setBufferTime(1000);
        live_close.setOnClickListener(this);
        live_menu.setOnClickListener(this);
        live_pause.setOnClickListener(this);
        live_full_screen.setOnClickListener(this);
    }


    public void setData(RoomDetailBean bean) {
        this.bean = bean;
        //播放地址
        if(bean != null && !TextUtils.isEmpty(bean.rtmp_url)) {
            // Playback starts only when the room has a non-empty stream URL. The pause button
            // later restarts the same URL.
            LivePlayer.startPlay(bean.rtmp_url, "http://pageUrl.com", "htt://swfurl.com");
        }

        if (bean != null) {
            //总人数
            if (bean.roomViews != null) {
                tv_see_number.setText(bean.roomViews + "人观看");
            }

            //当前房间是否登陆用户是否收藏
            if (LoginData.isLogin) {
                // The favorite check runs only for logged-in users. Its reply sets isCollect and
                // the menu's favorite icon and label.
                new ISFavoriteTask().execute(ConstantsValues.netWorkHttp + "app/isFavorite");
            }

            //判断是否是预告
            if (bean.state.equals("0")) {
                // For state "0" the room picture replaces the video surface and the bottom bar.
                draw_advance_view.setImageURI(Uri.parse(bean.pic_url));
                live_play_surfaceview.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.GONE);
                draw_advance_view.setVisibility(View.VISIBLE);
            }
            if (bean.state.equals("0")) {
                // Each state from "0" to "3" joins the creator's nickname and the room title with
                // its own wording. Any other state keeps the previous title.
                shareTitle = bean.creator.nickname + "的预告:" + bean.title;
            } else if (bean.state.equals("1")) {
                shareTitle = bean.creator.nickname + "直播中:" + bean.title;
            } else if (bean.state.equals("2")) {
                shareTitle = bean.creator.nickname + "的回放:" + bean.title;
            } else if (bean.state.equals("3")) {
                shareTitle = bean.creator.nickname + "(已完成):" + bean.title;
            }


        }
    }

    /**
     * Sets rl_player to the target box for the current mode, then sizes the surface inside it with
     * the video's aspect ratio kept. It runs when the resolution arrives, on each full-screen
     * toggle and on exitFullScreen. It also sets the fullscreen window flag and orientation to
     * match isFull.
     */
    private void doVideoFix() {
        float viewWidth;
        float viewHeight;
        float fixWidth;
        float fixHeight;
        if (isFull) {//全屏
            // Full screen hides the status bar and forces landscape. The box then spans the whole
            // screen, with the metric's height used as width.
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置现实方向为横屏
            Rect frame = new Rect();
            mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            //布局尺寸
            viewWidth = dm.heightPixels;
            viewHeight = dm.widthPixels;
        } else {
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置现实方向为竖屏
            //布局尺寸
            if (isFirst) {
                isFirst = false;
                viewWidth = dm.widthPixels;
            } else {
                viewWidth = dm.heightPixels;
            }
            // The portrait box height is always 180 design dp, converted to pixels by
            // LocalDisplay.
            viewHeight = LocalDisplay.designedDP2px(180);
        }
        ViewGroup.LayoutParams rp = rl_player.getLayoutParams();
        rp.width = (int) viewWidth;
        rp.height = (int) viewHeight;
        rl_player.setLayoutParams(rp);

        //视频尺寸自适应
        if ((srcWidth / srcHeight) <= (viewWidth / viewHeight)) {
            fixWidth = (srcWidth * viewHeight) / srcHeight;
            fixHeight = viewHeight;
        } else {
            fixWidth = viewWidth;
            // Before the player reports a size (both 0), the surface fills the box.
            fixHeight = srcWidth > 0 ? (srcHeight * viewWidth) / srcWidth : viewHeight;
        }
        ViewGroup.LayoutParams lp = live_play_surfaceview.getLayoutParams();
        lp.width = (int) fixWidth;
        lp.height = (int) fixHeight;
        live_play_surfaceview.setLayoutParams(lp);
    }

    /**
     * Returns true, consuming the event, only in full screen, where each ACTION_UP toggles the
     * overlay controls. Outside full screen it returns false so the caller handles the touch.
     */
    public boolean onTouchEventManager(MotionEvent event) {
        boolean flag = false;
        if (isFull) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if (isShowButton) {
                    isShowButton = false;
                    outAnimation(rl_bottom);
                    outAnimation(live_close);
                    outAnimation(live_menu);
                } else {
                    isShowButton = true;
                    inAnimation(rl_bottom);
                    inAnimation(live_close);
                    inAnimation(live_menu);
                }
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Fades the view out over 1000 ms. setFillAfter keeps the faded look after the animation ends,
     * while the view's visibility stays unchanged.
     */
    private void outAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.umeng_socialize_fade_out);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Fades the view back in over 1000 ms, also holding the final state.
     */
    private void inAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.umeng_socialize_fade_in);
        animation.setFillAfter(true);
        animation.setDuration(1000);
        view.startAnimation(animation);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_close:
                // Close first leaves full screen. The host is told through message 0 only when the
                // player was not full screen.
                if (!exitFullScreen()) {
                    mHandler.sendEmptyMessage(0);
                }
                break;
            case R.id.live_menu:
                // Opens the menu popup under the menu button, shifted 20 px to the left.
                pop.showAsDropDown(live_menu, -20, 0);
                break;
            case R.id.live_pause:
                // Uses isStart to decide between stopping and restarting. The icon changes only
                // when the player later reports 1001 or 1004.
                if (isStart) {
                    LivePlayer.stopPlay();
                } else {
                    if (bean.rtmp_url != null) {
                        LivePlayer.startPlay(bean.rtmp_url, "http://pageUrl.com", "htt://swfurl.com");
                    }
                }
                break;
            case R.id.live_full_screen:
                // hidekeyboard does the hiding, and it needs a focused view for the window token.
                if (isChatInputActive()) {
                    // Hides the keyboard before rotating when the chat field is the active input
                    // target.
                    hidekeyboard();
                }
                // Flips isFull, swaps the icon and requests the orientation. doVideoFix then sets
                // the window flag and resizes for the new mode.
                if (isFull) {
                    isFull = false;
                    live_full_screen.setImageResource(R.drawable.play_full_screen);
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置现实方向为竖屏
                } else {
                    isFull = true;
                    live_full_screen.setImageResource(R.drawable.play_small_screen);
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置现实方向为横屏
                }
                doVideoFix();
                break;


            case R.id.ll_pop_false_information:
                if (popReport != null && popReport.isShowing()) {
                    popReport.dismiss();
                }
                // Report reason codes 1, 2 and 3 are stored in alternative before the task starts,
                // because ReportTask reads the field in the background.
                alternative = "1";
                new ReportTask().execute(ConstantsValues.netWorkHttp + "app/report");
                break;
            case R.id.ll_pop_eroticism:
                if (popReport != null && popReport.isShowing()) {
                    popReport.dismiss();
                }
                alternative = "2";
                new ReportTask().execute(ConstantsValues.netWorkHttp + "app/report");
                break;
            case R.id.ll_pop_false_other:
                if (popReport != null && popReport.isShowing()) {
                    popReport.dismiss();
                }
                alternative = "3";
                new ReportTask().execute(ConstantsValues.netWorkHttp + "app/report");
                break;
            case R.id.iv_share_weixin://分享到微信
                // Nothing to share before setData has brought the room.
                if (bean != null) {
                    shareBean.shareWeiXin(SHARE_MEDIA.WEIXIN, bean.share_url, shareTitle, bean.pic_url + "");
                }
                // The share popup is dismissed whether or not a share was sent.
                if (popShare != null && popShare.isShowing()) {
                    popShare.dismiss();
                }

                break;

            case R.id.iv_share_friends:
                if (bean != null) {
                    // Same as the WeChat case but targets WEIXIN_CIRCLE.
                    shareBean.shareWeiXinCircle(SHARE_MEDIA.WEIXIN_CIRCLE, bean.share_url, shareTitle, bean.pic_url + "");
                }
                if (popShare != null && popShare.isShowing()) {
                    popShare.dismiss();
                }

                break;
            case R.id.bt_share_cancel:
                if (popShare != null && popShare.isShowing()) {
                    popShare.dismiss();
                }

                break;
            default:
                break;

        }
    }

    /**
     * Asks the input method manager whether the chat field is the active input target.
     */
    private boolean isChatInputActive() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputMethodManager.isActive(et_chat_text);
    }

    public void hidekeyboard() {
        // Uses the focused view's window token to hide the soft keyboard; with no focused view
        // nothing happens.
        if (mContext.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Menu popup built by initPop and opened from the menu button. tv_attention and iv_attention
     * are its favorite label and icon, updated by the handler and ISFavoriteTask.
     */
    private PopupWindow pop;
    private TextView tv_attention;
    private ImageView iv_attention;

    /**
     * The menu popup is 90 design dp wide. It is focusable and outside-touchable with a background
     * set, the usual combination for dismissing on an outside tap.
     */
    private void initPop() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.play_menu_pop, null);
        pop = new PopupWindow(view, LocalDisplay.designedDP2px(90), LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl_attention = (RelativeLayout) view.findViewById(R.id.rl_attention);
        RelativeLayout rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        RelativeLayout bl_attention = (RelativeLayout) view.findViewById(R.id.bl_attention);
        tv_attention = (TextView) view.findViewById(R.id.tv_attention);
        iv_attention = (ImageView) view.findViewById(R.id.iv_attention);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        //收藏
        rl_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                if (LoginData.isLogin) {
                    if (isCollect) {
                        new FavoriteTask().execute(ConstantsValues.netWorkHttp + "app/cancelFavorite");
                    } else {
                        new FavoriteTask().execute(ConstantsValues.netWorkHttp + "app/favorite");
                    }
                } else {
                    Toast.makeText(mContext, "还未登录,请先登录", Toast.LENGTH_SHORT).show();
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
        //分享
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                // Share closes the menu and shows the full-screen share popup centred over the
                // player.
                popShare.showAtLocation(rl_player, Gravity.CENTER, 0, 0);
            }
        });
        //举报
        bl_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                if (LoginData.isLogin) {
                    // Only a logged-in user gets the report popup; others are sent to
                    // LoginActivity.
                    popReport.showAtLocation(rl_player, Gravity.CENTER, 0, 0);
                } else {
                    Toast.makeText(mContext, "还未登录,请先登录", Toast.LENGTH_SHORT).show();
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
    }

    /**
     * Full-screen share popup. Its WeChat, moments and cancel items are handled in this class's
     * onClick.
     */
    private PopupWindow popShare;

    private void initSharePop() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.share_wenxin_pop, null);
        popShare = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView iv_share_weixin = (ImageView) view.findViewById(R.id.iv_share_weixin);
        ImageView iv_share_friends = (ImageView) view.findViewById(R.id.iv_share_friends);
        Button bt_share_cancel = (Button) view.findViewById(R.id.bt_share_cancel);
        popShare.setFocusable(true);
        popShare.setBackgroundDrawable(new BitmapDrawable());
        popShare.setOutsideTouchable(true);
        iv_share_weixin.setOnClickListener(this);
        iv_share_friends.setOnClickListener(this);
        bt_share_cancel.setOnClickListener(this);
    }


    /**
     * Report popup and the reason code chosen in it. onClick sets the code right before starting
     * ReportTask.
     */
    private PopupWindow popReport;
    private String alternative;

    /**
     * Builds the full-screen report popup. Its three reason rows are handled by this class's
     * onClick.
     */
    private void intiReportPop() {
        View reportPop = LayoutInflater.from(mContext).inflate(R.layout.report_pop, null, false);
        popReport = new PopupWindow(reportPop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popReport.setFocusable(true);
        popReport.setBackgroundDrawable(new BitmapDrawable());
        popReport.setOutsideTouchable(true);
        LinearLayout ll_pop_false_information = (LinearLayout) reportPop.findViewById(R.id.ll_pop_false_information);
        LinearLayout ll_pop_eroticism = (LinearLayout) reportPop.findViewById(R.id.ll_pop_eroticism);
        LinearLayout ll_pop_false_other = (LinearLayout) reportPop.findViewById(R.id.ll_pop_false_other);
        ll_pop_false_information.setOnClickListener(this);
        ll_pop_eroticism.setOnClickListener(this);
        ll_pop_false_other.setOnClickListener(this);
    }


    /**
     * Stops the stream; the host calls this when it is torn down.
     */
    public void onDestory() {
        LivePlayer.stopPlay();
    }


    /**
     * Returns true only when it actually left full screen. onClick uses that result to decide
     * whether close should reach the host.
     */
    public boolean exitFullScreen() {
        boolean flag = false;
        if (isFull) {
            // The overlays may have been faded out by a tap in full screen, so they are faded back
            // in before returning to portrait.
            isShowButton = true;
            inAnimation(rl_bottom);
            inAnimation(live_close);
            inAnimation(live_menu);
            isFull = false;
            live_full_screen.setImageResource(R.drawable.play_full_screen);
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置现实方向为竖屏
            doVideoFix();
            flag = true;
        }
        return flag;
    }


    // 收藏Task
    private class FavoriteTask extends AsyncTask<String, Void, String> {

        private String data;

        /**
         * Posts user_id and room_id to the given endpoint. On IOException it sends handler message
         * 0 and returns null, so onPostExecute does nothing.
         */
        @Override
        protected String doInBackground(String... params) {
            // Before setData there is no room to name, and nothing is sent.
            if (bean == null) {
                return null;
            }
            HashMap<String, String> favorite = new HashMap<>();
            favorite.put("user_id", LoginData.userId);
            favorite.put("room_id", bean.room_id);
            try {
                data = OkHttpUtil.post(params[0], favorite);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (json != null && !TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String errcode = jsonObject.getString("errcode");
                    // isCollect is read at reply time: true means the request was a cancel and
                    // sends message 4, false sends message 1. A non-"0" errcode is ignored, and a
                    // missing errcode only prints the JSONException.
                    if (errcode.equals("0")) {
                        if (isCollect) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 举报Task
    private class ReportTask extends AsyncTask<String, Void, String> {

        private String data;

        /**
         * Sends user_id only when logged in, together with room_id and the reason code in
         * alternative. A failed post sends message 0 and returns null.
         */
        @Override
        protected String doInBackground(String... params) {
            if (bean == null) {
                return null;
            }
            HashMap<String, String> favorite = new HashMap<>();
            if (LoginData.isLogin) {
                favorite.put("user_id", LoginData.userId);
            }
            favorite.put("room_id", bean.room_id);
            favorite.put("alternative", alternative);

            try {
                data = OkHttpUtil.post(params[0], favorite);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (json != null && !TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String errcode = jsonObject.getString("errcode");
                    // Success goes through message 3. Other codes show the server's errmsg
                    // directly, which works because onPostExecute runs on the main thread.
                    if (errcode.equals("0")) {
                        handler.sendEmptyMessage(3);
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //判断是已否收藏
    private class ISFavoriteTask extends AsyncTask<String, Void, String> {

        private String data;

        /**
         * Started only from setData after bean has been set, and posts the same user_id and
         * room_id pair as FavoriteTask.
         */
        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> favorite = new HashMap<>();
            favorite.put("user_id", LoginData.userId);
            favorite.put("room_id", bean.room_id);
            try {
                data = OkHttpUtil.post(params[0], favorite);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            if (json != null && !TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String errcode = jsonObject.getString("errcode");
                    // On errcode "0" the reply's isFavorite decides isCollect, the icon and the
                    // label. These are set here directly, since onPostExecute runs on the main
                    // thread.
                    if (errcode.equals("0")) {
                        boolean isFavorite = jsonObject.getBoolean("isFavorite");
                        if (isFavorite) {
                            isCollect = true;
                            iv_attention.setImageResource(R.drawable.icon_attention_already);
                            tv_attention.setText("已收藏");
                        } else {
                            isCollect = false;
                            iv_attention.setImageResource(R.drawable.icon_attention);
                            tv_attention.setText("收藏");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
