package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.business.live.network.LivePlayer;
import com.cyralin.eastfirst.business.live.network.LiveRoomRepository;
import com.cyralin.eastfirst.business.live.view.LiveRoomView;
import com.cyralin.eastfirst.common.http.api.DataCallback;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.utils.rtmp.CloudVideoView;
import com.cyralin.eastnews.R;
import com.oa.eastfirst.domain.bean.live.LivePlayStatusModel;

import java.util.List;

/**
 * 直播观看 / 回放页。extras: room (LiveRoomInfo.Rooms)
 * livestatus "0" 为直播中，播放直播流；其他播放第一个回放地址
 */
public class LivePlayerActivity extends BaseActivity implements LiveRoomView {

    private CloudVideoView videoView;
    private ImageView coverImage;
    private ImageView headImage;
    private TextView nicknameText;
    private TextView titleText;
    private TextView numText;
    private TextView stateText;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView progressText;
    private ProgressBar loadingBar;

    private LiveRoomInfo.Rooms room;
    private LivePlayer player;
    private String playUrl;
    private boolean isLive;
    /** When the play was asked for, then when its first frame came. */
    private long playFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_player);

        Intent intent = getIntent();
        if (intent != null) {
            room = (LiveRoomInfo.Rooms) intent.getSerializableExtra("room");
        }
        if (room == null) {
            finish();
            return;
        }
        isLive = "0".equals(room.getLivestatus());
        if (isLive) {
            playUrl = room.getFlvurl();
        } else {
            List<String> recordings = room.getRecordingurl();
            playUrl = recordings == null || recordings.size() == 0 ? null : recordings.get(0);
        }

        initViews();
        // 直播类型 0：rtmp/flv 直播，2：点播回放
        player = new LivePlayer(this, this, isLive ? 0 : 2);
        player.reset();
        onLoading();
        playFrom = System.currentTimeMillis();
        player.togglePlay(this, videoView, playUrl);
        // 进入直播间：服务端记下观众，带回当前人数
        new LiveRoomRepository().fetchLiveRoom(room.getAccid(), room.getRoomid(), room.getRoomkey(), new DataCallback<LiveRoomInfo>() {
            @Override
            public void onSuccess(int code, LiveRoomInfo info) {
                if (info.getRoomInfo() != null) {
                    numText.setText(String.valueOf(info.getRoomInfo().getActual()));
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void initViews() {
        videoView = (CloudVideoView) findViewById(R.id.video_view);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        headImage = (ImageView) findViewById(R.id.iv_head);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        titleText = (TextView) findViewById(R.id.tv_title);
        numText = (TextView) findViewById(R.id.tv_num);
        stateText = (TextView) findViewById(R.id.tv_state);
        playButton = (ImageView) findViewById(R.id.iv_play);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

        ImageLoader.loadImage(this, coverImage, room.getCoverpic(), R.drawable.live_default_avatar_day);
        ImageLoader.loadImage(this, headImage, room.getHeadpic(), R.drawable.live_default_avatar_day);
        nicknameText.setText(room.getNickname());
        titleText.setText(room.getTitle());
        numText.setText(String.valueOf(room.getActual()));
        stateText.setVisibility(View.GONE);

        // 直播不能暂停和拖动
        playButton.setVisibility(isLive ? View.GONE : View.VISIBLE);
        seekBar.setVisibility(isLive ? View.GONE : View.VISIBLE);
        progressText.setVisibility(isLive ? View.GONE : View.VISIBLE);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateText.getVisibility() == View.VISIBLE) {
                    playFrom = System.currentTimeMillis();
                }
                player.togglePlay(LivePlayerActivity.this, videoView, playUrl);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                player.startSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                player.seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onFirstFrame() {
        stateText.setVisibility(View.GONE);
        // 播放状态统计：f 1 开始播放（speed 为起播毫秒数），2 播放结束，0 播放失败；timelong 为播放秒数
        new LivePlayStatusModel().statistics(room.getRoomkey(), 0, 1, (int) (System.currentTimeMillis() - playFrom));
        playFrom = System.currentTimeMillis();
    }

    @Override
    public void hideCover() {
        coverImage.setVisibility(View.GONE);
    }

    @Override
    public void onPlaying() {
        playButton.setSelected(true);
    }

    @Override
    public void onProgress(int progress, int duration) {
        if (duration > 0) {
            seekBar.setMax(duration);
        } else if (progress > seekBar.getMax()) {
            seekBar.setMax(progress);
        }
        seekBar.setProgress(progress);
        progressText.setText(formatTime(progress) + (duration > 0 ? "/" + formatTime(duration) : ""));
    }

    @Override
    public void onPauseChanged(boolean playing) {
        playButton.setSelected(playing);
    }

    @Override
    public void onStateChanged(int state) {
        hideLoading();
        stateText.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        playButton.setSelected(false);
        new LivePlayStatusModel().statistics(room.getRoomkey(),
                (int) ((System.currentTimeMillis() - playFrom) / 1000), state == 1 ? 2 : 0, 0);
        if (state == 1) {
            // 播放结束
            stateText.setText(isLive ? R.string.live_play_finish : R.string.live_vod_finish);
        } else {
            stateText.setText(R.string.net_connect_failed);
        }
    }

    private String formatTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (player != null) {
            player.onStart(this, videoView, playUrl);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            // 离开直播间
            new LiveRoomRepository().notifyRoomEvent(room.getAccid(), room.getRoomid(), room.getRoomkey());
        }
        if (videoView != null) {
            videoView.onDestroy();
        }
    }
}
