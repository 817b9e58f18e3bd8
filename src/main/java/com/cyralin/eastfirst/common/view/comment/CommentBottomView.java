/*
 * Builds the bottom bar of a news detail page from an inflated layout: a write-post box with a mic
 * icon, a comment count badge, and save and share buttons. Taps on the count, save and share areas
 * go through one shared click listener to a ButtonClickListener the host sets, while mic taps go
 * to a separate listener. The saved flag is kept in a field so updateTheme can redraw the save
 * icon for day or night mode, and setCommentNum hides or shortens the badge text.
 */
package com.cyralin.eastfirst.common.view.comment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.voice.VoiceRecognizer;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastnews.R;

public class CommentBottomView extends LinearLayout {

	private View commentLine;

	private ImageView writePostIcon, saveIcon, shareIcon;

	private RelativeLayout commentNumLayout, saveLayout, shareLayout;
	private RelativeLayout writePostLayout,bottomLayout;

	private TextView writePostText;

	private TextView commentNumText;

	private Context context;

	private ImageView micIcon;

	/**
	 * Set by the host through setOnButtonClickListener and may stay null, so each click path
	 * checks it before calling.
	 */
	private ButtonClickListener buttonListener;

	/**
	 * Last value passed to setSaved, kept so a theme change can pick the matching save icon.
	 */
	private boolean saved;

	public CommentBottomView(Context context) {
		this(context, null);
	}

	public CommentBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The field must be set before initView, because updateTheme reads this field rather than
		// the parameter to build the badge background.
		this.context = context;
		initView(context);
	}

	/**
	 * As a field initializer this exists before the constructor reaches initView, which registers
	 * it on the three layouts; it routes each tap by view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.layout_share:
					if (buttonListener != null){
						buttonListener.onShareClick();
					}
					break;
				case R.id.layout_save:
					if (buttonListener != null){
						buttonListener.onSaveClick();
					}
					break;
				case R.id.layout_comment_number:
					if (buttonListener != null){
						buttonListener.onCommentNumClick();
					}
					break;
			}
		}
	};

	private void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.news_detail_comment_bottom, this, true);
		writePostIcon = (ImageView) findViewById(R.id.iv_write_post);
		saveIcon = (ImageView) findViewById(R.id.iv_save);
		shareIcon = (ImageView) findViewById(R.id.iv_share);
		writePostText = (TextView) findViewById(R.id.tv_write_post);

		bottomLayout= (RelativeLayout) findViewById(R.id.layout_bottom);
		writePostLayout = (RelativeLayout) findViewById(R.id.layout_write_post);
		commentLine = findViewById(R.id.line);
		commentNumText = (TextView) findViewById(R.id.tv_commentNum);
		commentNumLayout = (RelativeLayout) findViewById(R.id.layout_comment_number);
		commentNumLayout.setOnClickListener(clickListener);
		saveLayout = (RelativeLayout) findViewById(R.id.layout_save);
		saveLayout.setOnClickListener(clickListener);
		shareLayout = (RelativeLayout) findViewById(R.id.layout_share);
		shareLayout.setOnClickListener(clickListener);
		micIcon = (ImageView) findViewById(R.id.voice_rec_small_mic_bottom);
		// Applies the current day or night colours once every view reference is filled, since
		// updateTheme touches most of them.
		updateTheme();
		// INVISIBLE rather than GONE keeps the mic's space in the layout.
		if (VoiceRecognizer.shouldHideMic()) {
			micIcon.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Reads the global night-mode flag on each call, so callers run it again after the mode
	 * changes; it ends with setSaved so the save icon follows the mode too.
	 */
	public void updateTheme() {
		boolean isNightMode = BaseApplication.isNightMode;
		if (isNightMode) {
			commentLine.setBackgroundColor(Color.parseColor("#212121"));
			bottomLayout.setBackgroundColor(Color.parseColor("#151515"));
			writePostLayout.setBackgroundResource(R.drawable.bg_comment_edit_night);
			writePostText.setTextColor(Color.parseColor("#555555"));
			writePostIcon.setImageResource(R.drawable.news_detail_comment_night);
			shareIcon.setImageResource(R.drawable.news_detail_share_night);
			ShapeUtils.setBackground(commentNumText, ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.common_text_red_night), 5));
			micIcon.setImageResource(R.drawable.voice_rec_small_mic_night);
		} else {
			commentLine.setBackgroundColor(Color.parseColor("#c7c7c7"));
			bottomLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
			writePostLayout.setBackgroundResource(R.drawable.bg_comment_edit_day);
			writePostText.setTextColor(Color.parseColor("#AAAAAA"));
			writePostIcon.setImageResource(R.drawable.news_detail_comment_day);
			shareIcon.setImageResource(R.drawable.news_detail_share_day);
			ShapeUtils.setBackground(commentNumText, ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.common_text_red_day), 5));
			micIcon.setImageResource(R.drawable.voice_rec_small_mic_day);
		}
		setSaved(saved);
	}

	/**
	 * Leaves only the write-post box and mic visible.
	 */
	public void hideActionButtons() {
		commentNumLayout.setVisibility(GONE);
		saveLayout.setVisibility(GONE);
		shareLayout.setVisibility(GONE);
	}

	/**
	 * Picks one of four icons from the saved flag and the current night-mode flag; calling it
	 * again with the same flag just reapplies the icon.
	 */
	public void setSaved(boolean flag) {
		saved = flag;

		if (saved) {
			if (BaseApplication.isNightMode) {
				saveIcon.setImageResource(R.drawable.news_detail_saved_night);
			} else {
				saveIcon.setImageResource(R.drawable.news_detail_saved_day);
			}
		} else {
			if (BaseApplication.isNightMode) {
				saveIcon.setImageResource(R.drawable.news_detail_save_night);
			} else {
				saveIcon.setImageResource(R.drawable.news_detail_save_day);
			}
		}
	}

	/**
	 * Zero hides the badge, and values of 10000 or more are shown in units of 万 by integer
	 * division, so 12345 becomes "1万" while 9999 stays "9999". Text that doesn't parse, including
	 * null, throws inside the try and is only logged, leaving the badge as it was.
	 */
	public void setCommentNum(String commentNum) {
		try {
			int number = Integer.parseInt(commentNum);
			if (number == 0) {
				commentNumText.setVisibility(View.GONE);
			} else {
				String num = number >= 10000 ? (number / 10000) + "万" : number + "";
				commentNumText.setVisibility(View.VISIBLE);
				commentNumText.setText(num);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mic taps go straight to the caller's listener, not through ButtonClickListener.
	 */
	public void setOnMicClickListener(OnClickListener listener) {
		if (micIcon != null) {
			micIcon.setOnClickListener(listener);
		}
	}

	public void setOnButtonClickListener(ButtonClickListener listener) {
		buttonListener = listener;
	}

	/**
	 * Callbacks for the three action areas; the write-post box gets no click handling in this
	 * class.
	 */
	public interface ButtonClickListener {
		void onCommentNumClick();
		void onSaveClick();
		void onShareClick();
	}

}
