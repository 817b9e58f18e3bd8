/*
 * A RelativeLayout that inflates a video item layout, finds its IjkVideoView and wraps it in a
 * VideoPlayerView controller, exposing play, pause, resume, stop and release to callers. play()
 * logs a pause event for a clip still playing, loads the new item's metadata into the controller,
 * then stops current playback on a background executor and starts the new link back on the UI
 * thread. The entity, source and tag from the latest play call are kept for that pause log.
 * Orientation changes toggle window fullscreen flags on the host Activity and reset this view's
 * layout params.
 */
package com.cyralin.eastfirst.business.video.view.widget.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.eastfirst.business.video.impl.VideoOperationLogger;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

public class VideoItemView extends RelativeLayout {
    private IjkVideoView videoView;
    private VideoPlayerView controller;
    private Context context;
    private String tag, source;
    /**
     * Bound to the looper of the thread that constructs the view; used to defer layout changes to
     * a later message.
     */
    private Handler handler = new Handler();
    private NewsEntity newsEntity;
    private ShareListener shareListener;

    public VideoItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * 初始化视频播放器和控制层
     */
    private void initView() {
        // With attachToRoot true the children join this layout and inflate returns this view, so
        // findViewById below finds the player and the controller is handed this view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_video_item, this, true);
        videoView = (IjkVideoView) findViewById(R.id.ijkVideoView);
        controller = new VideoPlayerView(context, contentView);
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * 设置视频标题
     */
    public void setVideoTitle(String title) {
        if (controller != null) {
            controller.setTitle(title);
        }
    }

    /**
     * 开始播放
     *
     * @param newsEntity 新闻详情实体类
     * @param source     来源
     * @param tag        视频标记
     */
    public void play(final NewsEntity newsEntity, String source, String tag, String adSource) {
        if (controller != null) {
            // Runs before the fields are overwritten below, so reportPlayEvent still reads the
            // previous clip's entity and source, and the previous tag is passed in.
            if (videoView.isPlaying()) {
                reportPlayEvent("pause", this.tag);
            }

            controller.setPlayerState(1);

            controller.setTitle(newsEntity.getTopic());
            // The source argument is passed to the controller as its video id.
            controller.setVideoId(source);
            controller.setAdSource(adSource);
            controller.setChannel(tag);
            controller.bindNewsEntity(newsEntity);

            // stopPlayback runs off the main thread; setVideoURI and start are posted back to the
            // UI thread only after the stop returns, so the old stream is stopped first.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //后台停止当前播放，再回到主线程播放新视频
                    videoView.stopPlayback();
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.parse(newsEntity.getVideo_link());
                            videoView.setVideoURI(uri);
                            videoView.start();
                        }
                    });
                }
            });
            // Assigned right after scheduling, usually before the new clip has actually started.
            this.newsEntity = newsEntity;
            this.source = source;
            this.tag = tag;
        }
    }

    private void reportPlayEvent(String action, String tag) {
        // Numeric values are turned into strings by concatenating with an empty string; played
        // time comes from the controller, position from the video view.
        VideoOperationLogger.getInstance(context).postOperationLog(
                newsEntity.getType(),
                source,
                newsEntity.getVideo_link(),
                newsEntity.getVideoalltime() + "",
                controller.getPlayedTime() + "",
                videoView.getCurrentPosition() + "",
                action, tag);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (controller != null) {
            controller.pauseVideo();
        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        if (controller != null) {
            controller.resumeVideo();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Only a playing video is stopped; a paused one is left as is.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    /**
     * 进入全屏
     */
    public void enterFullScreen() {
        videoView.setFullScreen(true);
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }


    public void handleConfigurationChange(Configuration newConfig) {
        // Portrait yields true, and updateLayoutForOrientation calls setFullScreen with the
        // negation, so portrait clears the window fullscreen flags and landscape sets them.
        boolean fullScreen = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        updateLayoutForOrientation(fullScreen);
    }


    public void updateLayoutForOrientation(final boolean fullScreen) {
        if (videoView != null) {
            // Posted so the layout change runs after the current message, such as the
            // configuration dispatch, has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setFullScreen(!fullScreen);
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    if (layoutParams != null) {
                        // Both branches set width and height to MATCH_PARENT; they differ only by
                        // the extra requestLayout call.
                        if (fullScreen) {
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            setLayoutParams(layoutParams);
                            requestLayout();
                        } else {
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            setLayoutParams(layoutParams);
                        }
                    }
                }
            });
        }
    }

    private void setFullScreen(boolean enable) {
        // Window flags can only be changed through an Activity; for other contexts only the back
        // button is refreshed.
        if (context != null && context instanceof Activity) {
            WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
            if (enable) {
                // FLAG_FULLSCREEN is changed in the copied attributes and written back, then
                // LAYOUT_NO_LIMITS is added, or cleared in the other branch.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                ((Activity) context).getWindow().setAttributes(attrs);
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                ((Activity) context).getWindow().setAttributes(attrs);
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
        if (controller != null) {
            controller.updateBackButton();
        }
    }

    /**
     * A null context is ignored and the previous one kept; views already inflated keep the context
     * they were built with.
     */
    public void setLocalActivityContext(Context c) {
        if (c != null) {
            this.context = c;
            if (controller != null) {
                controller.setContext(this.context);
            }
        }
    }

    public boolean isSameContext(Context c) {
        // Compares by identity, not equals; null never matches.
        if (c != null && c == context) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 释放
     */
    public void release() {
        // Only the controller is released here; the video view is not stopped by this call.
        if (controller != null) {
            controller.release();
        }
    }


    public void setOnShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        if (controller != null) {
            // The controller's action is forwarded to this listener's onShare each time it fires.
            controller.setActionListener(() -> shareListener.onShare());
        }
    }

    /**
     * Callback through which the controller's share action reaches the owner of this view.
     */
    public interface ShareListener {
        public void onShare();
    }

}
