/*
 * Connects eleven view fields of a LiveSettingActivity to the views with matching ids in the given
 * source. bind looks up each id with findRequiredView and casts the result to the field's type.
 * unbind sets the same eleven fields back to null.
 */
package com.milarix.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

// Generated code from Butter Knife. Do not modify!
public class LiveSettingActivity$$ViewBinder<T extends com.milarix.activity.LiveSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in field order and each one is required, so if the layout lacks any of these ids,
   * Butter Knife reports an error naming that field instead of leaving it null. The quoted text is
   * only the description used in that message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries each view from the find step to the
    // cast step.
    View view;
    view = finder.findRequiredView(source, R.id.top_ib_left, "field 'top_ib_left'");
    // castView converts the found view to the field's declared type, an ImageButton here. A view
    // of an incompatible class fails at this step, with the field named in the message.
    target.top_ib_left = finder.castView(view, R.id.top_ib_left, "field 'top_ib_left'");
    view = finder.findRequiredView(source, R.id.top_title_text, "field 'top_title_text'");
    target.top_title_text = finder.castView(view, R.id.top_title_text, "field 'top_title_text'");
    view = finder.findRequiredView(source, R.id.et_live_tittl, "field 'et_live_tittl'");
    target.et_live_tittl = finder.castView(view, R.id.et_live_tittl, "field 'et_live_tittl'");
    view = finder.findRequiredView(source, R.id.et_live_content, "field 'et_live_content'");
    target.et_live_content = finder.castView(view, R.id.et_live_content, "field 'et_live_content'");
    view = finder.findRequiredView(source, R.id.bt_next_push, "field 'bt_next_push'");
    target.bt_next_push = finder.castView(view, R.id.bt_next_push, "field 'bt_next_push'");
    view = finder.findRequiredView(source, R.id.live_cover, "field 'live_cover'");
    target.live_cover = finder.castView(view, R.id.live_cover, "field 'live_cover'");
    view = finder.findRequiredView(source, R.id.tv_edit_number, "field 'tv_edit_number'");
    target.tv_edit_number = finder.castView(view, R.id.tv_edit_number, "field 'tv_edit_number'");
    view = finder.findRequiredView(source, R.id.ib_open_pwd, "field 'ib_open_pwd'");
    target.ib_open_pwd = finder.castView(view, R.id.ib_open_pwd, "field 'ib_open_pwd'");
    view = finder.findRequiredView(source, R.id.et_live_password, "field 'et_live_password'");
    target.et_live_password = finder.castView(view, R.id.et_live_password, "field 'et_live_password'");
    view = finder.findRequiredView(source, R.id.ib_open_advance, "field 'ib_open_advance'");
    target.ib_open_advance = finder.castView(view, R.id.ib_open_advance, "field 'ib_open_advance'");
    view = finder.findRequiredView(source, R.id.choose_live_advance_time, "field 'choose_live_advance_time'");
    target.choose_live_advance_time = finder.castView(view, R.id.choose_live_advance_time, "field 'choose_live_advance_time'");
  }

  /**
   * Clears every field that bind set, so the activity no longer holds its views. Any field read
   * after this sees null.
   */
  @Override public void unbind(T target) {
    target.top_ib_left = null;
    target.top_title_text = null;
    target.et_live_tittl = null;
    target.et_live_content = null;
    target.bt_next_push = null;
    target.live_cover = null;
    target.tv_edit_number = null;
    target.ib_open_pwd = null;
    target.et_live_password = null;
    target.ib_open_advance = null;
    target.choose_live_advance_time = null;
  }
}
