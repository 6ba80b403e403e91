/*
 * Shows a live-stream room. On creation it fetches the room details over HTTP in a background
 * task, gets the shared socket, and builds three managers: one for playback, one for the detail
 * display and one for messages. When the details arrive, they go to the play and detail managers,
 * and message 2 joins the room over the socket. Socket events are then routed by status: user
 * counts go to the detail manager, and join and push events go to the message manager.
 */
package com.milarix.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.soldafen.soldafen.R;

import com.google.gson.Gson;
import com.milarix.base.BaseActivity;
import com.milarix.bean.JoinRoomBean;
import com.milarix.bean.RoomDetailBean;
import com.milarix.constants.ConstantsValues;
import com.milarix.log.Logger;
import com.milarix.logindata.LoginData;
import com.milarix.socket.SocketChat;
import com.milarix.utility.OkHttpUtil;

import io.socket.client.Socket;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播详情
 *
 */
public class LivePlayDetailsAct extends BaseActivity {
	private Socket mSocket;
	private String room_id;
	private LiveMessageManager messageManager;// 数据管理
	private LiveDetailManager detailManager;
	private LivePlayManager playManager;// 视频初始化
	private RoomDetailBean bean;
	/**
	 * Built on the thread that creates the activity, so messages posted from the background task
	 * are handled on that thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 is not sent in this file; the handler is also given to the play manager.
			case 0:
				finish();
				break;
			case 1:
				Toast.makeText(LivePlayDetailsAct.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
				break;
			// Only sent once bean is set, either after the details load or from onResume's null
			// check.
			case 2:// 加入直播间
				try {
					JoinRoomBean joinBean = new JoinRoomBean();
					joinBean.setRmid(bean.room_id);
					joinBean.setUserid(LoginData.userId);
					Gson gson = new Gson();
					// Gson output is wrapped in a JSONObject so the socket emits an object rather
					// than a string.
					mSocket.emit("joinroom", new JSONObject(gson.toJson(joinBean)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_player_vertical);
		room_id = getIntent().getStringExtra("room_id");
		// onPostExecute is posted to the main thread and cannot run before onCreate returns, so
		// the managers below exist by then.
		new DetailTask().execute(ConstantsValues.netWorkHttp + "app/getRoomInfo");
		try {
			// If this throws, mSocket stays null and the managers receive null.
			mSocket = SocketChat.getInstance();
			Logger.i("mSocket", mSocket.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		playManager = new LivePlayManager(this, mHandler, mSocket);
		detailManager = new LiveDetailManager(this, mSocket);
		messageManager = new LiveMessageManager(this, mSocket);
		SocketChat.getSocketData(mSocket, new SocketChat.Data() {
			@Override
			public void getData(int status, String json) {
				Logger.i("成功", json);
				// Connect and error events carry no room data and are ignored.
				if (status == ConstantsValues.EVENT_CONNECT || status == ConstantsValues.SOCKET_ERROR) {
					return;
				}
				if (status == ConstantsValues.JOIN_ROOM_STATUS) {
					messageManager.setData(ConstantsValues.JOIN_ROOM_STATUS,json);
				} else if(status==ConstantsValues.SOCKET_USERNUM) {
					try {
						JSONObject jsonobject = new JSONObject(json);
						detailManager.setWatchNum(jsonobject.getString("number"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(status==ConstantsValues.PUSH_MESSAGE){
					messageManager.setData(ConstantsValues.PUSH_MESSAGE,json);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rejoins on each resume after the details have loaded; on first start bean is still null,
		// so the join comes from onPostExecute instead.
		if(LoginData.isLogin&&bean!=null&&bean.room_id!=null){
			mHandler.sendEmptyMessage(2);
		}
	}

	/** 界面触碰事件 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return playManager.onTouchEventManager(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		playManager.onDestory();
		mSocket.disconnect();
		SocketChat.offListener();
	}

	/** 获取直播间详细信息 */
	private class DetailTask extends AsyncTask<String, Void, String> {
		private String data;

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("room_id", room_id);
			try {
				// On IOException data stays null, so onPostExecute skips parsing and only the
				// failure toast appears.
				data = OkHttpUtil.post(params[0], map);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
			return data;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			if (json != null && !(TextUtils.isEmpty(json))) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// errcode is compared as the string "0"; any other code shows the server's
					// errmsg.
					if (jsonObject.getString("errcode").equals("0")) {
						Gson gson = new Gson();
						bean = gson.fromJson(jsonObject.toString(),RoomDetailBean.class);
						playManager.setData(bean);// 视频初始化
						detailManager.setData(bean);// 数据内容初始化
						mHandler.sendEmptyMessage(2);
					} else {
						Toast.makeText(LivePlayDetailsAct.this,jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves full screen; the default back handling runs only when
			// exitFullScreen returns false.
			if (playManager.exitFullScreen()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
