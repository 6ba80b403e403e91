/*
 * Binds five of AboutLiveAct's views by id. Each view is looked up as required, which fails with
 * the quoted field description when it is missing, then cast to the field's declared type and
 * assigned. unbind sets the same five fields back to null, so the activity must not touch them
 * after unbinding.
 */
package com.milarix.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

public class AboutLiveAct$$ViewBinder<T extends com.milarix.activity.AboutLiveAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The third argument only names the field in the failure message; it does not change which
    // view is found.
    view = finder.findRequiredView(source, R.id.top_ib_left, "field 'top_ib_left'");
    target.top_ib_left = finder.castView(view, R.id.top_ib_left, "field 'top_ib_left'");
    view = finder.findRequiredView(source, R.id.top_title_text, "field 'top_title_text'");
    target.top_title_text = finder.castView(view, R.id.top_title_text, "field 'top_title_text'");
    view = finder.findRequiredView(source, R.id.rl_about_agreement, "field 'rl_about_agreement'");
    target.rl_about_agreement = finder.castView(view, R.id.rl_about_agreement, "field 'rl_about_agreement'");
    view = finder.findRequiredView(source, R.id.rl_check_updata, "field 'rl_check_updata'");
    target.rl_check_updata = finder.castView(view, R.id.rl_check_updata, "field 'rl_check_updata'");
    view = finder.findRequiredView(source, R.id.tv_app_version, "field 'tv_app_version'");
    target.tv_app_version = finder.castView(view, R.id.tv_app_version, "field 'tv_app_version'");
  }

  @Override public void unbind(T target) {
    target.top_ib_left = null;
    target.top_title_text = null;
    target.rl_about_agreement = null;
    target.rl_check_updata = null;
    target.tv_app_version = null;
  }
}
