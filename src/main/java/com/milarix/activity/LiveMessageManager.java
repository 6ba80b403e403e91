/*
 * Runs the chat panel of a live room: it sends typed text over the socket and lists received
 * messages. The send button checks login, emits a "message" event built from a SendMessageBean,
 * then clears the input; when logged out it opens LoginActivity instead. Incoming socket events
 * reach setData as a type and raw JSON. A pushed message becomes a MessageBean posted to the
 * handler, which appends it to the list the adapter reads and scrolls to it. Views are looked up
 * in the activity during construction, so its layout must already be set.
 */
package com.milarix.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldafen.soldafen.R;

import com.google.gson.Gson;
import com.milarix.base.BaseActivity;
import com.milarix.bean.MessageBean;
import com.milarix.bean.SendMessageBean;
import com.milarix.constants.ConstantsValues;
import com.milarix.logindata.LoginData;
import com.milarix.tools.KeyBoardUtils;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播页面聊天管理类
 */
public class LiveMessageManager {
    private BaseActivity mActivity;
    private final EditText et_chat_text;
    private final TextView tv_seed_message;
    private final RecyclerView rv_play_chat;
    private Socket mSocket;
    /**
     * Backing list for the adapter; it is changed only on the handler's thread, with one append
     * per received message.
     */
    private List<MessageBean> messageBean = new ArrayList<MessageBean>();
    private List<MessageBean> messageHead = new ArrayList<MessageBean>();
    /**
     * Bound to the constructing thread's Looper, so the list changes and adapter refreshes run
     * there even when setData is called from a socket callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    messageBean.add((MessageBean) msg.obj);
                    adapter.notifyDataSetChanged();
                    // Scrolls to the newest message. The message was just added, so the count is
                    // at least 1 here.
                    rv_play_chat.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }
    };
    /**
     * Created by initData inside the constructor, before any message can reach the handler.
     */
    private MessageAdapter adapter;

    public LiveMessageManager(BaseActivity activity, Socket socket) {
        this.mActivity = activity;
        this.mSocket = socket;
        rv_play_chat = (RecyclerView) activity.findViewById(R.id.rv_play_chat);//聊天
        et_chat_text = (EditText) activity.findViewById(R.id.et_chat_text);
        tv_seed_message = (TextView) activity.findViewById(R.id.tv_seed_message);
        tv_seed_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginData.isLogin is read on each tap, so logging in elsewhere enables sending
                // without rebuilding this manager.
                if (LoginData.isLogin) {
                    // Whitespace-only input is ignored, and the trimmed text is what gets sent.
                    if (!TextUtils.isEmpty(et_chat_text.getText().toString().trim())) {
                        //发消息
                        KeyBoardUtils.hidekeyboard(mActivity);//隐藏键盘
                        try {
                            SendMessageBean bean = new SendMessageBean();
                            bean.setText(et_chat_text.getText().toString().trim());
                            bean.setNickname(LoginData.nickName);
                            Gson gson = new Gson();
                            // Gson turns the bean into a JSON string, which JSONObject reparses so
                            // the socket sends an object; on any failure the catch skips the
                            // clear, leaving the typed text in place.
                            mSocket.emit("message", new JSONObject(gson.toJson(bean)));
                            et_chat_text.setText("");//清空
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The typed text is kept while the login screen opens.
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                }
            }
        });
        initData();
        userListener();
    }

    private void userListener() {

    }

    /**
     * json holds the raw JSON text of the event named by dataType.
     */
    public void setData(int dataType, String json) {

        if (dataType == ConstantsValues.EVENT_CONNECT) {//正常连接

        } else if (dataType == ConstantsValues.SOCKET_ERROR) {//错误

        } else if (dataType == ConstantsValues.JOIN_ROOM_STATUS) {//进入=直播 离开直播间

        } else if (dataType == ConstantsValues.SOCKET_USERNUM) {//当前直播人数
            try {
                JSONObject jsonObject = new JSONObject(json);
                mHandler.sendEmptyMessage(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (dataType == ConstantsValues.PUSH_MESSAGE) {//收到消息
            // Invalid JSON drops the message with only a printed stack trace.
            MessageBean bean = new MessageBean();
            try {
                JSONObject messageJson = new JSONObject(json);
                // getString throws when "text" is missing, so such a message is dropped, not shown.
                bean.setTv_content("" + messageJson.getString("text"));//消息内容
                // An empty or missing nickname is left unset, and the row then shows the generic
                // "用户" label.
                if (!TextUtils.isEmpty(messageJson.optString("nickname"))) {
                    bean.setNickname("" + messageJson.getString("nickname"));//昵称
                }
                // Messages are only appended, on the handler's thread, so the list grows for as
                // long as this manager lives.
                mHandler.obtainMessage(1, bean).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * A LinearLayoutManager gives the default vertical list, with the newest messages at the
     * bottom since they are appended.
     */
    private void initData() {
        rv_play_chat.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new MessageAdapter();
        rv_play_chat.setAdapter(adapter);
    }

    /**
     * Reads messageBean directly, so each notifyDataSetChanged rebinds rows from the current list.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHodler> {

        @Override
        public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but attachToRoot false, so the RecyclerView attaches the
            // row itself and the row's layout params come from the parent.
            ViewHodler hodler = new ViewHodler(LayoutInflater.from(mActivity)
                    .inflate(R.layout.socket_io_listview_item, parent, false));
            return hodler;
        }

        @Override
        public void onBindViewHolder(ViewHodler holder, int position) {
            // Rows show the content, or nothing when it is empty.
            MessageBean bean = messageBean.get(position);
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.getNickname())) {
                    // The name gets a ": " suffix, so nickname "abc" shows as "abc: ".
                    holder.tv_message_username.setText(bean.getNickname() + ": ");
                } else {
                    holder.tv_message_username.setText("用户" + ": ");
                }
                if (!TextUtils.isEmpty(bean.getTv_content())) {
                    holder.tv_message_content.setText(bean.getTv_content());
                } else {
                    // Explicitly setting empty text clears what a recycled row showed before.
                    holder.tv_message_content.setText("");
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the live list, which the scroll in the handler relies on.
            return messageBean.size();
        }

        class ViewHodler extends RecyclerView.ViewHolder {

            private TextView tv_message_username;
            private TextView tv_message_content;

            /**
             * Looks up both text views once per row view, so each bind reuses them.
             */
            public ViewHodler(View itemView) {
                super(itemView);
                tv_message_username = (TextView) itemView.findViewById(R.id.tv_message_username);//用户名
                tv_message_content = (TextView) itemView.findViewById(R.id.tv_message_content);//内容

            }
        }
    }

}
