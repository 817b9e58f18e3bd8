/*
 * A popup that lets the user choose one of four font sizes. initData reads the stored size and
 * resets an out-of-range value. initView then loads the marker drawables, wires the listeners and
 * marks that size. Tapping an option only moves the mark and the pending choice; OK writes the
 * choice to FontSizePreference and dismisses, and cancel dismisses without saving. initView relies
 * on onCreateContentView having already filled the view arrays and the OK and cancel views.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.preference.FontSizePreference;
import com.cyralin.eastnews.R;

public class FontSizePopupWindow extends BasePopupWindow {

    /**
     * Number of options; it sizes both arrays and bounds the valid stored range to 0–3.
     */
    private final int font_size_num = 4;
    private View contentView;
    /**
     * Pending choice, written to the preference only when OK is tapped.
     */
    private int mCurrentSelected;

    private ImageView[] mIv_font_size;
    private LinearLayout[] mll_font_size;

    private Drawable mFontSizeSelectedNot;
    private Drawable mFontSizeSelectedYes;

    /**
     * Stored size read in initData; it sets which option is marked when the popup opens.
     */
    private int mCurrentFontSize;
    private TextView mTvOk;
    private TextView mTvCanel;


    public FontSizePopupWindow(Context context, View parentView, int viewWidth, int viewHeight) {
        super(context, parentView, viewWidth, viewHeight);
        // initData must run before initView, which marks mCurrentFontSize.
        initData();
        initView();
    }

    @Override
    protected View onCreateContentView() {
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Two layout variants are chosen by edition; both must contain the same view ids, or the
    	// lookups below return null.
    	if(!AppConfig.isUsEdition()){
    		contentView = inflater.inflate(R.layout.popup_window_font_size, null);
    	}else{
    		contentView = inflater.inflate(R.layout.popup_window_font_size_meiguo, null);
    	}
        // Index i of both arrays matches the views with suffix i + 1.
        mll_font_size = new LinearLayout[font_size_num];
        mIv_font_size = new ImageView[font_size_num];

        mll_font_size[0] = (LinearLayout) contentView.findViewById(R.id.ll_font_size_1);
        mIv_font_size[0] = (ImageView) contentView.findViewById(R.id.iv_font_size_1);

        mll_font_size[1] = (LinearLayout) contentView.findViewById(R.id.ll_font_size_2);
        mIv_font_size[1] = (ImageView) contentView.findViewById(R.id.iv_font_size_2);

        mll_font_size[2] = (LinearLayout) contentView.findViewById(R.id.ll_font_size_3);
        mIv_font_size[2] = (ImageView) contentView.findViewById(R.id.iv_font_size_3);

        mll_font_size[3] = (LinearLayout) contentView.findViewById(R.id.ll_font_size_4);
        mIv_font_size[3] = (ImageView) contentView.findViewById(R.id.iv_font_size_4);
        
        mTvOk = (TextView) contentView.findViewById(R.id.tv_ok);
        mTvCanel = (TextView) contentView.findViewById(R.id.tv_cancel);

        mll_font_size[0] = (LinearLayout) contentView.findViewById(R.id.ll_font_size_1);
        mIv_font_size[0] = (ImageView) contentView.findViewById(R.id.iv_font_size_1);

        mll_font_size[1] = (LinearLayout) contentView.findViewById(R.id.ll_font_size_2);
        mIv_font_size[1] = (ImageView) contentView.findViewById(R.id.iv_font_size_2);

        mll_font_size[2] = (LinearLayout) contentView.findViewById(R.id.ll_font_size_3);
        mIv_font_size[2] = (ImageView) contentView.findViewById(R.id.iv_font_size_3);

        mll_font_size[3] = (LinearLayout) contentView.findViewById(R.id.ll_font_size_4);
        mIv_font_size[3] = (ImageView) contentView.findViewById(R.id.iv_font_size_4);
        
        mTvOk = (TextView) contentView.findViewById(R.id.tv_ok);
        mTvCanel = (TextView) contentView.findViewById(R.id.tv_cancel);
        
        return contentView;
    }


    public void showCenter() {
        // A zero delay shows the popup centred at once.
        delayedShowCenter(0L);

    }

 


    private void initData() {
        mCurrentFontSize = FontSizePreference.getInstance(mContext).getFontSize();
        // Any stored value outside 0–3 is replaced with 1 and written back, so a stored 5 becomes
        // 1.
        if (mCurrentFontSize < 0 || mCurrentFontSize >= font_size_num) {
            mCurrentFontSize = 1;
            FontSizePreference.getInstance(mContext).setFontSize(mCurrentFontSize);
        }

    }

    private void initView() {
        Resources res = mContext.getResources();
        mFontSizeSelectedNot = res.getDrawable(R.drawable.font_selected_not);
        mFontSizeSelectedYes = res.getDrawable(R.drawable.font_selected_yes);
        // Sets the colour drawn outside the popup's content.
        setOutsideBackgroundColor(res.getColor(R.color.popupwindow_font_sze_outside_bg_color));
        setFontSizeItemListener();
        setFontSizeSelected(mCurrentFontSize);
    }

    private void setFontSizeItemListener() {
    	
    	mTvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Only here does the pending choice become the stored font size.
				FontSizePreference.getInstance(mContext).setFontSize(mCurrentSelected);
				FontSizePopupWindow.this.dismiss();
			}
		});
    	
    	mTvCanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				FontSizePopupWindow.this.dismiss();
			}
		});
    	
        for (int i = 0; i < font_size_num; i++) {
            mll_font_size[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Defaults to index 1 if the clicked view's id matches none of the four cases.
                    int mNewSelected = 1;
                    switch (view.getId()) {
                        case R.id.ll_font_size_1:
                            mNewSelected = 0;
                            break;
                        case R.id.ll_font_size_2:
                            mNewSelected = 1;
                            break;
                        case R.id.ll_font_size_3:
                            mNewSelected = 2;
                            break;
                        case R.id.ll_font_size_4:
                            mNewSelected = 3;
                            break;
                    }

                    setFontSizeSelected(mNewSelected);
                }
            });
        }


    }

    /**
     * Updates the pending choice and gives the selected marker only to the matching index; an
     * index outside 0–3 leaves every option unmarked.
     */
    private void setFontSizeSelected(int mNewSelected) {
        mCurrentSelected = mNewSelected;
        for (int i = 0; i < font_size_num; i++) {
            if (i == mNewSelected) {
                mIv_font_size[i].setImageDrawable(mFontSizeSelectedYes);
            } else {
                mIv_font_size[i].setImageDrawable(mFontSizeSelectedNot);
            }
        }

    }


}
