/*
 * Builds the news detail title bar and routes taps on its back icon, back text, share, favorite,
 * config and comment-count views through one listener to a TitleBarListener. The close text
 * instead finishes every activity but the main one by itself. The close text and the comment badge
 * start hidden: close appears only if more than two activities are open at construction, and the
 * badge appears only once setCommentNumText runs outside hidden mode. Colours come from two paths:
 * applyTheme uses the global night flag, and setThemeColors uses a passed mode. The share and
 * favorite icons also depend on updateFunctionArea's mode and AppConfig.isHidden().
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastfirst.utils.ActivityStackUtils;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

public class NewsDetailTitleBar extends LinearLayout {
    private Context context;
    private ImageView backIcon;
    private TextView backText;
    private TextView closeText;
    private ImageView favoriteIcon;
    private ImageView configIcon;
    private ImageView shareIcon;
    private TextView commentNumText;
    private View bottomDivider;
    /**
     * Protected, so visible to subclasses and this package, unlike the other views.
     */
    protected LinearLayout functionArea;
    private ProgressBar loadingProgressBar;
    private RelativeLayout rootLayout;
    private View titleBarView;
    private TitleBarListener listener;

    /**
     * Both back views report onBackClick. The close text calls
     * ActivityStackUtils.finishAllExceptMain() without going through the listener. The other taps
     * are dropped while no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                case R.id.tv_titlebar_back:
                    if (listener != null) {
                        listener.onBackClick();
                    }
                    break;
                case R.id.tv_titlebar_close:
                    ActivityStackUtils.finishAllExceptMain();
                    break;

                case R.id.iv_share_logo:
                    if (listener != null) {
                        listener.onShareClick();
                    }
                    break;
                case R.id.iv_titlebar_favorite:
                    if (listener != null) {
                        listener.onFavoriteClick();
                    }
                    break;
                case R.id.iv_titlebar_config:
                    if (listener != null) {
                        listener.onConfigClick();
                    }
                    break;
                case R.id.tv_titlebar_commentNum:
                    if (listener != null) {
                        listener.onCommentNumClick();
                    }
                    break;
            }
        }
    };


    public NewsDetailTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // attachToRoot true places the layout inside this bar, so findViewById finds its views.
        inflater.inflate(R.layout.view_new_detail_title, this, true);

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        backIcon = (ImageView) findViewById(R.id.back);
        backText = (TextView) findViewById(R.id.tv_titlebar_back);
        closeText = (TextView) findViewById(R.id.tv_titlebar_close);
        closeText.setVisibility(GONE);
        bottomDivider = findViewById(R.id.v_titleBarWidget_bottomDivider);
        shareIcon = (ImageView) findViewById(R.id.iv_share_logo);
        favoriteIcon = (ImageView) findViewById(R.id.iv_titlebar_favorite);
        commentNumText = (TextView) findViewById(R.id.tv_titlebar_commentNum);
        commentNumText.setVisibility(GONE);
        configIcon = (ImageView) findViewById(R.id.iv_titlebar_config);
        functionArea = (LinearLayout) findViewById(R.id.functionAreaLayout);
        loadingProgressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
        titleBarView = findViewById(R.id.title_bar);

        backIcon.setOnClickListener(clickListener);
        backText.setOnClickListener(clickListener);
        shareIcon.setOnClickListener(clickListener);
        favoriteIcon.setOnClickListener(clickListener);
        configIcon.setOnClickListener(clickListener);
        commentNumText.setOnClickListener(clickListener);
        // Checked only once, here: with 3 activities on the stack close is shown, with 2 it stays
        // gone, and later stack changes do not update it.
        if (ActivityStack.getInstance().getActivityCount() > 2) {
            closeText.setVisibility(VISIBLE);
        }
        closeText.setOnClickListener(clickListener);
    }

    /**
     * Hides or shows only the inner root layout; this bar itself keeps its visibility.
     */
    public void setRootVisible(boolean state) {
        if (state) {
            this.rootLayout.setVisibility(VISIBLE);
        } else {
            this.rootLayout.setVisibility(GONE);
        }
    }

    /**
     * Follows BaseApplication.isNightMode rather than a passed mode, unlike setThemeColors.
     */
    public void applyTheme() {
        if (BaseApplication.isNightMode) {
            commentNumText.setBackgroundResource(R.drawable.title_comment_num_night);
            configIcon.setImageResource(R.drawable.font_title_night);
            backIcon.setImageResource(R.drawable.back_title_night);
            backText.setTextColor(AppUtils.getColor(R.color.text_color6));
            closeText.setTextColor(AppUtils.getColor(R.color.text_color6));
            bottomDivider.setBackgroundResource(R.color.rimline_color_nigeht);
        } else {
            commentNumText.setBackgroundResource(R.drawable.title_comment_num);
            configIcon.setImageResource(R.drawable.font_title_day);
            backIcon.setImageResource(R.drawable.back_news_deile_title_bay);
            backText.setTextColor(AppUtils.getColor(R.color.text_color5));
            closeText.setTextColor(AppUtils.getColor(R.color.text_color5));
            bottomDivider.setBackgroundResource(R.color.get_rewards);
        }
    }

    /**
     * Always shows the function area. Share and favorite are visible only for mode 0 outside
     * hidden mode; mode 1, or any mode while AppConfig.isHidden() is true, hides both.
     */
    public void updateFunctionArea(int mode) {
        functionArea.setVisibility(View.VISIBLE);
        if (mode != 0 || AppConfig.isHidden()) {
            shareIcon.setVisibility(View.GONE);
            favoriteIcon.setVisibility(View.GONE);
        } else {
            shareIcon.setVisibility(View.VISIBLE);
            favoriteIcon.setVisibility(View.VISIBLE);
        }
    }

    public void hideFunctionArea() {
        functionArea.setVisibility(View.GONE);
    }

    /**
     * 0 selects the night colours and any other value the day ones. The night background is set
     * from a colour resource, the day one as a resolved colour.
     */
    public void setThemeColors(int nightMode) {
        if (nightMode == 0) {
            titleBarView.setBackgroundResource(R.color.news_detail_titlebar_night);
            loadingProgressBar.setProgressDrawable(AppUtils.getDrawable(R.drawable.progressbar_drawable_night));
            shareIcon.setImageResource(R.drawable.night_share);
        } else {
            titleBarView.setBackgroundColor(AppUtils.getColor(R.color.bg_news_day));
            loadingProgressBar.setProgressDrawable(AppUtils.getDrawable(R.drawable.progressbar_drawable));
            shareIcon.setImageResource(R.drawable.share);
        }
    }

    /**
     * Only swaps the drawable. The bar keeps no favorite state, so the caller tracks it.
     */
    public void setFavorited() {
        favoriteIcon.setImageResource(R.drawable.favorite_yes);
    }

    public void setUnfavorited() {
        favoriteIcon.setImageResource(R.drawable.favorite_no);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setLoadingProgressBarVisibility(int state) {
        loadingProgressBar.setVisibility(state);
    }

    /**
     * ProgressBar clamps the value to the range from 0 to its max.
     */
    public void setLoadingProgressBarProgress(int progress) {
        loadingProgressBar.setProgress(progress);
    }

    /**
     * In hidden mode the badge is hidden and the given number is not applied.
     */
    public void setCommentNumText(String number) {
        if (!AppConfig.isHidden()) {
            commentNumText.setVisibility(VISIBLE);
            commentNumText.setText(number);
        } else {
            commentNumText.setVisibility(GONE);
        }
    }

    /**
     * Fades only the favorite and share icons.
     */
    public void setWidgetAlpha(float a) {
        ViewHelper.setAlpha(favoriteIcon, a);
        ViewHelper.setAlpha(shareIcon, a);
    }

    public void setNewsDetailTitleViewListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public interface TitleBarListener {
        void onBackClick();

        void onShareClick();

        void onFavoriteClick();

        void onConfigClick();

        void onCommentNumClick();
    }
}
