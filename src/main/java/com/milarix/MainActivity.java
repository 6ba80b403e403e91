/*
 * Hosts two pages, home and profile, in a ViewPager that stays in step with a RadioGroup of tabs,
 * along with a toolbar, an exit confirmation popup and a live button. onCreate binds the views
 * through ButterKnife before setting up the toolbar, pager, popup and intent handling, because
 * each of those reads the bound fields. Swiping a page checks a radio button, and checking a radio
 * button moves the pager, so each side drives the other. The back key opens the exit popup instead
 * of closing, and an intent with the logout action resets the tabs to the first button.
 */
package com.milarix;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.soldafen.soldafen.R;

import com.milarix.activity.LiveSettingActivity;
import com.milarix.activity.LoginActivity;
import com.milarix.base.BaseActivity;
import com.milarix.fragment.HomeFragment;
import com.milarix.fragment.ProfileFragment;
import com.milarix.logindata.LoginData;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity{

    @Bind(R.id.viewPager)
    ViewPager mViewPager;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.rg_tab)
    RadioGroup rg_tab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run after setContentView and before the setup calls, which dereference mViewPager,
        // mToolbar and rg_tab.
        ButterKnife.bind(this);


        setupToolbar();
        setupViewPager();
        initExitPop();
        // This also runs on first launch, so an activity started with the logout action lands on
        // the first tab.
        handleIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setupViewPager() {
        // Page order follows addFragment order: home is page 0 and profile is page 1, which the
        // listeners below rely on.
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment(),"home");
        adapter.addFragment(new ProfileFragment(),"profile");
        mViewPager.setAdapter(adapter);
        //初始化屏幕选择
        RadioButton radioButton = (RadioButton) rg_tab.getChildAt(0);
        // This button is checked before the change listener is attached, so it only sets the
        // visual state; the pager already starts on page 0.
        radioButton.setChecked(true);
        //viewPager滑动改变RadioButton选中状态
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position==0)
                {
                    RadioButton radioButton = (RadioButton) rg_tab.getChildAt(0);
                    radioButton.setChecked(true);
                }
                else if (1==position)
                {
                    // Page 1 maps to the group's third child, index 2, so pager positions and the
                    // group's child indexes do not line up one to one.
                    RadioButton radioButton = (RadioButton) rg_tab.getChildAt(2);
                    radioButton.setChecked(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //点击RadioButton改变屏幕
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id without a case leaves the pager where it is.
                switch (checkedId) {
                    case R.id.rb_home:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_profile:
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    /**
     * 直播
     */
    @OnClick(R.id.ib_goto_live)
    void gotoLive() {
        // LoginData.isLogin is a static flag read at click time; when it is false the user is sent
        // to LoginActivity and no live screen opens.
        if (LoginData.isLogin) {
            Intent intent = new Intent(this,LiveSettingActivity.class);
            // The type extra is stored as the string "0" rather than an int, so the receiver has
            // to read it as a string extra.
            intent.putExtra("type","0");
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }






    private void setupToolbar(){
        setSupportActionBar(mToolbar);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that a matched case reports the event as consumed; unmatched items
        // take the superclass result.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.drawable.home_search:
                Toast.makeText(this,"\u641c\u7d22",Toast.LENGTH_SHORT).show();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so one
     * index means the same page in both. getItem returns the stored instance instead of building a
     * new one.
     */
    static class Adapter extends FragmentPagerAdapter{
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment,String title){
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * 退出app界面
     */
    private PopupWindow exitPop;
    private void initExitPop(){
        // Inflated with a null root, so the layout root's own size parameters are ignored and the
        // MATCH_PARENT size given below decides the popup size.
        View view = LayoutInflater.from(this).inflate(R.layout.exit_pop,null,false);
        exitPop = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        exitPop.setFocusable(true);
        // An empty background drawable together with setOutsideTouchable lets a touch outside the
        // content dismiss the popup.
        exitPop.setBackgroundDrawable(new BitmapDrawable());
        exitPop.setOutsideTouchable(true);

        TextView tv_exit_true = (TextView)view.findViewById(R.id.tv_exit_true);
        TextView tv_exit_cancel = (TextView)view.findViewById(R.id.tv_exit_cancel);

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
                // Dismisses first so the popup window is not left showing when the activity
                // finishes.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Returning true for back consumes the event, so the default finish never runs; the
        // activity is left only through the popup's confirm button.
        if (keyCode ==KeyEvent.KEYCODE_BACK) {
            //退出app
            exitPop.showAtLocation(mToolbar, Gravity.CENTER,0,0);

        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so handleIntent, which reads getIntent, sees the
        // new intent rather than the launch intent.
        setIntent(intent);
        handleIntent();
    }
    /**
     * 处理意图
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if ("action_logout".equals(intent.getAction())) {
            // 退出登录
            RadioButton radioButton = (RadioButton) rg_tab.getChildAt(0);
            // Checking the first child fires the group's change listener, which moves the pager to
            // page 0 when that child is rb_home.
            radioButton.setChecked(true);
        }
    }
}
