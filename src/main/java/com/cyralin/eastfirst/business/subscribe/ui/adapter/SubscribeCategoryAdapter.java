/*
 * Shows the first-level category titles in a list and highlights the row at selectedPosition. The
 * selected row gets a white background with red text; the others get grey with black, using night
 * or day colors. setSelectedPosition only records the index, so the highlight moves only when rows
 * are bound again.
 */
package com.cyralin.eastfirst.business.subscribe.ui.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.base.BaseListAdapter;
import com.cyralin.common.base.BaseViewHolder;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribeFirstLevelInfo;
import com.cyralin.eastnews.R;

import java.util.List;

public class SubscribeCategoryAdapter extends BaseListAdapter<SubscribeFirstLevelInfo> {

    /**
     * Defaults to 0, so the first row is highlighted until a caller changes it.
     */
    private int selectedPosition = 0;
    /**
     * This field and layoutBg hold the views of the row bound most recently. applyColors reads
     * them, so it must run right after bindView sets them.
     */
    private TextView categoryText;
    private LinearLayout layoutBg;
    private Context context;

    public SubscribeCategoryAdapter(Context context, List<SubscribeFirstLevelInfo> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
    }


    @Override
    public void bindView(BaseViewHolder holder, SubscribeFirstLevelInfo item, int position) {
        categoryText = (TextView) holder.getView(R.id.tv_catagory);
        layoutBg = (LinearLayout) holder.getView(R.id.layout_bg);
        categoryText.setText(item.getTitle());
        applyColors(position);
    }

    /**
     * Picks the color pair from two inputs: the night-mode flag, and whether this position equals
     * selectedPosition.
     */
    private void applyColors(int position) {
        if (BaseApplication.isNightMode) {
            if (position == selectedPosition) {
                layoutBg.setBackgroundColor(context.getResources().getColor(R.color.common_bg_white_night));
                categoryText.setTextColor(context.getResources().getColor(R.color.common_text_red_night));
            } else {

                layoutBg.setBackgroundColor(context.getResources().getColor(R.color.common_bg_grey_night));
                categoryText.setTextColor(context.getResources().getColor(R.color.common_text_black_night));
            }
        } else {
            if (position == selectedPosition) {
                layoutBg.setBackgroundColor(context.getResources().getColor(R.color.common_bg_white_day));
                categoryText.setTextColor(context.getResources().getColor(R.color.common_text_red_day));
            } else {
                layoutBg.setBackgroundColor(context.getResources().getColor(R.color.common_bg_grey_day));
                categoryText.setTextColor(context.getResources().getColor(R.color.common_text_black_day));
            }

        }

    }

    /**
     * Does not rebind any rows itself; rows already on screen keep their old colors until they are
     * bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
