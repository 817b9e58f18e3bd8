/*
 * Plays a video with the platform MediaPlayer drawn onto a TextureView, and reports to listeners
 * typed with the ijk IMediaPlayer interfaces. setVideoURI releases any previous player and opens a
 * new one asynchronously. start, pause and seekTo record a target state or a pending seek while
 * the player is not prepared, and onPrepared replays them. mCurrentState and mTargetState are
 * shared between callers and MediaPlayer callbacks, and the methods that touch the player are
 * synchronized on the view. The Surface comes from the TextureView's own callbacks, and onMeasure
 * keeps the video's aspect ratio unless full screen is set.
 */
package com.cyralin.eastfirst.business.video.view.widget.ijkplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放视图：在 TextureView 上用系统 MediaPlayer 播放视频，对外以 IMediaPlayer 的监听回调报告准备完成、
 * 播放结束、出错和缓冲信息。getCurrentStatue() 返回播放状态：-1 出错，0 空闲，1 准备中，2 已准备，
 * 3 播放中，4 暂停，5 播放完成。非全屏时按视频比例居中显示，全屏时铺满。
 */
public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private TextureView mTextureView;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    private Uri mUri;
    /**
     * The player's actual state; isInPlaybackState reads it to decide whether player calls are
     * allowed.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * The state the caller asked for. onPrepared starts playback when this is STATE_PLAYING, so a
     * start() made before preparation is not lost.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Seek position in ms requested before the player could seek; 0 means none.
     */
    private int mSeekWhenPrepared;
    /**
     * Video size in pixels, 0 until known. onMeasure fits the aspect ratio only when both values
     * are positive.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mFullScreen;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    /** 交给监听者的播放器对象 */
    private final IMediaPlayer mPlayerHandle = new IMediaPlayer() {
    };

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        // The TextureView is centred, so when onMeasure shrinks it the empty margins are equal on
        // both sides.
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A new source drops any seek still pending for the previous one.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    private synchronized void openVideo() {
        if (mUri == null) {
            return;
        }
        // release(false) keeps mTargetState, so a start() issued before this URI was set still
        // starts the new video once it is prepared.
        release(false);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mCurrentState = STATE_PREPARED;
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mPlayerHandle);
                    }
                    // The listener runs first, then the pending seek, then start. Playback
                    // therefore begins at the saved position.
                    if (mSeekWhenPrepared != 0) {
                        seekTo(mSeekWhenPrepared);
                    }
                    requestLayout();
                    if (mTargetState == STATE_PLAYING) {
                        start();
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mCurrentState = STATE_PLAYBACK_COMPLETED;
                    mTargetState = STATE_PLAYBACK_COMPLETED;
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mPlayerHandle);
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mCurrentState = STATE_ERROR;
                    mTargetState = STATE_ERROR;
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(mPlayerHandle, what, extra);
                    }
                    // Returning true tells MediaPlayer the error is handled, so it does not also
                    // call the completion listener.
                    return true;
                }
            });
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mPlayerHandle, what, extra);
                    }
                    return true;
                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    // A size change requests a new layout, and onMeasure recomputes the
                    // TextureView size from the new numbers.
                    requestLayout();
                }
            });
            mMediaPlayer.setDataSource(getContext(), mUri);
            // If the texture is not ready yet, the player prepares without a surface;
            // onSurfaceTextureAvailable attaches one later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mPlayerHandle, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private boolean isInPlaybackState() {
        // Playable means a player exists and is prepared, playing, paused or completed.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public synchronized void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // Set whether or not the player is ready, so that onPrepared can carry out a start that
        // came too early.
        mTargetState = STATE_PLAYING;
    }

    public synchronized void pause() {
        // Pausing when nothing is playing, for example after completion, leaves mCurrentState
        // unchanged but still sets the target to paused.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * 停止播放并释放播放器，可在后台线程调用
     */
    public void stopPlayback() {
        release(true);
    }

    private synchronized void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            try {
                // The player is reset and then released. Any exception is printed, and the
                // reference is dropped either way.
                mMediaPlayer.reset();
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
            // Back to idle, so isInPlaybackState is false and every query returns its default
            // value.
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                // Only stopPlayback clears the target; reopening a video keeps it.
                mTargetState = STATE_IDLE;
            }
        }
    }

    public synchronized void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // Kept until onPrepared. seekTo(0) before preparation stores 0, which means no seek,
            // and playback starts from the beginning anyway.
            mSeekWhenPrepared = msec;
        }
    }

    public synchronized boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public synchronized int getDuration() {
        // -1 means the duration is not known yet.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    public synchronized int getCurrentPosition() {
        // 0 until the player is prepared.
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getCurrentStatue() {
        // Returns one of the STATE_ constants and is not synchronized.
        return mCurrentState;
    }

    /**
     * 当前画面
     */
    public Bitmap getBitmap() {
        // Copies the frame shown now; the result is null while the TextureView has no surface
        // texture.
        return mTextureView.getBitmap();
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        requestLayout();
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        LayoutParams lp = (LayoutParams) mTextureView.getLayoutParams();
        // In full screen, or before both sizes are known, the TextureView simply fills the frame.
        int targetWidth = LayoutParams.MATCH_PARENT;
        int targetHeight = LayoutParams.MATCH_PARENT;
        // 非全屏时按视频宽高比缩放到视图内
        if (!mFullScreen && mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
            // Example: a 1280x720 video in a 1080x1080 view gives 1280*1080 > 1080*720, so width
            // stays 1080 and height becomes 1080*720/1280 = 607. A 720x1280 video fails the test
            // and gets height 1080 and width 607.
            if (mVideoWidth * height > width * mVideoHeight) {
                targetWidth = width;
                targetHeight = width * mVideoHeight / mVideoWidth;
            } else {
                targetHeight = height;
                targetWidth = height * mVideoWidth / mVideoHeight;
            }
        }
        // setLayoutParams requests another layout, so it is skipped when the size is unchanged.
        // The second super.onMeasure measures the child at its new size within this same pass.
        if (lp.width != targetWidth || lp.height != targetHeight) {
            lp.width = targetWidth;
            lp.height = targetHeight;
            mTextureView.setLayoutParams(lp);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface is kept so that a player opened after this point can attach it in openVideo.
        mSurface = new Surface(surfaceTexture);
        synchronized (this) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            if (mMediaPlayer != null) {
                // The player is detached before the Surface is released, so it never holds a
                // released surface.
                mMediaPlayer.setSurface(null);
            }
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
