/*
 * Replay player that plays a path or URL with a MediaPlayer drawn on this SurfaceView.
 * setVideoPath builds a fresh player and prepares it asynchronously; start and seekTo calls that
 * arrive before preparation are remembered and applied in onPrepared. The surface callbacks attach
 * and detach the display as the surface comes and goes, independent of the player's lifetime.
 * Every play-state change calls the paired controller's updateState, and setFullscreen switches
 * the hosting Activity's orientation and fullscreen window flag.
 */
package com.milarix.relplayvedioview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * 回放播放器: MediaPlayer 画在 SurfaceView 上。
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Optional listener for fullscreen changes, for starts and pauses made through this view, and
     * for MediaPlayer buffering notices.
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mHolder;
    /**
     * Guards every player query. Before preparation, after an error or with no player, the
     * accessors return false or 0 instead of touching MediaPlayer.
     */
    private boolean mPrepared;
    /**
     * Whether playback should run. It survives preparation, so start() before prepare plays once
     * ready; pause and completion clear it.
     */
    private boolean mStartWanted;
    private boolean mFullscreen;
    /**
     * Pending seek in ms from a seekTo before preparation. 0 means none, so a deferred seek to 0
     * is dropped and playback begins at the start anyway.
     */
    private int mSeekWhenPrepared;
    private UniversalMediaController mController;
    private VideoViewCallback mCallback;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    public void setMediaController(UniversalMediaController controller) {
        mController = controller;
        controller.setVideoView(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mCallback = callback;
    }

    public void setVideoPath(String path) {
        // Any previous player is released first, so each path gets a new MediaPlayer; a null or
        // empty path leaves no player. mStartWanted is not cleared, so if playback was wanted
        // before, the new path starts as soon as it is prepared.
        release();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // For example, seekTo(30000) before prepare stores 30000. Here it is applied and
                // reset to 0, then playback starts if start() was already requested.
                if (mSeekWhenPrepared > 0) {
                    mp.seekTo(mSeekWhenPrepared);
                    mSeekWhenPrepared = 0;
                }
                if (mStartWanted) {
                    start();
                } else {
                    updateController();
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mCallback.onBufferingStart(mp);
                } else if (mCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mCallback.onBufferingEnd(mp);
                }
                // Returning false leaves the info unhandled for any other handling.
                return false;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mStartWanted = false;
                updateController();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so the completion listener is not also
                // called. Clearing mPrepared makes isPlaying and the time getters report idle.
                mPrepared = false;
                updateController();
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            // If the surface already exists it is attached now; otherwise surfaceCreated attaches
            // it later.
            if (mHolder != null) {
                mMediaPlayer.setDisplay(mHolder);
            }
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
            // A failed setup releases the half-built player, leaving this view with no player.
            release();
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    public void start() {
        mStartWanted = true;
        if (mPrepared) {
            // Before preparation only the wish is recorded; onPrepared calls start again.
            mMediaPlayer.start();
            if (mCallback != null) {
                mCallback.onStart(mMediaPlayer);
            }
        }
        updateController();
    }

    public void pause() {
        mStartWanted = false;
        // Pausing an idle or unprepared player is skipped, and no onPause callback fires.
        if (isPlaying()) {
            mMediaPlayer.pause();
            if (mCallback != null) {
                mCallback.onPause(mMediaPlayer);
            }
        }
        updateController();
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    boolean isFullscreen() {
        return mFullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        Context context = getContext();
        // Unwraps ContextWrapper layers down to the Activity. If none is found, only the flag,
        // controller and callback are updated.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (mController != null) {
            mController.setFullscreenState(fullscreen);
        }
        if (mCallback != null) {
            mCallback.onScaleChange(fullscreen);
        }
    }

    private void updateController() {
        if (mController != null) {
            mController.updateState();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the display is detached when the surface goes away. The player keeps its state, and
        // surfaceCreated re-attaches the next surface.
        mHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the player, so playing again needs a new setVideoPath.
        release();
    }
}
