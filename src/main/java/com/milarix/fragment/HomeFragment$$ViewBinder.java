/*
 * Connects the fragment's three annotated view fields to views in its inflated layout, and clears
 * them again. bind looks up each id through the Finder, which requires the view to be present,
 * then casts it to the field's type; the text argument names the field in any error. unbind undoes
 * bind.
 */
package com.milarix.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class HomeFragment$$ViewBinder<T extends com.milarix.fragment.HomeFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.ptrFrameLayout, "field 'mPtrFrameLayout'");
        target.mPtrFrameLayout = finder.castView(view, R.id.ptrFrameLayout, "field 'mPtrFrameLayout'");
        view = finder.findRequiredView(source, R.id.ll_home, "field 'll_home'");
        target.ll_home = finder.castView(view, R.id.ll_home, "field 'll_home'");
    }

    /**
     * Nulls the same three fields that bind set, so the fragment stops holding views from a
     * destroyed layout.
     */
    @Override public void unbind(T target) {
        target.mRecyclerView = null;
        target.mPtrFrameLayout = null;
        target.ll_home = null;
    }
}
