/*
 * Connects MainFrameActivity to its layout. bind looks up the drawer, the navigation view and the
 * tab group by id and casts each into the matching package-visible field. It also wires the
 * go-live button to gotoLive through a debouncing listener, which collapses rapid repeated taps
 * into one call. findRequiredView throws if an id is absent and uses the quoted description in its
 * message. unbind clears only the three fields.
 */
package com.milarix.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.soldafen.soldafen.R;

public class MainFrameActivity$$ViewBinder<T extends com.milarix.activity.MainFrameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dw_layout, "field 'dw_layout'");
    target.dw_layout = finder.castView(view, R.id.dw_layout, "field 'dw_layout'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigation_view'");
    target.navigation_view = finder.castView(view, R.id.navigation_view, "field 'navigation_view'");
    view = finder.findRequiredView(source, R.id.rg_tab, "field 'rg_tab'");
    target.rg_tab = finder.castView(view, R.id.rg_tab, "field 'rg_tab'");
    view = finder.findRequiredView(source, R.id.ib_goto_live, "method 'gotoLive'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.gotoLive();
        }
      });
  }

  @Override public void unbind(T target) {
    target.dw_layout = null;
    target.navigation_view = null;
    target.rg_tab = null;
  }
}
