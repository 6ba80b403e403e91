/*
 * Connects the activity's four bound fields to views found in source by id: the video view and
 * media controller are cast to their player types, the frame and scroll layouts stay plain views,
 * and unbind clears all four references.
 */
package com.milarix.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import com.milarix.relplayvedioview.UniversalMediaController;
import com.milarix.relplayvedioview.UniversalVideoView;

public class ReplayPlayDetailsAct$$ViewBinder<T extends ReplayPlayDetailsAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the id is absent from source, so each
    // of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.videoView, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.videoView, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.media_controller, "field 'mediaController'");
    target.mediaController = finder.castView(view, R.id.media_controller, "field 'mediaController'");
    view = finder.findRequiredView(source, R.id.frame_layout, "field 'frame_layout'");
    target.frame_layout = view;
    view = finder.findRequiredView(source, R.id.scroll_layout, "field 'scroll_layout'");
    target.scroll_layout = view;
  }

  @Override public void unbind(T target) {
    target.mVideoView = null;
    target.mediaController = null;
    target.frame_layout = null;
    target.scroll_layout = null;
  }
}
