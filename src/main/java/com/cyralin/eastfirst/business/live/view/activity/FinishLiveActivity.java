/*
 * Shows a summary screen after a live stream ends. onCreate runs readIntentData first, which
 * copies the anchor's avatar URL, name, signature, sex, viewer count, duration and follow state
 * from the launching Intent into fields. initViews then binds those fields to the layout, so the
 * two calls must stay in that order. The "from" extra picks one of two sets of title and label
 * wording. A single click listener either sends a follow request through FollowPresenter or closes
 * the page.
 */
package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.business.live.network.FollowPresenter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.CircularImage;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

/**
 * 直播结束页
 */
public class FinishLiveActivity extends BaseActivity {

    private TextView titleView; // 标题
    private ImageView backgroundView; // 背景图
    private CircularImage anchorIcon; // 主播头像
    private TextView nameView; // 主播昵称
    private ImageView sexIcon; // 主播性别
    private TextView signView; // 主播签名
    private TextView lookerCountView; // 人数
    private TextView durationView; // 时长
    private Button followButton; // 关注按钮
    private Button closeButton; // 关闭按钮
    private TextView durationLabelView; // 时长标签
    private TextView lookerLabelView; // 人数标签

    /**
     * 0 selects the live-ended title and labels; any other value selects the watch-ended ones.
     */
    private int fromType; // 来源类型
    private String anchorUrl; // 主播头像url
    private String anchorName; // 主播昵称
    private String anchorSign; // 主播签名
    private String anchorId; // 主播id
    /**
     * 1 shows the boy icon; every other value, including the default 0 for a missing extra, shows
     * the girl icon.
     */
    private int anchorSex; // 主播性别
    private int viewerCount; // 人数
    private String duration; // 时长
    private String playUrl; // 播放地址
    /**
     * 0 means not yet followed, so the follow button starts enabled; any other value starts it as
     * already followed and disabled.
     */
    private int liveStatus; // 直播状态

    private FollowPresenter followPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finaishlive);
        AppUtils.setTranslucentStatusBar(this);
        readIntentData();
        initViews();
    }

    /**
     * Missing extras fall back to 0 for the ints and null for the strings, and the views later
     * show those defaults.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        fromType = intent.getIntExtra("from", 0);
        anchorUrl = intent.getStringExtra("anchorUrl");
        anchorName = intent.getStringExtra("anchorName");
        anchorSign = intent.getStringExtra("anchorSign");
        anchorSex = intent.getIntExtra("anchorSex", 0);
        anchorId = intent.getStringExtra("anchorId");
        viewerCount = intent.getIntExtra("nums", 0);
        duration = intent.getStringExtra("duration");
        playUrl = intent.getStringExtra("playUrl");
        liveStatus = intent.getIntExtra("liveStatus", 0);
        // The presenter is created here so the follow click in clickListener has an object to
        // call.
        followPresenter = new FollowPresenter(null);
    }

    private void initViews() {
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        titleView = (TextView) findViewById(R.id.tv_title);
        anchorIcon = (CircularImage) findViewById(R.id.civ_anchor_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        sexIcon = (ImageView) findViewById(R.id.iv_sex);
        signView = (TextView) findViewById(R.id.tv_sign);
        lookerCountView = (TextView) findViewById(R.id.tv_num_looker);
        durationView = (TextView) findViewById(R.id.tv_num_time);
        durationLabelView = (TextView) findViewById(R.id.tv_label_time);
        lookerLabelView = (TextView) findViewById(R.id.tv_label_looker);
        followButton = (Button) findViewById(R.id.btn_follow);
        closeButton = (Button) findViewById(R.id.btn_close);

        // The one avatar URL feeds both the blurred full-screen background and the round
        // thumbnail.
        ImageLoader.loadBlurred(getApplicationContext(), backgroundView, anchorUrl);
        ImageLoader.loadThumbnail(getApplicationContext(), anchorIcon, anchorUrl);
        nameView.setText(anchorName);
        int resourceID = anchorSex == 1 ? R.drawable.liveplay_sex_boy : R.drawable.liveplay_sex_girl;
        sexIcon.setImageResource(resourceID);
        signView.setText(anchorSign);
        // Appending "" turns the int into its decimal text, so 42 shows as "42"; passing the int
        // alone would pick the setText overload that treats it as a string resource id.
        lookerCountView.setText(viewerCount + "");
        durationView.setText(duration);
        if (fromType == 0) {
            titleView.setText("直播结束");
            durationLabelView.setText("直播时长");
            lookerLabelView.setText("在线人数");
        } else {
            titleView.setText("观看结束");
            durationLabelView.setText("观看时长");
            lookerLabelView.setText("观看人数");
        }
        if (liveStatus == 0) {
            followButton.setEnabled(true);
            followButton.setText("关注");
        } else {
            followButton.setText("已关注");
            followButton.setEnabled(false);
        }

        followButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_follow:
                    followPresenter.follow("follow", anchorId);
                    // The button switches to the followed state and is disabled as soon as the
                    // request is sent, without waiting for a response, so further taps cannot send
                    // it again.
                    followButton.setText("已关注");
                    followButton.setEnabled(false);
                    break;
                case R.id.btn_close:
                    finish();
                    break;
            }
        }
    };

}
