/*
 * Shows the end screen after a live broadcast or replay: the anchor's avatar, name, sex badge,
 * signature, viewer count and duration, with a follow toggle and a row of share targets. onCreate
 * reads every value from the launching Intent into fields and builds the share parameters from
 * them before it binds the views, so the reading step must run first. When the user is logged in,
 * the follow button toggles liveStatus through FollowPresenter. Otherwise it opens LoginActivity
 * with request code 200, and onActivityResult applies the same toggle once login succeeds. Each
 * share icon builds a ShareHelper over the one shareParams instance.
 */
package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.business.live.network.FollowPresenter;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.share.core.helper.ShareHelper;
import com.cyralin.eastfirst.business.share.data.model.ShareParams;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.CircularImage;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

/**
 * 直播、点播结束页面
 * <p>
 * from=0 时隐藏关注按钮；from=1 为直播结束；其他为点播结束
 */
public class LiveFinishActivity extends BaseActivity {

    private ImageView backgroundImage;
    private TextView titleText;
    private CircularImage anchorIcon;
    private TextView nameText;
    private ImageView sexIcon;
    private TextView signText;
    private TextView lookerNumText;
    private TextView timeNumText;
    private TextView lookerLabelText;
    private TextView timeLabelText;
    private Button followButton;
    private Button closeButton;
    private View shareContentLayout;

    private ImageView wxZoneImage;
    private ImageView wxImage;
    private ImageView qqImage;
    private ImageView qzoneImage;
    private ImageView sinaImage;
    private ImageView copyImage;

    /**
     * Read from the "from" extra with a default of 0, so a launch without that extra hides the
     * follow button.
     */
    private int from;
    private int visitCount;
    private String duration;
    private String anchorUrl;
    private String anchorName;
    private String anchorSign;
    private String anchorId;
    /**
     * Stays "0" when no account is online. It is compared with anchorId to hide the follow button
     * when the viewer is the anchor.
     */
    private String myId = "0";
    //关注状态，0：未关注，1：已关注
    private int liveStatus;
    private int anchorSex;

    /**
     * Created in readIntentExtras with a null argument. Both follow paths call it with "follow" or
     * "cancel" plus anchorId.
     */
    private FollowPresenter followHelper;

    //分享相关属性
    private String shareTitle;
    private String shareContent;
    private String playUrl;
    private String shareUrl;
    /**
     * Allocated with the activity so setupShareParams can fill it and every share click reuses the
     * same object.
     */
    private ShareParams shareParams = new ShareParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_finaishlive);
        AppUtils.setTranslucentStatusBar(this);
        // Must run before initViews, which reads the fields filled here.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without an Intent every field keeps its default value.
        if (intent == null) {
            return;
        }
        // An absent extra falls back to 0 for ints and to null for strings.
        from = intent.getIntExtra("from", 0);
        anchorUrl = intent.getStringExtra("anchorUrl");
        anchorName = intent.getStringExtra("anchorName");
        anchorSign = intent.getStringExtra("anchorSign");
        anchorSex = intent.getIntExtra("anchorSex", 0);
        anchorId = intent.getStringExtra("anchorId");
        visitCount = intent.getIntExtra("nums", 0);
        duration = intent.getStringExtra("duration");
        playUrl = intent.getStringExtra("playUrl");
        liveStatus = intent.getIntExtra("liveStatus", 0);
        shareTitle = intent.getStringExtra("shareTitle");
        shareContent = intent.getStringExtra("shareContent");
        shareUrl = intent.getStringExtra("shareUrl");

        // Only an online account replaces the default myId.
        AccountManager accountManager = AccountManager.getInstance(this);
        if (accountManager.isOnLine()) {
            myId = accountManager.getAccid();
        }
        // Runs after the share fields are read, because it copies them into shareParams.
        setupShareParams();
        followHelper = new FollowPresenter(null);
    }

    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        titleText = (TextView) findViewById(R.id.tv_title);
        anchorIcon = (CircularImage) findViewById(R.id.civ_anchor_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        sexIcon = (ImageView) findViewById(R.id.iv_sex);
        signText = (TextView) findViewById(R.id.tv_sign);
        lookerNumText = (TextView) findViewById(R.id.tv_num_looker);
        timeNumText = (TextView) findViewById(R.id.tv_num_time);
        timeLabelText = (TextView) findViewById(R.id.tv_label_time);
        lookerLabelText = (TextView) findViewById(R.id.tv_label_looker);
        followButton = (Button) findViewById(R.id.btn_follow);
        closeButton = (Button) findViewById(R.id.btn_close);

        wxZoneImage = (ImageView) findViewById(R.id.iv_wxzone);
        wxImage = (ImageView) findViewById(R.id.iv_wx);
        qqImage = (ImageView) findViewById(R.id.iv_qq);
        qzoneImage = (ImageView) findViewById(R.id.iv_qzone);
        sinaImage = (ImageView) findViewById(R.id.iv_sina);
        copyImage = (ImageView) findViewById(R.id.iv_copy);
        shareContentLayout = findViewById(R.id.ll_sharecontent);

        // One avatar URL feeds both the background image and the circular icon.
        ImageLoader.loadBackgroundImage(getApplicationContext(), backgroundImage, anchorUrl);
        ImageLoader.loadCircleImage(getApplicationContext(), anchorIcon, anchorUrl);
        nameText.setText(anchorName);
        // Only 0 hides the badge. A value of 1 picks the boy drawable and any other value picks
        // the girl drawable; for example, anchorSex 2 shows liveplay_sex_girl.
        if (anchorSex == 0) {
            sexIcon.setVisibility(View.GONE);
        } else {
            int drawableRes = anchorSex == 1 ? R.drawable.liveplay_sex_boy : R.drawable.liveplay_sex_girl;
            sexIcon.setImageResource(drawableRes);
        }
        signText.setText(anchorSign);
        // Concatenating with "" turns the count into text. Passing the int directly would make
        // setText treat it as a string resource id.
        lookerNumText.setText("" + visitCount);
        timeNumText.setText(duration);

        // The three branches differ only in the title string and in how the follow button's
        // visibility is decided. The two label texts are the same in every branch.
        if (from == 0) {
            titleText.setText(R.string.live_play_finish);
            timeLabelText.setText(R.string.live_play_duration);
            lookerLabelText.setText(R.string.live_play_visitnum);
            followButton.setVisibility(View.GONE);
        } else if (from == 1) {
            titleText.setText(R.string.live_play_finish);
            timeLabelText.setText(R.string.live_play_duration);
            lookerLabelText.setText(R.string.live_play_visitnum);
            // Hides follow when the viewer is the anchor. A null anchorId never equals myId, so in
            // that case the button shows.
            if (myId.equals(anchorId)) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
        } else {
            titleText.setText(R.string.live_vod_finish);
            timeLabelText.setText(R.string.live_play_duration);
            lookerLabelText.setText(R.string.live_play_visitnum);
            if (myId.equals(anchorId)) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
        }
        // Any nonzero liveStatus shows the followed label. This matches the toggles below, which
        // treat only 0 as not followed.
        if (liveStatus == 0) {
            followButton.setText("关注");
        } else {
            followButton.setText("已关注");
        }
        // The share row appears only when the playUrl extra is non-empty.
        if (TextUtils.isEmpty(playUrl)) {
            shareContentLayout.setVisibility(View.GONE);
        } else {
            shareContentLayout.setVisibility(View.VISIBLE);
        }

        // One listener serves both the follow and close buttons and dispatches on the view id.
        followButton.setOnClickListener(followClickListener);
        closeButton.setOnClickListener(followClickListener);
        wxImage.setOnClickListener(shareClickListener);
        qqImage.setOnClickListener(shareClickListener);
        sinaImage.setOnClickListener(shareClickListener);
        copyImage.setOnClickListener(shareClickListener);
        wxZoneImage.setOnClickListener(shareClickListener);
        qzoneImage.setOnClickListener(shareClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the notification for from values 0 and 1, but not for any other from value.
        if (from == 0 || from == 1) {
            NotifyCenter.getInstance().notifyObservers(66);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AccountManager accountManager = AccountManager.getInstance(this);
        // 200 matches the request code used when the follow button starts LoginActivity. The
        // toggle runs only if an account is online afterwards, so leaving login without signing in
        // changes nothing.
        if (requestCode == 200 && accountManager.isOnLine()) {
            // Same toggle as the follow click: with liveStatus 0 it sends "follow" and sets 1;
            // otherwise it sends "cancel" and sets 0.
            if (liveStatus == 0) {
                followHelper.follow("follow", anchorId);
                followButton.setText("已关注");
                liveStatus = 1;
            } else {
                followHelper.follow("cancel", anchorId);
                followButton.setText("关注");
                liveStatus = 0;
            }
        }
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new ShareHelper is built on each click around the shared shareParams, so whatever
            // shareParams holds at click time is what gets shared.
            ShareHelper shareHelper = new ShareHelper(LiveFinishActivity.this, shareParams);
            // Each branch logs the click under event "176" with a target name and starts that
            // share. Ids outside the six icons match no case and do nothing.
            switch (v.getId()) {
                case R.id.iv_qq:
                    ClickLog.report("176", "QQ");
                    shareHelper.shareToQQ();
                    break;
                case R.id.iv_wx:
                    ClickLog.report("176", "weChat");
                    // shareToWeChat gets 0 for the chat icon and 1 for the zone icon.
                    shareHelper.shareToWeChat(0);
                    break;
                case R.id.iv_wxzone:
                    shareHelper.shareToWeChat(1);
                    ClickLog.report("176", "weChatZone");
                    break;
                case R.id.iv_qzone:
                    shareHelper.shareToQZone();
                    ClickLog.report("176", "QQZone");
                    break;
                case R.id.iv_sina:
                    ClickLog.report("176", "sina");
                    shareHelper.shareToSina();
                    break;
                case R.id.iv_copy:
                    ClickLog.report("176", "clipboard");
                    // The copied text is the app name, then the title in brackets, then the share
                    // URL. For example, title Show and URL u give "<app name>[Show]u".
                    shareHelper.copyToClipboard(getResources().getString(R.string.app_name)
                            + "[" + shareTitle + "]" + shareUrl);
                    break;
            }
        }
    };

    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                    finish();
                    break;
                case R.id.btn_follow:
                    // Login state is checked at click time rather than cached from onCreate.
                    AccountManager accountManager = AccountManager.getInstance(getApplicationContext());
                    if (accountManager.isOnLine()) {
                        if (liveStatus == 0) {
                            // The request is sent, and the label and liveStatus flip at once
                            // without waiting for any response.
                            followHelper.follow("follow", anchorId);
                            followButton.setText("已关注");
                            liveStatus = 1;
                        } else {
                            followHelper.follow("cancel", anchorId);
                            followButton.setText("关注");
                            liveStatus = 0;
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(LiveFinishActivity.this, LoginActivity.class);
                        // The result returns through onActivityResult with request code 200.
                        startActivityForResult(intent, 200);
                    }
                    break;
            }
        }
    };

    /**
     * The title goes to title, the content to both subtitle and text, and the anchor avatar URL
     * serves as the image. Share type 4 and source 2 are fixed constants.
     */
    private void setupShareParams() {
        shareParams.setTitle(shareTitle);
        shareParams.setSubTitle(shareContent);
        shareParams.setText(shareContent);
        shareParams.setImageUrl(anchorUrl);
        shareParams.setShareType(4);
        shareParams.setUrl(shareUrl);
        shareParams.setFrom(2);
        shareParams.setImageUrl(anchorUrl);
    }

}
