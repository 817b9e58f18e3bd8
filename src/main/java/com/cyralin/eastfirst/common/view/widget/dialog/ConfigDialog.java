/*
 * Builds a dialog anchored to the bottom of the screen that lets the user pick one of four text
 * sizes and switch between day and night mode. Builder.create inflates the layout, looks up every
 * view, registers the Builder as click listener for the four size labels and the night row,
 * highlights the stored size and styles everything for the current mode. Clicks land in onClick,
 * which saves the choice and broadcasts NotifyCenter code 11 for a size change or 17 for a mode
 * change. The view fields are assigned only inside create, so updateNightView and the other
 * helpers depend on create having run first. The night flag is the static
 * BaseApplication.isNightMode, which this dialog reads and writes alongside the rest of the app.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.preference.FontSizePreference;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

/**
 * Adds no behaviour to Dialog; a configured instance comes from Builder.create.
 */
public class ConfigDialog extends Dialog {

    public ConfigDialog(Context context,int theme){
        super(context,theme);
    }

    public ConfigDialog(Context context){
        super(context);
    }
    
    /**
     * Acts as the click listener for the views it wires up, and holds the view references of the
     * dialog built by its latest create call, so a second create rebinds every field to the newer
     * layout.
     */
    public  static class  Builder implements  View.OnClickListener{
    	
        private Context context;
        private View layout;
        private View mConfigFontSize;
        private View mConfigNightMode;
        private int fontSize;//当前字体大小
        private View view_line;//线
        private ImageView iv_night_toggle;
        private TextView tv_night_toggle;
        private ImageView iv_config_font_size;
        private ImageView iv_night_icon;
        private TextView small,middle,big,biggest;//字体选择
        private View ll_share,ll_bg;//底背景
        private TextView tv_config_font_size;
        public Builder(Context context){
            this.context=context;
        }

        /**
         * Set a click listener; it is stored but not invoked by this builder
         * @param listener the click listener
         */
        View.OnClickListener listener;
        public void setOnClickListener(View.OnClickListener listener){
            this.listener =listener;
        }
        //Create the custom dialog instance
       
        public ConfigDialog create(){
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            //instance the dialog with default style
            final  ConfigDialog dialog=new ConfigDialog(context,R.style.WeslyDialog);
          //set the layout to dialog
            layout=inflater.inflate(R.layout.popup_window_config, null);
            ll_share = layout.findViewById(R.id.ll_share);
            mConfigNightMode = layout.findViewById(R.id.layout_night);
    		mConfigFontSize = layout.findViewById(R.id.layout_font);
    		view_line = layout.findViewById(R.id.view_line);
    		// The toggle icon and label are searched only inside the night row, and the size
    		// labels below only inside the font block.
    		iv_night_toggle = (ImageView) mConfigNightMode
    				.findViewById(R.id.iv_night_toggle);
    		tv_night_toggle = (TextView) mConfigNightMode
    				.findViewById(R.id.tv_night_toggle);
    		iv_config_font_size = (ImageView) layout.findViewById(R.id.iv_config_font_size);
    		iv_night_icon = (ImageView) layout.findViewById(R.id.iv_night_icon);
            
            small = (TextView) mConfigFontSize.findViewById(R.id.small);
    		middle = (TextView) mConfigFontSize.findViewById(R.id.middle);
    		big = (TextView) mConfigFontSize.findViewById(R.id.big);
    		biggest = (TextView) mConfigFontSize.findViewById(R.id.biggest);
    		ll_bg = mConfigFontSize.findViewById(R.id.ll_bg);
    		tv_config_font_size = (TextView) mConfigFontSize.findViewById(R.id.tv_config_font_size);
    		// When the config hides night mode, the divider line is hidden along with the row. The
    		// row still gets a listener below but cannot be tapped while it is GONE.
    		if(!AppConfig.isNightModeHidden()){
    			mConfigNightMode.setVisibility(View.VISIBLE);
    			view_line.setVisibility(View.VISIBLE);
    		}else{
    			mConfigNightMode.setVisibility(View.GONE);
    			view_line.setVisibility(View.GONE);
    		}
            
            small.setOnClickListener(this);
            middle.setOnClickListener(this);
            big.setOnClickListener(this);
            biggest.setOnClickListener(this);
    		mConfigNightMode.setOnClickListener(this);
    		// Highlights the label for the stored 0..3 index; an index outside that range leaves
    		// no label selected.
    		updateView(FontSizePreference.getInstance(context).getFontSize());
            // Must run after every view field above is assigned, because it restyles all of them.
            updateNightView();
            dialog.setContentView(layout);
            
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.AnimBottom);
            
            // Clears the decor view's padding so the MATCH_PARENT width set below can reach the
            // screen edges.
            dialogWindow.getDecorView().setPadding(0,0,0,0);
            //设置指定的宽高 
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            
            dialogWindow.setAttributes(lp);
            
            // A tap outside the panel dismisses the dialog.
            dialog.setCanceledOnTouchOutside(true); 
            
            return dialog;
        }
        
        /**
         * 更新页面布局
         */
        private void updateView(int fontsize) {
        	// Maps the stored index to a label, for example 2 selects big. There is no default
        	// branch, so other values change nothing.
        	switch(fontsize){
            case 0:
             	 updateSetFontView(small);
                break;
            case 1:
                 updateSetFontView(middle);
                break;
            case 2:
                 updateSetFontView(big);
                break;
            case 3:
                 updateSetFontView(biggest);
                break;
            }
        }

        /**
         * 设置字体大小的具体数值
         */
        private int getFontSizeValue(int index) {
            // Starts from the middle size so an index outside 0..3 falls back to it. For example,
            // 7 yields TEXT_SIZE_MIDDLE, while updateView would select no label for that same
            // index.
            int nSize = AppUtils.TEXT_SIZE_MIDDLE;
            switch (index) {
                case 0:
                    nSize = AppUtils.TEXT_SIZE_SMALL;
                    break;
                case 1:
                    nSize = AppUtils.TEXT_SIZE_MIDDLE;
                    break;
                case 2:
                    nSize = AppUtils.TEXT_SIZE_BIG;
                    break;
                case 3:
                    nSize = AppUtils.TEXT_SIZE_BIGGEST;
                    break;
                default:
                    break;
            }
            return nSize;
        }
        
        
        
        /**
         * 处理字号和夜间模式的点击
         */
        @Override
        public void onClick(View v) {
            // In each size case, the choice is stored by updateselected before notifyObservers(11) is
            // sent, so the new size is already saved when the notification goes out.
            switch (v.getId()) {
                case R.id.small:
                // 小号字体
            	ClickLog.report("37", "small");
            	// Index 0 is the same value updateView and getFontSizeValue read back for the
            	// small size.
            	updateselected(small, 0);
            	NotifyCenter.getInstance().notifyObservers(11);
                break;

            case R.id.middle:
            	ClickLog.report("37", "mid");
            	updateselected(middle, 1);
            	NotifyCenter.getInstance().notifyObservers(11);
                break;

            case R.id.big:
            	ClickLog.report("37", "big");
            	updateselected(big, 2);
            	NotifyCenter.getInstance().notifyObservers(11);
                break;

            case R.id.biggest:
            	ClickLog.report("37", "biggest");
            	updateselected(biggest, 3);
            	NotifyCenter.getInstance().notifyObservers(11);
                break;
            case R.id.layout_night:
    			// Flips the static flag before updateNightView, because that method styles the
    			// views from the flag. notifyObservers(17) is sent only after the flag and the saved
    			// "mode" value agree.
    			if (BaseApplication.isNightMode) {
    				// ClickLog takes event "38" with the label as written here, "nomal" for
    				// switching to day and "night" for switching to night.
    				ClickLog.report("38", "nomal");
    				BaseApplication.isNightMode = false;
    				// The "mode" preference is stored as the string "day" or "night", next to the
    				// in-memory static flag.
    				PreferenceUtils.put(AppUtils.getContext(), "mode", "day");
    			} else {
    				ClickLog.report("38", "night");
    				BaseApplication.isNightMode = true;
    				PreferenceUtils.put(AppUtils.getContext(), "mode", "night");
    			}
    			updateNightView();
    			
            	// 夜晚模式
            	NotifyCenter.getInstance().notifyObservers(17);
    			
    			break;

            default:
                break;
        }
        }

    	/**
    	 * Keeps three stores in step: the 0..3 index in FontSizePreference, plus the mapped size
    	 * both under "text_size" and in AppUtils.textSize.
    	 */
    	private void updateselected(TextView textview, int index) {
    		// Moves the highlight first, then persists the index and the mapped size, so the label
    		// changes even before the stores are written.
    		updateSetFontView(textview);
    		FontSizePreference.getInstance(context).setFontSize(index);
            // getFontSizeValue is a pure switch, so the two calls give the same number for the
            // preference and the static field, for example 3 maps to TEXT_SIZE_BIGGEST in both.
            PreferenceUtils.put(AppUtils.getContext(), "text_size", getFontSizeValue(index));
            AppUtils.textSize = getFontSizeValue(index);
    	}

        /**
         * 选中当前选择的字体
         *
         * @param textView
         */
        private void updateSetFontView(TextView textView) {
            // Clearing all four labels before selecting one keeps exactly one highlighted, even
            // when the same label is chosen again.
            small.setSelected(false);
            middle.setSelected(false);
            big.setSelected(false);
            biggest.setSelected(false);

            textView.setSelected(true);
        }
        
        @SuppressLint("ResourceAsColor")
        public void updateNightView() {
    		// Both branches set the same set of views, so toggling any number of times always
    		// leaves every view styled for the current flag and never mixes the two modes.
    		if (BaseApplication.isNightMode) {
    			// Night mode swaps in the night background for the panel, the divider and the font
    			// selector strip.
    			ll_share.setBackgroundResource(R.color.bg_news_night);
    			view_line.setBackgroundResource(R.color.detail_line_night);
    			// The toggle icon is swapped between an open image in night mode and an off image
    			// in day mode.
    			Drawable dr = context.getResources().getDrawable(R.drawable.down_night_open);
    			
    			iv_night_toggle.setImageDrawable(dr);
    			ll_bg.setBackgroundResource(R.color.blue_night);
    			ll_bg.setBackgroundResource(R.drawable.bg_set_textsize_sharp_night);
    			
    			tv_config_font_size.setTextColor(AppUtils.getColor(R.color.config_text_color_normal_night));
    			tv_night_toggle.setTextColor(AppUtils.getColor(R.color.config_text_color_normal_night));
    			
    			small.setBackgroundResource(R.color.config_bg_text_small_color_night);
    			middle.setBackgroundResource(R.color.config_bg_text_middle_color_night);
    			big.setBackgroundResource(R.color.config_bg_text_middle_color_night);
    			biggest.setBackgroundResource(R.color.config_bg_text_superbig_color_night);
    			
    			small.setTextColor(AppUtils.getColor(R.color.config_text_color_night));
    			middle.setTextColor(AppUtils.getColor(R.color.config_text_color_night));
    			big.setTextColor(AppUtils.getColor(R.color.config_text_color_night));
    			biggest.setTextColor(AppUtils.getColor(R.color.config_text_color_night));
    			
    			// Night mode dims the font-size and night icons to half opacity, and the day
    			// branch restores them to full opacity. ViewHelper performs the alpha change for
    			// these views.
    			ViewHelper.setAlpha(iv_config_font_size, 0.5f);
    			ViewHelper.setAlpha(iv_night_icon, 0.5f);
    			
    		} else {
    			// The day branch restores the day colours and drawables that the night branch
    			// replaced.
    			ll_share.setBackgroundResource(R.color.bg_news_day);
    			view_line.setBackgroundResource(R.color.detail_line_day);
    			Drawable dr = context.getResources().getDrawable(R.drawable.down_day_off);
    			iv_night_toggle.setImageDrawable(dr);
    			ll_bg.setBackgroundResource(R.drawable.bg_set_textsize_sharp);
    			
    			tv_config_font_size.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
    			tv_night_toggle.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
    			
    			small.setBackgroundResource(R.color.config_bg_text_small_color);
    			middle.setBackgroundResource(R.color.config_bg_text_middle_color);
    			big.setBackgroundResource(R.color.config_bg_text_middle_color);
    			biggest.setBackgroundResource(R.color.config_bg_text_superbig_color);
    			
    			small.setTextColor(AppUtils.getColor(R.color.config_text_color));
    			middle.setTextColor(AppUtils.getColor(R.color.config_text_color));
    			big.setTextColor(AppUtils.getColor(R.color.config_text_color));
    			biggest.setTextColor(AppUtils.getColor(R.color.config_text_color));
    			
    			ViewHelper.setAlpha(iv_config_font_size, 1f);
    			ViewHelper.setAlpha(iv_night_icon, 1f);
    		}

    	}
        
        
    }

}
