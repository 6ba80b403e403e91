/*
 * Fills the ten view fields of MyAdvanceActivity from its layout. bind looks up each id with
 * findRequiredView, which throws with the quoted description if the view is missing, and casts it
 * to the field's declared type. No listeners are attached here, because the activity registers its
 * own in initData. unbind sets the same ten fields back to null.
 */
package com.milarix.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

public class MyAdvanceActivity$$ViewBinder<T extends com.milarix.activity.MyAdvanceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_ib_left, "field 'top_ib_left'");
    target.top_ib_left = finder.castView(view, R.id.top_ib_left, "field 'top_ib_left'");
    view = finder.findRequiredView(source, R.id.top_title_text, "field 'top_title_text'");
    target.top_title_text = finder.castView(view, R.id.top_title_text, "field 'top_title_text'");
    view = finder.findRequiredView(source, R.id.advance_draw, "field 'advance_draw'");
    target.advance_draw = finder.castView(view, R.id.advance_draw, "field 'advance_draw'");
    view = finder.findRequiredView(source, R.id.tv_my_time, "field 'tv_my_time'");
    target.tv_my_time = finder.castView(view, R.id.tv_my_time, "field 'tv_my_time'");
    view = finder.findRequiredView(source, R.id.tv_my_title, "field 'tv_my_title'");
    target.tv_my_title = finder.castView(view, R.id.tv_my_title, "field 'tv_my_title'");
    view = finder.findRequiredView(source, R.id.tv_my_content, "field 'tv_my_content'");
    target.tv_my_content = finder.castView(view, R.id.tv_my_content, "field 'tv_my_content'");
    // The four action buttons are bound the same way as the text views, and their click handling
    // lives in MyAdvanceActivity.onClick.
    view = finder.findRequiredView(source, R.id.bt_start_live, "field 'bt_start_live'");
    target.bt_start_live = finder.castView(view, R.id.bt_start_live, "field 'bt_start_live'");
    view = finder.findRequiredView(source, R.id.bt_sharl_live, "field 'bt_sharl_live'");
    target.bt_sharl_live = finder.castView(view, R.id.bt_sharl_live, "field 'bt_sharl_live'");
    view = finder.findRequiredView(source, R.id.bt_amend_set, "field 'bt_amend_set'");
    target.bt_amend_set = finder.castView(view, R.id.bt_amend_set, "field 'bt_amend_set'");
    view = finder.findRequiredView(source, R.id.bt_close_live, "field 'bt_close_live'");
    target.bt_close_live = finder.castView(view, R.id.bt_close_live, "field 'bt_close_live'");
  }

  /**
   * Clears every field set in bind, so the activity holds no view references from this binding
   * afterwards.
   */
  @Override public void unbind(T target) {
    target.top_ib_left = null;
    target.top_title_text = null;
    target.advance_draw = null;
    target.tv_my_time = null;
    target.tv_my_title = null;
    target.tv_my_content = null;
    target.bt_start_live = null;
    target.bt_sharl_live = null;
    target.bt_amend_set = null;
    target.bt_close_live = null;
  }
}
