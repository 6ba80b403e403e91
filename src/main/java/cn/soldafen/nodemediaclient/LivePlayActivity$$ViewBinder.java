/*
 * Attaches the five views a LivePlayActivity needs from its layout to its fields, and clears them
 * again. bind looks up each view by id in the source, casts it to the field's type and assigns it;
 * unbind sets the same five fields back to null.
 */
package cn.soldafen.nodemediaclient;

import android.view.View;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

public class LivePlayActivity$$ViewBinder<T extends LivePlayActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails at once if the layout has no view with this id; the quoted text
    // names the field in that failure message.
    view = finder.findRequiredView(source, R.id.live_play_surfaceview, "field 'live_play_surfaceview'");
    target.live_play_surfaceview = finder.castView(view, R.id.live_play_surfaceview, "field 'live_play_surfaceview'");
    view = finder.findRequiredView(source, R.id.live_close, "field 'live_close'");
    target.live_close = finder.castView(view, R.id.live_close, "field 'live_close'");
    view = finder.findRequiredView(source, R.id.live_menu, "field 'live_menu'");
    target.live_menu = finder.castView(view, R.id.live_menu, "field 'live_menu'");
    view = finder.findRequiredView(source, R.id.live_pause, "field 'live_pause'");
    target.live_pause = finder.castView(view, R.id.live_pause, "field 'live_pause'");
    view = finder.findRequiredView(source, R.id.rl_player, "field 'rl_player'");
    target.rl_player = finder.castView(view, R.id.rl_player, "field 'rl_player'");
  }

  /**
   * This must run before the target is dropped so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.live_play_surfaceview = null;
    target.live_close = null;
    target.live_menu = null;
    target.live_pause = null;
    target.rl_player = null;
  }
}
