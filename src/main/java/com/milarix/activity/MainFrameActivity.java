/*
 * Hosts the main screen: a drawer with a navigation menu and header, a content frame that starts
 * with HomeFragment, a tab group and a go-live button. ButterKnife injects the views once the
 * layout is set, and the listeners are attached after that. The menu items and the second tab only
 * show toasts. The go-live button sends a user for whom LoginData.isLogin is true to
 * LiveSettingActivity with type "0", and sends anyone else to LoginActivity.
 */
package com.milarix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.soldafen.soldafen.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milarix.base.BaseActivity;
import com.milarix.fragment.HomeFragment;
import com.milarix.logindata.LoginData;

public class MainFrameActivity extends BaseActivity {

    /**
     * These fields are package-visible because the binder in the same package assigns them
     * directly.
     */
    @Bind(R.id.dw_layout)
    DrawerLayout dw_layout;
    @Bind(R.id.navigation_view)
    NavigationView navigation_view;
    @Bind(R.id.rg_tab)
    RadioGroup rg_tab;

    /**
     * References into the drawer header inflated by initDrawerHead.
     */
    private SimpleDraweeView drawer_head_default;
    private TextView drawer_nickname, drawer_personal_signature;

    private NavigationView.OnNavigationItemSelectedListener navigationViewListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // Every item only shows a toast with its label; the lines after the switch apply to
            // all items alike, and returning true reports the selection as handled.
            switch (menuItem.getItemId()) {
                case R.id.item_one:
                    Toast.makeText(MainFrameActivity.this, "我的直播", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.item_two:
                    Toast.makeText(MainFrameActivity.this, "我的关注", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.item_three:
                    Toast.makeText(MainFrameActivity.this, "我的粉丝", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.item_four:
                    Toast.makeText(MainFrameActivity.this, "我的收藏", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.item_five:
                    Toast.makeText(MainFrameActivity.this, "消息", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.item_six:
                    Toast.makeText(MainFrameActivity.this, "设置", Toast.LENGTH_SHORT).show();
                    break;
            }
            menuItem.setCheckable(false);//不保留菜单项的选中状态
            dw_layout.closeDrawers();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_drawer);
        // bind must follow setContentView, because the required views are looked up in the
        // inflated layout. It must also come before the lines below, which use the bound fields.
        ButterKnife.bind(this);
        dw_layout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);//设置侧滑显示的阴影
        dw_layout.setDrawerListener(new DrawerLayoutStateListener());//监听侧边栏的开启，关闭事件
        navigation_view.setNavigationItemSelectedListener(navigationViewListener);//处理侧边栏的点击事件
        // The content frame starts with HomeFragment, and the home tab replaces it with a fresh
        // instance each time it is checked.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, new HomeFragment()).commit();
        initRadioGroup();
        initDrawerHead();
    }

    private void initDrawerHead() {
        // Inflated without a parent, then attached through addHeaderView, which places it above
        // the menu items.
        View mHeader = View.inflate(this, R.layout.navigation_header, null);
        drawer_head_default = (SimpleDraweeView) mHeader.findViewById(R.id.drawer_head_default);
        drawer_nickname = (TextView) mHeader.findViewById(R.id.drawer_nickname);
        drawer_personal_signature = (TextView) mHeader.findViewById(R.id.drawer_personal_signature);
        navigation_view.addHeaderView(mHeader);
    }

    private void initRadioGroup() {
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home:
                        MainFrameActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, new HomeFragment()).commit();
                        break;
                    // The discover tab shows a toast and leaves the current fragment in place.
                    case R.id.rb_profile:
                        Toast.makeText(MainFrameActivity.this, "发现", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @OnClick(R.id.ib_goto_live)
    void gotoLive() {//开启直播
        if (LoginData.isLogin) {
            Intent intent = new Intent(this, LiveSettingActivity.class);
            // Type "0" is passed here, while MyAdvanceActivity opens the same screen with type "1"
            // and a data extra.
            intent.putExtra("type", "0");
            startActivity(intent);
        }else{
            // Started without a request code, so the 2000 result that LoginActivity sets is not
            // received here.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
