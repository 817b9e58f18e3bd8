/*
 * Drives an RtmpPlayer for a live room and implements the SDK's play listener to forward playback
 * events to a LiveRoomView. checkUrl turns the URL and the room's liveType into a playType, and
 * that value decides the rest: types 2, 3 and 4 are on-demand and are paused and resumed, while 0
 * and 1 are live streams that are stopped and restarted. The playing and paused flags record
 * whether a URL was loaded and whether the user paused it, and the lifecycle methods read them to
 * choose between resuming, restarting or doing nothing.
 */
package com.cyralin.eastfirst.business.live.network;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyralin.eastfirst.business.live.view.LiveRoomView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.rtmp.CloudVideoView;
import com.cyralin.eastfirst.utils.rtmp.RtmpPlayer;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;

/**
 * 直播视频播放器
 */
public class LivePlayer implements ITXLivePlayListener {

    private RtmpPlayer player;

    private int renderMode;

    private int renderRotation;

    private int liveType;  //直播类型

    private boolean playing; //标记是否加载了播放地址

    private boolean paused; //是否处于暂停状态

    /**
     * Set only by checkUrl: 0 rtmp live, 1 flv live, 2 flv, 3 m3u8, 4 mp4 on demand; stays 0
     * before the first accepted URL.
     */
    private int playType;

    private TXLivePlayConfig config;  //直播间播放配置
    /**
     * Starts at 0, which matches none of the modes, so the first applyCacheMode(1) from reset
     * applies its settings.
     */
    private int cacheMode;

    private long lastProgressTime;   //上一次刷新播放进度的时间戳
    private boolean seeking;  //是否正在拖动进度条

    private LiveRoomView callback;

    public LivePlayer(Context context, LiveRoomView callback, int liveType) {
        this.player = null;
        this.playing = false;
        this.paused = false;
        this.seeking = false;
        this.player = new RtmpPlayer(context);
        this.lastProgressTime = 0;
        this.cacheMode = 0;
        this.playType = 0;
        this.config = new TXLivePlayConfig();  //直播间播放配置
        this.callback = callback;
        this.liveType = liveType;
    }

    /**
     * Leaves rotation 0, render mode 0 and cache mode 1; the config and render mode reach the
     * player at once, the rotation only on the next startPlay.
     */
    public void reset() {
        renderMode = 1;
        renderRotation = 0;
        applyCacheMode(1);
        renderMode = 0;
        player.setRenderMode(renderMode);
    }

    public void togglePlay(Context context, CloudVideoView videoView, String url) {
        if (playing) {
            // 点播类型（2、3、4）可暂停，直播则直接停止
            if (playType == 2 || playType == 3 || playType == 4) {
                // onPauseChanged receives true when playback resumes and false when it pauses,
                // that is, the new running state.
                if (paused) {
                    player.resume();
                    if (callback != null)
                        callback.onPauseChanged(true);
                } else {
                    player.pause();
                    if (callback != null)
                        callback.onPauseChanged(false);
                }
                paused = !paused;
            } else {
                stopPlayer();
                playing = !playing;
            }
        } else {
            // playing flips only when the URL passes checkUrl, so a rejected URL leaves the player
            // idle and the next toggle tries again.
            if (startPlay(context, videoView, url)) {
                playing = !playing;
            }
        }
    }

    public void startSeek() {
        seeking = true;
    }

    public void seekTo(int position) {
        if (player != null)
            player.seek(position);
        // Stamping the time here makes onPlayEvent drop progress events for the next 500 ms, and
        // clearing seeking lets later ones through again.
        lastProgressTime = System.currentTimeMillis();
        seeking = false;
    }

    public void onPause(Context context, CloudVideoView videoView, String url) {
        if (playType == 2 || playType == 3 || playType == 4) {
            if (player != null && player.isPlaying())
                player.pause();
        }

    }

    public void onResume(Context context, CloudVideoView videoView, String url) {
        // An on-demand stream the user paused stays paused; if nothing was ever started, the URL
        // is checked and playback begins.
        if (playing) {
            if (playType == 2 || playType == 3 || playType == 4) {
                if (!paused) {
                    player.resume();
                }
            }
        } else {
            if (startPlay(context, videoView, url)) {
                playing = !playing;
            }
        }
    }

    /**
     * playing and paused keep their values, and with the callback cleared onPlayEvent forwards
     * nothing more.
     */
    public void release() {
        if (player != null)
            player.stopPlay(true);
        if (callback != null) {
            callback = null;
        }
    }

    public void onStop() {
        if (playType == 2 || playType == 3 || playType == 4) {
            if (player != null)
                player.pause();
        } else {
            // Below API 23 a live stream is left running; in every case playing stays true, which
            // is what lets onStart resume or restart it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                stopPlayer();
        }
    }

    public void onStart(Context context, CloudVideoView videoView, String url) {
        if (playing && !paused) {
            if (playType == 2 || playType == 3 || playType == 4) {
                if (player != null)
                    player.resume();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    startPlay(context, videoView, url);
            }
        }
    }

    private boolean startPlay(Context context, CloudVideoView videoView, String url) {
        if (checkUrl(context, url)) {
            player.setPlayerView(videoView);
            player.setPlayListener(this);
            player.setRenderRotation(renderRotation);
            player.setRenderMode(renderMode);
            player.setConfig(config);  //设置播放配置
            // Listener, rotation, render mode and config are all set before starting; a result of
            // -2 only shows a toast, and true is still returned.
            int result = player.startPlay(url, playType);  //开始播放
            if (result == -2) {
                MToast.makeText(context.getApplicationContext(), "非腾讯云链接地址，若要放开限制，请联系腾讯云商务团队",
                        Toast.LENGTH_SHORT).show();
            }
            player.setLogLevel(4);  //设置播放器日志等级
            return true;
        } else {
            return false;
        }
    }

    private void stopPlayer(){
        if (callback != null) {
            callback.hideLoading();
        }
        if (player != null) {
            // The listener is removed before stopping, so events raised by the stop itself do not
            // reach onPlayEvent.
            player.setPlayListener(null);
            player.stopPlay(true);
        }
    }

    private boolean checkUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) ||
                (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("rtmp://"))) {
            MToast.makeText(context.getApplicationContext(), "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
            return false;
        }

        // liveType 0 accepts rtmp, or flv over http(s); liveType 2 accepts flv, m3u8 or mp4 over
        // http(s); any other liveType rejects every URL. For example, liveType 0 with an https URL
        // ending in .m3u8 shows the live toast and returns false.
        switch (liveType) {
            case 0:
                //直播检测只需支持 rtmp  flv地址
                if (url.startsWith("rtmp://")) {
                    playType = 0;
                } else if ((url.startsWith("http://") || url.startsWith("https://")) && url.contains(".flv")) {
                    playType = 1;
                } else {
                    MToast.makeText(context.getApplicationContext(), "播放地址不合法，直播目前仅支持rtmp,flv播放方式!", Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case 2:
                // 点播检测地址
                if ((url.startsWith("http://") || url.startsWith("https://"))) {
                    // Checks run in the order flv, m3u8, mp4, and only the mp4 check ignores case:
                    // a URL containing both .flv and .m3u8 becomes type 2, while one ending in
                    // .FLV matches nothing and is rejected.
                    if (url.contains(".flv")) {
                        playType = 2;
                    } else if (url.contains(".m3u8")) {
                        playType = 3;
                    } else if (url.toLowerCase().contains(".mp4")) {
                        playType = 4;
                    } else {
                        MToast.makeText(context.getApplicationContext(), "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    MToast.makeText(context.getApplicationContext(), "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            default:
                MToast.makeText(context.getApplicationContext(), "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
                return false;
        }
        return true;
    }

    private void applyCacheMode(int nMode) {
        // A repeated mode changes nothing. Mode 1 pins the auto-adjusted cache to 1 by giving it
        // equal bounds, mode 2 uses a fixed cache of 5, and mode 3 lets it float between 5 and 10;
        // any other mode is recorded but leaves the config untouched.
        if (cacheMode == nMode)
            return;
        cacheMode = nMode;

        switch (nMode) {
            case 1:
                config.setAutoAdjustCacheTime(true);
                config.setMaxAutoAdjustCacheTime(1);
                config.setMinAutoAdjustCacheTime(1);
                player.setConfig(config);
                break;
            case 2:
                config.setAutoAdjustCacheTime(false);
                config.setCacheTime((float) 5);
                player.setConfig(config);
                break;

            case 3:
                config.setAutoAdjustCacheTime(true);
                config.setMaxAutoAdjustCacheTime((float) 10);
                config.setMinAutoAdjustCacheTime((float) 5);
                player.setConfig(config);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayEvent(int i, Bundle bundle) {
        if (i == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            if (callback != null) {
                callback.hideLoading();
                callback.onFirstFrame();
                callback.hideCover();
                callback.onPlaying();
            }
        } else if (i == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {   //播放进度
            if (!seeking) {
                int progress = bundle.getInt("EVT_PLAY_PROGRESS");
                int duration = bundle.getInt("EVT_PLAY_DURATION");
                long current = System.currentTimeMillis();
                // Limits updates to one per 500 ms: with the last update at T, an event at T+300
                // is dropped, while one at T+600 is sent and becomes the new T; Math.abs also lets
                // updates through if the clock moves back.
                if (Math.abs(current - lastProgressTime) >= 500L) {
                    lastProgressTime = current;
                    if (callback != null) {
                        callback.onProgress(progress, duration);
                    }
                }
            }
        } else if (i == 2006) {
            // Event 2006 tears the player down and clears both flags, so the next togglePlay or
            // onResume starts from the URL again.
            stopPlayer();
            playing = false;
            paused = false;
            if (callback != null)
                callback.onStateChanged(1);
        } else if (i == -2301) {
            // Unlike 2006, this event only reports state 0 and leaves the player and flags as they
            // are.
            if (callback != null)
                callback.onStateChanged(0);
        } else if (i == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            if (callback != null) {
                callback.onLoading();
            }
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

}
