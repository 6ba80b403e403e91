/*
 * Binds MainActivity's views. bind looks up the pager, toolbar and tab group by id, casts each
 * into the activity's field, and puts a debounced click listener on the live button that calls
 * gotoLive. unbind clears the three fields but leaves that click listener in place.
 */
package com.milarix;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.soldafen.soldafen.R;

public class MainActivity$$ViewBinder<T extends com.milarix.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source
    // layout.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.rg_tab, "field 'rg_tab'");
    target.rg_tab = finder.castView(view, R.id.rg_tab, "field 'rg_tab'");
    view = finder.findRequiredView(source, R.id.ib_goto_live, "method 'gotoLive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoLive();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mToolbar = null;
    target.rg_tab = null;
  }
}
