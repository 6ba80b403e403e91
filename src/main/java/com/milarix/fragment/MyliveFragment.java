/*
 * Shows the logged-in user's own live rooms in a two-column grid, loaded page by page from
 * app/myLive, and deletes a room through app/removeRoom after a long press and a confirm popup.
 * onResume empties the list and requests page 1. The scroll listener calls onBottom at the end of
 * the list, which requests the next page unless a load is still running. Both AsyncTasks parse
 * JSON replies in onPostExecute and report through mHandler: what 0 shows a connection failure
 * toast, 1 refreshes the whole grid, and 2 removes one row. liveBeans backs the adapter, mPage is
 * the page sent, and itemNum is the long-pressed row that the confirm button deletes.
 */
package com.milarix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.milarix.activity.MyAdvanceActivity;
import com.milarix.activity.ReplayPlayDetailsAct;
import com.milarix.base.BaseFragment;
import com.milarix.bean.NewRoomListBean;
import com.milarix.constants.ConstantsValues;
import com.milarix.logindata.LoginData;
import com.milarix.utility.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyliveFragment extends BaseFragment {
    @Bind(R.id.personal_recyclerView)
    RecyclerView personal_recyclerView;
    private View view;
    private Context mContext;
    /**
     * Rows shown by LiveAdapter. Each page is appended to the end in the order the server returns
     * it, and onResume empties the list.
     */
    private List<NewRoomListBean> liveBeans = new ArrayList<>();
    private LiveAdapter adapter;
    private PopupWindow removePop;
    /**
     * Position of the row last long-pressed. RemoveAdvanceTask reads the room id from this
     * position, and handler case 2 removes the same position once the server confirms.
     */
    private int itemNum;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflating, toasts, the popup and starting activities. onAttach runs before
        // onCreateView, so initRemovePop can already use it.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_live_fragment, container, false);
        ButterKnife.bind(this, view);

        // The confirm popup is built once for each view created and reused for every long press.
        initRemovePop();


        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置布局管理
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        // Two columns per row. The scroll check below relies on this manager's last visible
        // position.
        personal_recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new LiveAdapter();
        personal_recyclerView.setAdapter(adapter);
        //设置滚动事件监听
        personal_recyclerView.addOnScrollListener(getOnScrollListener(gridLayoutManager));

    }

    @Override
    public void onResume() {
        super.onResume();
        // The request sends LoginData.userId, so nothing is loaded while logged out. Resetting
        // mPage and emptying the list first makes page 1 replace the old rows instead of being
        // appended to them.
        if (LoginData.isLogin) {
            mPage = 1;
            liveBeans.removeAll(liveBeans);
            // The grid is told the list is empty before the reload starts, so it never binds
            // positions that have just been removed.
            adapter.notifyDataSetChanged();
            // Storing the task lets onBottom tell whether a load is still running.
            task = new MyLiveTask().execute(ConstantsValues.netWorkHttp + "app/myLive");
        }
    }

    /**
     * Loads the next page when scrolling stops with the last item in view and no load is running.
     */
    private RecyclerView.OnScrollListener getOnScrollListener(final GridLayoutManager gridLayoutManager) {
        return new RecyclerView.OnScrollListener() {
            public int lastVisibleItem, visibleItem, totalItem, currentScrollState;
            public RecyclerView.LayoutManager manager;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Updated on every scroll, so the state-change handler below compares against the
                // latest value.
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                currentScrollState = newState;
                manager = recyclerView.getLayoutManager();
                visibleItem = manager.getChildCount();
                totalItem = manager.getItemCount();
                // visibleItem > 0 skips an empty grid. Example: with 10 rows, the last visible
                // position is 9, and 9 >= 10 - 1 on reaching idle, so the next page is requested.
                if (visibleItem > 0 && (currentScrollState == RecyclerView.SCROLL_STATE_IDLE)
                        && (lastVisibleItem >= totalItem - 1)) {

                    onBottom();

                }

            }
        };
    }

    /**
     * Sent as pageIndex, starting at 1. onResume resets it, onBottom increments it and a load that
     * gets no reply steps it back.
     */
    private int mPage = 1;
    private AsyncTask<String, Void, String> task;

    private void onBottom() {
        // A pending or running load blocks another one, so pages are fetched one at a time and
        // mPage only moves on after the previous load has finished.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // Incremented before the request because MyLiveTask reads mPage when it runs. An empty
        // reply steps it back.
        mPage++;
        task = new MyLiveTask().execute(ConstantsValues.netWorkHttp + "app/myLive");
    }

    private void initRemovePop() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.exit_pop, null, false);
        // The popup fills the screen, and its layout carries the confirm and cancel buttons.
        removePop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        removePop.setFocusable(true);
        // A background drawable is set together with outside touch so that touches outside the
        // content can dismiss the popup.
        removePop.setBackgroundDrawable(new BitmapDrawable());
        removePop.setOutsideTouchable(true);
        TextView tv_exit_true = (TextView) view.findViewById(R.id.tv_exit_true);
        TextView tv_exit_cancel = (TextView) view.findViewById(R.id.tv_exit_cancel);
        TextView tv_cancel_collect = (TextView) view.findViewById(R.id.tv_cancel_collect);
        // The shared exit_pop layout is reused, and its text is replaced with "Are you sure you
        // want to delete the room?".
        tv_cancel_collect.setText("确定要删除房间吗?");
        tv_exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePop.dismiss();
            }
        });
        tv_exit_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePop.dismiss();
                // Deletes the room at itemNum, which the long press set before showing the popup.
                new RemoveAdvanceTask().execute(ConstantsValues.netWorkHttp + "app/removeRoom");
            }
        });


    }

    /**
     * Posts room_id and user_id to the remove endpoint. On errcode "0" it asks mHandler to drop
     * the row locally; otherwise it shows the server's errmsg.
     */
    private class RemoveAdvanceTask extends AsyncTask<String, Void, String> {
        private String data;

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<>();
            // itemNum is read when the task runs on the background thread, not when the task was
            // created.
            map.put("room_id", liveBeans.get(itemNum).room_id);
            map.put("user_id", LoginData.userId);
            try {
                data = OkHttpUtil.post(params[0], map);
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O error, message 0 shows the connection failure toast. data stays null,
                // so onPostExecute does nothing more.
                mHandler.sendEmptyMessage(0);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty or null reply is left alone here because the toast was already sent from
            // doInBackground.
            if (s == null || TextUtils.isEmpty(s)) {
                //网络错误
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String errCode = jsonObject.getString("errcode");
                    if (errCode.equals("0")) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        Bundle b = new Bundle();
                        // The position is passed in the message so that case 2 removes exactly the
                        // row whose room was sent.
                        b.putInt("position", itemNum);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Runs list and adapter updates requested by both tasks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    int position = msg.getData().getInt("position");
                    // The row is removed first and then reported as removed, so the grid can
                    // animate its removal.
                    liveBeans.remove(position);
                    adapter.notifyItemRemoved(position);
                    // Rows after the removed one shift down by one. They are rebound because each
                    // long-click listener captured its old position. Example: removing position 2
                    // of 5 rebinds the rows now at 2 and 3.
                    adapter.notifyItemRangeChanged(position, liveBeans.size());
                    break;
            }
        }
    };


    /**
     * Binds liveBeans to grid cells and attaches the tap and long-press actions to each cell.
     */
    private class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.personal_activity_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final NewRoomListBean data = liveBeans.get(position);
            if (data != null) {
                // Each field is only written when present. A holder reused from another row keeps
                // that row's value for any field skipped here.
                if (!TextUtils.isEmpty(data.creator.getNickname())) {
                    holder.tv_item_title.setText(data.creator.getNickname());
                }
                if (data.title != null) {
                    holder.tv_item_content.setText(data.title);
                }
                // State codes map to labels: "0" preview, "1" live, "2" replay, "3" finished, "4"
                // waiting to go live. States 1 and 4 share the type_04 background, and any other
                // code leaves the label unchanged.
                if (TextUtils.equals(data.state, "0")) {
                    holder.tv_item_type.setText("预告");
                    holder.tv_item_type.setBackgroundResource(R.drawable.type_01);
                } else if (TextUtils.equals(data.state, "1")) {
                    holder.tv_item_type.setText("在直播");
                    holder.tv_item_type.setBackgroundResource(R.drawable.type_04);
                } else if (TextUtils.equals(data.state, "2")) {
                    holder.tv_item_type.setText("回放");
                    holder.tv_item_type.setBackgroundResource(R.drawable.type_02);
                } else if (TextUtils.equals(data.state, "3")) {
                    holder.tv_item_type.setText("已完成");
                    holder.tv_item_type.setBackgroundResource(R.drawable.type_03);
                } else if (TextUtils.equals(data.state, "4")) {
                    holder.tv_item_type.setText("待直播");
                    holder.tv_item_type.setBackgroundResource(R.drawable.type_04);
                }
                if (data.pic_url != null) {
                    holder.iv_item_cover.setImageURI(Uri.parse(data.pic_url));
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only preview rows open MyAdvanceActivity, with the whole bean, and only
                    // replay rows open ReplayPlayDetailsAct, with the room_id. Taps on rows in
                    // other states do nothing.
                    if (TextUtils.equals("0", data.state)) {
                        Intent intent = new Intent(mContext, MyAdvanceActivity.class);
                        intent.putExtra("advance", data);
                        mContext.startActivity(intent);
                    } else if (TextUtils.equals("2", data.state)) {
                        Intent intent = new Intent(getContext(), ReplayPlayDetailsAct.class);
                        intent.putExtra("room_id", data.room_id);
                        mContext.startActivity(intent);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position captured when this cell was bound. It is recorded so the
                    // confirm button knows which row to delete.
                    itemNum = position;
                    removePop.showAtLocation(personal_recyclerView, Gravity.CENTER, 0, 0);
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });

        }

        @Override
        public int getItemCount() {
            return liveBeans.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView iv_item_cover;
            private final TextView tv_item_type;
            private final TextView tv_item_title;
            private final TextView tv_see_number_personal;
            private final TextView tv_item_content;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_item_cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_cover);
                tv_item_type = (TextView) itemView.findViewById(R.id.tv_item_type);
                tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
                tv_see_number_personal = (TextView) itemView.findViewById(R.id.tv_see_number_personal);
                tv_item_content = (TextView) itemView.findViewById(R.id.tv_item_content);
            }
        }
    }

    /**
     * Fetches one page of the user's rooms for the current mPage and appends the parsed rooms to
     * liveBeans.
     */
    private class MyLiveTask extends AsyncTask<String, Void, String> {
        private String data;

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> live = new HashMap<>();
            live.put("user_id", LoginData.userId);
            // The page is sent as a decimal string. For example, after two bottom hits mPage is 3,
            // so "3" is sent.
            live.put("pageIndex", mPage + "");
            try {
                data = OkHttpUtil.post(params[0], live);
            } catch (IOException e) {
                // No toast is shown here. A null result falls into the empty branch below, which
                // shows it.
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null || TextUtils.isEmpty(s)) {
                //网络错误
                mPage--;
                mHandler.sendEmptyMessage(0);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String errcode = jsonObject.getString("errcode");
                    if (errcode.equals("0")) {
                        // Each element of the myLive array is converted to a NewRoomListBean with
                        // Gson.
                        JSONArray jsonArray = jsonObject.getJSONArray("myLive");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson gson = new Gson();
                            NewRoomListBean bean = gson.fromJson(jsonArray.get(i).toString(), NewRoomListBean.class);
                            // Adding at index size() appends, which keeps pages in the order they
                            // were loaded.
                            liveBeans.add(liveBeans.size(), bean);
                        }
                        // A full refresh is requested once per page, after all of that page's rows
                        // are added.
                        mHandler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks errcode or myLive, is only logged
                    // and does not step mPage back.
                    e.printStackTrace();
                }
            }
        }
    }
}
