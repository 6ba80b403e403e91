/*
 * Shows the logged-in user's favorite rooms in a two-column grid, loads them page by page from the
 * server, and lets the user open or remove each one. onResume empties the list and starts
 * MyFavoriteTask for page 1, and scrolling to the last item calls onBottom, which raises mPage and
 * starts another MyFavoriteTask unless one is still running. Each loaded page is appended to
 * favoriteBeans and mHandler refreshes the adapter. A tap opens a replay or live screen, a
 * password dialog or the deleted-room popup, depending on the room; a long press opens a confirm
 * popup whose CancelFavoriteTask removes the row through mHandler. itemNum carries the chosen row
 * from the click to these later steps.
 */
package com.milarix.fragment;

import android.app.AlertDialog;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.milarix.activity.LivePlayDetailsAct;
import com.milarix.activity.ReplayPlayDetailsAct;
import com.milarix.base.BaseFragment;
import com.milarix.bean.NewRoomListBean;
import com.milarix.constants.ConstantsValues;
import com.milarix.log.Logger;
import com.milarix.logindata.LoginData;
import com.milarix.tools.KeyBoardUtils;
import com.milarix.utility.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏页面
 */
public class MycollectFragment extends BaseFragment {

    @Bind(R.id.personal_recyclerView)
    RecyclerView personal_recyclerView;

    private View view;
    private CollectAdapter adapter;
    private List<NewRoomListBean> favoriteBeans = new ArrayList<>();
    private PopupWindow exitPop;
    private PopupWindow cleanPop;
    private AlertDialog pwdialog;
    private NewRoomListBean data;
    private Context mContext;
    private EditText et_input_pwd;
    private int itemNum;
    private static String seq_num = null;
    /**
     * Maps message codes to UI work: 0 shows the cancel-failed toast, 1 redraws the whole list
     * after a page is appended, 2 removes the row at the bundled "position", and 3 shows the
     * connection-failure toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    Toast.makeText(mContext, "取消失败!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    int position = msg.getData().getInt("position");
                    favoriteBeans.remove(position);
                    adapter.notifyItemRemoved(position);
                    // The later rows are rebound so the click listeners, which capture their
                    // position at bind time, point at the shifted indices. For example, removing
                    // row 3 of 10 leaves 9 items, and the row that was 4 is rebound as 3.
                    adapter.notifyItemRangeChanged(position, favoriteBeans.size());//刷新被删除数据，以及其后面的数据
                    break;

                case 3:
                    Toast.makeText(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 页数
     */
    private int mPage = 1;
    /**
     * Holds the latest page-load task so that onBottom can refuse to start a second load while
     * this one is pending or running.
     */
    private AsyncTask<String, Void, String> task;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context saved here is used by the adapter, both popups and the toasts, so it must be
        // set before onActivityCreated builds them.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_live_fragment,container,false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both popups are built once and reused for every row; the row they act on comes from
        // itemNum.
        iniDelDialog();
        initRemovePop();
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        personal_recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is created here, before onResume, which calls notifyDataSetChanged on it.
        adapter = new CollectAdapter();
        personal_recyclerView.setAdapter(adapter);
        personal_recyclerView.addOnScrollListener(getOnScrollListener(gridLayoutManager));
    }

    /**
     * onScrolled keeps the last visible position up to date. When scrolling stops, a load of the
     * next page is asked for only if some children are shown and the last visible position is the
     * final item; with 10 items, lastVisibleItem 9 meets 9 >= 10 - 1 and triggers onBottom.
     */
    private RecyclerView.OnScrollListener getOnScrollListener(final GridLayoutManager gridLayoutManager) {
        return new RecyclerView.OnScrollListener() {
            public int lastVisibleItem;
            public int totalItem;
            public int visibleItem;
            public int currentScrollState;
            public RecyclerView.LayoutManager manager;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                currentScrollState = newState;
                manager = recyclerView.getLayoutManager();
                visibleItem = manager.getChildCount();
                totalItem = manager.getItemCount();
                // With an empty list there are no children, so an empty grid never starts paging;
                // the first page comes from onResume instead.
                if (visibleItem > 0 && currentScrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem >= totalItem - 1) {

                    onBottom();
                }

            }
        };
    }

    private void onBottom() {
        // A task that is pending or running makes this return without touching mPage, so repeated
        // idle events at the bottom start at most one load.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // The page is raised before the task starts because doInBackground reads mPage; if the
        // response comes back empty, onPostExecute lowers it again so the same page is asked for
        // next time.
        mPage++;
        task = new MyFavoriteTask().execute(ConstantsValues.netWorkHttp + "app/myFavorite");
    }

    private class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.CollectViewHodler> {


        @Override
        public CollectViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            CollectViewHodler hodler = new CollectViewHodler(LayoutInflater.from(mContext).inflate(R.layout.personal_activity_item, parent, false));
            return hodler;
        }

        @Override
        public void onBindViewHolder(final CollectViewHodler holder, final int position) {
            // The bean is also kept in the data field. The creator's nickname goes to the title
            // view and the room title to the content view, each only when present.
            data = favoriteBeans.get(position);
            if (data != null) {
                if (!TextUtils.isEmpty(data.creator.getNickname())){
                    holder.tv_item_title.setText(data.creator.getNickname());
                }
                if (data.title != null) {
                    holder.tv_item_content.setText(data.title + "");
                }
                // State codes "0" to "4" each select a badge text and background; any other code
                // leaves the badge as it was.
                if (TextUtils.equals(data.state, "0")){
                    holder.tv_item_type.setText("预告");
                    holder.tv_item_type.setBackgroundResource(R.drawable.type_01);
                }else if(TextUtils.equals(data.state, "1")){
                    holder.tv_item_type.setText("在直播");
                    holder.tv_item_type.setBackgroundResource(R.drawable.type_04);
                }else if (TextUtils.equals(data.state, "2")){
                    holder.tv_item_type.setText("回放");
                    holder.tv_item_type.setBackgroundResource(R.drawable.type_02);
                }else if (TextUtils.equals(data.state, "3")){
                    holder.tv_item_type.setText("已完成");
                    holder.tv_item_type.setBackgroundResource(R.drawable.type_03);
                }else if(TextUtils.equals(data.state, "4")){
                    holder.tv_item_type.setText("待直播");
                    holder.tv_item_type.setBackgroundResource(R.drawable.type_04);
                }
                if (data.pic_url != null){
                    holder.iv_item_cover.setImageURI(Uri.parse(data.pic_url));
                }
            }
            // Checks run in order: a deleted room shows the deleted popup, a password-protected
            // room shows the password dialog, state "3" only shows a toast, state "2" opens the
            // replay screen, and every other state opens the live screen with the room_id.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemNum = position;
                    Logger.i("position", position + "条");

                    //房间已删除时弹出提示框
                    if (favoriteBeans.get(position).del == true) {
                        cleanPop.showAtLocation(personal_recyclerView, Gravity.CENTER, 0, 0);
                        return;
                    }
                    // 弹出密码窗口
                    if (favoriteBeans.get(itemNum).openPassword == true) {
                        // The password dialog does its own navigation once the correct password is
                        // entered, so this click ends here.
                        initInputPop();
                        return;
                    }

                    if (TextUtils.equals( favoriteBeans.get(position).state,"3")){
                        Toast.makeText(getContext(), "直播已结束", Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.equals("2",favoriteBeans.get(position).state)){
                        Intent intent = new Intent(getContext(),ReplayPlayDetailsAct.class);
                        intent.putExtra("room_id",favoriteBeans.get(position).room_id);
                        mContext.startActivity(intent);
                    }else{
                        Intent intent = new Intent(getContext(),LivePlayDetailsAct.class);
                        intent.putExtra("room_id",favoriteBeans.get(position).room_id);
                        mContext.startActivity(intent);
                    }
                }
            });
            // Returning true consumes the long press so the normal click does not also fire; the
            // confirm popup then cancels the favorite for itemNum.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemNum = position;
                    exitPop.showAtLocation(personal_recyclerView, Gravity.CENTER, 0, 0);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return favoriteBeans.size();
        }

        /**
         * Finds each row's child views once, when the holder is created, so binding only sets
         * their content.
         */
        class CollectViewHodler extends RecyclerView.ViewHolder{
            private final SimpleDraweeView iv_item_cover;
            private final TextView tv_item_type;
            private final TextView tv_item_title;
            private final TextView tv_see_number_personal;
            private final TextView tv_item_content;

            public CollectViewHodler(View itemView) {
                super(itemView);
                iv_item_cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_cover);
                tv_item_type = (TextView) itemView.findViewById(R.id.tv_item_type);
                tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
                tv_see_number_personal = (TextView) itemView.findViewById(R.id.tv_see_number_personal);
                tv_item_content= (TextView) itemView.findViewById(R.id.tv_item_content);
            }
        }
    }

    /**
     * Posts user_id and pageIndex to the favorites endpoint. An IOException leaves data null, so a
     * null result reaches onPostExecute.
     */
    private class MyFavoriteTask extends AsyncTask<String, Void, String> {
        private String data;

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> live = new HashMap<>();
            live.put("user_id", LoginData.userId);
            live.put("pageIndex", mPage + "");
            try {
                data = OkHttpUtil.post(params[0],live);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null or empty response lowers mPage and shows the connection toast; a non-zero
            // errcode shows the server's errmsg; a JSON error is only printed and changes nothing.
            if(s != null && !TextUtils.isEmpty(s)){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("errcode").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("favorite");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson gson = new Gson();
                            // Each entry of the "favorite" array is turned into a NewRoomListBean
                            // by Gson and added at the end, so earlier pages keep their order
                            // ahead of the new one.
                            NewRoomListBean bean = gson.fromJson(jsonArray.get(i).toString(), NewRoomListBean.class);
                            favoriteBeans.add(favoriteBeans.size(), bean);
                        }
                        mHandler.sendEmptyMessage(1);
                    }
                    else {
                        Toast.makeText(mContext, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mPage--;
                mHandler.sendEmptyMessage(3);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume of a logged-in user the list is emptied and reloaded from page 1, so
        // changes made on a detail screen show up on return.
        if (LoginData.isLogin){
            mPage = 1;
            //清除之前数据
            favoriteBeans.removeAll(favoriteBeans);
            adapter.notifyDataSetChanged();
            task = new MyFavoriteTask().execute(ConstantsValues.netWorkHttp + "app/myFavorite");
        }
    }

    //取消收藏对话框
    private void iniDelDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.exit_pop, null, false);
        exitPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        exitPop.setFocusable(true);
        exitPop.setBackgroundDrawable(new BitmapDrawable());
        exitPop.setOutsideTouchable(true);
        TextView tv_exit_true = (TextView) view.findViewById(R.id.tv_exit_true);
        TextView tv_exit_cancel = (TextView) view.findViewById(R.id.tv_exit_cancel);
        TextView cancel_collect = (TextView) view.findViewById(R.id.tv_cancel_collect);
        cancel_collect.setText("确定要取消收藏吗?");
        tv_exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPop.dismiss();
            }
        });
        tv_exit_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPop.dismiss();
                // The popup is closed first, then the cancel request is sent for the row that the
                // long press stored in itemNum.
                new CancelFavoriteTask().execute(ConstantsValues.netWorkHttp + "app/cancelFavorite");
            }
        });


    }

    /**
     * Sends user_id and the room_id of the itemNum row to the cancel endpoint. A success errcode
     * "0" posts message 2 with that position to remove the row, any other errcode posts 0, and an
     * IOException posts 3 straight from the background thread, which works because the handler
     * forwards the message to its own looper.
     */
    private class CancelFavoriteTask extends AsyncTask<String, Void, String> {
        private String data;

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> favorite = new HashMap<>();
            favorite.put("user_id", LoginData.userId);
            // The room_id is read when the background work runs, so it follows whatever itemNum
            // holds at that moment.
            favorite.put("room_id", favoriteBeans.get(itemNum).room_id);
            try {
                data = OkHttpUtil.post(params[0],favorite);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(3);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if(json != null && !TextUtils.isEmpty(json)){
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("errcode").equals("0")) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        // The position travels under the "position" key, which case 2 of the
                        // handler reads back.
                        bundle.putInt("position", itemNum);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);

                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //房间已删除提示框的确定点击事件，取消该收藏
    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cleanPop.dismiss();
            new CancelFavoriteTask().execute(ConstantsValues.netWorkHttp + "app/cancelFavorite");
        }
    };

    private void initRemovePop() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.clean_pop, null, false);
        cleanPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout ll_pop_clean = (LinearLayout) view.findViewById(R.id.ll_pop_clean);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_clean);
        TextView tv_remove_content = (TextView) view.findViewById(R.id.tv_remove_content);
        TextView tv_remove_true = (TextView) view.findViewById(R.id.tv_remove_true);
        // The popup layout is reused for the deleted-room notice: its image is hidden and its
        // texts are replaced.
        imageView.setVisibility(View.INVISIBLE);
        tv_remove_content.setText("该房间已删除!");
        tv_remove_true.setText("确定");
        ll_pop_clean.setOnClickListener(removeListener);
        cleanPop.setFocusable(true);
        cleanPop.setBackgroundDrawable(new BitmapDrawable());
        cleanPop.setOutsideTouchable(true);
    }

    /**
     * 初始化密码弹框
     */
    private void initInputPop(){
        // A new dialog is built on every tap of a protected room. The Builder's show() creates the
        // window first, and setContentView then replaces its content with the password layout.
        View alertView =  LayoutInflater.from(getContext()).inflate(R.layout.input_password_pop, null,false);
        //弹出密码dialog
        pwdialog = new AlertDialog.Builder(mContext,R.style.customDialog).show();
        pwdialog.setContentView(alertView);
        Window window = pwdialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the dialog bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        pwdialog.setCanceledOnTouchOutside(true);//按空白处可取消
        pwdialog.show();
        et_input_pwd = (EditText) alertView.findViewById(R.id.et_input_pwd);
        LinearLayout layout = (LinearLayout) alertView.findViewById(R.id.ll_input_state);

        // 监听文本text变化的监听事件
        et_input_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 监听输入文本为6的情况
                if (s.length() == 6) {
                    Logger.i("pwd", "" + favoriteBeans.get(itemNum).room_id);
                    // 输入正确
                    if (favoriteBeans.get(itemNum).password.equals(s.toString())) {
                        //隐藏键盘并关闭弹框
                        KeyBoardUtils.hidekeyboard(mContext);
                        pwdialog.dismiss();
                        et_input_pwd.setText("");
                        // State "2" opens the replay screen; every other state opens the live
                        // screen, with the same room_id extra as a normal tap.
                        if (TextUtils.equals(favoriteBeans.get(itemNum).state,"2")){
                            Intent intent = new Intent(getContext(),ReplayPlayDetailsAct.class);
                            intent.putExtra("room_id",favoriteBeans.get(itemNum).room_id);
                            getActivity().startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(getContext(),LivePlayDetailsAct.class);
                            intent.putExtra("room_id",favoriteBeans.get(itemNum).room_id);
                            getActivity().startActivity(intent);
                        }
                    }
                    // 输入密码不正确，清空输入框的文字
                    else {
                        et_input_pwd.setText("");
                        Toast.makeText(mContext, "密码不正确", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
