/*
 * Overlay controls for UniversalVideoView. Tapping the root toggles the top and bottom bars, and
 * the buttons drive play/pause, fullscreen and back. A self-reposting runnable refreshes the seek
 * bar and time labels once a second while the video plays. The video view links itself in through
 * setVideoView and calls updateState on every play-state change, which restarts that refresh loop;
 * setFullscreenState only relabels the fullscreen button. Back and menu actions are delegated to
 * the MenuListener installed by setMenu.
 */
package com.milarix.relplayvedioview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldafen.soldafen.R;

import java.util.Locale;

/**
 * 盖在 UniversalVideoView 上的控制条: 返回、标题、菜单、播放/暂停、进度、全屏。
 */
public class UniversalMediaController extends FrameLayout {

    /**
     * Screen-side hooks. initView receives the inflated root so extra views in it can be bound,
     * menu handles the menu button, and closeActivity handles back when not in fullscreen.
     */
    public interface MenuListener {
        void initView(View view);

        void menu(View view);

        void closeActivity();
    }

    private View mRoot;
    private View mTopBar;
    private View mBottomBar;
    private TextView mTitle;
    private TextView mPlayPause;
    private TextView mFullscreen;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private SeekBar mSeekBar;
    private UniversalVideoView mVideoView;
    private MenuListener mMenuListener;

    /**
     * Refresh loop: it repaints once, then re-posts itself every 1000 ms only while playing. Once
     * playback is paused or ends it stops until updateState runs it again.
     */
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mVideoView != null && mVideoView.isPlaying()) {
                postDelayed(this, 1000);
            }
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot false and then added explicitly, so mRoot is the layout's own
        // root view.
        mRoot = LayoutInflater.from(context).inflate(R.layout.uvv_player_controller, this, false);
        addView(mRoot);
        mTopBar = mRoot.findViewById(R.id.uvv_top_bar);
        mBottomBar = mRoot.findViewById(R.id.uvv_bottom_bar);
        mTitle = (TextView) mRoot.findViewById(R.id.uvv_title);
        mPlayPause = (TextView) mRoot.findViewById(R.id.uvv_play_pause);
        mFullscreen = (TextView) mRoot.findViewById(R.id.uvv_fullscreen);
        mCurrentTime = (TextView) mRoot.findViewById(R.id.uvv_current_time);
        mTotalTime = (TextView) mRoot.findViewById(R.id.uvv_total_time);
        mSeekBar = (SeekBar) mRoot.findViewById(R.id.uvv_seekbar);

        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bars follow the top bar's current visibility, so they always hide and show
                // together.
                int visibility = mTopBar.getVisibility() == VISIBLE ? GONE : VISIBLE;
                mTopBar.setVisibility(visibility);
                mBottomBar.setVisibility(visibility);
            }
        });
        mRoot.findViewById(R.id.uvv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        mRoot.findViewById(R.id.uvv_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuListener != null) {
                    mMenuListener.menu(v);
                }
            }
        });
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView == null) {
                    return;
                }
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });
        mFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView != null) {
                    // The video view applies orientation and window flags, then calls
                    // setFullscreenState to relabel this button.
                    mVideoView.setFullscreen(!mVideoView.isFullscreen());
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips the setProgress calls made in updateProgress, which would
                // otherwise seek to the position just read. Progress is in milliseconds because
                // max is the duration in ms.
                if (fromUser && mVideoView != null) {
                    mVideoView.seekTo(progress);
                    // Set here directly because the refresh loop may be stopped while paused.
                    mCurrentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // With no video view yet, this shows the play label and leaves the progress untouched.
        updateState();
    }

    /**
     * Package-private; UniversalVideoView.setMediaController calls it, and that call is how the
     * two are paired.
     */
    void setVideoView(UniversalVideoView videoView) {
        mVideoView = videoView;
        updateState();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMenu(MenuListener listener) {
        mMenuListener = listener;
        // listener must be non-null, and initView runs at once with the root view.
        listener.initView(mRoot);
    }

    /** 全屏时退出全屏, 否则关闭页面。 */
    public void onClickBack() {
        // Fullscreen takes priority: the first back only leaves fullscreen, and a second back
        // closes the screen through the listener.
        if (mVideoView != null && mVideoView.isFullscreen()) {
            mVideoView.setFullscreen(false);
        } else if (mMenuListener != null) {
            mMenuListener.closeActivity();
        }
    }

    void setFullscreenState(boolean fullscreen) {
        mFullscreen.setText(fullscreen ? "退出全屏" : "全屏");
        mFullscreen.setCompoundDrawablesWithIntrinsicBounds(
                fullscreen ? R.drawable.play_small_screen : R.drawable.play_full_screen, 0, 0, 0);
    }

    void updateState() {
        boolean playing = mVideoView != null && mVideoView.isPlaying();
        mPlayPause.setText(playing ? "暂停" : "播放");
        mPlayPause.setCompoundDrawablesWithIntrinsicBounds(
                playing ? R.drawable.play_pause_button : R.drawable.play_start_button, 0, 0, 0);
        // Removing the pending run first keeps a single chain of posts. Without this, each state
        // change would add another chain and refresh faster than once a second.
        removeCallbacks(mProgress);
        mProgress.run();
    }

    private void updateProgress() {
        if (mVideoView == null) {
            return;
        }
        // Duration is 0 before preparation, and MediaPlayer can report -1 when the length is
        // unknown; clamping keeps the seek bar max non-negative.
        int duration = Math.max(mVideoView.getDuration(), 0);
        int position = mVideoView.getCurrentPosition();
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
        mCurrentTime.setText(formatTime(position));
        mTotalTime.setText(formatTime(duration));
    }

    private static String formatTime(int ms) {
        // ms is truncated to whole seconds. For example, 3,725,400 ms gives 3725 s, which is 1
        // hour, so the text is "1:02:05"; 65,000 ms gives "01:05".
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so no posts run after the view has left the window.
        removeCallbacks(mProgress);
    }
}
