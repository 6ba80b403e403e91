/*
 * Fills the live-room header from a RoomDetailBean and keeps its viewer-count line current. The
 * constructor looks up its views in the given activity, so that activity's layout must already be
 * set, and it wires the toggle that expands or collapses the description. setData stores the bean
 * and fills the title, description, host name, avatar and either the start time or the total
 * views, depending on room state. setWatchNum later posts a live count through the handler, which
 * reads bean.state, so setData must have run before any count arrives.
 */
package com.milarix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldafen.soldafen.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milarix.base.BaseActivity;
import com.milarix.bean.RoomDetailBean;
import com.milarix.utility.LocalDisplay;

import io.socket.client.Socket;

/**
 * 直播详情页面管理类
 */
public class LiveDetailManager {

    private final SimpleDraweeView ci_play_icon;
    private TextView tv_play_name;
    private TextView live_play_title;
    private TextView tv_live_number;
    private TextView tv_live_content;
    private BaseActivity mContext;
    private Socket mSocket;
    private RoomDetailBean bean;
    private ImageView iv_show_all;
    private RelativeLayout rl_content_pop;
    /**
     * True while the description box is expanded; it starts collapsed and is not reset by setData.
     */
    private boolean isShow = false;

    public LiveDetailManager(BaseActivity context, Socket socket) {
        this.mContext = context;
        this.mSocket = socket;
        ci_play_icon = (SimpleDraweeView) context.findViewById(R.id.ci_play_icon);
        tv_play_name = (TextView) context.findViewById(R.id.tv_play_name);
        live_play_title = (TextView) context.findViewById(R.id.live_play_title);
        tv_live_number = (TextView) context.findViewById(R.id.tv_live_number);
        tv_live_content = (TextView) context.findViewById(R.id.tv_live_content);
        iv_show_all = (ImageView) context.findViewById(R.id.iv_show_all);
        rl_content_pop = (RelativeLayout) context.findViewById(R.id.rl_content_pop);
        // Toggles between a collapsed box 70 designed dp high with content cut to 20 characters
        // and an expanded box 100 designed dp high with the full content. Before setData there is
        // no bean, and only the box changes.
        iv_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup.LayoutParams lp = rl_content_pop.getLayoutParams();
                if (isShow) {
                    isShow = false;
                    iv_show_all.setImageResource(R.drawable.live_down_arrows);
                    lp.height = LocalDisplay.designedDP2px(70);
                    if (bean != null && bean.content != null) {
                        if (bean.content.length() > 20) {
                            tv_live_content.setText(bean.content.substring(0, 20) + "...");
                        } else {
                            tv_live_content.setText("" + bean.content);
                        }
                    }

                } else {
                    isShow = true;
                    iv_show_all.setImageResource(R.drawable.live_up_arrows);
                    lp.height = LocalDisplay.designedDP2px(100);
                    if (bean != null && bean.content != null) {
                        tv_live_content.setText("" + bean.content);
                    }
                }
                rl_content_pop.setLayoutParams(lp);
            }
        });
    }

    /**
     * Bound to the constructing thread's Looper, so setWatchNum may be called from a socket thread
     * while the text is still set on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2://当前直播人数
                    Bundle data = msg.getData();
                    // Only state "1" shows the live count; in states "0" and "2" the start time or
                    // total views set by initData stays.
                    if (TextUtils.equals(bean.state, "1"))
                        if (data != null) {
                            tv_live_number.setText("在线人数" + " :" + data.getString("line") + "人");
                        }
                    break;
            }
        }
    };

    /**
     * A description over 20 characters is cut to its first 20 plus "...", so a 25-character text
     * shows 20 characters and the dots, while one of exactly 20 shows whole.
     */
    private void initData() {

        if (bean != null) {
            //设置直播标题
            live_play_title.setText(bean.title);
            if (bean.content != null) {
                if (bean.content.length() > 20) {
                    tv_live_content.setText(bean.content.substring(0, 20) + "...");
                } else {
                    tv_live_content.setText("" + bean.content);
                }
            }
            if (bean.creator != null) {
                //设置直播头
                tv_play_name.setText(bean.creator.nickname);//直播名字
            }
            if (bean.creator != null && bean.creator.icon_url != null) {
                ci_play_icon.setImageURI(Uri.parse(bean.creator.icon_url));// 头像
            }
            //判断直播时间、或者、当前观看人数、观看总次数
            if (TextUtils.equals(bean.state, "0") && !TextUtils.isEmpty(bean.preTime)) {//直播预约
                // State "0" also needs a non-empty preTime; otherwise the line keeps its earlier
                // text.
                tv_live_number.setText("开始时间" + " :" + bean.preTime);
            } else if (TextUtils.equals(bean.state, "2")) {//直播完毕
                tv_live_number.setText("观看次数" + " :" + bean.roomViews + "次");//观看次数
            }
        }

    }

    /**
     * May be called again; fields whose bean values are null keep the text from before.
     */
    public void setData(RoomDetailBean bean) {
        this.bean = bean;
        initData();
    }


    /**
     * 设置在线人数
     *
     * @param data 在线人数
     */
    public void setWatchNum(String data) {
        // Message.obtain takes a pooled message; what 2 is the only case the handler acts on, and
        // the count travels under the "line" key.
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("line", data);
        message.what = 2;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }
}
