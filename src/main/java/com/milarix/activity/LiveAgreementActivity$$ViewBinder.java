/*
 * Binds the back button, title text and agreement WebView of a LiveAgreementActivity by id; each
 * lookup is required, so a missing id fails binding, and unbind clears all three fields.
 */
package com.milarix.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

public class LiveAgreementActivity$$ViewBinder<T extends LiveAgreementActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_ib_left, "field 'top_ib_left'");
    target.top_ib_left = finder.castView(view, R.id.top_ib_left, "field 'top_ib_left'");
    // The field textView_title is bound to the id top_title_text; the quoted string only names the
    // field in error messages.
    view = finder.findRequiredView(source, R.id.top_title_text, "field 'textView_title'");
    target.textView_title = finder.castView(view, R.id.top_title_text, "field 'textView_title'");
    view = finder.findRequiredView(source, R.id.agreement_webView, "field 'agreement_webView'");
    target.agreement_webView = finder.castView(view, R.id.agreement_webView, "field 'agreement_webView'");
  }

  @Override public void unbind(T target) {
    target.top_ib_left = null;
    target.textView_title = null;
    target.agreement_webView = null;
  }
}
