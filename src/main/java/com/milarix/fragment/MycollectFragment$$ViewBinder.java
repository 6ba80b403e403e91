/*
 * Looks up the required personal_recyclerView view in the bound source, casts it and stores it in
 * the fragment's field, and unbind sets that field back to null so the fragment no longer holds
 * the view.
 */
package com.milarix.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

public class MycollectFragment$$ViewBinder<T extends MycollectFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.personal_recyclerView, "field 'personal_recyclerView'");
    target.personal_recyclerView = finder.castView(view, R.id.personal_recyclerView, "field 'personal_recyclerView'");
  }

  @Override public void unbind(T target) {
    target.personal_recyclerView = null;
  }
}
