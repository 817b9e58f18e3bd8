/*
 * Plays one streamed audio track through a single shared MediaPlayer and pushes its position to
 * registered listeners once a second. Callers set url and title, pass checkNetworkAndConfirm, then
 * call prepare, and onPrepared starts playback. After that, play, pause, stop, close and the
 * completion, error and audio-focus callbacks move it between states. Every end except pause
 * releases the MediaPlayer and sets it to null. Each start, pause and end posts a playback event
 * with duration, position and the timer-counted listening time, and listeners get a final position
 * that views use to hide themselves.
 */
package com.cyralin.eastfirst.business.newsbreakfirst;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

import okhttp3.ResponseBody;

import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsBreakfastPlayer implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Receivers of progress ticks; addListener keeps nulls and duplicates out.
     */
    private List<ProgressListener> listeners;
    private Context context;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private static NewsBreakfastPlayer instance;
    /**
     * Static, so only one timer slot exists; it is set to null once cancelled.
     */
    private static Timer progressTimer;
    private String url;
    private String title;
    /**
     * True from a start until any pause, stop, close, completion or error; the view reads it to
     * pick the play or pause icon.
     */
    private boolean playing;
    /**
     * Last answer from checkNetworkAndConfirm: true after Wi-Fi or a confirmed mobile dialog,
     * false after no network or a cancel.
     */
    private boolean mobileConfirmed = false;
    /**
     * Listening time sent with each event. prepare resets it, and each timer tick adds 1000 while
     * a player exists, so 30 ticks report 30000.
     */
    private long elapsedMillis;

    private NewsBreakfastPlayer(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Double-checked locking keeps one instance, and later calls ignore their context argument.
     * Keeping the application context stops the singleton from holding an Activity.
     */
    public static NewsBreakfastPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (NewsBreakfastPlayer.class) {
                if (instance == null) {
                    instance = new NewsBreakfastPlayer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void prepare() {
        try {
            // Requires setUrl first. Each prepare builds a fresh player, so callers check that
            // getMediaPlayer() is null before calling, as the view does.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Focus is requested before preparing so onAudioFocusChange can pause or stop the
            // stream once it plays.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // Returns at once, and playback begins later in onPrepared.
            mediaPlayer.prepareAsync();
            elapsedMillis = 0;
        } catch (Exception exception) {
            // Any setup failure releases the half-built player and gives back audio focus.
            // getMediaPlayer() then stays null, so the next play click tries prepare again.
            exception.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            audioManager.abandonAudioFocus(this);
        }
    }

    public void play() {
        try {
            if (mediaPlayer != null) {
                // Resumes a prepared or paused player; the event carries the position it resumes
                // from.
                reportPlayEvent("play", mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                startProgressTimer();
                mediaPlayer.start();
                playing = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void pause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playing = false;
                reportPlayEvent("pause", mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                stopProgressTimer();
                // The timer is already stopped, so this push lets listeners show the exact paused
                // position.
                notifyProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                mediaPlayer.pause();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (mediaPlayer != null) {
                playing = false;
                // Same steps as close except for the event name. The final progress of 0 gives
                // views 0 percent, which hides them.
                reportPlayEvent("playend", mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                audioManager.abandonAudioFocus(this);
                stopProgressTimer();
                notifyProgress(0, mediaPlayer.getDuration());
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void close() {
        try {
            if (mediaPlayer != null) {
                playing = false;
                reportPlayEvent("close", mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                audioManager.abandonAudioFocus(this);
                stopProgressTimer();
                notifyProgress(0, mediaPlayer.getDuration());
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public int getDuration() {
        // Returns 0 when no player exists, which the view shows as an empty track.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        try {
            // Seeks only while playing; a paused or missing player ignores the request.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(msec);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        playing = true;
        // Position 0 is reported because playback has only just begun.
        reportPlayEvent("play", mediaPlayer.getDuration(), 0);
        startProgressTimer();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Ends playback like stop: the timer is stopped, focus abandoned, listeners told 0 and the
        // player released. Returning false tells MediaPlayer the error was not handled.
        playing = false;
        stopProgressTimer();
        audioManager.abandonAudioFocus(this);
        reportPlayEvent("playend", this.mediaPlayer.getDuration(), this.mediaPlayer.getDuration());
        notifyProgress(0, this.mediaPlayer.getDuration());
        this.mediaPlayer.release();
        this.mediaPlayer = null;
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playing = false;
        stopProgressTimer();
        // Reports the position as the full duration. Listeners get progress equal to duration,
        // which the view reads as 100 percent and hides.
        reportPlayEvent("playend", this.mediaPlayer.getDuration(), this.mediaPlayer.getDuration());
        audioManager.abandonAudioFocus(this);
        notifyProgress(this.mediaPlayer.getDuration(), this.mediaPlayer.getDuration());
        this.mediaPlayer.release();
        this.mediaPlayer = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A transient loss pauses and keeps the player, and a full loss stops and releases it.
        // Regaining focus does not resume, so the user must press play again.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                stop();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
        }
    }

    private void startProgressTimer() {
        // A delay of 0 and a period of 1000 ms make the first tick immediate. The Timer thread
        // posts each tick to the UI thread, where the player is checked for null again before
        // listeners are told.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            notifyProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                            elapsedMillis += 1000;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void notifyProgress(int progress, int duration) {
        // A view removes its listener when it leaves the window; none are removed here.
        if (listeners == null || listeners.size() == 0) return;
        for (ProgressListener listener : listeners) {
            if (listener != null) {
                listener.onProgress(progress, duration);
            }
        }
    }

    /**
     * No network: shows a toast and returns false. Wi-Fi or other: returns true. Mobile: shows a
     * dialog and returns false; confirming it prepares the track.
     */
    public boolean checkNetworkAndConfirm(final Activity activity) {

        // network type 0: no network, 2: mobile network
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_NONE) {
            AppUtils.showToast(AppUtils.getString(R.string.load_network_error_no_refresh));
            mobileConfirmed = false;
        } else if (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE) {
            // On mobile networks, the dialog's confirm calls prepare itself. This branch returns
            // false so the caller does not prepare a second time.
            final CommonHintDialog dialog = new CommonHintDialog(activity, R.style.WeslyDialog);
            dialog.setConfirmTxt(AppUtils.getString(R.string.start_play));
            dialog.setCancelTxt(AppUtils.getString(R.string.stop_play));
            dialog.setContent(AppUtils.getString(R.string.in_mobile));
            dialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {

                @Override
                public void confirm() {
                    dialog.dismiss();
                    mobileConfirmed = true;
                    prepare();
                }

                @Override
                public void cancel() {
                    dialog.dismiss();
                    mobileConfirmed = false;
                }
            });
            dialog.show();
            return false;
        } else {
            // Any network type other than none or mobile counts as allowed.
            mobileConfirmed = true;
        }
        return mobileConfirmed;
    }

    private void reportPlayEvent(String operation, long duration, long currentPos) {
        // Fire-and-forget: numbers are sent as decimal strings along with fixed newslist and audio
        // tags. The callbacks are empty, so a failed report never affects playback.
        ApiClient.create(ApiService.class).reportAudioPlayback(ApiUrls.audioSvtUrl, url, title, duration + "", currentPos + "", elapsedMillis + "", operation, "newslist", "audio",
                AppConfig.appVersion, AppConfig.channel, DeviceInfo.getDeviceId(), null, DeviceInfo
                        .getOsVersion(), DeviceInfo.getImei(), DeviceInfo
                        .getDeviceModel(), DeviceInfo.getBrand(), AccountManager.getInstance(context).getAccid(), DeviceInfo
                        .getScreenWidth(), DeviceInfo.getScreenHeight()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void addListener(ProgressListener listener) {
        // The view adds the same listener when built and again on attach. The contains check keeps
        // one entry, so each tick reaches it only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    public interface ProgressListener {
        /**
         * Position and duration in milliseconds.
         */
        void onProgress(int progress, int duration);
    }
}
