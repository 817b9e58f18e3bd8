/*
 * Shows one comment and its news item in a list header, lists the replies below it, and lets the
 * user reply, praise, report the comment or open a commenter's profile. onCreate reads the comment
 * and news item from the intent, builds the views, then asks CommentDetailPresenter for the first
 * page. Results come back through the CommentaryView callbacks showReviewInfo, appendComments,
 * showLoadFailed and onReviewAdded, which rebuild or extend the shared comments list behind
 * CommentAdapter. Reply input runs through a CommentPresenter that calls the
 * CommentDialogHolderView methods here, and praise and reply events are also sent to NotifyCenter
 * observers with negative codes.
 */
package com.cyralin.eastfirst.business.commentary.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.adapter.CommentAdapter;
import com.cyralin.eastfirst.business.commentary.presentation.presenter.impl.CommentDetailPresenter;
import com.cyralin.eastfirst.business.commentary.review.CommentDingRequest;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.presenter.CommentPresenter;
import com.cyralin.eastfirst.common.view.activity.FeedBackErrorActivity;
import com.cyralin.eastfirst.common.view.activity.PersonageCentreActivity;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.comment.CommentBottomView;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends BaseActivity implements CommentaryView, CommentDialogHolderView {

    private TitleBar titleBar;
    private View lineView, headerView, footerView;
    private View bottomLine;
    private ImageView avatarView, newsImage, commentIcon, hasZanIcon, zanIcon, arrowIcon, writePostIcon;
    private TextView commentText, timeText, reportText, zanCountText, commentCountText, newsTitleText, usernameText;
    private TextView notMoreText;
    private LinearLayout newsLayout, imageContainer,
            commentLayout, failLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout zanAvatarLayout, reviewContentLayout;
    private ListView listView;
    /**
     * The comment shown in the header. It is first taken from the intent, then replaced by the
     * server copy in showReviewInfo, and praise and reply counts are changed on this object in
     * place.
     */
    private CommentInfo commentInfo;
    private TopNewsInfo newsInfo;
    private CommentDetailPresenter presenter;
    /**
     * Backing list for CommentAdapter: cleared and refilled by showReviewInfo, extended at the end
     * by appendComments and at the front by onReviewAdded, with the adapter notified after each
     * change.
     */
    private List<CommentInfo> comments = new ArrayList<>();
    private CommentAdapter commentAdapter;
    /**
     * A positive value blocks replying in onReviewArticleClick. It is set from the intent's
     * comment and overwritten by each showReviewInfo.
     */
    private int isBanned = 0;
    /**
     * Read from the intent extra comment_review_ban, 0 when absent, and handed to the input
     * presenter's sync state.
     */
    private int reviewBanFlag = 0;
    /**
     * Gates scroll-triggered paging. It is set true in initHeaderView and becomes false for good
     * once appendComments receives an empty page.
     */
    private boolean loadMoreEnabled;
    private RelativeLayout bgLayout;
    CommentPresenter inputPresenter;
    private TextView writePostText;
    private CommentBottomView bottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView, so the inflated views pick up the night or day
        // style chosen by BaseApplication.isNightMode.
        super.onCreate(savedInstanceState);
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_comment_detail);
        // Both the comment and the news item must be in the intent. Without either, the screen
        // closes before any view is bound.
        if (parseIntentData()) {
            // initViews must run before initHeaderView, because applyThemeColors, called at the
            // end of initHeaderView, colors lineView, listView, bottomLayout and the write-post
            // views found in initViews.
            initViews();
            initHeaderView();
            // The activity is passed as both context and view, and the first request uses the
            // comment taken from the intent.
            presenter = new CommentDetailPresenter(this, this, newsInfo, "0", null);
            presenter.loadComments(commentInfo);
        } else {
            finish();
        }
    }

    public void initViews() {
        initTitleBar();
        lineView = findViewById(R.id.line);
        writePostIcon = (ImageView) findViewById(R.id.iv_write_post);
        writePostText = (TextView) findViewById(R.id.tv_write_post);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        reviewContentLayout = (RelativeLayout) findViewById(R.id.ll_review_content);
        bottomView = (CommentBottomView) findViewById(R.id.fab);
        bottomView.hideActionButtons();
        inputPresenter = new CommentPresenter(this, this, bottomView);
        // reviewBanFlag is already set here because parseIntentData runs before initViews.
        inputPresenter.setSyncState(true, reviewBanFlag);
        listView = (ListView) findViewById(R.id.listview);
        // Stopping a scroll at the end of the list triggers paging; see scrollListener.
        listView.setOnScrollListener(scrollListener);
        failLayout = (LinearLayout) findViewById(R.id.ll_fail_laoding);
        // Tapping the failure panel retries the load through clickListener.
        failLayout.setOnClickListener(clickListener);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitelText(getString(R.string.commentdetail_activity_title));
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        titleBar.showLeftSecondBtn(true);
    }

    @SuppressLint("InflateParams")
    private void initHeaderView() {
        // Inflated without a parent, so the header is not part of the list until showReviewInfo
        // adds it together with the footer.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_comment_detail_header, null);
        bgLayout = (RelativeLayout) headerView.findViewById(R.id.layout_bg);
        bottomLine = headerView.findViewById(R.id.bottom_line);
        newsLayout = (LinearLayout) headerView.findViewById(R.id.layout_news);
        imageContainer = (LinearLayout) headerView.findViewById(R.id.layout_image_container);
        newsImage = (ImageView) headerView.findViewById(R.id.iv_news_image);
        commentIcon = (ImageView) headerView.findViewById(R.id.iv_comment);
        hasZanIcon = (ImageView) headerView.findViewById(R.id.iv_has_zan);
        arrowIcon = (ImageView) headerView.findViewById(R.id.iv_arrow_right);
        commentText = (TextView) headerView.findViewById(R.id.tv_comment);
        newsTitleText = (TextView) headerView.findViewById(R.id.tv_news_title);
        timeText = (TextView) headerView.findViewById(R.id.tv_time);
        reportText = (TextView) headerView.findViewById(R.id.tv_report);
        reportText.setOnClickListener(clickListener);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_number);
        zanCountText = (TextView) headerView.findViewById(R.id.tv_zan_number);
        commentLayout = (LinearLayout) headerView.findViewById(R.id.layout_comment);
        commentLayout.setOnClickListener(clickListener);
        zanAvatarLayout = (RelativeLayout) headerView.findViewById(R.id.layout_zan_avatar);
        zanAvatarLayout.setOnClickListener(clickListener);
        // The praise-avatar row starts hidden, and no code in this class makes it visible again.
        zanAvatarLayout.setVisibility(View.GONE);
        zanIcon = (ImageView) headerView.findViewById(R.id.iv_zan);
        zanIcon.setOnClickListener(clickListener);
        avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
        // Each profile listener keeps the CommentInfo from the intent. showReviewInfo later
        // replaces the commentInfo field, but these listeners still point at the first object.
        avatarView.setOnClickListener(new ProfileClickListener(commentInfo));
        usernameText = (TextView) headerView.findViewById(R.id.tv_username);
        usernameText.setOnClickListener(new ProfileClickListener(commentInfo));
        footerView = LayoutInflater.from(this).inflate(R.layout.item_comment_detail_footer, null);
        notMoreText = (TextView) footerView.findViewById(R.id.tv_not_more);
        loadMoreEnabled = true;
        // Both calls below need the header views found above; applyThemeColors also needs
        // footerView and notMoreText.
        addAvatarPlaceholders();
        applyThemeColors();
    }

    /**
     * Returns true only when both serialized extras are present. isBanned is copied from the
     * comment only in that case and otherwise stays 0, and a null intent also gives false.
     */
    private boolean parseIntentData() {
        boolean hasData = false;
        if (getIntent() != null) {
            reviewBanFlag = getIntent().getIntExtra("comment_review_ban", 0);
            newsInfo = (TopNewsInfo) getIntent().getSerializableExtra("comment_data_newsinfo");
            commentInfo = (CommentInfo) getIntent().getSerializableExtra("comment_data_comment");
            hasData = (commentInfo != null && newsInfo != null);
            if (hasData) {
                isBanned = commentInfo.getIsban();
            }
        }
        return hasData;
    }

    /**
     * Applies night or day colors and icons to every themed view. It reads fields set in both
     * initViews and initHeaderView, so it must run after both.
     */
    private void applyThemeColors() {
        if (BaseApplication.isNightMode) {
            lineView.setBackgroundColor(Color.parseColor("#292929"));
            bottomLine.setBackgroundColor(Color.parseColor("#292929"));
            bgLayout.setBackgroundColor(Color.parseColor("#151515"));
            listView.setBackgroundColor(Color.parseColor("#151515"));
            zanAvatarLayout.setBackgroundColor(Color.parseColor("#292929"));
            newsLayout.setBackgroundColor(Color.parseColor("#292929"));
            bottomLayout.setBackgroundColor(Color.parseColor("#151515"));
            // At night the avatar and news image are dimmed by alpha rather than swapped for other
            // images.
            ViewHelper.setAlpha(avatarView, 0.7f);
            ViewHelper.setAlpha(newsImage, 0.2f);
            zanIcon.setImageResource(R.drawable.user_comment_zan_night);
            commentIcon.setImageResource(R.drawable.user_comment_write_night);
            hasZanIcon.setImageResource(R.drawable.user_comment_has_zan_night);
            arrowIcon.setImageResource(R.drawable.ic_usr_page_item_forward_night);
            writePostIcon.setImageResource(R.drawable.user_comment_write_post_night);
            commentText.setTextColor(Color.parseColor("#6a6a6a"));
            timeText.setTextColor(Color.parseColor("#555555"));
            reportText.setTextColor(Color.parseColor("#6a6a6a"));
            zanCountText.setTextColor(Color.parseColor("#6a6a6a"));
            commentCountText.setTextColor(Color.parseColor("#6a6a6a"));
            writePostText.setTextColor(Color.parseColor("#555555"));
            usernameText.setTextColor(Color.parseColor("#6a6a6a"));
            newsTitleText.setTextColor(Color.parseColor("#6a6a6a"));
            footerView.setBackgroundColor(Color.parseColor("#151515"));
            notMoreText.setTextColor(Color.parseColor("#777777"));
        } else {
            lineView.setBackgroundColor(Color.parseColor("#e3e3e3"));
            bottomLine.setBackgroundColor(Color.parseColor("#e3e3e3"));
            bgLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            listView.setBackgroundColor(Color.parseColor("#ffffff"));
            zanAvatarLayout.setBackgroundColor(Color.parseColor("#f3f3f5"));
            newsLayout.setBackgroundColor(Color.parseColor("#f3f3f5"));
            bottomLayout.setBackgroundColor(Color.parseColor("#f4f4f4"));
            ViewHelper.setAlpha(avatarView, 1f);
            ViewHelper.setAlpha(newsImage, 1f);
            zanIcon.setImageResource(R.drawable.user_comment_zan_day);
            commentIcon.setImageResource(R.drawable.user_comment_write_day);
            hasZanIcon.setImageResource(R.drawable.user_comment_has_zan_day);
            arrowIcon.setImageResource(R.drawable.ic_usr_page_item_forward);
            writePostIcon.setImageResource(R.drawable.user_comment_write_post_day);
            commentText.setTextColor(Color.parseColor("#333333"));
            timeText.setTextColor(Color.parseColor("#BBBBBB"));
            reportText.setTextColor(Color.parseColor("#999999"));
            zanCountText.setTextColor(Color.parseColor("#999999"));
            commentCountText.setTextColor(Color.parseColor("#999999"));
            writePostText.setTextColor(Color.parseColor("#AAAAAA"));
            usernameText.setTextColor(Color.parseColor("#666666"));
            newsTitleText.setTextColor(Color.parseColor("#666666"));
            footerView.setBackgroundColor(Color.parseColor("#ffffff"));
            notMoreText.setTextColor(Color.parseColor("#717171"));
        }
    }

    /**
     * Fills the praise row with default-avatar placeholders, as many as fit beside a fixed 131 dp
     * reserve. Each slot takes 27 dp of image plus a 10 dp left margin, 37 dp in all. At density 2
     * on a 720 px screen: padding is 262 px and the slot is 74 px, so (720 - 262) / 74 = 6.19,
     * truncated to 6 images of 54 px with 20 px margins. A screen narrower than the reserve gives
     * a count of zero or less, and no images.
     */
    private void addAvatarPlaceholders() {
        final float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (131 * scale);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int margin = (int) (10 * scale);
        int imageWidth = (int) (27 * scale);
        int imageCount = (int) ((screenWidth - padding) / (27 * scale + 10 * scale));
        for (int i = 0; i < imageCount; i++) {
            ImageView imageAvatar = new ImageView(this);
            imageAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageAvatar.setImageResource(R.drawable.image_usr_default);
            // Placeholders are dimmed at night the same way as the header avatar.
            if (BaseApplication.isNightMode) {
                ViewHelper.setAlpha(imageAvatar, 0.7f);
            } else {
                ViewHelper.setAlpha(imageAvatar, 1f);
            }
            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            imgParam.gravity = Gravity.CENTER;
            imgParam.setMargins(margin, 0, 0, 0);
            imageAvatar.setLayoutParams(imgParam);
            imageContainer.addView(imageAvatar);
        }
    }

    /**
     * Copies commentInfo and newsInfo into the header. Only commentInfo is null-checked, so
     * newsInfo must already be set; showReviewInfo assigns it before calling here.
     */
    private void bindCommentData() {
        if (commentInfo != null) {
            ImageLoader.loadThumbnailWithPlaceholder(this, avatarView, commentInfo.getUserpic(), R.drawable.image_usr_default);
            usernameText.setText(commentInfo.getUsername());
            List<Image> images = newsInfo.getMiniimg();
            String imageUrl = "";
            // Only the first mini image of the news item is used. With none, an empty URL is
            // passed together with the detail_backgroud placeholder.
            if (images != null && images.size() > 0) {
                imageUrl = images.get(0).getSrc();
            }
            ImageLoader.loadThumbnailWithPlaceholder(this, newsImage, imageUrl, R.drawable.detail_backgroud);
            commentText.setText(commentInfo.getContent());
            newsTitleText.setText(newsInfo.getTopic());
            timeText.setText(TimeUtils.formatTime(commentInfo.getCts()));
            // A count of 0 shows as blank text rather than "0", and the reply count below follows
            // the same rule.
            if (commentInfo.getDing() == 0) {
                zanCountText.setText("");
            } else {
                zanCountText.setText(commentInfo.getDing() + "");
            }
            if (commentInfo.getRev() == 0) {
                commentCountText.setText("");
            } else {
                commentCountText.setText("" + commentInfo.getRev());
            }
            // If the ding request reports this comment as not expired, the comment is marked as
            // already praised. The header then shows the praised state, and praiseComment refuses
            // a second praise.
            CommentDingRequest request = new CommentDingRequest(this, newsInfo, "0", null, null);
            if (!request.isExpired(commentInfo)) {
                commentInfo.setToped(true);
            }
            // The praised state uses the has-zan icon and an accent count color; otherwise the
            // plain icon and the theme's grey are used.
            if (commentInfo.isToped()) {
                if (BaseApplication.isNightMode) {
                    zanIcon.setImageResource(R.drawable.user_comment_has_zan_night);
                    zanCountText.setTextColor(Color.parseColor("#55aaec"));
                } else {
                    zanIcon.setImageResource(R.drawable.user_comment_has_zan_day);
                    zanCountText.setTextColor(Color.parseColor("#F44B50"));
                }
            } else {
                if (BaseApplication.isNightMode) {
                    zanIcon.setImageResource(R.drawable.user_comment_zan_night);
                    zanCountText.setTextColor(Color.parseColor("#6a6a6a"));
                } else {
                    zanIcon.setImageResource(R.drawable.user_comment_zan_day);
                    zanCountText.setTextColor(Color.parseColor("#999999"));
                }
            }
        }
    }

    /**
     * One listener serves the failure panel, praise icon, report link and praise-avatar row, told
     * apart by view id; other ids do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_fail_laoding:
                    // Retry uses the same call as the first load in onCreate.
                    presenter.loadComments(commentInfo);
                    break;
                case R.id.iv_zan:
                    praiseComment(commentInfo);
                    break;
                case R.id.tv_report:
                    // Logs click event 203, then opens the error feedback screen with the news
                    // item and this comment's rowkey, flagged as coming from a comment.
                    ClickLog.report("203", "");
                    Intent intent = new Intent(CommentDetailActivity.this, FeedBackErrorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("newsInfo", newsInfo);
                    bundle.putString("type", "null");
                    bundle.putString("index", "0");
                    bundle.putBoolean("from_comment", true);
                    bundle.putString("comment_rowkey", commentInfo.getRowkey());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.layout_zan_avatar:
                    // Opens the praise list screen with no extras.
                    Intent i = new Intent(CommentDetailActivity.this, CommentZanListActivity.class);
                    startActivity(i);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one checkBeforeSendComment passes to goToLogin. If the user comes
        // back logged in, the input presenter's onHide is called.
        if (requestCode == 2
                && AccountManager.getInstance(this).isOnLine()) {
            if (inputPresenter != null) {
                inputPresenter.onHide();
            }
        }
    }


    @Override
    public void doReviewArticle(String content) {
        // The sync choice from the input panel is sent as a string together with the reply text,
        // addressed to the header comment.
        int sync = inputPresenter.getSyncOption();
        presenter.submitReview(commentInfo, content, "" + sync);
    }

    @Override
    public boolean onReviewArticleClick() {
        boolean show = true;
        // A positive isBanned blocks replying: a toast is shown and false is returned. A value of
        // 0 or less returns true.
        if (isBanned > 0) {
            MToast.showToast(CommentDetailActivity.this, R.string.user_cant_review, Toast.LENGTH_SHORT);
            show = false;
        }
        return show;
    }

    @Override
    public boolean checkBeforeSendComment() {
        // When logged out, this starts login with request code 2 and returns false;
        // onActivityResult handles the return.
        boolean login = AccountManager.getInstance(this).isOnLine();
        if (!login) {
            goToLogin(2);
        }
        return login;
    }

    /**
     * A comment already marked toped only gets a toast. Otherwise the count and icon change on
     * screen before presenter.zanComment is called, so a ding of 4 shows 5 at once.
     */
    private void praiseComment(CommentInfo commentInfo) {
        if (commentInfo.isToped()) {
            MToast.showToast(this, R.string.you_have_prarised, Toast.LENGTH_SHORT);
        } else {
            // comment is the same object as the parameter, so the count change lands on the shared
            // CommentInfo.
            CommentInfo comment = commentInfo;
            comment.setDing(comment.getDing() + 1);
            comment.setToped(true);
            zanCountText.setText(comment.getDing() + "");
            if (BaseApplication.isNightMode) {
                zanIcon.setImageResource(R.drawable.user_comment_has_zan_night);
                zanCountText.setTextColor(Color.parseColor("#55aaec"));
            } else {
                zanCountText.setTextColor(Color.parseColor("#F44B50"));
                zanIcon.setImageResource(R.drawable.user_comment_has_zan_day);
            }
            presenter.zanComment(commentInfo);

            // Observers get code -5 with the activity's commentInfo field. This is the praised
            // object when the call comes from the header praise icon.
            NotifyMsgEntity notifyMsgEntity = new NotifyMsgEntity();
            notifyMsgEntity.setCode(-5);
            notifyMsgEntity.setData(this.commentInfo);
            NotifyCenter.getInstance().notifyObservers(notifyMsgEntity);

        }
    }


    /**
     * Opens login for a result so onActivityResult can react to the given request code.
     */
    private void goToLogin(int requestCode) {
        Intent i = new Intent(this, LoginActivity.class);
        startActivityForResult(i, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Handles a full load or reload: null shows the failure panel, and anything else rebuilds the
     * screen from the server data.
     */
    @Override
    public void showReviewInfo(ReviewInfo reviewInfo) {
        if (reviewInfo == null) {
            showLoadFailed();
        } else {
            // Header and footer are removed before being added again, so a reload does not attach
            // them twice.
            comments.clear();
            listView.removeHeaderView(headerView);
            listView.removeFooterView(footerView);
            // Ban state, comment and news item are replaced by the server copies, so later counts
            // and praise act on these new objects.
            isBanned = reviewInfo.getIsban();
            commentInfo = reviewInfo.getComment();
            newsInfo = reviewInfo.getTopNewsInfo();
            failLayout.setVisibility(View.GONE);
            reviewContentLayout.setVisibility(View.VISIBLE);
            if (reviewInfo.getData() != null) {
                comments.addAll(reviewInfo.getData());
            }
            // bindCommentData must follow the assignments above, since it reads commentInfo and
            // newsInfo.
            bindCommentData();
            // A new adapter is made on every full load. Header and footer are added before
            // setAdapter, which ListView requires on older Android versions.
            commentAdapter = new CommentAdapter(this, comments, newsInfo);
            commentAdapter.setListener(itemClickListener);
            listView.addHeaderView(headerView);
            listView.addFooterView(footerView);
            listView.setAdapter(commentAdapter);
        }
    }

    /**
     * Paging starts only when scrolling stops with the last row visible; getCount includes the
     * header and footer, so that row is the footer. A first visible position of 0 means the header
     * is still at the top, so a short list seen from the top does not page. loadMoreEnabled stops
     * requests after an empty page.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && view.getFirstVisiblePosition() != 0 && loadMoreEnabled) {
                    presenter.loadComments(commentInfo);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // inputPresenter stays null when onCreate finished early for missing intent data, which is
        // why it is checked here, in onActivityResult and in onDestroy.
        if (inputPresenter != null) {
            inputPresenter.clearState();
        }
    }

    /**
     * Overridden empty so the interface default does not forward to onCommentPosted.
     */
    @Override
    public void onReviewShown(ReviewInfo reviewInfo) {

    }

    @Override
    public void onReviewAdded(ReviewInfo reviewInfo, String classify) {
        // Needs commentAdapter, so this only works after showReviewInfo has run. The reply count
        // rises by one (3 shows as 4) and the new reply goes to the top of the list.
        commentInfo.setRev(commentInfo.getRev() + 1);
        commentCountText.setText("" + commentInfo.getRev());
        CommentInfo addedComment = reviewInfo.getComment();
        comments.add(0, addedComment);
        commentAdapter.notifyDataSetChanged();
        NotifyCenter notifyCenter = NotifyCenter.getInstance();
        NotifyMsgEntity notifyMsgEntity;
        // classify "1", as onReplySynced passes, selects code -11; any other value, including
        // null, selects -12.
        if ("1".equals(classify)) {
            notifyMsgEntity = new NotifyMsgEntity(-11, reviewInfo);
        } else {
            notifyMsgEntity = new NotifyMsgEntity(-12, reviewInfo);
        }
        // Code -4 carries the new reply as data and the parent comment's rowkey as content. It is
        // sent before the user-info refresh below, while the -11 or -12 message goes out after it.
        NotifyMsgEntity notifyMsgEntity3 = new NotifyMsgEntity();
        notifyMsgEntity3.setCode(-4);
        notifyMsgEntity3.setData(reviewInfo.getComment());
        notifyMsgEntity3.setContent(commentInfo.getRowkey());
        NotifyCenter.getInstance().notifyObservers(notifyMsgEntity3);

        refreshLoginUserInfo(comments);
        notifyCenter.notifyObservers(notifyMsgEntity);
    }

    @Override
    public void onDialogShow() {

    }

    @Override
    public void onDialogDismiss() {

    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    public void showLoadFailed() {
        // Hides the whole content area; tapping failLayout retries through clickListener.
        reviewContentLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void appendComments(ReviewInfo reviewInfo) {
        // A null result is ignored. A null or empty page ends paging for good and shows the
        // no-more text; any other page is appended after the replies already shown.
        if (reviewInfo != null) {
            List<CommentInfo> comentList = reviewInfo.getData();
            if (comentList == null || comentList.size() <= 0) {
                loadMoreEnabled = false;
                notMoreText.setVisibility(View.VISIBLE);
                listView.setSelection(listView.getBottom());
            } else {
                comments.addAll(comentList);
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The input panel is dismissed and reset when the screen is destroyed, whereas onPause
        // only clears its state.
        if (inputPresenter != null) {
            inputPresenter.dismissAndReset();
        }
    }

    /**
     * Left empty, so nothing is shown while the first page loads.
     */
    @Override
    public void onFirstPageLoadStart() {

    }

    /**
     * Praise from a reply row goes straight to the presenter. Unlike the header path, no count,
     * icon or toped flag changes here and no NotifyCenter message is sent. The clicked object must
     * be a CommentInfo, or the cast fails.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onClick(View view, Object object) {
            CommentInfo commentInfo = (CommentInfo) object;
            presenter.zanComment(commentInfo);
        }
    };

    /**
     * Opens the personal centre for one commenter through a LoginInfo holding that commenter's
     * user id, name and picture. The CommentInfo is fixed when the listener is made.
     */
    private class ProfileClickListener implements View.OnClickListener {
        private CommentInfo commenter;

        ProfileClickListener(CommentInfo commenter) {
            this.commenter = commenter;
        }

        @Override
        public void onClick(View v) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(CommentDetailActivity.this, PersonageCentreActivity.class);
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccid(commenter.getUserid());
            loginInfo.setNickname(commenter.getUsername());
            loginInfo.setFigureurl(commenter.getUserpic());
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginInfo", loginInfo);
            loginIntent.putExtras(bundle);
            startActivity(loginIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
    }

    /**
     * Replaces the name and picture of every entry whose userid equals the logged-in account id
     * with the account's display info, so the user's own replies show their current profile. The
     * login check sits inside the loop, so when logged out it stops at the first entry and nothing
     * changes. A null or empty list does nothing.
     */
    private void refreshLoginUserInfo(List<CommentInfo> commentInfos) {
        if (commentInfos != null) {
            for (int i = 0; i < commentInfos.size(); i++) {
                CommentInfo info = commentInfos.get(i);
                String userid = info.getUserid();
                AccountManager accountManager = AccountManager.getInstance(this);
                if (!accountManager.isOnLine()) {
                    break;
                }
                String accountId = accountManager.getAccid();
                LoginInfo displayLoginInfo = accountManager.getDisplayLoginInfo(this);
                if (accountId.equals(userid)) {
                    info.setUsername(displayLoginInfo.getNickname());
                    info.setUserpic(displayLoginInfo.getFigureurl());
                }
            }
        }
    }
}
