/*
 * Copies view references from the activity's layout into its annotated fields, and clears them
 * again. bind looks up each id in the source through the ButterKnife finder and casts the found
 * view to the field's declared type before storing it. unbind sets the same fields back to null.
 * bind must run after the layout is inflated, because a required view that is absent makes the
 * finder fail rather than leave a field null.
 */
package cn.soldafen.nodemediaclient;

import android.view.View;

import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

/**
 * Generic over subclasses of LivePushActivity, so one binder fills the fields for any of them. The
 * fields are assigned directly here, so they cannot be private.
 */
public class LivePushActivity$$ViewBinder<T extends LivePushActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.live_push_surfaceview, "field 'live_push_surfaceview'");
        target.live_push_surfaceview = finder.castView(view, R.id.live_push_surfaceview, "field 'live_push_surfaceview'");
        view = finder.findRequiredView(source, R.id.live_push_close, "field 'live_push_close'");
        target.live_push_close = finder.castView(view, R.id.live_push_close, "field 'live_push_close'");
        view = finder.findRequiredView(source, R.id.live_camera_switch, "field 'live_camera_switch'");
        target.live_camera_switch = finder.castView(view, R.id.live_camera_switch, "field 'live_camera_switch'");
        view = finder.findRequiredView(source, R.id.live_mic_switch, "field 'live_mic_switch'");
        target.live_mic_switch = finder.castView(view, R.id.live_mic_switch, "field 'live_mic_switch'");
        view = finder.findRequiredView(source, R.id.live_share, "field 'live_share'");
        target.live_share = finder.castView(view, R.id.live_share, "field 'live_share'");
        view = finder.findRequiredView(source, R.id.live_pushing, "field 'live_pushing'");
        target.live_pushing = finder.castView(view, R.id.live_pushing, "field 'live_pushing'");
        view = finder.findRequiredView(source, R.id.rl_hint_live, "field 'rl_hint_live'");
        target.rl_hint_live = finder.castView(view, R.id.rl_hint_live, "field 'rl_hint_live'");
        view = finder.findRequiredView(source, R.id.rl_bottom, "field 'rl_bottom'");
        target.rl_bottom = finder.castView(view, R.id.rl_bottom, "field 'rl_bottom'");
        view = finder.findRequiredView(source, R.id.ib_live_flash, "field 'ib_live_flash'");
        target.ib_live_flash = finder.castView(view, R.id.ib_live_flash, "field 'ib_live_flash'");
        view = finder.findRequiredView(source, R.id.rl_parent, "field 'rl_parent'");
        target.rl_parent = finder.castView(view, R.id.rl_parent, "field 'rl_parent'");
        view = finder.findRequiredView(source, R.id.tv_push_time, "field 'tv_push_time'");
        target.tv_push_time = finder.castView(view, R.id.tv_push_time, "field 'tv_push_time'");
    }

    /**
     * Clears exactly the fields bind sets, so after unbind the activity holds no reference to
     * those views.
     */
    @Override
    public void unbind(T target) {
        target.live_push_surfaceview = null;
        target.live_push_close = null;
        target.live_camera_switch = null;
        target.live_mic_switch = null;
        target.live_share = null;
        target.live_pushing = null;
        target.rl_hint_live = null;
        target.rl_bottom = null;
        target.ib_live_flash = null;
        target.rl_parent = null;
        target.tv_push_time = null;
    }
}
