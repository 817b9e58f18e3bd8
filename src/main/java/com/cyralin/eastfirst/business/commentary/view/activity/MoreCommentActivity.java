/*
 * Shows the full comment list for one news item, seeded from a ReviewInfo passed in the launching
 * intent instead of being fetched on open. onCreate reads the extras, builds the views and
 * adapter, then hands the seed data to reviewCallback, which chooses between the list and a
 * placeholder that invites a first comment. Paging, likes and sending go through a
 * CommentDetailPresenter that is constructed with reviewCallback as its view. The CommentPresenter
 * drives the comment dialog through the bottom bar and the CommentDialogHolderView methods below.
 * isBan is refreshed from the ReviewInfo objects the callback receives and is read by
 * onReviewArticleClick.
 */
package com.cyralin.eastfirst.business.commentary.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.adapter.NewsCommentAdapter;
import com.cyralin.eastfirst.business.commentary.presentation.presenter.impl.CommentDetailPresenter;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.presentation.presenter.CommentPresenter;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.comment.CommentBottomView;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.stickylistheaders.XStickyListHeadersView;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.ActivityStackUtils;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

public class MoreCommentActivity extends BaseActivity implements CommentDialogHolderView {

    /**
     * Created with no data in initViews; rows arrive only through appendReviews and addNewComment.
     */
    private NewsCommentAdapter commentAdapter;

    /**
     * Built in initViews with this activity as both context and dialog holder, together with the
     * bottom bar.
     */
    CommentPresenter dialogPresenter;


    //title bar
    private LinearLayout titleBar;
    private ImageView backImage;
    private TextView backText;
    private TextView closeText;
    private TextView titleText;
    private View headLine;
    private RelativeLayout headerLayout;

    /**
     * Read from the "topNewsInfo" extra and forwarded to the CommentDetailPresenter unchanged; it
     * stays null when the extra is absent.
     */
    private TopNewsInfo topNewsInfo;


    private XStickyListHeadersView listView;
    private CommentBottomView bottomView;
    private LinearLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;

    private RelativeLayout contentLayout;

    /**
     * type and index come from string extras of the same names and are only forwarded to the
     * presenter.
     */
    private String type;
    private String index;

    /**
     * A positive value means the article may not be commented on. It starts at 0, so commenting is
     * allowed until a ReviewInfo says otherwise.
     */
    private int isBan = 0;
    private CommentDetailPresenter commentPresenter;
    /**
     * Seed data from the "reviewInfo" extra; its end key is handed to the presenter before any
     * paging.
     */
    private ReviewInfo reviewInfo;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The whole title bar, not just the back arrow, acts as back and closes only this
                // screen.
                case R.id.ll_title_bar:
                    finish();
                    break;
                case R.id.tv_close:
                    ActivityStackUtils.finishAllExceptMain();
                    break;
                // Retry after a load failure. It asks the presenter for comments and hides the
                // error panel at once, without waiting for the result. showEmptyState makes this
                // panel unclickable, so the empty-state placeholder never reaches this branch.
                case R.id.layout_loading_error:

                    commentPresenter.requestComments();
                    errorLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Like taps on a row pass that row's object to the presenter; the cast relies on the adapter
     * always delivering a CommentInfo.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(View v, Object obj) {
            CommentInfo commentInfo = (CommentInfo) obj;
            commentPresenter.zanComment(commentInfo);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_comment);
        // Order matters: loadComments needs the extras from readExtras, and the views and adapter
        // from initViews, because the seed data is displayed immediately.
        readExtras();
        initViews();
        loadComments();
    }

    /**
     * A missing intent or bundle leaves every field null. loadComments then treats the null
     * reviewInfo as an empty list and gives the presenter end key "0".
     */
    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                topNewsInfo = (TopNewsInfo) bundle.getSerializable("topNewsInfo");
                reviewInfo = (ReviewInfo) bundle.getSerializable("reviewInfo");
                type = bundle.getString("type");
                index = bundle.getString("index");
            }
        }
    }

    private void initViews() {

        titleBar = (LinearLayout) findViewById(R.id.ll_title_bar);
        titleBar.setOnClickListener(clickListener);
        backImage = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        backText.setText(getResources().getString(R.string.titleBar_back));
        closeText = (TextView) findViewById(R.id.tv_close);
        closeText.setText(getResources().getString(R.string.titleBar_close));
        closeText.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.commentdetail_activity_title_more));
        headLine = findViewById(R.id.head_line);

        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);

        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);

        bottomView = (CommentBottomView) findViewById(R.id.fab);
        bottomView.hideActionButtons();

        // Must come after bottomView is looked up, since the bar is passed into the presenter.
        dialogPresenter = new CommentPresenter(this, this, bottomView);


        // Registering the click listener also makes the panel clickable; showEmptyState turns that
        // off again for the empty state.
        errorLayout = (LinearLayout) findViewById(R.id.layout_loading_error);
        errorLayout.setOnClickListener(clickListener);
        errorText = (TextView) findViewById(R.id.tv_loading_error);
        errorImage = (ImageView) findViewById(R.id.iv_loading_error);

        commentAdapter = new NewsCommentAdapter(this, null);
        commentAdapter.setCommentListener(itemClickListener);
        listView = (XStickyListHeadersView) findViewById(R.id.listView);
        // Auto load is on, but pull load starts disabled. showReviews enables it only once there
        // is content, so an empty screen never asks for more pages.
        listView.setLoadMoreHint(context.getString(R.string.no_more_comment));
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        // Refresh is disabled, so only onLoadMore does work. It uses commentPresenter, which
        // exists only after loadComments has run.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                commentPresenter.requestComments();
            }
        });

        listView.setAdapter(commentAdapter);


        // Runs after every view is looked up, because it recolours the header, title texts, back
        // icon, content background and error text.
        applyTheme();
    }

    /**
     * Builds the presenter and shows the seed data without a network request. For example, a null
     * reviewInfo gives end key "0" and the empty placeholder, while a reviewInfo carrying rows
     * passes its own end key and shows those rows.
     */
    private void loadComments() {

        commentPresenter = new CommentDetailPresenter(this, reviewCallback, topNewsInfo, index, type);
        if (reviewInfo != null) {
            commentPresenter.setEndKey(reviewInfo.getEndkey());
        } else {
            commentPresenter.setEndKey("0");
        }

        reviewCallback.showReviewInfo(reviewInfo);
    }

    private void applyTheme() {
        if (BaseApplication.isNightMode) {
            headerLayout.setBackgroundColor(Color.parseColor("#212121"));
            headLine.setBackgroundColor(Color.parseColor("#212121"));
            titleText.setTextColor(Color.parseColor("#888888"));
            backText.setTextColor(Color.parseColor("#888888"));
            closeText.setTextColor(Color.parseColor("#888888"));

            backImage.setImageResource(R.drawable.back_title_night);

            contentLayout.setBackgroundResource(R.drawable.night_newsdetail_listview_item_backgroud);

            errorText.setTextColor(AppUtils.getColor(R.color.color_3));
        } else {
            headLine.setBackgroundColor(Color.parseColor("#b2b2b2"));
            headerLayout.setBackgroundColor(Color.parseColor("#fdfdfd"));
            titleText.setTextColor(Color.parseColor("#333333"));
            backText.setTextColor(Color.parseColor("#999999"));
            closeText.setTextColor(Color.parseColor("#999999"));

            backImage.setImageResource(R.drawable.back_title_day);

            contentLayout.setBackgroundResource(R.drawable.listview_item_backgroud);

            errorText.setTextColor(AppUtils.getColor(R.color.color_7));
        }
    }

    /**
     * In the empty state the placeholder invites a first comment and the bottom bar stays visible
     * so one can be written. Paging is switched off.
     */
    private void showEmptyState() {
        errorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        bottomView.setVisibility(View.VISIBLE);
        if (BaseApplication.isNightMode) {
            errorImage.setImageResource(R.drawable.review_take_the_sofa_night);
        } else {
            errorImage.setImageResource(R.drawable.review_take_the_sofa);
        }

        errorText.setText(getResources().getString(R.string.post_comment));
        errorLayout.setClickable(false);
        listView.setPullLoadEnable(false);
    }

    /**
     * A null input only switches the panels. With data, it records isBan, appends the batch as the
     * initial one (flag true) and enables paging.
     */
    private void showReviews(ReviewInfo reviewInfo) {

        errorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);

        if (reviewInfo != null) {
            isBan = reviewInfo.getIsban();
            commentAdapter.appendReviews(reviewInfo, true);
            listView.setPullLoadEnable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the login request started in checkBeforeSendComment. The dialog presenter is
        // told only when an account is now online, so a cancelled login does nothing.
        if (requestCode == 1) {
            if (AccountManager.getInstance(this).isOnLine() && dialogPresenter != null) {
                dialogPresenter.onHide();
            }
        }
    }

    @Override
    public void doReviewArticle(String comment) {
        commentPresenter.sendComment(comment);
    }

    /**
     * Returns false and shows a toast when isBan is positive; any other value, including the
     * default 0, allows the review.
     */
    @Override
    public boolean onReviewArticleClick() {
        boolean isValid = true;
        if (isBan > 0) {
            isValid = false;

            MToast.showToast(this, R.string.article_cant_review, Toast.LENGTH_SHORT);
        }

        return isValid;
    }

    /**
     * When no account is online, it opens LoginActivity with request code 1 and returns false;
     * onActivityResult handles the outcome.
     */
    @Override
    public boolean checkBeforeSendComment() {
        boolean isLogOn = true;

        if (!AccountManager.getInstance(this).isOnLine()) {

            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            isLogOn = false;
        }
        return isLogOn;
    }


    private CommentaryView reviewCallback = new CommentaryView() {
        @Override
        public void showReviewInfo(ReviewInfo reviewInfo) {
            if (reviewInfo == null) {
                showEmptyState();
            } else {
                int size = 0;
                if (reviewInfo.getData() != null) {
                    size += reviewInfo.getData().size();
                }
                if (reviewInfo.getHotsdata() != null) {
                    size += reviewInfo.getHotsdata().size();
                }

                if (size == 0) {
                    isBan = reviewInfo.getIsban();
                    showEmptyState();
                } else {
                    showReviews(reviewInfo);
                }
            }
        }

        @Override
        public void onReviewAdded(ReviewInfo reviewInfo, String classify) {

        }

        @Override
        public void showLoadFailed() {
            if (commentAdapter.getCount() == 0) {
                errorLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                errorText.setText(getResources().getString(R.string.load_network_error));
                errorImage.setImageResource(R.drawable.load_network_error);
            }
        }

        @Override
        public void appendComments(ReviewInfo reviewInfo) {
            listView.stopLoadMore();

            if (reviewInfo != null) {
                if (reviewInfo.getData() != null && reviewInfo.getData().size() > 0) {
                    isBan = reviewInfo.getIsban();
                    commentAdapter.appendReviews(reviewInfo, false);
                } else {
                    listView.setLoadMoreHint(context.getString(R.string.no_more_comment));
                }
            }
        }

        @Override
        public void onLoadMoreFailed() {
            listView.stopLoadMore();
        }

        @Override
        public void onCommentPosted(ReviewInfo reviewInfo) {

            if (reviewInfo != null) {
                listView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                commentAdapter.addNewComment(reviewInfo.getComment(), reviewInfo.getTopNewsInfo());
                NotifyCenter.getInstance().notifyObservers(-6);
            }
        }


    };

    @Override
    public void onDialogShow() {

    }

    @Override
    public void onDialogHide() {

    }

    @Override
    public void onDialogDismiss() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogPresenter != null) {
            dialogPresenter.dismissAndReset();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialogPresenter != null) {
            dialogPresenter.clearState();
        }
    }
}
