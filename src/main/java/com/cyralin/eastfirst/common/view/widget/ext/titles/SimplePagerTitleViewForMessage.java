/*
 * A tab title for the indicator, made of a text view plus a small dot image pinned to the
 * top-right corner; the dot stays hidden until showPointView(true). Selection is tracked on the
 * inner text view's selected flag. onSelected and onDeselected set that flag, and the color
 * setters read it, so a color is stored at once but painted only when it matches the current
 * state. Callers style the text through getTextView.
 */
package com.cyralin.eastfirst.common.view.widget.ext.titles;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 消息页指示器的标题：文字 + 右上角的未读红点，选中时文字用选中色
 */
public class SimplePagerTitleViewForMessage extends FrameLayout implements IPagerTitleView {

    private TextView mTextView;
    private ImageView mPointView;
    private int mNormalColor;
    private int mSelectedColor;

    public SimplePagerTitleViewForMessage(Context context) {
        super(context);
        // All sizes are dp scaled by density and truncated. At density 2 the dot is 12px square,
        // 16px from the top and 8px from the right, and the text has 20px side padding.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setSingleLine();
        mTextView.setPadding(padding, 0, padding, 0);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mPointView = new ImageView(context);
        mPointView.setVisibility(View.GONE);
        int pointSize = (int) (6 * density);
        LayoutParams pointParams = new LayoutParams(pointSize, pointSize, Gravity.TOP | Gravity.RIGHT);
        pointParams.topMargin = (int) (8 * density);
        pointParams.rightMargin = (int) (4 * density);
        addView(mPointView, pointParams);
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * Only sets the image; visibility is controlled separately by showPointView.
     */
    public void setPointImage(int resId) {
        mPointView.setImageResource(resId);
    }

    public void showPointView(boolean show) {
        mPointView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Reports only the visibility flag, not whether an image was set.
     */
    public boolean isPointShown() {
        return mPointView.getVisibility() == View.VISIBLE;
    }

    public void setNormalColor(int normalColor) {
        this.mNormalColor = normalColor;
        if (!mTextView.isSelected()) {
            mTextView.setTextColor(normalColor);
        }
    }

    public void setSelectedColor(int selectedColor) {
        this.mSelectedColor = selectedColor;
        if (mTextView.isSelected()) {
            mTextView.setTextColor(selectedColor);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        mTextView.setSelected(true);
        mTextView.setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        mTextView.setSelected(false);
        mTextView.setTextColor(mNormalColor);
    }
}
