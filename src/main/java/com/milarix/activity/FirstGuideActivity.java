/*
 * Shows a first-run guide of four full-screen images in a ViewPager. Once the last page has been
 * selected, a tap on its image opens GuideActivity. onCreate marks the first run as done in both
 * Hawk and LoginData before any page is shown, then initData builds the image views into viewList.
 * The adapter and the page listener share that list: the adapter uses each view as its own page
 * key, and the listener indexes the list to find the last page.
 */
package com.milarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.hawk.Hawk;
import com.milarix.logindata.LoginData;

import java.util.ArrayList;
import java.util.List;

//引导页

public class FirstGuideActivity extends Activity {

    @Bind(R.id.guide_viewpager)
    ViewPager guide_viewpager;
    private List<SimpleDraweeView> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_viewpager);
        ButterKnife.bind(this);
        // The flag is cleared as soon as the guide opens, so leaving before the last page still
        // counts the guide as seen.
        Hawk.put("isFirst", false);
        LoginData.ISFIRSTINAPP = false;
        initData();
    }

    private void initData() {
        String uri = "res://" + getPackageName() + "/";
        SimpleDraweeView draweeView0 = new SimpleDraweeView(this);
        draweeView0.setScaleType(ImageView.ScaleType.FIT_XY);
        draweeView0.setImageURI(Uri.parse(uri + R.drawable.guide_01));
        SimpleDraweeView draweeView1 = new SimpleDraweeView(this);
        draweeView1.setScaleType(ImageView.ScaleType.FIT_XY);
        draweeView1.setImageURI(Uri.parse(uri + R.drawable.guide_02));
        SimpleDraweeView draweeView2 = new SimpleDraweeView(this);
        draweeView2.setScaleType(ImageView.ScaleType.FIT_XY);
        draweeView2.setImageURI(Uri.parse(uri + R.drawable.guide_03));
        SimpleDraweeView draweeView3 = new SimpleDraweeView(this);
        draweeView3.setScaleType(ImageView.ScaleType.FIT_XY);
        draweeView3.setImageURI(Uri.parse(uri + R.drawable.guide_04));
        viewList.add(draweeView0);
        viewList.add(draweeView1);
        viewList.add(draweeView2);
        viewList.add(draweeView3);
        guide_viewpager.setAdapter(new MyPagerAdapter(viewList));
        // Keeps two pages on each side of the current one, so with four pages, from page 1 or 2
        // all four stay attached.
        guide_viewpager.setOffscreenPageLimit(2);
        guide_viewpager.addOnPageChangeListener(pagerListener);
    }

    /**
     * finish removes the guide from the back stack, and the fade is applied right after
     * startActivity and finish so it replaces the default transition.
     */
    private View.OnClickListener onclickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(FirstGuideActivity.this, GuideActivity.class));
            finish();
            overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
        }
    };

    private class MyPagerAdapter extends PagerAdapter {
        private List<SimpleDraweeView> lists;

        public MyPagerAdapter(List<SimpleDraweeView> lists) {
            this.lists = lists;

        }
        @Override
        public int getCount() {
            return lists.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(lists.get(position));
            return lists.get(position);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(lists.get(position));
        }
    }


    ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // With four views the last index is 3; the listener is set only when that page is
            // selected and is never removed.
            if (position == viewList.size() - 1) {
                //进入主页按钮
                SimpleDraweeView last_img = viewList.get(position);
                last_img.setOnClickListener(onclickListener);
            }

        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
