/*
 * A bottom-anchored comment input dialog with cancel, post, a character counter and an optional
 * mic icon. The constructor does all setup in initView: it inflates the layout, finds the views,
 * applies day or night colours, attaches a text watcher, sizes the window and hides the mic when
 * VoiceRecognizer asks. While the user types, the watcher updates the counter and the post colour.
 * Post and cancel only forward to the registered OnClickListenerInterface and never dismiss the
 * dialog themselves. Any event the root layout passes to its listener dismisses the dialog, and
 * dismiss hides the soft keyboard first.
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
public class CommentDialog extends BaseVoiceDialog {


    /**
     * Whatever key event the root layout hands to this listener dismisses the dialog, and
     * returning true reports it as handled.
     */
    private EventPreImeRelativeLayout.EventPreImeRelativeLayoutListener mEventPreImeRelativeLayoutListener
            = new EventPreImeRelativeLayout.EventPreImeRelativeLayoutListener() {
        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            dismiss();
            return true;
        }
    };
    private RelativeLayout mLayoutBottom;
    private RelativeLayout mLayoutEdit;
    private TextView mTvCancel;
    private TextView mTvPost;
    private TextView mTvNumber;
    private EditText mEtComment;
    /**
     * Kept for inflating, reading resources and fetching the input method service in dismiss.
     */
    private Context mContext;
    private OnClickListenerInterface mOnClickListener;
    private EventPreImeRelativeLayout mLayoutRoot;
    private ImageView mMic;

    /**
     * initView runs inside the constructor, so every view field is set before any public method
     * can be reached.
     */
    public CommentDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initView();
    }

    @Override
    public void setOnMicClickListener(View.OnClickListener onClickListener) {
        // mMic is assigned during construction, so this check only matters if the layout has no
        // view with that id.
        if (mMic != null) {
            mMic.setOnClickListener(onClickListener);
        }
    }

    /**
     * Returns the live field, so text written into it goes through the same watcher that updates
     * the counter and post colour.
     */
    @Override
    public EditText getmEtComment() {
        return mEtComment;
    }


    /**
     * doConfirm only receives the trimmed text, and only when that text is not empty.
     */
    public interface OnClickListenerInterface {

        void doConfirm(String text);

        void doCancel();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden through the focused view's window token before the window goes
        // away. If nothing has focus, the keyboard is left alone.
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
     * Views must be found before updateNightView and the watcher use them, which is why mMic is
     * looked up before updateNightView sets its image.
     */
    private void initView() {

        // Inflated with no parent, which is why the InflateParams lint warning is suppressed. Any
        // layout_ attributes on the XML root are therefore not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment, null);
        setContentView(view);
        mLayoutRoot = (EventPreImeRelativeLayout) view.findViewById(R.id.layout_root);
        mLayoutRoot.setEventPreImeRelativeLayoutListener(mEventPreImeRelativeLayoutListener);
        mLayoutBottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
        mLayoutEdit = (RelativeLayout) view.findViewById(R.id.layout_edit);
        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        mTvPost = (TextView) view.findViewById(R.id.tv_post);
        mTvNumber = (TextView) view.findViewById(R.id.tv_number);
        mEtComment = (EditText) view.findViewById(R.id.et_comment);

        // Each button gets its own handler instance, but the handler holds no state and routes by
        // view id, so the instances behave the same.
        mTvCancel.setOnClickListener(new clickListener());
        mTvPost.setOnClickListener(new clickListener());

        mMic = (ImageView) view.findViewById(R.id.voice_rec_small_mic);

        // Colours are applied once here, and isNightMode is read at this moment. The watcher later
        // reads the mode again on each change.
        updateNightView();

        listenerEidtTextChange();

        setDialogParams();

        // INVISIBLE keeps the mic's space, so the views laid out around it do not move.
        if (VoiceRecognizer.shouldHideMic()) {
            mMic.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    private void setDialogParams() {
        // The height is a fixed 155 dp converted to pixels and truncated by the cast. For example,
        // density 1.5 gives 232.5, which becomes 232 px, and density 3.0 gives 465 px. The width
        // fills the screen and the window sits at the bottom.
        float density = mContext.getResources().getDisplayMetrics().density;
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (155 * density);

        win.setAttributes(layoutParams);
    }

    /**
     * When BaseApplication.isNightMode is set, the _night drawables and darker colours are used;
     * otherwise the _day ones.
     */
    private void updateNightView() {
        if (BaseApplication.isNightMode) {
            mLayoutBottom.setBackgroundColor(Color.parseColor("#222222"));
            mTvCancel.setTextColor(Color.parseColor("#6a6a6a"));
            mTvPost.setTextColor(Color.parseColor("#6a6a6a"));
            mTvNumber.setTextColor(Color.parseColor("#555555"));
            mEtComment.setTextColor(Color.parseColor("#6a6a6a"));
            mEtComment.setHintTextColor(Color.parseColor("#555555"));
            mLayoutEdit.setBackgroundResource(R.drawable.bg_comment_edittext_night);
            mMic.setImageResource(R.drawable.voice_rec_small_mic_night);
        } else {
            mLayoutBottom.setBackgroundColor(Color.parseColor("#f8f8f8"));
            mTvCancel.setTextColor(Color.parseColor("#6a6a6a"));
            mTvPost.setTextColor(Color.parseColor("#6a6a6a"));
            mTvNumber.setTextColor(Color.parseColor("#BABABA"));
            mEtComment.setTextColor(Color.parseColor("#333333"));
            mEtComment.setHintTextColor(Color.parseColor("#BABABA"));
            mLayoutEdit.setBackgroundResource(R.drawable.bg_comment_edittext_day);
            mMic.setImageResource(R.drawable.voice_rec_small_mic_day);
        }
    }

    /**
     * On every change the watcher recomputes everything from the full trimmed text and ignores the
     * delta arguments.
     */
    private void listenerEidtTextChange() {
        mEtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means outer spaces are not counted: "  hi " counts 2, and text of only
                // spaces counts 0.
                String str = mEtComment.getText().toString().trim();
                int length = str.length();
                // The warning fires at 400 and above, again on each change while the length stays
                // there. This method sets no limit on the text itself, so the counter can read
                // something like 405/400.
                if (length >= 400) {
                    AppUtils.showToast("字数超过上限");
                }
                // The post colour shows whether tapping post will do anything: an accent colour
                // when the trimmed text is non-empty, and the same grey in both modes when it is
                // empty.
                if (length > 0) {
                    if (BaseApplication.isNightMode) {
                        mTvPost.setTextColor(Color.parseColor("#55aaec"));
                    } else {
                        mTvPost.setTextColor(Color.parseColor("#f44b50"));
                    }
                } else {
                    if (BaseApplication.isNightMode) {
                        mTvPost.setTextColor(Color.parseColor("#888888"));
                    } else {
                        mTvPost.setTextColor(Color.parseColor("#888888"));
                    }
                }
                // Shows the trimmed length against 400, for example "12/400".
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
    public void setOnClickListener(OnClickListenerInterface mOnClickListener) {
        // A null listener makes both buttons silently do nothing.
        this.mOnClickListener = mOnClickListener;
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Routes by view id. Neither branch closes the dialog, so the callback has to decide
            // whether to dismiss.
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if (mOnClickListener != null) {
                        mOnClickListener.doCancel();
                    }
                    break;
                case R.id.tv_post:
                    // The text is read and trimmed again at tap time. An empty result skips both
                    // the log and the callback.
                    if (mEtComment.getText().toString().trim().length() > 0) {
                        if (mOnClickListener != null) {
                            // Logged only when there is a listener, just before doConfirm gets the
                            // same trimmed string.
                            ClickLog.report("126", "");
                            mOnClickListener.doConfirm(mEtComment.getText().toString().trim());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The overload for the other dialog's callback type is empty here, so a listener passed to it
     * is ignored.
     */
    @Override
    public void setOnClickListener(CommentSynchronyDialog.OnClickListenerInterface mOnClickListener) {

    }

}
