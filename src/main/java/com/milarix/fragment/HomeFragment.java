/*
 * Shows a paged list of rooms under a banner header, loaded from the server and refreshed by
 * pulling down or by scrolling to the end. onViewCreated sets up the RecyclerView first, so the
 * adapter exists, then the pull-to-refresh frame, which starts loading right away. Each load runs
 * MyAsynTask, which posts the current mPage to the roomList endpoint, parses the JSON on the main
 * thread, appends rooms to the shared list and signals the adapter through mHandler. Tapping a
 * room opens the replay or live screen, first asking for a six-character password when the room
 * has one.
 */
package com.milarix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.milarix.activity.LivePlayDetailsAct;
import com.milarix.activity.ReplayPlayDetailsAct;
import com.milarix.base.BaseFragment;
import com.milarix.bean.CreatorBean;
import com.milarix.bean.NewRoomListBean;
import com.milarix.constants.ConstantsValues;
import com.milarix.log.Logger;
import com.milarix.tools.KeyBoardUtils;
import com.milarix.utility.LocalDisplay;
import com.milarix.utility.OkHttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {


    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @Bind(R.id.ptrFrameLayout)
    PtrFrameLayout mPtrFrameLayout;

    /**
     * Created in setupRecyclerView; clearData skips its work while this is still null.
     */
    private HomeAdapter adapter;
    /**
     * Kept from onAttach; the password dialog, keyboard hiding and the wrong-password toast use
     * it.
     */
    private Context mContext;
    /**
     * Page sent as pageIndex: reset to 1 on refresh, raised when the list is scrolled to its end,
     * lowered again when a request returns no body.
     */
    private int mPage = 1;
    /**
     * Rooms shown after the header row, so adapter position p shows list.get(p - 1); onPostExecute
     * appends to it and clearData empties it.
     */
    private List<NewRoomListBean> list = new ArrayList<>();
    /**
     * One parameter map shared by every request; only pageIndex is ever put, so each request
     * overwrites the previous page number.
     */
    private HashMap<String, String> map = new HashMap<>();
    private AlertDialog pwdialog;
    private EditText et_input_pwd;

    /**
     * Room most recently bound by onBindViewHolder; each bind overwrites it.
     */
    private NewRoomListBean roombean;
    /**
     * Index into list of the room last tapped; the password watcher reads it to check the password
     * and to pick the screen to open.
     */
    private int itemNum;
    /**
     * Most recent load: loadData cancels it before starting another, and the scroll listener pages
     * forward only once it has FINISHED.
     */
    private AsyncTask<String, Void, String> task;
    @Bind(R.id.ll_home)
    LinearLayout ll_home;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Fills the @Bind fields through the generated binder; it must run before
        // setupRecyclerView or setupPulltoRefresh touch any of them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter has to exist before the refresh setup below loads data, since the load's
        // results are reported to it.
        setupRecyclerView();
        setupPulltoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setupPulltoRefresh() {
        final MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.pull_to_refresh_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, LocalDisplay.dp2px(15), 0, LocalDisplay.dp2px(15));
        header.setPtrFrameLayout(mPtrFrameLayout);
        // Keeps the refresh header showing for at least 1000 ms even when the response arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setHorizontalFadingEdgeEnabled(true);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        // After 200 ms, shows the header refreshing without the pull animation; autoRefresh calls
        // onRefreshBegin on the handler set below, which has been installed by then.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 200);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only while the RecyclerView is at its top; it is passed in
                // place of the frame's content view so that check looks at the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecyclerView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Every refresh restarts from page 1 with an emptied list, so old pages are not
                // kept.
                mPage = 1;
                clearData();
                loadData();
            }
        });

        // Loads page 1 straight away, before the delayed autoRefresh also fires.
        mPage = 1;
        clearData();
        loadData();

    }

    /**
     * Starts a request for page mPage. A running task is cancelled with false, so its network call
     * is not interrupted, but a cancelled AsyncTask does not run onPostExecute, so only the newest
     * response reaches the list.
     */
    private void loadData() {

        //加载数据
        if (task != null) {
            task.cancel(false);
        }
        task = new MyAsynTask().execute(ConstantsValues.netWorkHttp + "app/roomList");

    }
    /**
     * Created with the fragment, so it runs messages on that thread; this lets doInBackground
     * report failure (1) from the worker thread. Message 2 notifies inserted rows, 3 redraws all
     * rows, and each of the three ends the refresh animation.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(getContext(), "请求失败,请重试", Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                    break;
                case 2:
                    adapter.notifyItemRangeInserted(adapter.getItemCount(), list.size());
                    mPtrFrameLayout.refreshComplete();
                    break;
                case 3:
                    adapter.notifyDataSetChanged();
                    mPtrFrameLayout.refreshComplete();
                    break;
            }
        }
    };

    private void clearData() {
        if (adapter != null) {
            // Removing the list from itself empties it; the redraw then shows only the header.
            list.removeAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new HomeAdapter();
        // Tells RecyclerView its own size does not depend on the adapter's contents, so item
        // changes do not relayout the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(getOnScrollListener(layoutManager));
    }

    /**
     * Builds the listener that loads the next page when scrolling stops with the last row visible
     * and no request running. Example: 10 rooms give 11 items, so paging needs lastVisibleItem to
     * reach 10.
     */
    private RecyclerView.OnScrollListener getOnScrollListener(final LinearLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {

            public int lastVisibleItem;
            public int visibleItem;
            public int totalItem;
            public int currentScrollState;
            public RecyclerView.LayoutManager manager;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Updated on every scroll so the idle check below sees the final visible position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                currentScrollState = newState;
                manager = recyclerView.getLayoutManager();
                visibleItem = manager.getChildCount();
                totalItem = manager.getItemCount();
                // Needs rows on screen, scrolling at rest, the last item (totalItem - 1, header
                // included) visible, and the previous load finished; the last check keeps repeated
                // idle events from queueing several pages.
                if ((visibleItem > 0) && (currentScrollState == RecyclerView.SCROLL_STATE_IDLE) && lastVisibleItem >= totalItem - 1 && task.getStatus() == AsyncTask.Status.FINISHED) {
                    // Raised before loading because doInBackground reads mPage when it builds the
                    // request.
                    mPage++;
                    loadData();

                }
            }
        };
    }

    //请求网络数据的异步类

    class MyAsynTask extends AsyncTask<String, Void, String> {


        /**
         * Response body; stays null when the post throws, which makes onPostExecute roll the page
         * back.
         */
        private String data;

        /**
         * Runs on a worker thread: writes pageIndex into the shared map and posts it. On
         * IOException it sends message 1 so the failure toast and refreshComplete run on the
         * handler's thread, then returns null.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Appending to an empty string turns the page number into the text value the map
                // holds.
                map.put("pageIndex", mPage + "");
                data = OkHttpUtil.post(params[0], map);
                Logger.i("data", "pageIndex " + mPage);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }
            return data;
        }

        /**
         * Runs on the main thread with the body. A null body lowers mPage to undo the scroll
         * increment: if page 3 fails, mPage returns to 2 and the next scroll to the end asks for
         * page 3 again. An empty body changes nothing.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            //解析数据
            if (s != null) {
                try {
                    if (!TextUtils.isEmpty(s)) {

                        List<NewRoomListBean> roomList = new ArrayList<>();

                        JSONObject json = new JSONObject(s);
                        // Only errcode "0" is parsed; any other code shows the server's errmsg as
                        // a toast and ends the refresh. A missing key throws JSONException and
                        // ends in message 1.
                        if (json.getString("errcode").equals("0")) {
                            //获取JSONArray
                            JSONArray jsonArray = json.getJSONArray("roomList");

                            // Each array element is turned back into text and mapped onto
                            // NewRoomListBean by Gson, then appended after the rooms of earlier
                            // pages.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                Gson gson = new Gson();
                                NewRoomListBean roombean = gson.fromJson(jsonArray.get(i).toString(), NewRoomListBean.class);

                                list.add(roombean);
                            }
                            // Redraws every row through the handler, which also ends the refresh
                            // animation.
                            mHandler.sendEmptyMessage(3);
                        } else {
                            Toast.makeText(getContext(), json.getString("errmsg"), Toast.LENGTH_SHORT).show();
                            mPtrFrameLayout.refreshComplete();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON gets the same failure toast as a network error.
                    mHandler.sendEmptyMessage(1);
                }
            } else {
                mPage--;
            }
        }
    }

    /**
     * One header row at position 0 followed by one row per room; view type 0 is the banner header,
     * type 1 a room.
     */
    private class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return viewType == 0 ? new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_home_framgent, parent, false))
                    : new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_framgent, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            switch (getItemViewType(position)) {
                case 0:
                    break;
                case 1:
                    // Room rows are offset by the header: position 3 shows list.get(2).
                    roombean = list.get(position - 1);
                    if (roombean != null) {
                        CreatorBean creator = roombean.creator;
                        if (creator != null) {
                            ((ViewHolder) holder).tv.setText(">" + creator.nickname);
                        }
                        if (roombean.title != null) {
                            ((ViewHolder) holder).content.setText(roombean.title);
                        }
                        // State codes pick a label and background: 0 preview, 1 live now, 2
                        // replay, 3 finished, 4 waiting to go live; 1 and 4 share a background.
                        if (!TextUtils.isEmpty(roombean.state)) {
                            if (roombean.state.equals("0")) {
                                ((ViewHolder) holder).tv_state.setText("预告");
                                ((ViewHolder) holder).tv_state.setBackgroundResource(R.drawable.type_01);
                            } else if (roombean.state.equals("1")) {
                                ((ViewHolder) holder).tv_state.setText("在直播");
                                ((ViewHolder) holder).tv_state.setBackgroundResource(R.drawable.type_04);
                            } else if (roombean.state.equals("2")) {
                                ((ViewHolder) holder).tv_state.setText("回放");
                                ((ViewHolder) holder).tv_state.setBackgroundResource(R.drawable.type_02);
                            } else if (roombean.state.equals("3")) {
                                ((ViewHolder) holder).tv_state.setText("已完成");
                                ((ViewHolder) holder).tv_state.setBackgroundResource(R.drawable.type_03);

                            } else if (roombean.state.equals("4")) {
                                ((ViewHolder) holder).tv_state.setText("待直播");
                                ((ViewHolder) holder).tv_state.setBackgroundResource(R.drawable.type_04);
                            }
                        }
                        // SimpleDraweeView fetches and shows the cover image from this URI.
                        if (roombean.pic_url != null) {
                            ((ViewHolder) holder).sdv_detail.setImageURI(Uri.parse(roombean.pic_url));
                        }
                        if (creator != null && !TextUtils.isEmpty(creator.icon_url)) {
                            ((ViewHolder) holder).sdv_avatar.setImageURI(Uri.parse(creator.icon_url));
                        }
                    }
                    ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // position is the one captured at bind time; subtracting 1 for the
                            // header gives the index into list.
                            itemNum = position - 1;
                            //判断是否需要输入密码
                            if (list.get(itemNum).openPassword) {
                                // Rooms with a password open the dialog instead; the screen is
                                // opened from its text watcher once the right password is typed.
                                initInputPop();
                            } else {
                                // State "2" (replay) opens the replay screen and every other state
                                // the live screen, each with the room_id extra.
                                if (TextUtils.equals(list.get(itemNum).state, "2")) {
                                    Intent intent = new Intent(getContext(), ReplayPlayDetailsAct.class);
                                    intent.putExtra("room_id", list.get(itemNum).room_id);
                                    getActivity().startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getContext(), LivePlayDetailsAct.class);
                                    intent.putExtra("room_id", list.get(itemNum).room_id);
                                    getActivity().startActivity(intent);
                                }
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One more than the room count for the header, so an empty list still shows the
            // banner.
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        /**
         * Banner header; the slider is set up each time a header holder is created.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            private final SliderLayout mSlider;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                mSlider = (SliderLayout) itemView.findViewById(R.id.slider);
                // Clears any slides before the local banners are added.
                mSlider.removeAllSliders();

                mSlider.setPresetTransformer(SliderLayout.Transformer.Default);

                mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
                PagerIndicator pagerIndicator = mSlider.getPagerIndicator();
                // Selected indicator dots are 12 dp and the others 11 dp; the two colours below
                // are for selected and unselected dots.
                pagerIndicator.setDefaultSelectedIndicatorSize(12f, 12f, PagerIndicator.Unit.DP);
                pagerIndicator.setDefaultUnselectedIndicatorSize(11f, 11f, PagerIndicator.Unit.DP);
                pagerIndicator.setDefaultIndicatorColor(Color.parseColor("#3cb19c"), Color.parseColor("#000000"));


                mSlider.setCustomAnimation(new DescriptionAnimation());
                // Switches slides every 3000 ms.
                mSlider.setDuration(3000);
                initLocalBanner(mSlider);
            }

            /**
             * Adds one slide per drawable in maps, whose keys run 0 to n - 1 so the loop index
             * doubles as the key; here that is two banners.
             */
            private void initLocalBanner(SliderLayout mSlider) {


                SparseArray<Integer> maps = new SparseArray<>();
                maps.put(0, R.drawable.banner_01);
                maps.put(1, R.drawable.banner_02);

                for (int i = 0; i < maps.size(); i++) {
                    DefaultSliderView textSliderView = new DefaultSliderView(mSlider.getContext());
                    textSliderView
                            .image(maps.get(i))
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {


                                }
                            });
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle().putString("extra_slider", "");
                    mSlider.addSlider(textSliderView);
                }
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView tv;
            private TextView content;
            private SimpleDraweeView sdv_detail;
            private SimpleDraweeView sdv_avatar;
            private TextView tv_state;

            public ViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv_title);
                content = (TextView) itemView.findViewById(R.id.tv_title_sub);
                sdv_detail = (SimpleDraweeView) itemView.findViewById(R.id.sdv_detail);
                sdv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
                tv_state = (TextView) itemView.findViewById(R.id.tv_home_state);
            }
        }
    }

    /**
     * Shows a centred password dialog for the room at itemNum; the watcher checks the input as
     * soon as it reaches six characters.
     */
    private void initInputPop() {


        View view = LayoutInflater.from(getContext()).inflate(R.layout.input_password_pop, null, false);
        // show() on the builder creates and displays the dialog, after which setContentView
        // replaces its content with the inflated view.
        pwdialog = new AlertDialog.Builder(mContext, R.style.customDialog).show();

        pwdialog.setContentView(view);

        Window window = pwdialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this dialog bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A touch outside the dialog cancels it without opening any room.
        pwdialog.setCanceledOnTouchOutside(true);
        pwdialog.show();

        et_input_pwd = (EditText) view.findViewById(R.id.et_input_pwd);
        LinearLayout ll_input_state = (LinearLayout) view.findViewById(R.id.ll_input_state);

        et_input_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked only at exactly six characters: typing the sixth compares the whole text
                // with the room's password, and on a match opens the screen with the same state
                // choice as a tap.
                if (s.length() == 6) {
                    //校验密码
                    if (list.get(itemNum).password.equals(s.toString())) {
                        //隐藏软键盘
                        KeyBoardUtils.hidekeyboard(mContext);
                        //隐藏view
                        pwdialog.dismiss();
                        // Clearing the field fires this watcher again with length 0, which the
                        // length check ignores.
                        et_input_pwd.setText("");

                        if (TextUtils.equals(list.get(itemNum).state, "2")) {
                            Intent intent = new Intent(getContext(), ReplayPlayDetailsAct.class);
                            intent.putExtra("room_id", list.get(itemNum).room_id);
                            getActivity().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), LivePlayDetailsAct.class);
                            intent.putExtra("room_id", list.get(itemNum).room_id);
                            getActivity().startActivity(intent);
                        }

                    } else {
                        // A wrong password empties the field so the next six characters are
                        // checked afresh.
                        et_input_pwd.setText("");
                        //提示密码不正确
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
