/*
 * Drives a touch-controlled video player overlay around an IjkVideoView found in a supplied root
 * view, registering itself as the player's touch, prepared, completion, error and info listener.
 * Player callbacks and button clicks funnel into setPlayerState, which picks the control layout
 * and starts or cancels two timers: a one-second progress refresher and a one-shot auto-hide. In
 * landscape, horizontal drags seek and vertical drags change music volume, each showing a floating
 * dialog, and the seek is applied on finger lift. Play, pause and end events are logged with the
 * bound news entity, the played time and the channel.
 */
package com.cyralin.eastfirst.business.video.view.widget.ijkplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.time.TimeFormatter;
import com.cyralin.eastfirst.business.video.impl.VideoOperationLogger;
import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.widget.VideoAdView;
import com.cyralin.eastfirst.business.video.view.widget.VideoShareView;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Holds one player overlay's views and gesture state; the context must be an Activity for
 * orientation, timer and logging paths, and several paths also require a BaseActivity or a bound
 * NewsEntity.
 */
public class VideoPlayerView implements View.OnTouchListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
  // player states as returned by IjkVideoView.getCurrentStatue()
  private static final int STATE_ERROR = -1;
  /**
   * There is no constant for the value 2, so toggleControls and setPlayerState do nothing for a
   * status of 2.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_PREPARING = 1;
  private static final int STATE_PLAYING = 3;
  private static final int STATE_PAUSED = 4;
  private static final int STATE_COMPLETED = 5;

  /**
   * Both timers are static, so they are shared by every instance: starting or cancelling one
   * instance's timer replaces or stops the timer of any other instance.
   */
  private static Timer progressTimer;
  private static Timer hideTimer;
  private Context context;
  private View rootView;
  private AudioManager audioManager;
  /**
   * Finger position at ACTION_DOWN; every ACTION_MOVE measures its drag from this point, not from
   * the previous move.
   */
  private float touchDownX;
  private float touchDownY;
  /**
   * Music-stream volume read when a vertical drag is recognised; each later move sets the volume
   * relative to this value.
   */
  private int startVolume;
  private int screenWidth;
  /**
   * Playback position captured when a horizontal drag is recognised, the base that adjustProgress
   * offsets by the drag distance.
   */
  private int touchStartPosition;
  /**
   * Clamped seek position computed by adjustProgress and applied only at ACTION_UP.
   */
  private int seekTargetPosition;
  private Dialog volumeDialog;
  private Dialog progressDialog;
  private ProgressBar volumeProgress;
  private IjkVideoView videoView;
  private TextView titleView;
  private ProgressBar loadingProgress;
  private ProgressBar bottomProgress;
  private LinearLayout bottomLayout;
  private LinearLayout topLayout;
  private SeekBar seekBar;
  private TextView totalTimeText;
  private TextView currentTimeText;
  private ImageView fullscreenButton;
  private ImageView playButton;
  private ImageView backButton;
  private ImageView thumbnailView;
  private ProgressBar durationProgress;
  private TextView currentTimeView;
  private TextView durationView;
  private ImageView durationTipIcon;
  /**
   * Last frame grabbed on pause, shown in the thumbnail so the paused picture stays on screen.
   */
  private Bitmap lastFrame;
  private VideoAdView adView;
  private VideoShareView shareView;
  /**
   * Gesture mode flags, cleared on each ACTION_DOWN; once one is set it stays set until the next
   * touch, so a drag never switches between seeking and volume.
   */
  private boolean isAdjustingVolume = false;
  private boolean isAdjustingProgress = false;
  /**
   * Milliseconds counted by the progress timer, 1000 per tick while playing; reported with each
   * logged event.
   */
  private long playedTime = 0;
  private NewsEntity newsEntity;
  private String videoId;
  private String adSource;
  private String channel;
  private int screenHeight;
  private VideoActionListener actionListener;

  /**
   * Screen width and height are read once here, so later orientation changes do not update the
   * values used to scale drags.
   */
  public VideoPlayerView(Context context, View rootView) {
    this.rootView = rootView;
    this.context = context;
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    initViews();
    setListeners();
  }

  /**
   * Binds every view from the root and registers this object as the IjkVideoView's touch and
   * player listener.
   */
  public void initViews() {
    videoView = (IjkVideoView) rootView.findViewById(R.id.ijkVideoView);
    videoView.setOnTouchListener(this);
    videoView.setOnPreparedListener(this);
    videoView.setOnCompletionListener(this);
    videoView.setOnErrorListener(this);
    videoView.setOnInfoListener(this);
    titleView = (TextView) rootView.findViewById(com.cyralin.eastnews.R.id.title);
    loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progressbar);
    bottomProgress = (ProgressBar) rootView.findViewById(R.id.bottom_progressbar);
    bottomLayout = (LinearLayout) rootView.findViewById(R.id.layout_bottom);
    topLayout = (LinearLayout) rootView.findViewById(R.id.layout_top);
    seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
    totalTimeText = (TextView) rootView.findViewById(R.id.all_time);
    currentTimeText = (TextView) rootView.findViewById(com.cyralin.eastnews.R.id.time);
    fullscreenButton = (ImageView) rootView.findViewById(R.id.full);
    playButton = (ImageView) rootView.findViewById(R.id.player_btn);
    backButton = (ImageView) rootView.findViewById(R.id.back);
    thumbnailView = (ImageView) rootView.findViewById(R.id.iv_video_thumb);
    adView = (VideoAdView) rootView.findViewById(R.id.videoAdView);
    shareView = (VideoShareView) rootView.findViewById(R.id.videoShareView);
    // Runs after backButton is found, since it sets that view's visibility from the current
    // orientation.
    updateBackButton();
  }

  /**
   * Wires the seek bar, back, play, fullscreen, share and replay controls; must run after
   * initViews because every listener is set on a view found there.
   */
  private void setListeners() {
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeking from the bar is allowed only while playing or paused; drags while preparing,
        // idle or completed are ignored.
        if (videoView.getCurrentStatue() == STATE_PLAYING ||
            videoView.getCurrentStatue() == STATE_PAUSED) {
          if (fromUser) {
            // The bar runs from 0 to 100, so with a 200000 ms video and progress 25 the seek
            // target is 200000 * 25 / 100 = 50000 ms.
            long newPosition = videoView.getDuration() * progress / 100;
            videoView.seekTo((int) newPosition);
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    // Returns to portrait if currently landscape, leaves full screen and hides the ad view;
    // nothing happens unless the context is an Activity.
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (context != null && context instanceof Activity) {
          int orientation = getScreenOrientation((Activity) context);
          if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }
          VideoPlayerManager.getInstance((Activity) context).setFullScreen(false);
          adView.setVisibility(View.GONE);
        }
      }
    });
    // Toggles between pause and resume based on the player's live playing flag, logging the
    // matching action.
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (videoView == null || context == null || !(context instanceof Activity)) {
          return;
        }
        if (videoView.isPlaying()) {
          pauseVideo();
          reportPlayEvent("pause",channel);
          // The pause ad is requested only in landscape and reads type and URL from newsEntity, so
          // bindNewsEntity must have run first.
          if (getScreenOrientation((Activity) context) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            adView.setAdParams(newsEntity.getType(), newsEntity.getUrl(), adSource);
            adView.loadAd();
          }
        } else {
          resumeVideo();
          reportPlayEvent("play",channel);
        }
      }
    });
    // Flips the requested orientation between portrait and landscape.
    fullscreenButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (context != null && context instanceof Activity) {
          int orientation = getScreenOrientation((Activity) context);
          if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The ad manager is released only when switching to landscape.
            adView.releaseAdManager();
          }
          // Runs for both directions, so full screen is switched off and the ad hidden whichever
          // orientation was requested.
          VideoPlayerManager.getInstance((Activity) context).setFullScreen(false);
          adView.setVisibility(View.GONE);
        }
      }
    });
    // Share clicks are forwarded to the action listener and dropped when none is set.
    shareView.setOnShareListener(new VideoShareView.OnShareListener() {
      @Override
      public void onShare() {
        if (actionListener != null) {
          actionListener.onShareClick();
        }
      }
    });
    // Replay restarts through resumeVideo, which calls start on the existing video view and enters
    // the playing state.
    shareView.setOnReplayListener(new VideoShareView.OnReplayListener() {
      @Override
      public void onReplay() {
        if (videoView != null) {
          resumeVideo();
          reportPlayEvent("play",channel);
        }
      }
    });
  }

  /**
   * Stores the entity used by logging and pause ads, then loads its first lbimg image into the
   * thumbnail, or an empty address when the list is null or empty, with the night background as
   * placeholder.
   */
  public void bindNewsEntity(NewsEntity newsEntity) {
    this.newsEntity = newsEntity;
    if (newsEntity.getLbimg() == null || newsEntity.getLbimg().size() == 0) {
      ImageLoader.loadOriginalWithPlaceholder(context.getApplicationContext(), thumbnailView,
          "", R.drawable.video_detail_backgroud_night);
    } else {
      ImageLoader.loadOriginalWithPlaceholder(context.getApplicationContext(), thumbnailView,
          newsEntity.getLbimg().get(0).getSrc(), R.drawable.video_detail_backgroud_night);
    }
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public void setVideoId(String videoId) {
    this.videoId = videoId;
  }

  public void setAdSource(String adSource) {
    this.adSource = adSource;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  /**
   * Returns the timer-counted play time in milliseconds; it is zeroed whenever the preparing state
   * is entered.
   */
  public long getPlayedTime() {
    return playedTime;
  }

  /**
   * Pauses, switches to the paused layout (which shows the thumbnail), then replaces the thumbnail
   * image with the current frame; if no frame is returned, the thumbnail keeps its previous image.
   */
  public void pauseVideo() {
    videoView.pause();
    setPlayerState(STATE_PAUSED);
    playButton.setImageResource(R.drawable.video_start);
    lastFrame = videoView.getBitmap();
    if (lastFrame != null) {
      thumbnailView.setImageBitmap(lastFrame);
      thumbnailView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Starts playback and enters the playing state, which restarts the progress timer and schedules
   * the controls to hide after 500 ms.
   */
  public void resumeVideo() {
    videoView.start();
    setPlayerState(STATE_PLAYING);
    playButton.setImageResource(R.drawable.video_stop);
  }

  /**
   * Shows the back button only when the orientation reads as SCREEN_ORIENTATION_LANDSCAPE and
   * hides it otherwise; it does nothing when the context is null.
   */
  public void updateBackButton() {
    if (context != null) {
      int orientation = getScreenOrientation((Activity) context);
      if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
        backButton.setVisibility(View.VISIBLE);
      }else {
        backButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Replaces the context that orientation checks, dialogs, timers and logging all read.
   */
  public void setContext(Context context) {
    this.context = context;
  }

  public void setActionListener(VideoActionListener actionListener) {
    this.actionListener = actionListener;
  }

  /**
   * Context is cleared first, so timer ticks and touch moves that are still pending stop at their
   * context checks; both timers are then cancelled. Only dialogs that are showing
   * are dismissed and dropped.
   */
  public void release() {
    this.context = null;
    cancelProgressTimer();
    cancelHideTimer();
    if (volumeDialog != null && volumeDialog.isShowing()) {
      volumeDialog.dismiss();
      volumeDialog = null;
    }
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Derives the orientation from the display rotation and its current size, because the same
   * rotation means portrait on a device whose natural orientation is portrait and landscape on one
   * whose natural orientation is landscape.
   */
  @TargetApi(8)
  public int getScreenOrientation(Activity activity) {
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    // If the rotation is 0 or 180 and height exceeds width, or 90 or 270 and width exceeds height,
    // the device is treated as naturally portrait. A 1080x1920 phone at ROTATION_90 reports
    // 1920x1080 and gives LANDSCAPE.
    int orientation;
    // if the device's natural orientation is portrait:
    if ((rotation == Surface.ROTATION_0
        || rotation == Surface.ROTATION_180) && height > width ||
        (rotation == Surface.ROTATION_90
            || rotation == Surface.ROTATION_270) && width > height) {
      switch (rotation) {
        case Surface.ROTATION_0:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_90:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_180:
          orientation =
              ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        case Surface.ROTATION_270:
          orientation =
              ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        default:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
      }
    }
    // if the device's natural orientation is landscape or if the device
    // is square:
    else {
      // Naturally landscape or square displays land here; for example, a 1920x1080 display at
      // ROTATION_0 gives LANDSCAPE and at ROTATION_90 gives PORTRAIT.
      switch (rotation) {
        case Surface.ROTATION_0:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_90:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_180:
          orientation =
              ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        case Surface.ROTATION_270:
          orientation =
              ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        default:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
      }
    }

    // Callers compare the result only with SCREEN_ORIENTATION_LANDSCAPE, so a REVERSE_LANDSCAPE
    // result takes their non-landscape path.
    return orientation;
  }

  /**
   * 以下为增加事件,操作播放窗口的声音或进度方法
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Always returns true, so the video view consumes every touch and the gesture stream keeps
    // arriving here.
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // 为了监听横向和竖向
        touchDownX = x;
        touchDownY = y;
        // 声音调节标识
        isAdjustingVolume = false;
        // Without this reset, a previous drag's mode would carry into a plain tap and suppress
        // toggling the controls.
        isAdjustingProgress = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // After release clears the context, moves are consumed but do nothing.
        if (context == null || !(context instanceof Activity)) {
          return true;
        }
        float deltaX = x - touchDownX;
        float deltaY = y - touchDownY;
        float absDeltaX = Math.abs(deltaX);
        float absDeltaY = Math.abs(deltaY);
        // The mode is chosen once per gesture, only in landscape, when either axis first moves
        // past 80 px. Horizontal wins ties: with deltaX 90 and deltaY 120, absDeltaX >= 80 selects
        // seeking.
        if (getScreenOrientation((Activity) context) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            && !isAdjustingProgress && !isAdjustingVolume) {
          if (absDeltaX > 80 || absDeltaY > 80) {
            if (absDeltaX >= 80) {
              isAdjustingProgress = true;
              touchStartPosition = videoView.getCurrentPosition();
            } else {
              isAdjustingVolume = true;
              startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
          }
        }
        // 如果每次触摸屏幕后第一次ACTION_MOVE是调节竖直方向，那么不会去调节进度
        if (isAdjustingProgress) {
          adjustProgress(deltaX);
        }
        if (isAdjustingVolume) {
          // Screen y grows downward, so the sign is flipped to make an upward drag a positive
          // volume change.
          adjustVolume(-deltaY);
        }
        break;
      case MotionEvent.ACTION_UP:
        // Both dialogs are dismissed but kept, so the next drag reuses them.
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        if (volumeDialog != null) {
          volumeDialog.dismiss();
        }
        // The seek is applied only on lift, then both bars are synced. A 41% target in a 600000 ms
        // video sets them to 246000 * 100 / 600000 = 41; a zero duration divides by 1 instead.
        if (isAdjustingProgress) {
          videoView.seekTo(seekTargetPosition);
          int duration = videoView.getDuration();
          int progress = seekTargetPosition * 100 / (duration == 0 ? 1 : duration);
          seekBar.setProgress(progress);
          bottomProgress.setProgress(progress);
        }
        // Only a tap with no drag mode toggles the controls.
        if (!isAdjustingProgress && !isAdjustingVolume) {
          toggleControls();
        }
        // Every lift restarts progress updates and schedules the controls to hide after 2500 ms.
        startProgressTimer();
        scheduleHideControls(2500);
        break;
    }
    return true;
  }

  /**
   * 声音调整的代码在这
   */
  private void adjustVolume(float deltaY) {
    // Skips all work unless the context is a BaseActivity that is not flagged destroyed, so no
    // dialog is built or shown for a dead screen.
    if (context == null || !(context instanceof BaseActivity) ||
        (((BaseActivity) context).isDestroyedFlag())) {
      return;
    }
    // The volume dialog is built once and reused; its window flags keep it from taking focus or
    // touches, so the drag keeps reaching the video view.
    if (volumeDialog == null) {
      View localView = LayoutInflater.from(context).inflate(R.layout.jc_volume_dialog, null);
      volumeProgress = (ProgressBar) localView.findViewById(R.id.volume_progressbar);
      volumeDialog = new Dialog(context, R.style.jc_style_dialog_progress);
      volumeDialog.setContentView(localView);
      volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      volumeDialog.getWindow().setLayout(-2, -2);
      WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();
      localLayoutParams.gravity = 19;
      localLayoutParams.x = context.getResources().getDimensionPixelOffset(R.dimen.jc_volume_dialog_margin_left);
      volumeDialog.getWindow().setAttributes(localLayoutParams);
    }
    // Shown on the first adjusting move of each drag.
    if (!volumeDialog.isShowing()) {
      volumeDialog.show();
    }
    // This holds the stream's maximum volume; the drag is scaled so that a third of the screen
    // height spans the full range.
    int height = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int change = 0;
    int progress = 0;
    if (screenHeight != 0) {
      // With max 15, screen height 1080 and a 120 px upward drag, the change is 15 * 120 * 3 /
      // 1080 = 5 steps. With startVolume 6, progress is 6 * 100 / 15 + 120 * 3 * 100 / 1080 = 40 +
      // 33.3, which truncates to 73.
      change = (int) ((height * deltaY * 3) / screenHeight);
      progress = height + deltaY * 3 * 100 != 0
          ? (int) (startVolume * 100 / height + deltaY * 3 * 100 / screenHeight) : 0;
    }
    // The volume is set as an absolute startVolume plus the change, with flags 0.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (startVolume + change), 0);
    volumeProgress.setProgress(progress);
  }

  /**
   * 触屏滑动时调整播放进度
   */
  private void adjustProgress(float deltaX) {
    // Same BaseActivity and destroyed-flag guard as adjustVolume.
    if (context == null || !(context instanceof BaseActivity)
        || (((BaseActivity) context).isDestroyedFlag())) {
      return;
    }
    // Built once and reused, with its text, bar and direction icon views kept in fields for later
    // moves.
    if (progressDialog == null) {
      View localView = LayoutInflater.from(context).inflate(R.layout.jc_progress_dialog, null);
      durationProgress = (ProgressBar)
          localView.findViewById(R.id.duration_progressbar);
      currentTimeView = (TextView)
          localView.findViewById(R.id.tv_current);
      durationView = (TextView)
          localView.findViewById(R.id.tv_duration);
      durationTipIcon = (ImageView)
          localView.findViewById(R.id.duration_image_tip);
      progressDialog = new Dialog(context, R.style.jc_style_dialog_progress);
      progressDialog.setContentView(localView);
      progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      progressDialog.getWindow().setLayout(-2, -2);
      WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
      localLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      localLayoutParams.y = context.getResources().getDimensionPixelOffset(R.dimen.jc_progress_dialog_margin_top);
      progressDialog.getWindow().setAttributes(localLayoutParams);
    }
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
    int duration = videoView.getDuration();
    // A full screen-width drag moves by the whole duration. With duration 600000, width 1920,
    // start 100000 and deltaX 480, the target is 100000 + 600000 * 480 / 1920 = 250000 ms.
    seekTargetPosition = (int) (touchStartPosition + duration * deltaX / screenWidth);
    // Clamped to [0, duration] so over-long drags stop at the start or end.
    if (seekTargetPosition > duration) {
      seekTargetPosition = duration;
    }
    if (seekTargetPosition < 0) {
      seekTargetPosition = 0;
    }
    currentTimeView.setText(TimeFormatter.formatTime(seekTargetPosition));
    durationView.setText(" / " + TimeFormatter.formatTime(duration));
    // Progress is a 0 to 100 percentage; a zero duration divides by 1.
    durationProgress.setProgress(seekTargetPosition * 100 / (duration == 0 ? 1 : duration));
    // Positive deltaX (rightward) shows the forward icon; zero or negative shows the backward
    // icon.
    if (deltaX > 0) {
      durationTipIcon.setBackgroundResource(R.drawable.jc_forward_icon);
    } else {
      durationTipIcon.setBackgroundResource(R.drawable.jc_backward_icon);
    }
  }

  /**
   * Visibility of bottomLayout decides whether the tap hides or shows controls, and the player
   * state picks which layout; idle, error and status 2 do nothing.
   */
  private void toggleControls() {
    if (videoView.getCurrentStatue() == STATE_PREPARING) {
      if (bottomLayout.getVisibility() == View.VISIBLE) {
        hideControls();
      } else {
        showLoadingControls();
      }
    } else if (videoView.getCurrentStatue() == STATE_PLAYING) {
      if (bottomLayout.getVisibility() == View.VISIBLE) {
        hidePlayingControls();
      } else {
        showPlayingControls();
      }
    } else if (videoView.getCurrentStatue() == STATE_PAUSED) {
      if (bottomLayout.getVisibility() == View.VISIBLE) {
        hidePausedControls();
      } else {
        showPausedControls();
      }
    } else if (videoView.getCurrentStatue() == STATE_COMPLETED) {
      if (bottomLayout.getVisibility() == View.VISIBLE) {
        hideCompletedControls();
      } else {
        showCompletedControls();
      }
    }
  }

  /**
   * Cancels any running progress timer first, so at most one exists across all instances.
   */
  protected void startProgressTimer() {
    cancelProgressTimer();
    // First tick runs immediately, then every 1000 ms on the timer thread; each tick hops to the
    // UI thread because it touches views.
    progressTimer = new Timer();
    progressTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Checked on the timer thread, so ticks after release stop without posting.
        if (context != null && context instanceof Activity) {
          ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Passing 0 means the secondary (buffered) progress is left untouched.
              if (videoView.getCurrentStatue() == STATE_PLAYING
                  || videoView.getCurrentStatue() == STATE_PAUSED) {
                refreshProgress(0);
                // Adds 1000 per tick while playing, so playedTime counts timer seconds
                // rather than media position. resetProgress zeroes it when preparing starts.
                if (videoView.getCurrentStatue() == STATE_PLAYING) {
                  playedTime += 1000;
                }
              }
            }
          });
        }
      }
    }, 0, 1000);
  }

  /**
   * One-shot timer replacing any pending one; after the delay it hides both bars and the play
   * button and shows the thin bottom progress bar.
   */
  private void scheduleHideControls(int delay) {
    cancelHideTimer();
    hideTimer = new Timer();
    hideTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        if (context != null && context instanceof Activity) {
          ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Skipped when idle, error or completed, so those layouts keep their controls
              // visible.
              if (videoView.getCurrentStatue() != STATE_IDLE &&
                  videoView.getCurrentStatue() != STATE_ERROR &&
                  videoView.getCurrentStatue() != STATE_COMPLETED) {
                bottomLayout.setVisibility(View.INVISIBLE);
                topLayout.setVisibility(View.INVISIBLE);
                bottomProgress.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
              }
            }
          });
        }
      }
    }, delay);
  }

  /**
   * Cancels and drops the shared timer; safe to call when none is running.
   */
  protected void cancelProgressTimer() {
    if (progressTimer != null) {
      progressTimer.cancel();
      progressTimer = null;
    }
  }

  private void cancelHideTimer() {
    if (hideTimer != null) {
      hideTimer.cancel();
      hideTimer = null;
    }
  }

  /**
   * Computes percent played from the live position and duration; at 30000 of 120000 ms that gives
   * 25, and a zero duration divides by 1.
   */
  protected void refreshProgress(int progress) {
    int position = videoView.getCurrentPosition();
    int duration = videoView.getDuration();
    int progressValue = position * 100 / (duration == 0 ? 1 : duration);
    updateProgressUi(progressValue, progress, position, duration);
  }

  /**
   * A zero value for either progress leaves that bar unchanged, so a tick at position 0 does not
   * overwrite a seek-bar value; the time labels are always rewritten.
   */
  protected void updateProgressUi(int progress, int secProgress, int currentPosition, int totalDuration) {
    if (progress != 0) {
      seekBar.setProgress(progress);
      bottomProgress.setProgress(progress);
    }
    if (secProgress != 0) {
      seekBar.setSecondaryProgress(secProgress);
      bottomProgress.setSecondaryProgress(secProgress);
    }
    currentTimeText.setText(TimeFormatter.formatTime(currentPosition));
    totalTimeText.setText(TimeFormatter.formatTime(totalDuration));
  }

  /**
   * Zeroes played time, both bars and both labels, called when preparing starts.
   */
  protected void resetProgress() {
    playedTime = 0;
    seekBar.setProgress(0);
    seekBar.setSecondaryProgress(0);
    bottomProgress.setProgress(0);
    bottomProgress.setSecondaryProgress(0);
    currentTimeText.setText(TimeFormatter.formatTime(0));
    totalTimeText.setText(TimeFormatter.formatTime(0));
  }

  /**
   * Loading layout: bars shown, spinner on, play button, thumbnail and thin progress hidden.
   */
  private void showLoadingControls() {
    topLayout.setVisibility(View.VISIBLE);
    bottomLayout.setVisibility(View.VISIBLE);
    playButton.setVisibility(View.INVISIBLE);
    thumbnailView.setVisibility(View.INVISIBLE);
    loadingProgress.setVisibility(View.VISIBLE);
    bottomProgress.setVisibility(View.INVISIBLE);
    shareView.setVisibility(View.GONE);
    adView.setVisibility(View.GONE);
  }

  /**
   * Hides everything including the thumbnail and thin progress bar.
   */
  private void hideControls() {
    topLayout.setVisibility(View.INVISIBLE);
    bottomLayout.setVisibility(View.INVISIBLE);
    playButton.setVisibility(View.INVISIBLE);
    thumbnailView.setVisibility(View.INVISIBLE);
    bottomProgress.setVisibility(View.INVISIBLE);
    shareView.setVisibility(View.GONE);
    adView.setVisibility(View.GONE);
  }

  /**
   * Playing layout with the stop icon on the play button and the thumbnail hidden.
   */
  private void showPlayingControls() {
    topLayout.setVisibility(View.VISIBLE);
    bottomLayout.setVisibility(View.VISIBLE);
    playButton.setImageResource(R.drawable.video_stop);
    playButton.setVisibility(View.VISIBLE);
    thumbnailView.setVisibility(View.INVISIBLE);
    loadingProgress.setVisibility(View.INVISIBLE);
    bottomProgress.setVisibility(View.INVISIBLE);
    shareView.setVisibility(View.GONE);
    adView.setVisibility(View.GONE);
  }

  private void hidePlayingControls() {
    topLayout.setVisibility(View.INVISIBLE);
    bottomLayout.setVisibility(View.INVISIBLE);
    playButton.setVisibility(View.INVISIBLE);
    thumbnailView.setVisibility(View.INVISIBLE);
    loadingProgress.setVisibility(View.INVISIBLE);
    bottomProgress.setVisibility(View.INVISIBLE);
    bottomProgress.setVisibility(View.VISIBLE);
    shareView.setVisibility(View.GONE);
    adView.setVisibility(View.GONE);
  }

  /**
   * Paused layout keeps the thumbnail visible so the last frame or cover stays on screen.
   */
  private void showPausedControls() {
    topLayout.setVisibility(View.VISIBLE);
    bottomLayout.setVisibility(View.VISIBLE);
    playButton.setImageResource(R.drawable.video_start);
    playButton.setVisibility(View.VISIBLE);
    thumbnailView.setVisibility(View.VISIBLE);
    loadingProgress.setVisibility(View.INVISIBLE);
    bottomProgress.setVisibility(View.INVISIBLE);
    shareView.setVisibility(View.GONE);
    adView.setVisibility(View.GONE);
  }

  /**
   * Hides the bars but leaves the thumbnail and thin progress bar visible.
   */
  private void hidePausedControls() {
    topLayout.setVisibility(View.INVISIBLE);
    bottomLayout.setVisibility(View.INVISIBLE);
    playButton.setVisibility(View.INVISIBLE);
    thumbnailView.setVisibility(View.VISIBLE);
    loadingProgress.setVisibility(View.INVISIBLE);
    bottomProgress.setVisibility(View.VISIBLE);
    shareView.setVisibility(View.GONE);
    adView.setVisibility(View.GONE);
  }

  /**
   * Completed layout with play icon and thumbnail visible.
   */
  private void showCompletedControls() {
    topLayout.setVisibility(View.VISIBLE);
    bottomLayout.setVisibility(View.VISIBLE);
    playButton.setImageResource(R.drawable.video_start);
    playButton.setVisibility(View.VISIBLE);
    thumbnailView.setVisibility(View.VISIBLE);
    loadingProgress.setVisibility(View.INVISIBLE);
    bottomProgress.setVisibility(View.INVISIBLE);
    shareView.setVisibility(View.GONE);
    adView.setVisibility(View.GONE);
  }

  /**
   * Hides the bars but keeps the play button, thumbnail and thin progress bar visible.
   */
  private void hideCompletedControls() {
    topLayout.setVisibility(View.INVISIBLE);
    bottomLayout.setVisibility(View.INVISIBLE);
    playButton.setImageResource(R.drawable.video_start);
    playButton.setVisibility(View.VISIBLE);
    thumbnailView.setVisibility(View.VISIBLE);
    loadingProgress.setVisibility(View.INVISIBLE);
    bottomProgress.setVisibility(View.VISIBLE);
    shareView.setVisibility(View.GONE);
    adView.setVisibility(View.GONE);
  }

  /**
   * Used for errors: only the play button remains visible.
   */
  private void showIdleControls() {
    topLayout.setVisibility(View.INVISIBLE);
    bottomLayout.setVisibility(View.INVISIBLE);
    playButton.setImageResource(R.drawable.video_start);
    playButton.setVisibility(View.VISIBLE);
    thumbnailView.setVisibility(View.INVISIBLE);
    loadingProgress.setVisibility(View.INVISIBLE);
    bottomProgress.setVisibility(View.INVISIBLE);
    shareView.setVisibility(View.GONE);
    adView.setVisibility(View.GONE);
  }

  /**
   * 上报播放时的各种操作消息
   */
  private void reportPlayEvent(String action,String channel) {
    // All numeric values are sent as strings; newsEntity must be bound, and playedTime is the
    // timer count, not the media position.
    VideoOperationLogger.getInstance(context).postOperationLog(newsEntity.getType(),
        videoId,
        newsEntity.getVideo_link(),
        ("" + newsEntity.getVideoalltime()),
        ("" + playedTime),
        ("" + videoView.getCurrentPosition()),
        action,
        channel);
  }

  /**
   * Central state switch: each case sets timers and the matching layout.
   */
  public void setPlayerState(int state) {
    switch (state) {
      case STATE_ERROR:
        cancelProgressTimer();
        cancelHideTimer();
        showIdleControls();
        break;
      case STATE_PREPARING:
        resetProgress();
        cancelProgressTimer();
        cancelHideTimer();
        showLoadingControls();
        break;
      case STATE_PLAYING:
        startProgressTimer();
        // Playing starts the per-second refresh and hides the controls after 500 ms.
        scheduleHideControls(500);
        showPlayingControls();
        break;
      case STATE_PAUSED:
        cancelProgressTimer();
        cancelHideTimer();
        showPausedControls();
        break;
      case STATE_COMPLETED:
        cancelProgressTimer();
        cancelHideTimer();
        showCompletedControls();
        // Completion forces both bars to 100 and copies the total-time label into the current-time
        // label.
        seekBar.setProgress(100);
        bottomProgress.setProgress(100);
        currentTimeText.setText(totalTimeText.getText().toString());
        break;
    }
    // Runs for every state and casts the context to Activity, so the context must be a live
    // Activity whenever the state changes.
    VideoPlayerManager.getInstance((Activity) context).setFullScreen(false);
  }

  /**
   * Returns to portrait if in landscape before showing the share view.
   */
  private void showShareView() {
    if (context != null && context instanceof Activity) {
      int orientation = getScreenOrientation((Activity) context);
      if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      shareView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Playback starting after preparation goes straight to the playing state.
   */
  @Override
  public void onPrepared(IMediaPlayer iMediaPlayer) {
    setPlayerState(STATE_PLAYING);
  }

  /**
   * Logs the end, switches to the completed layout and shows the share view.
   */
  @Override
  public void onCompletion(IMediaPlayer iMediaPlayer) {
    reportPlayEvent("playend",channel);
    setPlayerState(STATE_COMPLETED);
    showShareView();
  }

  /**
   * Errors are logged as a pause, show the idle layout and the share view, and return false.
   */
  @Override
  public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
    reportPlayEvent("pause",channel);
    setPlayerState(STATE_ERROR);
    showShareView();
    return false;
  }

  /**
   * Only the loading spinner reacts: hidden when video or audio rendering starts or buffering
   * ends, shown when buffering starts; other codes are ignored and false is returned.
   */
  @Override
  public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
    switch (i) {
      case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        loadingProgress.setVisibility(View.GONE);
        break;
      case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
        loadingProgress.setVisibility(View.VISIBLE);
        break;
      case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
        loadingProgress.setVisibility(View.GONE);
        break;
      case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
        loadingProgress.setVisibility(View.GONE);
        break;
    }
    return false;
  }
}
