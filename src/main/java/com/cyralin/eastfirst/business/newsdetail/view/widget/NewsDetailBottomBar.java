/*
 * Builds the bottom bar of the news detail screen from one inflated layout and turns taps on its
 * parts into callbacks. Taps on the comment bar go to CommentListener; the comment count, save and
 * share areas go to CommentBottomView.ButtonClickListener; the save text goes to
 * SaveImageListener; the mic goes to whatever setOnMicClickListener installs.
 * updateBottomVisibility switches between the comment bar and a picture-caption strip. Theme
 * methods read the global BaseApplication.isNightMode flag, and the saved and saveAnimated fields
 * keep the last save-icon state so applyTheme and refreshCommentNumStyle can redraw it. initViews
 * runs in the constructor and must precede every other method, since all of them use the views it
 * finds.
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.comment.CommentBottomView;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastnews.R;

public class NewsDetailBottomBar extends LinearLayout {
    private Context context;
    private ImageView writePostIcon;
    private TextView writePostText;
    private ImageView micIcon;
    private ImageView commentIcon;
    private TextView commentNumText;
    private ImageView shareIcon;
    private ImageView saveIcon;
    private RelativeLayout writePostLayout;
    private RelativeLayout commentNumLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout saveLayout;
    private RelativeLayout picLayout;
    private TextView picPonText;
    private TextView saveText;
    private SaveImageListener saveImageListener;
    /**
     * Last save flag given to updateSaveState; it is replayed whenever the theme is redrawn.
     */
    private boolean saved;
    /**
     * Last animate flag given to updateSaveState; applyTheme overwrites it with its isChanged
     * argument.
     */
    private boolean saveAnimated;
    private CommentListener commentListener;
    private CommentBottomView.ButtonClickListener commentBottomClickListener;
    /**
     * One listener shared by five views. It picks the callback by view id, and a tap whose
     * listener is still null is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_bottom:
                    if (commentListener != null) {
                        commentListener.onCommentClick();
                    }
                    break;
                case R.id.layout_comment_number:
                    if (commentBottomClickListener != null) {
                        commentBottomClickListener.onCommentNumClick();
                    }
                    break;
                case R.id.layout_save:
                    if (commentBottomClickListener != null) {
                        commentBottomClickListener.onSaveClick();
                    }
                    break;
                case R.id.layout_share:
                    if (commentBottomClickListener != null) {
                        commentBottomClickListener.onShareClick();
                    }
                    break;
                case R.id.tv_baocun:
                    if (saveImageListener != null) {
                        saveImageListener.onSaveImageClick();
                    }
                    break;


            }
        }
    };

    /**
     * Delegates with null attributes, for creating the bar in code.
     */
    public NewsDetailBottomBar(Context context) {
        this(context, null);
    }

    /**
     * Used when the bar is inflated from XML. It stores context because refreshCommentNumStyle and
     * applyTheme resolve colours through it.
     */
    public NewsDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true places the layout's views inside this LinearLayout, so the
        // findViewById calls below search this bar.
        inflater.inflate(R.layout.view_news_detail_image_news_bottom, this, true);
        writePostIcon = (ImageView) findViewById(R.id.iv_write_post);
        saveIcon = (ImageView) findViewById(R.id.iv_save);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        writePostText = (TextView) findViewById(R.id.tv_write_post);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        bottomLayout.setOnClickListener(clickListener);
        writePostLayout = (RelativeLayout) findViewById(R.id.layout_write_post);
        commentNumText = (TextView) findViewById(R.id.tv_commentNum);
        commentNumLayout = (RelativeLayout) findViewById(R.id.layout_comment_number);
        commentNumLayout.setOnClickListener(clickListener);
        saveLayout = (RelativeLayout) findViewById(R.id.layout_save);
        saveLayout.setOnClickListener(clickListener);
        shareLayout = (RelativeLayout) findViewById(R.id.layout_share);
        shareLayout.setOnClickListener(clickListener);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);
        picLayout = (RelativeLayout) findViewById(R.id.rl_can_pic);
        picPonText = (TextView) findViewById(R.id.tv_pic_pon);

        saveText = (TextView) findViewById(R.id.tv_baocun);
        saveText.setOnClickListener(clickListener);

        // The mic gets no listener here; setOnMicClickListener attaches one.
        micIcon = (ImageView) findViewById(R.id.voice_rec_small_mic_bottom);
        // Runs last because it needs commentNumText and saveIcon. With saved and saveAnimated
        // still false, it shows the icon_news_collect save icon.
        refreshCommentNumStyle();
    }

    /**
     * Leaves the comment bar and the picture strip never both visible. With true the strip is
     * hidden and the bar is shown, unless AppConfig.isHidden() is set, in which case both are
     * gone. With false the bar is hidden and the strip is shown.
     */
    public void updateBottomVisibility(boolean isNeedBtm) {
        if (isNeedBtm) {
            if (AppConfig.isHidden()) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(VISIBLE);
            }
            picLayout.setVisibility(GONE);
        } else {
            bottomLayout.setVisibility(GONE);
            picLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Reports the comment bar only. It is false whenever AppConfig.isHidden() hid the bar, even
     * after updateBottomVisibility(true).
     */
    public boolean isBottomVisible() {
        return bottomLayout.getVisibility() == VISIBLE;
    }

    /**
     * Colours the leading characters of picHint red: two when imgCount is 10 or more, one
     * otherwise. If picHint starts with that number, imgCount 12 reds "12" of "12/20" and imgCount
     * 3 reds "3" of "3/20". picHint needs at least that many characters or setSpan throws.
     */
    public void setPicHint(int imgCount, String picHint) {
        if (picPonText != null) {
            //创建一个 SpannableStringBuilder 对象，将开头的图片序号标红
            SpannableStringBuilder builder = new SpannableStringBuilder(picHint);
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            if (imgCount >= 10) {
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                // SPAN_EXCLUSIVE_INCLUSIVE also colours text later inserted at the span's end.
                builder.setSpan(redSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            } else {
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(redSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            picPonText.setText(builder);
        }
    }


    /**
     * isChanged chooses between the themed look and a fixed image-news look. Only the true branch
     * consults BaseApplication.isNightMode.
     */
    public void applyTheme(boolean isChanged) {
        // Reset first, so the 0.6 dimming from the night branch does not carry over into the day
        // or image-news look.
        ViewHelper.setAlpha(micIcon, 1F);
        if (isChanged) {
            if (BaseApplication.isNightMode) {
                bottomLayout.setBackgroundColor(getResources().getColor(R.color.layout_bg_night_color));
                writePostLayout.setBackgroundResource(R.drawable.bg_comment_edit_night);
                writePostText.setTextColor(getResources().getColor(R.color.sub_catalog_detail_night));
                micIcon.setImageResource(R.drawable.voice_rec_small_mic_day);
                // The night branch reuses the day mic drawable and dims it instead.
                ViewHelper.setAlpha(micIcon, 0.6F);
                commentIcon.setImageResource(R.drawable.news_detail_comment_night);
                shareIcon.setImageResource(R.drawable.news_detail_share_night);
            } else {
                bottomLayout.setBackgroundColor(AppUtils.getColor(R.color.bottom_comment_bar_background));
                writePostLayout.setBackgroundResource(R.drawable.bg_comment_edit_day);
                writePostText.setTextColor(getResources().getColor(R.color.color_8));
                micIcon.setImageResource(R.drawable.voice_rec_small_mic_day);
                commentIcon.setImageResource(R.drawable.news_detail_comment_day);
                shareIcon.setImageResource(R.drawable.news_detail_share_day);
            }
        } else {
            // The image-news look uses the night background colour whatever the global mode is.
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.layout_bg_night_color));
            writePostLayout.setBackgroundResource(R.drawable.bg_image_news_comment_edit);
            writePostText.setTextColor(getResources().getColor(R.color.font_login_gray));
            micIcon.setImageResource(R.drawable.image_news_mic);
            commentIcon.setImageResource(R.drawable.icon_news_comment);
            shareIcon.setImageResource(R.drawable.icon_news_share);


        }
        // In both branches the badge colour follows BaseApplication.isNightMode, the same as
        // refreshCommentNumStyle.
        if (BaseApplication.isNightMode) {
            ShapeUtils.setBackground(commentNumText, ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.common_text_red_night), 5));
        } else {
            ShapeUtils.setBackground(commentNumText, ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.common_text_red_day), 5));
        }

        // Passes isChanged as the animate flag. An unsaved article therefore shows the themed save
        // outline only in the themed look, and icon_news_collect otherwise.
        updateSaveState(saved, isChanged);
    }

    /**
     * Redraws the count badge as a rounded drawable (radius argument 5) in the global mode's red.
     * It then redraws the save icon with the stored flags so the icon matches the same mode.
     */
    public void refreshCommentNumStyle() {
        if (BaseApplication.isNightMode) {

            ShapeUtils.setBackground(commentNumText, ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.common_text_red_night), 5));


        } else {

            ShapeUtils.setBackground(commentNumText, ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.common_text_red_day), 5));

        }
        updateSaveState(saved, saveAnimated);
    }


    /**
     * Applies one alpha to the icons, the hint text and the picture strip; the save icon, comment
     * badge and bar background keep their own.
     */
    private void setBottomBarAlpha(float alpha) {
        ViewHelper.setAlpha(writePostIcon, alpha);
        ViewHelper.setAlpha(shareIcon, alpha);
        ViewHelper.setAlpha(micIcon, alpha);
        ViewHelper.setAlpha(commentIcon, alpha);
        ViewHelper.setAlpha(writePostText, alpha);
        ViewHelper.setAlpha(writePostLayout, alpha);
        ViewHelper.setAlpha(picLayout, alpha);
        ViewHelper.setAlpha(picPonText, alpha);
        ViewHelper.setAlpha(saveText, alpha);
    }


    /**
     * Stores both flags for later redraws, then picks the icon. A saved article gets the day or
     * night saved drawable whatever animate is. An unsaved one gets the day or night outline when
     * animate is true and icon_news_collect when it is false.
     */
    public void updateSaveState(boolean save, boolean animate) {
        saved = save;
        saveAnimated = animate;
        if (save) {
            if (BaseApplication.isNightMode) {
                saveIcon.setImageResource(R.drawable.news_detail_saved_night);
            } else {
                saveIcon.setImageResource(R.drawable.news_detail_saved_day);
            }

        } else {
            if (animate) {
                if (BaseApplication.isNightMode) {
                    saveIcon.setImageResource(R.drawable.news_detail_save_night);
                } else {
                    saveIcon.setImageResource(R.drawable.news_detail_save_day);
                }
            } else {
                saveIcon.setImageResource(R.drawable.icon_news_collect);
            }

        }
    }

    /**
     * 设置评论数目
     *
     * @param commentNum
     */
    public void setCommentNum(String commentNum) {
        // Abbreviates to whole units of 万 by integer division, e.g. "25300" gives "2万" and "9999"
        // stays "9999". A count of zero or below hides the badge, but its text is still set. A
        // null or non-numeric string makes parseInt throw; the catch prints it and leaves the
        // badge unchanged.
        try {
            String result;
            int num = Integer.parseInt(commentNum);
            if (num >= 10000) {
                result = (num / 10000) + "万";
            } else {
                result = num + "";
            }
            if (num > 0) {
                setCommentNumVisible(true);
            } else {
                setCommentNumVisible(false);
            }

            commentNumText.setText(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the badge takes no room when hidden.
     */
    public void setCommentNumVisible(boolean visible) {
        if (commentNumText != null) {
            if (visible) {
                commentNumText.setVisibility(View.VISIBLE);
            } else {
                commentNumText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches directly to the mic icon, so its taps do not pass through clickListener.
     */
    public void setOnMicClickListener(OnClickListener listener) {
        if (micIcon != null) {
            micIcon.setOnClickListener(listener);
        }
    }

    /**
     * Receives comment-count, save and share taps, replacing any earlier listener.
     */
    public void setOnButtomCommentClickListener(CommentBottomView.ButtonClickListener listener) {
        this.commentBottomClickListener = listener;
    }


    public void setSaveImageListener(SaveImageListener saveImageListener) {
        this.saveImageListener = saveImageListener;
    }

    /**
     * Called when the tv_baocun text is tapped.
     */
    public interface SaveImageListener {

        void onSaveImageClick();
    }

    /**
     * Called when the comment bar layout, layout_bottom, is tapped.
     */
    public interface CommentListener {

        void onCommentClick();
    }

    public void setCommentListener(CommentListener listener) {
        this.commentListener = listener;
    }
}
