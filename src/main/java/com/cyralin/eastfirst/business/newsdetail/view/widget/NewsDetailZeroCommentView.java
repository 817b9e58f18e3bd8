/*
 * Shows the empty-comments section of the news detail page: a gap line, a tag bar, a review
 * heading, and a sofa icon with its text inside a panel. updateTheme recolours these parts for
 * night or day, and the sofa panel can be shown or hidden on its own. The constructor inflates the
 * layout and finds the views, so the other methods can be called straight after construction.
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

public class NewsDetailZeroCommentView extends LinearLayout {
    private ImageView sofaIcon;
    private TextView sofaText;
    private LinearLayout sofaContentLayout;
    private TextView reviewNewsText;
    private View gapView;
    private View tagView;
    private Context context;


    public NewsDetailZeroCommentView(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        this.context = context;
        inflate(this.context, R.layout.view_new_detail_zero_comment, this);
        gapView = findViewById(R.id.reviewGap);
        tagView = findViewById(R.id.reviewtag);
        reviewNewsText = (TextView) findViewById(R.id.tv_reviewnews);
        sofaContentLayout = (LinearLayout) findViewById(R.id.content_sofa);
        sofaIcon = (ImageView) findViewById(R.id.iv_sofa);
        sofaText = (TextView) findViewById(R.id.tv_sofa);

    }

    /**
     * 0 selects the night look and any other value the day look. The night gap uses a drawable,
     * while the day gap is a plain colour.
     */
    public void updateTheme(int nightMode) {
        if (nightMode == 0) {
            gapView.setBackgroundResource(R.drawable.night_line_backgroud);
            tagView.setBackgroundColor(AppUtils.getColor(R.color.blue_night));
            sofaContentLayout.setBackgroundColor(AppUtils.getColor(R.color.main_red_night));
            reviewNewsText.setTextColor(AppUtils.getColor(R.color.ranks_top_button_text_unselected_night));
            sofaIcon.setImageResource(R.drawable.review_take_the_sofa_night);
            sofaText.setTextColor(getResources().getColor(R.color.night_tv_topic));

        } else {
            gapView.setBackgroundColor(AppUtils.getColor(R.color.day_line));
            tagView.setBackgroundColor(AppUtils.getColor(R.color.main_red_day));
            reviewNewsText.setTextColor(AppUtils.getColor(R.color.black));
            sofaContentLayout.setBackgroundColor(AppUtils.getColor(R.color.color_f4f4f4));
            sofaIcon.setImageResource(R.drawable.review_take_the_sofa);
            sofaText.setTextColor(AppUtils.getColor(R.color.color_7));
        }
    }

    /**
     * Takes a View visibility constant. Only the sofa panel changes; the gap, tag and heading keep
     * their visibility.
     */
    public void setContentSofaLinearLayoutVisibility(int visibility) {
        sofaContentLayout.setVisibility(visibility);
    }
}
