/*
 * Binds FirstGuideActivity's guide_viewpager field to the view with that id, failing the bind when
 * the view is absent, and sets the field back to null on unbind.
 */
package com.milarix.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

public class FirstGuideActivity$$ViewBinder<T extends FirstGuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.guide_viewpager, "field 'guide_viewpager'");
    target.guide_viewpager = finder.castView(view, R.id.guide_viewpager, "field 'guide_viewpager'");
  }

  @Override public void unbind(T target) {
    target.guide_viewpager = null;
  }
}
