/*
 * Plays a room's replay video and drives the room's favorite, share and report actions around it.
 * onCreate reads the room id, prepares the player and the share and report popups, starts
 * DetailTask and subscribes to socket events. DetailTask's reply fills bean and sets the replay
 * URL, then posts message 6, after which mHandler joins the socket room, checks favorite status
 * and builds the share title. Each network task posts to mHandler when its request throws and
 * handles the reply on the UI thread, while isCollect, bean and alternative carry state between
 * clicks, tasks and handler cases. Fullscreen changes resize frame_layout and hide scroll_layout,
 * and onPause and onResume keep the playback position.
 */
package com.milarix.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.milarix.base.BaseActivity;
import com.milarix.bean.JoinRoomBean;
import com.milarix.bean.RoomDetailBean;
import com.milarix.constants.ConstantsValues;
import com.milarix.log.Logger;
import com.milarix.logindata.LoginData;
import com.milarix.relplayvedioview.UniversalMediaController;
import com.milarix.relplayvedioview.UniversalVideoView;
import com.milarix.socket.SocketChat;
import com.milarix.utility.LocalDisplay;
import com.milarix.utility.OkHttpUtil;
import com.milarix.utility.ShareUtils;

import io.socket.client.Socket;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间播放页面
 */
public class ReplayPlayDetailsAct extends BaseActivity implements UniversalVideoView.VideoViewCallback {

    /**
     * ButterKnife.bind in onCreate fills these four views; they stay null until then, so anything
     * using them must run after setContentView and bind.
     */
    @Bind(R.id.videoView)
    UniversalVideoView mVideoView;
    @Bind(R.id.media_controller)
    UniversalMediaController mediaController;
    @Bind(R.id.frame_layout)
    View frame_layout;
    @Bind(R.id.scroll_layout)
    View scroll_layout;

    /**
     * Height of the video frame in normal mode, computed in setVideoAreaSize and put back by
     * onScaleChange when fullscreen ends.
     */
    private int cachedHeight;
    /**
     * Mirrors the last scale change; onBackPressed and onKeyDown read it to leave fullscreen
     * instead of closing the page.
     */
    private boolean isFullscreen;

    private int mSeekPosition;
    private String room_id;

    /**
     * Menu popup, rebuilt by initPop on every menu tap; each of its actions dismisses it before
     * doing anything else.
     */
    private PopupWindow pop;

    /**
     * Room details parsed by DetailTask; null until that reply succeeds, and read by handler case
     * 6, ISFavoriteTask and the share listeners.
     */
    private RoomDetailBean bean;
    private PopupWindow popShare;

    /**
     * Point at the views of the most recent menu popup, so handler cases 1 and 4 can refresh the
     * favorite row.
     */
    private ImageView iv_attention;
    private TextView tv_attention;
    private PopupWindow popReport;

    /**
     * Report category, "1", "2" or "3", set by a report listener just before ReportTask starts and
     * read in its background step.
     */
    private String alternative;
    private LiveDetailManager detailManager;
    private Socket mSocket;
    private LiveMessageManager messageManager;

    /**
     * Created on the main thread, so messages sent from the tasks' background steps are handled on
     * the UI thread, where views can be touched and toasts shown.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent when a task's POST throws IOException.
                case 0:
                    Toast.makeText(ReplayPlayDetailsAct.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    break;
                // Favorite added; the menu views exist here because FavoriteTask only starts from
                // a tap inside that menu.
                case 1:
                    isCollect = true;
                    iv_attention.setImageResource(R.drawable.icon_attention_already);
                    tv_attention.setText("已收藏");
                    Toast.makeText(ReplayPlayDetailsAct.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    isCollect = true;
                    Toast.makeText(ReplayPlayDetailsAct.this, msg.getData().getString("error"), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ReplayPlayDetailsAct.this, "举报成功", Toast.LENGTH_SHORT).show();
                    break;
                // Favorite removed; relies on the menu views in the same way as case 1.
                case 4:
                    isCollect = false;
                    iv_attention.setImageResource(R.drawable.icon_attention);
                    tv_attention.setText("收藏");
                    Toast.makeText(ReplayPlayDetailsAct.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // Only this exact error text marks the room as already favorited; any other
                    // text is just shown.
                    if (msg.getData().getString("error").equals("该房间已收藏")) {
                        isCollect = true;
                    }
                    Toast.makeText(ReplayPlayDetailsAct.this, msg.getData().getString("error"), Toast.LENGTH_SHORT).show();
                    break;
                // Posted by DetailTask after bean is assigned; Gson serializes the room id and
                // user id into the JSON object sent with the joinroom event.
                case 6:
                    try {
                        JoinRoomBean joinBean = new JoinRoomBean();
                        joinBean.setRmid(bean.room_id);
                        joinBean.setUserid(LoginData.userId);
                        Gson gson = new Gson();
                        mSocket.emit("joinroom", new JSONObject(gson.toJson(joinBean)));
                        //加入房间完成、获取详情以及 设置分享标题和描述
                        if (LoginData.isLogin) {
                            new ISFavoriteTask().execute(ConstantsValues.netWorkHttp + "app/isFavorite");
                        }
                        // The state picks the share title prefix: "0" preview, "1" live, "2"
                        // replay, "3" finished; any other state leaves shareTitle at its empty
                        // default.
                        if ("0".equals(bean.state)) {
                            shareTitle = bean.creator.nickname + "的预告:" + bean.title;
                        } else if ("1".equals(bean.state)) {
                            shareTitle = bean.creator.nickname + "直播中:" + bean.title;
                        } else if ("2".equals(bean.state)) {
                            shareTitle = bean.creator.nickname + "的回放:" + bean.title;
                        } else if ("3".equals(bean.state)) {
                            shareTitle = bean.creator.nickname + "(已完成)" + bean.title;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whether the current user has favorited the room; set by ISFavoriteTask and the handler, and
     * read to choose between the favorite and cancelFavorite endpoints.
     */
    private boolean isCollect = false;
    /**
     * Share controller handed to ShareUtils in onCreate.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private ShareUtils shareBean;
    private String shareTitle = "";
    private String TAG = "ReplayPlayDetailsAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replay_player_vedio);
        // Must follow setContentView so the bound views exist before initVideoView and the popups
        // use them.
        ButterKnife.bind(this);

        // 获取房间号
        Intent intent = getIntent();
        // This extra is the only source of room_id sent by DetailTask, FavoriteTask and ReportTask.
        room_id = intent.getStringExtra("room_id");
        // 初始化分享sdk
        shareBean = new ShareUtils(mController, this);
        // Suppresses the share SDK's own toasts before initShareSdk runs.
        mController.getConfig().closeToast();//关闭 分享的吐司
        shareBean.initShareSdk();


        //播放器的初始化
        initVideoView();
        // 初始化举报按钮框
        intiReportPop();
        // 初始化分享按钮
        initSharePop();
        //详情的请求
        new DetailTask().execute(ConstantsValues.netWorkHttp + "app/getRoomInfo");

        // If getInstance throws, the error is printed and mSocket stays null, and that null is
        // what both managers and the listener below receive.
        try {
            mSocket = SocketChat.getInstance();
            Logger.i("mSocket", mSocket.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both managers share one socket: detailManager receives the room details and viewer
        // count, messageManager the join status and pushed messages.
        detailManager = new LiveDetailManager(this, mSocket);
        messageManager = new LiveMessageManager(this, mSocket);

        // Dispatches socket events by type: connect and error events are ignored, and join status
        // and pushed messages go to messageManager unchanged. The user-count payload's JSON
        // "number" field goes to detailManager, and malformed count JSON is printed and dropped.
        SocketChat.getSocketData(mSocket, new SocketChat.Data() {
            @Override
            public void getData(int type, String data) {

                Logger.i("成功", data);
                if (type == ConstantsValues.EVENT_CONNECT || type == ConstantsValues.SOCKET_ERROR) {
                } else if (type == ConstantsValues.JOIN_ROOM_STATUS) {
                    messageManager.setData(ConstantsValues.JOIN_ROOM_STATUS, data);
                } else if (type == ConstantsValues.SOCKET_USERNUM) {
                    try {
                        JSONObject jsonobject = new JSONObject(data);
                        detailManager.setWatchNum(jsonobject.getString("number"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type == ConstantsValues.PUSH_MESSAGE) {
                    messageManager.setData(ConstantsValues.PUSH_MESSAGE, data);
                }

            }
        });

    }

    //播放器的初始化
    private void initVideoView() {
        mVideoView.setMediaController(mediaController);
        // The sizing is posted to run after layout, so it completes later than the lines below.
        setVideoAreaSize();
        mVideoView.setVideoViewCallback(this);
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
        // The replay path is only set later, by DetailTask.onPostExecute.
        mVideoView.start();
        mediaController.setTitle("");

        // A menu tap opens initPop anchored at the tapped view, and the controller's close action
        // finishes the activity.
        mediaController.setMenu(new UniversalMediaController.MenuListener() {
            @Override
            public void initView(View viewRoot) {

            }

            @Override
            public void menu(View view) {
                initPop(view);
            }

            @Override
            public void closeActivity() {
                ReplayPlayDetailsAct.this.finish();
            }
        });

    }

    /**
     * Builds a fresh popup each time, 90 designed dp wide and shown below the anchor, with the
     * favorite row drawn from isCollect at that moment.
     */
    private void initPop(View menuPop) {
        View view = LayoutInflater.from(this).inflate(R.layout.play_menu_pop, null);
        pop = new PopupWindow(view, LocalDisplay.designedDP2px(90), WindowManager.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl_attention = (RelativeLayout) view.findViewById(R.id.rl_attention);//收藏按钮的布局
        RelativeLayout rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);//分享按钮
        RelativeLayout bl_attention = (RelativeLayout) view.findViewById(R.id.bl_attention);//举报按钮
        tv_attention = (TextView) view.findViewById(R.id.tv_attention);// 收藏按钮
        iv_attention = (ImageView) view.findViewById(R.id.iv_attention);// 收藏图片
        if (isCollect) {
            iv_attention.setImageResource(R.drawable.icon_attention_already);
            tv_attention.setText("已收藏");
        } else {
            iv_attention.setImageResource(R.drawable.icon_attention);
            tv_attention.setText("收藏");
        }

        // Focus, a background and outside touch together let a tap outside or the back key dismiss
        // the popup; the empty BitmapDrawable serves only as that background.
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.showAsDropDown(menuPop, 0, 0);


        // Logged-in users toggle the favorite: true calls cancelFavorite, false calls favorite,
        // and FavoriteTask reads isCollect again on success to pick message 4 or 1. Logged-out
        // users are sent to LoginActivity.
        rl_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                //是否已收藏
                if (LoginData.isLogin) {
                    if (isCollect) {
                        new FavoriteTask().execute(ConstantsValues.netWorkHttp + "app/cancelFavorite");
                    } else {
                        new FavoriteTask().execute(ConstantsValues.netWorkHttp + "app/favorite");
                    }
                } else {
                    Toast.makeText(ReplayPlayDetailsAct.this, "还未登录,请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ReplayPlayDetailsAct.this, LoginActivity.class));
                }

            }
        });
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                // Centered over the ll_replay view; popShare is built once in onCreate and reused.
                popShare.showAtLocation(findViewById(R.id.ll_replay), Gravity.CENTER, 0, 0);

            }
        });
        bl_attention.setOnClickListener(new View.OnClickListener() {// 举报按钮
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                // Opening the report list needs a login, although ReportTask itself only adds
                // user_id when logged in.
                if (LoginData.isLogin) {
                    popReport.showAtLocation(findViewById(R.id.ll_replay), Gravity.CENTER, 0, 0);
                } else {
                    Toast.makeText(ReplayPlayDetailsAct.this, "还未登录,请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ReplayPlayDetailsAct.this, LoginActivity.class));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position only while playing, so a video paused by the user is not restarted by
        // onResume; a saved position of 0 also counts as nothing to restore.
        if (mVideoView != null && mVideoView.isPlaying()) {
            // Position in milliseconds, kept so onResume can seek back to it.
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays on from where onPause stopped a running video, once.
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
            mVideoView.start();
            mSeekPosition = 0;
        }
    }

    private void setVideoAreaSize() {
        frame_layout.post(new Runnable() {
            @Override
            public void run() {
                int width = frame_layout.getWidth();
                // Runs after layout, so getWidth is the laid-out width; the height keeps a 720:405
                // (16:9) frame, so a width of 1080 px gives 607.5, cut to 607 by the int cast.
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = frame_layout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                frame_layout.setLayoutParams(videoLayoutParams);
                mVideoView.requestFocus();
            }
        });
    }

    /**
     * Fullscreen makes the frame fill its parent and hides scroll_layout; leaving it restores
     * cachedHeight from setVideoAreaSize and shows scroll_layout again.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = frame_layout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            frame_layout.setLayoutParams(layoutParams);
            scroll_layout.setVisibility(View.GONE);

        } else {
            ViewGroup.LayoutParams layoutParams = frame_layout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.cachedHeight;
            frame_layout.setLayoutParams(layoutParams);
            scroll_layout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The remaining VideoViewCallback methods are required by the interface and do nothing here.
     */
    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only exits fullscreen; otherwise the page closes normally.
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 分享到微信
     */
    private void initSharePop() {
        // Built once from onCreate: the two icons share to WeChat friends and Moments, and the
        // button only dismisses the popup.
        View view = LayoutInflater.from(this).inflate(R.layout.share_wenxin_pop, null);
        popShare = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ImageView iv_share_weixin = (ImageView) view.findViewById(R.id.iv_share_weixin);//微信好友
        ImageView iv_share_friends = (ImageView) view.findViewById(R.id.iv_share_friends);//朋友圈
        Button bt_share_cancel = (Button) view.findViewById(R.id.bt_share_cancel);//取消

        popShare.setFocusable(true);
        popShare.setBackgroundDrawable(new BitmapDrawable());
        popShare.setOutsideTouchable(true);

        iv_share_weixin.setOnClickListener(shareWechatListener);
        iv_share_friends.setOnClickListener(shareWeCircleListener);
        bt_share_cancel.setOnClickListener(cacelShareListener);

    }

    /**
     * 微信好友的点击事件
     */
    private View.OnClickListener shareWechatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popShare != null && popShare.isShowing()) {
                popShare.dismiss();
            }

            // Reads bean, which DetailTask assigns, so nothing is shared before the details
            // arrive. The "" concatenation turns a null URL into the text "null" rather than
            // passing null.
            if (bean != null) {
                shareBean.shareWeiXin(SHARE_MEDIA.WEIXIN, bean.share_url + "", shareTitle, bean.pic_url + "");
            }

        }
    };

    /**
     * 朋友圈的点击事件
     */
    private View.OnClickListener shareWeCircleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popShare != null && popShare.isShowing()) {
                popShare.dismiss();
            }
            if (bean != null) {
                shareBean.shareWeiXinCircle(SHARE_MEDIA.WEIXIN_CIRCLE, bean.share_url + "", shareTitle, bean.pic_url + "");
            }

        }
    };

    /**
     * 取消分享的点击事件
     */
    private View.OnClickListener cacelShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popShare != null && popShare.isShowing()) {
                popShare.dismiss();
            }
        }
    };

    /**
     * 举报的 pop
     */
    private void intiReportPop() {
        // Full-screen report popup built once; each of the three rows dismisses it, sets
        // alternative and starts a new ReportTask.
        View reportPop = LayoutInflater.from(this).inflate(R.layout.report_pop, null, false);
        popReport = new PopupWindow(reportPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popReport.setFocusable(true);
        popReport.setBackgroundDrawable(new BitmapDrawable());
        popReport.setOutsideTouchable(true);
        LinearLayout ll_pop_false_information = (LinearLayout) reportPop.findViewById(R.id.ll_pop_false_information);//虚假信息
        LinearLayout ll_pop_eroticism = (LinearLayout) reportPop.findViewById(R.id.ll_pop_eroticism);//色情暴力
        LinearLayout ll_pop_false_other = (LinearLayout) reportPop.findViewById(R.id.ll_pop_false_other);

        ll_pop_false_information.setOnClickListener(informationListener);
        ll_pop_eroticism.setOnClickListener(eroticismListener);
        ll_pop_false_other.setOnClickListener(otherListener);
    }

    /**
     * 虚假信息 举报数据
     */
    private View.OnClickListener informationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popReport != null && popReport.isShowing()) {
                popReport.dismiss();
            }
            alternative = "1";
            new ReportTask().execute(ConstantsValues.netWorkHttp + "app/report");
        }


    };

    /**
     * 色情暴力 举报数据
     */
    private View.OnClickListener eroticismListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popReport != null && popReport.isShowing()) {
                popReport.dismiss();
            }
            alternative = "2";
            new ReportTask().execute(ConstantsValues.netWorkHttp + "app/report");
        }


    };

    /**
     * 其他 举报数据
     */

    private View.OnClickListener otherListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popReport != null && popReport.isShowing()) {
                popReport.dismiss();
            }
            alternative = "3";
            new ReportTask().execute(ConstantsValues.netWorkHttp + "app/report");
        }


    };

    /**
     * 举报的异步请求
     */
    private class ReportTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the response body; stays null when the POST throws, and onPostExecute then does
         * nothing.
         */
        private String data;

        @Override
        protected String doInBackground(String... params) {
            // Sends user_id when logged in, room_id from the intent and the category held in
            // alternative.
            HashMap<String, String> favorite = new HashMap<>();

            if (LoginData.isLogin) {
                favorite.put("user_id", LoginData.userId);
            }
            favorite.put("room_id", room_id);
            favorite.put("alternative", alternative);

            try {
                data = OkHttpUtil.post(params[0], favorite);
            } catch (IOException e) {
                e.printStackTrace();
                // Routed through mHandler because this method runs on a worker thread and a toast
                // must be shown on the UI thread.
                mHandler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // An "errcode" of "0" means success; any other code shows the server's "errmsg", and a
            // missing key or malformed JSON is only printed.
            if (null != json && !TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("errcode").equals("0")) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        Toast.makeText(ReplayPlayDetailsAct.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 收藏和取消收藏的请求
     */
    private class FavoriteTask extends AsyncTask<String, Void, String> {
        private String data;

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> favorite = new HashMap<>();
            // Posts to whichever endpoint the caller passed, favorite or cancelFavorite, with the
            // same two fields.
            favorite.put("user_id", LoginData.userId);
            favorite.put("room_id", room_id);
            try {
                data = OkHttpUtil.post(params[0], favorite);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (null != json && !TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only success is handled, and a non-zero errcode shows nothing. isCollect
                    // chose the endpoint and still picks the message, so true means the cancel
                    // succeeded (message 4) and false means the add did (message 1).
                    if (jsonObject.getString("errcode").equals("0")) {
                        if (isCollect) {
                            mHandler.sendEmptyMessage(4);
                        } else {
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 是否收藏的请求
     */
    private class ISFavoriteTask extends AsyncTask<String, Void, String> {
        private String data;

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> favorite = new HashMap<>();
            favorite.put("user_id", LoginData.userId);
            // Takes the room id from the parsed details rather than the intent, so this task must
            // start only after DetailTask has set bean, as handler case 6 ensures.
            favorite.put("room_id", bean.room_id);
            try {
                data = OkHttpUtil.post(params[0], favorite);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (null != json && !TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("errcode").equals("0")) {
                        // Only a successful reply updates isCollect; no view changes here, and the
                        // menu shows the new value the next time initPop builds it.
                        if (jsonObject.getBoolean("isFavorite")) {
                            isCollect = true;
                        } else {
                            isCollect = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 详情
     */
    private class DetailTask extends AsyncTask<String, Void, String> {
        private String data;

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<>();
            // Only room_id is sent; the reply carries the full room details.
            map.put("room_id", room_id);
            try {
                data = OkHttpUtil.post(params[0], map);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String json) {
            //完成请求后更新界面
            super.onPostExecute(json);
            // A null or empty reply, as after an IOException, leaves bean null, so sharing stays
            // disabled and the favorite check never starts.
            if (null != json && !TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Gson maps the whole reply object onto RoomDetailBean, and bean is assigned
                    // before message 6 is posted because the handler reads it.
                    if (jsonObject.getString("errcode").equals("0")) {
                        Gson gson = new Gson();
                        bean = gson.fromJson(jsonObject.toString(), RoomDetailBean.class);
                        detailManager.setData(bean);
                        // The replay URL from the details becomes the video source here, after
                        // initVideoView has already called start.
                        mVideoView.setVideoPath(bean.replay_url);
                        mHandler.sendEmptyMessage(6);
                    } else {
                        Toast.makeText(ReplayPlayDetailsAct.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the room socket obtained in onCreate before offListener runs.
        mSocket.disconnect();
        SocketChat.offListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key in fullscreen and hands it to the controller's back handling, so
        // the page stays open; other keys, and back in normal mode, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.isFullscreen) {
            mediaController.onClickBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
