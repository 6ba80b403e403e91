/*
 * Sets the fragment's personal_recyclerView field from the view with that id when ButterKnife
 * binds, and sets it back to null on unbind so the fragment stops holding that view.
 */
package com.milarix.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

public class MyliveFragment$$ViewBinder<T extends MyliveFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description if the layout has no view with
        // this id, so a renamed id breaks binding at once rather than leaving the field null.
        view = finder.findRequiredView(source, R.id.personal_recyclerView, "field 'personal_recyclerView'");
        target.personal_recyclerView = finder.castView(view, R.id.personal_recyclerView, "field 'personal_recyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.personal_recyclerView = null;

    }
}
