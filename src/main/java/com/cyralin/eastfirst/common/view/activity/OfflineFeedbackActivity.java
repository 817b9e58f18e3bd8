/*
 * Shows a feedback chat. onCreate builds the list and adapter, hands the adapter to a
 * FeedbackChatPresenter, asks it for messages and shows a progress dialog that the first
 * onMessagesLoaded callback dismisses. The presenter reports back through the FeedbackChatView
 * callbacks: onMessagesLoaded after fetches started by onCreate, pull-to-refresh or the retry
 * layout; onNewMessages for polled messages; and onSendResult after a text or image is sent.
 * Polling starts after the first successful load and is stopped in onDestroy. Sent text and picked
 * images are added to the adapter locally as soon as they are handed to the presenter, and the
 * list then scrolls to its end after a short delay.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.cyralin.common.image.BitmapUtil;
import com.cyralin.common.utils.log.LogUtils;
import com.cyralin.common.utils.prefs.SharedPrefsUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.common.domain.model.ChatMessage;
import com.cyralin.eastfirst.common.presentation.adapter.FeedbackChatAdapter;
import com.cyralin.eastfirst.common.presentation.presenter.FeedbackChatPresenter;
import com.cyralin.eastfirst.common.view.FeedbackChatView;
import com.cyralin.eastfirst.common.view.activity.base.BaseXINActivity;
import com.cyralin.eastfirst.common.view.widget.CompactSoftKeyboardXListView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialog;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ImageUtils;
import com.cyralin.eastnews.R;

import java.util.List;

public class OfflineFeedbackActivity extends BaseXINActivity implements FeedbackChatView {

    private TitleBar titleBar;
    private FeedbackChatPresenter feedbackPresenter;
    private CompactSoftKeyboardXListView listView;
    private FeedbackChatAdapter adapter;
    private List<ChatMessage> messages;
    private EditText inputEdit;
    private TextView sendButton;
    private ImageView cameraButton;
    private WProgressDialog progressDialog;
    /**
     * Stays true until the first successful load. That load jumps the list to the bottom and
     * starts polling; later loads keep the scroll position instead.
     */
    private boolean firstLoad = true;
    /**
     * Blocks repeated retry taps while a retry fetch is pending. onMessagesLoaded clears it on
     * success and on failure alike.
     */
    private boolean loadingMore;
    /**
     * Adapter count recorded when a pull-to-refresh starts. onMessagesLoaded uses it to work out
     * how many rows the load added. While it is 0, a failed load shows the full-screen retry
     * layout instead of only a toast.
     */
    private int lastCount;
    private LinearLayout failLoadingLayout;
    private ImageView failLoadingIcon;
    /**
     * Set by the global layout listener in initListView so that input focus is cleared only once
     * each time the keyboard closes.
     */
    private boolean keyboardShown;
    int firstVisiblePos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, so that the layout inflates with the day
        // or night style.
        if (BaseApplication.isNightMode) {
            this.setTheme(R.style.night_feedback);
        } else {
            this.setTheme(R.style.day_feedback);
        }
        setContentView(R.layout.activity_offline_feedback);
        setSwipeEnabled(true);
        setStatusBarTranslucent(false);
        initViews();

        // The presenter receives the adapter, so initViews (which creates the adapter in
        // initListView) must run before this line.
        feedbackPresenter = new FeedbackChatPresenter(this, this, adapter);
        if (feedbackPresenter != null) {
            feedbackPresenter.fetchNewMessages();
        }
        // Stays up until the first onMessagesLoaded, or until onDestroy if that callback never
        // arrives. It is cancelable, so the user can also close it.
        showProgressDialog();
    }

    private void initViews() {
        failLoadingLayout = (LinearLayout) findViewById(R.id.ll_fail_laoding);
        failLoadingIcon = (ImageView) findViewById(R.id.iv_fail_laoding);
        // The retry layout covers the screen only when loading fails with nothing shown; tapping
        // it refetches through retryClickListener.
        failLoadingLayout.setOnClickListener(retryClickListener);
        initTitleBar();
        initListView();
        sendButton = (TextView) findViewById(R.id.send_button);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        inputEdit = (EditText) findViewById(R.id.tv_write_post);
        listView.setmSoftEditText(inputEdit);
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // The 500 ms delay lets the keyboard finish resizing the window, so the scroll
                    // targets the last row inside the shrunken list.
                    inputEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.smoothScrollToPosition(adapter.getCount());
                            }
                        }
                    },500);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input sends nothing and leaves the field untouched.
                if (inputEdit.getText() == null || inputEdit.getText().toString().length() <= 0)
                    return;
                String text = inputEdit.getText().toString();
                inputEdit.setText("");
                if (feedbackPresenter != null) {
                    // Text messages pass an empty image argument. The image path in
                    // onActivityResult does the reverse: null text plus an encoded bitmap.
                    feedbackPresenter.sendQuestion(text, "");
                }
                if(adapter != null){
                    // The first argument is false for text and true for images (see
                    // onActivityResult), and the row appears before the server confirms the send.
                    // A failed send only shows a toast in onSendResult.
                    adapter.addLocalMessage(false, text,null);
                }
                // The 300 ms delay lets the list lay out the new row before scrolling to the
                // adapter count, which is the end of the list.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(adapter.getCount());
                    }
                },300);
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转相册
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
                galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 is handled in onActivityResult, which loads, encodes and sends
                // the picked image.
                startActivityForResult(galleryIntent, 1);
            }
        });
        if (BaseApplication.isNightMode) {
            findViewById(R.id.view_night).setVisibility(View.VISIBLE);
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The overseas edition uses a different title and hides the common-problems button.
        if (!AppConfig.isOverseasEdition()) {
            titleBar.setTitelText(getString(R.string.feedback_title));
            titleBar.showRightBtn(true);
            titleBar.setRightBtnText(getString(R.string.common_problem));
        } else {
            titleBar.setTitelText(getString(R.string.meiguo_feedback_title));
            titleBar.showRightBtn(false);
        }
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                // The help page variant is chosen by the apptypeid string resource; any other
                // value, or null, keeps the default page.
                String appType = getString(R.string.apptypeid);
                String urlTmp = "http://help.news.example/sharefolder/app/license/questions.html";
                if (appType != null && appType.equals("TTKB")) {
                    urlTmp = "http://help.news.example/sharefolder/app/license/ttkb_questions.html";
                }
                openCommonProblem(OfflineFeedbackActivity.this, urlTmp);
            }
        });
    }

    public void openCommonProblem(Context context, String url) {
        Intent intent = new Intent(context, FeedbackCommonProblemActivity.class);
        intent.putExtra("url", url);
        // Request code 2 lets that page return RESULT_CLOSE_FEEDBACK, and onActivityResult then
        // finishes this screen too.
        startActivityForResult(intent, 2);
    }

    private void initListView() {
        listView = (CompactSoftKeyboardXListView) findViewById(R.id.listView);
        // Pull-down refresh is the only paging gesture; load-more and auto-load are both off.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(refreshListener);
        adapter = new FeedbackChatAdapter(context, messages);
        listView.setAdapter(adapter);

        final View rootView = findViewById(R.id.root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Window height minus content height. Example: a window 1920 px tall whose content
                // shrank to 1100 px gives 820, which is above dp2px(100), so the keyboard counts
                // as shown.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                LogUtils.log("root" + rootView.getRootView().getHeight() + " aa" + rootView.getHeight());
                // a shrink of more than 100dp is treated as the soft keyboard being open
                if (heightDiff > AppUtils.dp2px(100)) {
                    keyboardShown = true;
                } else if (keyboardShown) {
                    LogUtils.log("root closed");
                    keyboardShown = false;
                    if (inputEdit != null) {
                        inputEdit.clearFocus();
                    }
                }
            }
        });
    }

    private void showProgressDialog() {
        progressDialog = WProgressDialog.createDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.finishing_activity));
        progressDialog.show();
    }

    /**
     * Pull-down refresh asks for another page. The current count saved here lets onMessagesLoaded
     * keep the reader near the rows they were viewing.
     */
    private XListView.IXListViewListener refreshListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            if (feedbackPresenter != null) {
                feedbackPresenter.fetchNewMessages();
            }
            firstVisiblePos = listView.getFirstVisiblePosition();
            lastCount = adapter.getCount();
        }

        @Override
        public void onLoadMore() {
        }
    };
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_fail_laoding:
                    // Taps made while a retry fetch is still pending are ignored.
                    if (!loadingMore) {
                        loadingMore = true;
                        if (feedbackPresenter != null) {
                            feedbackPresenter.fetchNewMessages();
                        }
                    }
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this screen as the application's current activity while it is in front.
        BaseApplication.currentActivity = this;
        com.e.a.b_2.b(this);
        // The JPush resume call here is paired with the JPush pause call in onPause, and both use
        // the application context.
        JPushInterface.onResume(this.getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        com.e.a.b_2.a(this);
        JPushInterface.onPause(this.getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onMessagesLoaded(List<ChatMessage> messages, boolean success) {
        // Runs for every load result, so the retry guard and the progress dialog are reset whether
        // the load succeeded or failed.
        loadingMore = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (!success) {
            // With rows already on screen, a failure only shows a toast and leaves the list as it
            // is.
            if (lastCount == 0) {
                failLoadingLayout.setVisibility(View.VISIBLE);
            }
            MToast.makeText(this, getString(R.string.error_get_feedback_msg), 1000).show();
        } else {
            failLoadingLayout.setVisibility(View.GONE);
            boolean isFirst = false;
            // First success only: the adapter is told this is the first load, and polling starts
            // exactly once.
            if (firstLoad) {
                if (adapter != null) {
                    adapter.setFirstLoad(true);
                }
                isFirst = true;
                firstLoad = false;
                feedbackPresenter.startPolling();
            }
            // A null page while the adapter reports nothing more means history is exhausted. The
            // code shows a toast, ends the refresh and leaves the scroll position alone.
            if (messages == null && adapter != null && !adapter.hasMore()) {
                MToast.makeText(this, getString(R.string.no_more_chat), 1000).show();
                listView.stopRefresh();
                return;
            }

            if(adapter != null) {
                adapter.addMessages(messages, true);
                adapter.notifyDataSetChanged();
            }
            int currentIndex = adapter.getCount();
            // The first load lands on the last row. Later loads keep the view near its old place.
            // Example: lastCount 20 and 35 rows after the load give offset 15 and selection 13, so
            // two of the newly added rows show above the previously first row. An offset of 2 or
            // less selects 0.
            if (isFirst) {
                listView.setSelection(currentIndex);
            } else {
                int offset = currentIndex - lastCount;
                if (offset > 2) {
                    listView.requestFocusFromTouch();
                    listView.setSelection(offset - 2);
                } else {
                    listView.requestFocusFromTouch();
                    listView.setSelection(0);
                }
            }
        }

        // Ends the pull-refresh header on both the failure path and the success path; the "no
        // more" branch does the same before returning.
        listView.stopRefresh();
    }

    @Override
    public void onSendResult(boolean success) {
        if (success) {
            if (feedbackPresenter != null) {
                // A successful send triggers sendFollowUp on the presenter.
                feedbackPresenter.sendFollowUp();
            }
            AccountManager accountManager = AccountManager.getInstance(getApplicationContext());
            // Only logged-in accounts report. The per-account flag under "is_first_feedback"+accid
            // starts at 0, so the first successful send sets it to 1 and reports the task URL.
            // Later sends report again only while the adapter holds fewer than 5 rows.
            if (accountManager.isOnLine()) {
                int isFirst = SharedPrefsUtils.getInt(AppUtils.getContext(), "is_first_feedback" +
                        accountManager.getAccid(), 0);
                if (isFirst == 0) {
                    SharedPrefsUtils.putInt(AppUtils.getContext(), "is_first_feedback" +
                            accountManager.getAccid(), 1);
                    StatsReporter.reportOnce(ApiUrls.taskFirstFeedbackUrl);
                } else {
                    if (adapter != null && adapter.getCount() < 5) {
                        StatsReporter.reportOnce(ApiUrls.taskFirstFeedbackUrl);
                    }
                }
            }
        } else {
            MToast.makeText(this, getString(R.string.error_send_feedback_msg), 1000).show();
        }
    }

    @Override
    public void onNewMessages(List<ChatMessage> messages) {
        // A null list means nothing new arrived, and the screen is left unchanged.
        if (messages != null && adapter != null) {
            // Any arriving message hides the retry layout, even if the last page load failed.
            failLoadingLayout.setVisibility(View.GONE);
            // Polled messages pass false here, while page loads in onMessagesLoaded pass true.
            adapter.addMessages(messages, false);
            adapter.notifyDataSetChanged();
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(adapter.getCount());
                }
            }, 300);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Any exception while loading or encoding the picked image is printed, nothing is sent,
            // and the send-failure toast is shown.
            try {
                if (resultCode == RESULT_OK && data != null) {
                    // 照片的原始资源地址
                    Uri originalUri = data.getData();
                    if (originalUri != null && data != null) {
                        // The picked image is decoded scaled to 400 by 400 before encoding. A null
                        // bitmap sends nothing and shows no toast.
                        Bitmap photo = BitmapUtil.loadScaledBitmap(this
                                , originalUri, 400, 400);
                        if (photo != null) {
                            // Images are sent with null text, the reverse of the text path in the
                            // send button listener.
                            feedbackPresenter.sendQuestion(null, ImageUtils.encodeBitmap(photo));
                            if (adapter != null) {
                                adapter.addLocalMessage(true,null,photo);
                            }
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollToPosition(adapter.getCount());
                                }
                            }, 300);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MToast.makeText(this, getString(R.string.error_send_feedback_msg), 1000).show();
            }
        } else if (2 == requestCode){
                // Only the close result from the common-problems page finishes this screen; other
                // results leave it open.
                if(resultCode == FeedbackCommonProblemActivity.RESULT_CLOSE_FEEDBACK){
                    finish();
                }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling started by the first successful load.
        if (feedbackPresenter != null) {
            feedbackPresenter.stopPolling();
        }
        // Covers the case where the screen is destroyed before the first load result dismissed the
        // dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
