/*
 * A bottom-anchored comment dialog where a sync toggle icon sits next to post, a counter and an
 * optional mic. Construction mirrors the plain comment dialog: inflate, find views, colour for day
 * or night, attach the counter watcher, size the window and maybe hide the mic. The isSelect field
 * holds the toggle state and starts off, matching the off icon set at construction. Tapping the
 * toggle logs and flips it. Tapping post with non-blank text logs and calls doConfirm with the
 * trimmed text and 1 or 0 for the toggle. Dismissing first hides the soft keyboard.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.voice.VoiceRecognizer;
import com.cyralin.eastfirst.common.view.widget.EventPreImeRelativeLayout;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

@SuppressLint("InflateParams")
public class CommentSynchronyDialog extends BaseVoiceDialog {

    /**
     * Any key event the root layout passes here dismisses the dialog and is reported as handled.
     */
    private EventPreImeRelativeLayout.EventPreImeRelativeLayoutListener mEventPreImeRelativeLayoutListener
            = new EventPreImeRelativeLayout.EventPreImeRelativeLayoutListener() {
        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            dismiss();
            return true;
        }
    };
    private EventPreImeRelativeLayout mLayoutRoot;
    private Context mContext;
    private TextView mTvDes;
    private TextView mTvPost;
    private TextView mTvNumber;
    private EditText mEtComment;
    private OnClickListenerInterface mOnClickListener;
    private RelativeLayout mLayoutEdit;
    /**
     * The sync toggle icon. Its image is the only visible sign of isSelect.
     */
    private ImageView mIvSelect;

    /**
     * Starts false, which matches the off icon set in updateNightView. Nothing here resets it, so
     * the choice survives hiding and reshowing the same dialog.
     */
    private boolean isSelect;
    private RelativeLayout mLayoutBottom;
    private ImageView mMic;

    /**
     * initView runs inside the constructor, so every field used by the public methods is set
     * before they can be called.
     */
    public CommentSynchronyDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initView();
    }

    @Override
    public void setOnMicClickListener(View.OnClickListener onClickListener) {
        // mMic is assigned during construction, so this check only matters for a layout lacking
        // that id.
        if (mMic != null) {
            mMic.setOnClickListener(onClickListener);
        }
    }

    /**
     * Empty overload: only this class's own OnClickListenerInterface is ever stored.
     */
    @Override
    public void setOnClickListener(CommentDialog.OnClickListenerInterface mOnClickListener) {

    }

    public interface OnClickListenerInterface {

        /**
         * isSync is 1 when the toggle is on at the moment post is tapped, and 0 otherwise.
         */
        void doConfirm(String content, int isSync);

        void doCancel();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden using the focused view's token before the window is removed. If
        // nothing is focused, the keyboard is left as is.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.dismiss();
    }

    /**
     * mIvSelect and mMic must be found before updateNightView sets their images, and the text
     * field before the watcher is attached.
     */
    private void initView() {

        // Inflated with no parent, so layout_ attributes on the XML root are not applied. This is
        // why the lint warning is suppressed.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment_synchrony, null);
        setContentView(view);
        mLayoutRoot = (EventPreImeRelativeLayout) view.findViewById(R.id.layout_root);
        mLayoutRoot.setEventPreImeRelativeLayoutListener(mEventPreImeRelativeLayoutListener);
        mLayoutEdit = (RelativeLayout) view.findViewById(R.id.layout_edit);
        mLayoutBottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
        mTvDes = (TextView) view.findViewById(R.id.tv_des);
        mTvPost = (TextView) view.findViewById(R.id.tv_post);
        mTvNumber = (TextView) view.findViewById(R.id.tv_number);
        mIvSelect = (ImageView) view.findViewById(R.id.iv_select);
        mEtComment = (EditText) view.findViewById(R.id.et_comment);
        // The toggle and post share one routing handler that dispatches on view id.
        mIvSelect.setOnClickListener(new clickListener());
        mTvPost.setOnClickListener(new clickListener());

        mMic = (ImageView) view.findViewById(R.id.voice_rec_small_mic);

        updateNightView();

        listenerEidtTextChange();

        setDialogParams();

        // INVISIBLE keeps the mic's space so neighbouring views do not shift.
        if (VoiceRecognizer.shouldHideMic()) {
            mMic.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    private void setDialogParams() {
        // A fixed 155 dp height: at density 2.0 that is 310 px, and fractions are truncated by the
        // cast. The window is full width and pinned to the bottom.
        float density = mContext.getResources().getDisplayMetrics().density;
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (155 * density);

        win.setAttributes(layoutParams);
    }

    /**
     * BaseApplication.isNightMode picks the _night or _day drawables and colours. The toggle icon
     * is reset to its off state here.
     */
    private void updateNightView() {
        // The mode is read once here. In night mode, post starts as #6a6a6a but turns #4889BB once
        // text is typed and cleared again.
        if (BaseApplication.isNightMode) {
            mLayoutBottom.setBackgroundColor(Color.parseColor("#222222"));
            mTvDes.setTextColor(Color.parseColor("#6a6a6a"));
            mTvPost.setTextColor(Color.parseColor("#6a6a6a"));
            mTvNumber.setTextColor(Color.parseColor("#555555"));
            mEtComment.setTextColor(Color.parseColor("#6a6a6a"));
            mEtComment.setHintTextColor(Color.parseColor("#555555"));
            mIvSelect.setImageResource(R.drawable.comment_not_synchrony_night);
            mLayoutEdit.setBackgroundResource(R.drawable.bg_comment_edittext_night);
            mMic.setImageResource(R.drawable.voice_rec_small_mic_night);
        } else {
            mLayoutBottom.setBackgroundColor(Color.parseColor("#f8f8f8"));
            mTvDes.setTextColor(Color.parseColor("#888888"));
            mTvPost.setTextColor(Color.parseColor("#888888"));
            mTvNumber.setTextColor(Color.parseColor("#BABABA"));
            mEtComment.setTextColor(Color.parseColor("#333333"));
            mEtComment.setHintTextColor(Color.parseColor("#BABABA"));
            mIvSelect.setImageResource(R.drawable.comment_not_synchrony_day);
            mLayoutEdit.setBackgroundResource(R.drawable.bg_comment_edittext_day);
            mMic.setImageResource(R.drawable.voice_rec_small_mic_day);
        }
    }

    /**
     * Each change recomputes from the whole trimmed text, not from the change arguments.
     */
    private void listenerEidtTextChange() {
        mEtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Outer whitespace is not counted, so a text of only spaces has length 0 and post
                // stays in its empty colour.
                String str = mEtComment.getText().toString().trim();
                int length = str.length();
                // Strictly above 400 here: exactly 400 characters shows no toast, 401 does. The
                // text itself is not limited by this method.
                if (length > 400) {
                    AppUtils.showToast("字数超过上限");
                }
                if (length > 0) {
                    if (BaseApplication.isNightMode) {
                        mTvPost.setTextColor(Color.parseColor("#55aaec"));
                    } else {
                        mTvPost.setTextColor(Color.parseColor("#f44b50"));
                    }
                } else {
                    // The empty-text post colour differs between the isNightMode and normal
                    // branches.
                    if (BaseApplication.isNightMode) {
                        mTvPost.setTextColor(Color.parseColor("#4889BB"));
                    } else {
                        mTvPost.setTextColor(Color.parseColor("#888888"));
                    }
                }
                // The counter reads trimmed length over 400, for example "401/400".
                mTvNumber.setText("" + length + "/" + 400);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public EditText getmEtComment() {
        // Returns the live field, so text set on it runs through the counter watcher.
        return mEtComment;
    }

    /**
     * Flips the sync state and shows the matching icon for the current
     * BaseApplication.isNightMode setting.
     */
    private void toggleSelect() {
        // Flips first, then picks the icon from the new state and the night mode read now, so the
        // icon follows the current mode even if it changed since construction.
        isSelect = !isSelect;
        if (isSelect) {
            if (BaseApplication.isNightMode) {
                mIvSelect.setImageResource(R.drawable.comment_synchrony_night);
            } else {
                mIvSelect.setImageResource(R.drawable.comment_synchrony_day);
            }
        } else {
            if (BaseApplication.isNightMode) {
                mIvSelect.setImageResource(R.drawable.comment_not_synchrony_night);
            } else {
                mIvSelect.setImageResource(R.drawable.comment_not_synchrony_day);
            }
        }
    }

    public void setSyncCheckBoxEnable(boolean enable) {
        // Only clickability changes. isSelect and the icon stay as they are, so a toggle that is
        // already on is still sent as 1 after disabling.
        mIvSelect.setClickable(enable);
    }

    @Override
    public void setOnClickListener(OnClickListenerInterface mOnClickListener) {
        // With no listener stored, post does nothing; the toggle still works and logs.
        this.mOnClickListener = mOnClickListener;
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // No branch dismisses the dialog; that is left to the callback.
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if (mOnClickListener != null) {
                        mOnClickListener.doCancel();
                    }
                    break;
                case R.id.tv_post:
                    if (mEtComment.getText().toString().trim().length() > 0) {
                        // Maps the boolean to the 1/0 int the callback expects.
                        int isSyn;
                        if (isSelect) {
                            isSyn = 1;
                        } else {
                            isSyn = 0;
                        }
                        if (mOnClickListener != null) {
                            // Logged only when the text is non-blank and a listener exists, right
                            // before doConfirm.
                            ClickLog.report("126", "");
                            mOnClickListener.doConfirm(mEtComment.getText().toString().trim(), isSyn);
                        }
                    }
                    break;
                case R.id.iv_select:
                    // Logged on every toggle tap in both directions, before the state flips.
                    ClickLog.report("125", "");
                    toggleSelect();
                    break;
                default:
                    break;
            }
        }
    }
}
