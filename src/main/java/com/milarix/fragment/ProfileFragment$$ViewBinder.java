/*
 * Assigns each of ProfileFragment's ten view fields by looking up a view by resource id in the
 * given source and casting it to the field's declared type, and clears those same fields again.
 * ButterKnife.bind(this, view) in ProfileFragment.onCreateView is what drives bind here. No field
 * gets a listener or default value, so that setup happens in the fragment itself.
 */
package com.milarix.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {


    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each pair of lines finds the view, then casts it,
        // and the quoted field text is what ButterKnife reports if the id is absent or the view
        // has a different type.
        View view;
        view = finder.findRequiredView(source, R.id.personal_right_setting, "field 'personal_right_setting'");
        target.personal_right_setting = finder.castView(view, R.id.personal_right_setting, "field 'personal_right_setting'");
        view = finder.findRequiredView(source, R.id.iv_head_personal, "field 'iv_head_personal'");
        target.iv_head_personal = finder.castView(view, R.id.iv_head_personal, "field 'iv_head_personal'");
        view = finder.findRequiredView(source, R.id.iv_personal_message, "field 'iv_personal_message'");
        target.iv_personal_message = finder.castView(view, R.id.iv_personal_message, "field 'iv_personal_message'");
        view = finder.findRequiredView(source, R.id.iv_personal_data, "field 'iv_personal_data'");
        target.iv_personal_data = finder.castView(view, R.id.iv_personal_data, "field 'iv_personal_data'");
        view = finder.findRequiredView(source, R.id.view_myLive, "field 'view_myLive'");
        target.view_myLive = finder.castView(view, R.id.view_myLive, "field 'view_myLive'");
        view = finder.findRequiredView(source, R.id.view_myCollect, "field 'view_myCollect'");
        target.view_myCollect = finder.castView(view, R.id.view_myCollect, "field 'view_myCollect'");
        view = finder.findRequiredView(source, R.id.tv_personal_nikeName, "field 'tv_personal_nikeName'");
        target.tv_personal_nikeName = finder.castView(view, R.id.tv_personal_nikeName, "field 'tv_personal_nikeName'");
        view = finder.findRequiredView(source, R.id.ll_personal_myLive, "field 'll_personal_myLive'");
        target.ll_personal_myLive = finder.castView(view, R.id.ll_personal_myLive, "field 'll_personal_myLive'");
        view = finder.findRequiredView(source, R.id.ll_my_collect, "field 'll_my_collect'");
        target.ll_my_collect = finder.castView(view, R.id.ll_my_collect, "field 'll_my_collect'");
        view = finder.findRequiredView(source, R.id.personal_viewPager, "field 'personal_viewPager'");
        target.personal_viewPager = finder.castView(view, R.id.personal_viewPager, "field 'personal_viewPager'");
    }

    @Override
    public void unbind(T target) {
        // This list must mirror the assignments in bind. A field added to one method without the
        // other is either never set or never released.
        target.personal_right_setting = null;
        target.iv_head_personal = null;
        target.iv_personal_message = null;
        target.iv_personal_data = null;
        target.view_myLive = null;
        target.view_myCollect = null;
        target.tv_personal_nikeName = null;
        target.ll_personal_myLive = null;
        target.ll_my_collect = null;
        target.personal_viewPager = null;
    }
}
