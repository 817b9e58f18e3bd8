/*
 * Wraps an Android Dialog that shows a centred card with a title, a description, an OK button and
 * a close icon, configured through chained setters. builder() must be called first, because it
 * inflates the layout, finds the views and creates mDialog, which the other setters use
 * (setDialogClickListener excepted). setType switches between two content variants. The invite
 * variant also starts a Timer that relabels the button every second and dismisses the dialog when
 * the count runs out. Clicks on the button and the close icon reach the caller's
 * DialogClickListener, as view ids, only after setOnclickListener has been called.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.Timer;
import java.util.TimerTask;

public class FriendsReadingDialog {

    private Context mContext;
    private Dialog mDialog;
    private Display mDisplay;
    private ImageView mImageClose;
    private TextView mTextTitle;
    private TextView mTextDescribe;
    private Button mButtonOk;

    /**
     * These values are compared in setType. Any value other than 1, including 2, selects the
     * news-page variant.
     */
    public final int TYPE_INVITE_FRIEND = 1;
    public final int TYPE_NEWS_PAGE = 2;

    /**
     * Length of the countdown in seconds. mCloseTime holds the remaining count, and closeTimer
     * restores it to this value.
     */
    private final int CLOSE_TIME = 5;
    private int mCloseTime = CLOSE_TIME;
    private Timer mTimer;

    public interface DialogClickListener {
        void onDialogClickListener(int id);
    }

    private DialogClickListener mDialogClickListener;

    public interface DialogDismissListener {
        void onDialogDismissListener();
    }

    private DialogDismissListener mDialogDisMissListener;

    public FriendsReadingDialog(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
    }

    /**
     * Needs builder() first because it uses mDialog. The field is read at dismiss time, so the
     * listener fires on every dismissal, including disMiss and the countdown's own auto-close.
     */
    public FriendsReadingDialog setDialogDismissListener(DialogDismissListener mDialogDisMissListener) {
        this.mDialogDisMissListener = mDialogDisMissListener;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (FriendsReadingDialog.this.mDialogDisMissListener != null) {
                    FriendsReadingDialog.this.mDialogDisMissListener.onDialogDismissListener();
                }
            }
        });
        return this;
    }

    public FriendsReadingDialog setDialogClickListener(DialogClickListener listener) {
        this.mDialogClickListener = listener;
        return this;
    }

    public FriendsReadingDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.friends_are_reading_dialog, null);

        mImageClose = (ImageView) view.findViewById(R.id.image_close);
        mTextTitle = (TextView) view.findViewById(R.id.text_title);
        mTextDescribe = (TextView) view.findViewById(R.id.text_describe);
        mButtonOk = (Button) view.findViewById(R.id.button_ok);

        // Makes the content at least as wide as the default display.
        view.setMinimumWidth(mDisplay.getWidth());

        // 定义Dialog布局和参数
        mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With zero offsets and CENTER gravity, the dialog sits exactly in the middle of the
        // screen.
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public FriendsReadingDialog setType(int type){
        if(type == TYPE_INVITE_FRIEND){
            mImageClose.setVisibility(View.INVISIBLE);
            mTextTitle.setVisibility(View.GONE);
            mTextDescribe.setText(AppUtils.getString(R.string.sync_success_go_see_friends_are_reading_what));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTextDescribe.getLayoutParams();
            // setMargins takes raw pixels, so this 40 and the 12 in the other branch are not
            // scaled by screen density.
            layoutParams.setMargins(0, 40, 0, 0);
            mTextDescribe.setLayoutParams(layoutParams);
            mButtonOk.setText(AppUtils.getString(R.string.i_know));
            // Cancels any earlier timer first, so repeated setType calls never leave two
            // countdowns running.
            closeTimer();
            mTimer = new Timer();
            // Runs with no delay and then every 1000 ms. The first tick shows "(5s)" and drops the
            // count to 4. The sixth tick, about 5 s later, shows "(0s)", drops the count to -1 and
            // calls disMiss. The countdown starts here, not at show().
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so the view update is handed
                    // to AppUtils.runOnUiThread.
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mButtonOk.setText(AppUtils.getString(R.string.i_know)+"("+mCloseTime+"s)");
                            mCloseTime--;
                            if(mCloseTime==-1) {
                                disMiss();
                            }
                        }
                    });
                }
            },0,1000);
        }else{
            mImageClose.setVisibility(View.VISIBLE);
            mTextTitle.setVisibility(View.VISIBLE);
            mTextDescribe.setText(AppUtils.getString(R.string.see_friends_are_reading_what));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTextDescribe.getLayoutParams();
            layoutParams.setMargins(0, 12, 0, 0);
            mTextDescribe.setLayoutParams(layoutParams);
            mButtonOk.setText(AppUtils.getString(R.string.see_now));
        }
        return this;
    }

    /**
     * Does nothing when no timer exists. Otherwise it cancels the timer and restores the full
     * count, so a later invite setType starts again from 5.
     */
    public void closeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mCloseTime = CLOSE_TIME;
        }
    }


    public FriendsReadingDialog setCancleable(boolean cancle) {
        mDialog.setCancelable(cancle);
        return this;
    }

    public FriendsReadingDialog setCanceledOnTouchOutside(boolean cancle) {
        mDialog.setCanceledOnTouchOutside(cancle);
        return this;
    }


    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Stops the timer before dismissing, so no later tick relabels or dismisses the dialog again,
     * and the count is reset for reuse.
     */
    public void disMiss() {
        closeTimer();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        // Returns false when builder() has not run yet.
        return mDialog == null ? false : mDialog.isShowing();
    }


    /**
     * Passes the clicked view's id, either R.id.button_ok or R.id.image_close, so one listener can
     * tell the two controls apart.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDialogClickListener != null) {
                mDialogClickListener.onDialogClickListener(v.getId());
            }
        }
    };

    public FriendsReadingDialog setOnclickListener(){
        mButtonOk.setOnClickListener(onClickListener);
        mImageClose.setOnClickListener(onClickListener);
        return this;
    }


}
