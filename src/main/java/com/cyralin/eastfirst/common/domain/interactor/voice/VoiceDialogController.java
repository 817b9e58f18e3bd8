/*
 * Drives the voice-input dialog through a small state machine that VoiceRecognizer updates from
 * its recognizer callbacks: 0 shown or idle, 1 speaking, 2 recognizing, 3 showing an error or
 * result, 4 finishing. The confirm button acts on the current state by stopping, restarting or
 * closing, and a Handler schedules delayed closes or restarts after errors and final results.
 * Every close, by any route, runs the dismiss listener, which notifies the view and callback,
 * releases the recognizer and resumes a paused news player. showVoiceDialog must run first,
 * because the other show methods do nothing while the dialog is null.
 */
package com.cyralin.eastfirst.common.domain.interactor.voice;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newsbreakfirst.NewsBreakfastPlayer;
import com.cyralin.eastfirst.common.presentation.presenter.CommentPresenter;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.VoiceRecognizeDialog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastnews.R;

public class VoiceDialogController {

    /**
     * Written by each show method and read by the confirm button, the volume meter and the
     * handler.
     */
    private int state = 0;
    private CommonHintDialog hintDialog;
    private VoiceRecognizeDialog voiceDialog;
    /**
     * Set by the cancel button and read by the dismiss listener, which reports it to the callback
     * and resets it so the next close counts as not cancelled.
     */
    private boolean cancelled;

    CommentPresenter.CommentListener view;
    RecognitionCallback callback;

    /**
     * The owning VoiceRecognizer, used to stop, restart and release recognition.
     */
    VoiceRecognizer recognizer;

    public VoiceDialogController(VoiceRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    /**
     * Builds a new hint dialog on every call, and both of its buttons only close it.
     */
    public void showPermissionFailHint(Context context) {
        hintDialog = new CommonHintDialog(context, R.style.WeslyDialog);
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        hintDialog.setConfirmTxt(AppUtils.getString(R.string.ok_btn));
        hintDialog.setCancelTxt(AppUtils.getString(R.string.cancel_btn));
        hintDialog.setContent(AppUtils.getString(R.string.voice_permission_fail));
        hintDialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {

            @Override
            public void confirm() {
                hintDialog.dismiss();
            }

            @Override
            public void cancel() {
                hintDialog.dismiss();
            }
        });
        hintDialog.show();
    }

    /**
     * 显示语音识别弹窗
     */
    public void showVoiceDialog(final Context context){
        state = 0;
        // Listeners are attached only when the dialog is built, so they keep the context from that
        // first call. They are replaced only after release nulls the dialog and the next call
        // builds a new one.
        if (voiceDialog == null){
            voiceDialog = new VoiceRecognizeDialog(context, R.style.WeslyDialog);
            voiceDialog.setCanceledOnTouchOutside(false);
            voiceDialog.setCancelable(false);
            voiceDialog.setOnButtonClickListener(new VoiceRecognizeDialog.OnButtonClickListener() {
                @Override
                public void confirm() {
                    ClickLog.report("206", null);
                    // In state 1 (speaking), the button switches to the recognizing view before
                    // asking the recognizer to stop. In state 3 it starts a new session. In any
                    // other state it just closes the dialog.
                    switch (state){
                        case 1:
                            if (recognizer != null){
                                showRecognizeEnding(context);
                                recognizer.stopListening();
                            }
                            break;
                        case 3:
                            if (recognizer != null){
                                recognizer.restartListening();
                            }
                            break;
                        default:
                            if (voiceDialog != null){
                                voiceDialog.dismiss();
                            }
                            break;
                    }
                }

                @Override
                public void cancel() {
                    if (voiceDialog != null){
                        ClickLog.report("207", null);
                    }
                    // Set before dismiss so the dismiss listener can tell a user cancel from other
                    // closes.
                    cancelled = true;
                    voiceDialog.dismiss();
                }
            });

            voiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs for every close, whether it comes from a button, a handler message or
                    // release. Release clears view and callback first, so in that case those two
                    // are not notified.
                    if (view != null) {
                        view.onClose();
                    }
                    if (callback != null) {
                        callback.onDialogDismissed(cancelled);
                        if (cancelled) {
                            cancelled = false;
                        }
                    }
                    // Calls VoiceRecognizer.release, which destroys the recognizer and calls this
                    // controller's release. That nulls the dialog, so the next showVoiceDialog
                    // builds a fresh one.
                    if (recognizer != null) {
                        recognizer.release();
                    }
                    // Resumes the news player only if start paused it, then clears the shared flag
                    // so playback resumes just once.
                    if (VoiceRecognizer.newsBreakPending) {
                        NewsBreakfastPlayer.getInstance(context).play();
                        VoiceRecognizer.newsBreakPending = false;
                    }
                }
            });
        }
        // Texts and icons are set again on every call because restartListening calls this while
        // the dialog may still be open with the previous session's labels.
        voiceDialog.setConfirmTxt(AppUtils.getString(R.string.recognize_finish));
        voiceDialog.setCancelTxt(AppUtils.getString(R.string.cancel_btn));
        voiceDialog.setContent(AppUtils.getString(R.string.speaking));
        voiceDialog.setCenterIcon(R.drawable.voice_dialog_waiting);
        voiceDialog.rotateImage();
        // The day or night mic icon follows BaseApplication.isNightMode and replaces the waiting
        // icon set just above.
        if (BaseApplication.isNightMode) {
            voiceDialog.setCenterIcon(R.drawable.voice_rec_mic_night);
        } else {
            voiceDialog.setCenterIcon(R.drawable.voice_rec_mic_day);
        }
        voiceDialog.show();
    }

    /**
     * Clears view and callback before dismissing so the dismiss listener will not notify them,
     * then drops the dialog. Pending close messages (0) are removed outright. Resetting state to 0
     * also turns a pending restart message (1) into a no-op, since the handler restarts only in
     * state 3.
     */
    public void release() {
        if (voiceDialog != null) {
            try {
                view = null;
                callback = null;
                voiceDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            voiceDialog = null;
        }
        state = 0;
        handler.removeMessages(0);
    }

    /**
     * 显示正在语音录入弹窗
     */
    public void showSpeaking(final Context context){
        state = 1;
        if (voiceDialog != null){
            voiceDialog.setContent(AppUtils.getString(R.string.speaking));
            voiceDialog.setConfirmTxt(AppUtils.getString(R.string.recognize_finish));
            voiceDialog.resetRotate();
            if (BaseApplication.isNightMode) {
                voiceDialog.setCenterIcon(R.drawable.voice_rec_mic_night);
            } else {
                voiceDialog.setCenterIcon(R.drawable.voice_rec_mic_day);
            }
        }
    }

    /**
     * 显示正在识别弹窗
     */
    public void showRecognizeEnding(Context context){
        state = 2;
        if (voiceDialog != null){
            clearWaveIcon();
            voiceDialog.setContent(AppUtils.getString(R.string.recognize_ending));
            voiceDialog.rotateImage();
            voiceDialog.setCenterIcon(R.drawable.voice_dialog_waiting);
            if (BaseApplication.isNightMode) {
                voiceDialog.setCenterIcon(R.drawable.voice_rec_mic_night);
            } else {
                voiceDialog.setCenterIcon(R.drawable.voice_rec_mic_day);
            }
        }
    }

    /**
     * 显示识别结果弹窗
     */
    public void showRecognizeResult(Context context, String result){
        state = 3;
        if (voiceDialog != null) {
            clearWaveIcon();
            voiceDialog.setContent(context.getResources().getString(R.string.speaking));
            voiceDialog.resetRotate();
            if (BaseApplication.isNightMode) {
                voiceDialog.setCenterIcon(R.drawable.voice_rec_mic_night);
            } else {
                voiceDialog.setCenterIcon(R.drawable.voice_rec_mic_day);
            }

            // VoiceRecognizer signals one error case by passing the "speaking" text. That case
            // keeps the dialog open and restarts listening after 2000 ms if the state is still 3.
            // Any other text, including an empty string or null, closes the dialog after 1000 ms.
            // Removing before each send keeps at most one pending message of that kind.
            if (result != null && result.equals(context.getResources().getString(R.string.speaking))) {
                voiceDialog.setConfirmTxt(AppUtils.getString(R.string.recognize_finish));
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 2 * 1000);
            } else {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * 显示识别完成弹窗
     */
    public void showEndingAndDismiss(Context context){
        // After the final result, the dialog briefly shows the recognizing view, and message 0
        // closes it 1000 ms later.
        state = 4;
        if (voiceDialog != null) {
            clearWaveIcon();
            voiceDialog.setContent(AppUtils.getString(R.string.recognize_ending));
            voiceDialog.setCenterIcon(R.drawable.voice_dialog_waiting);
            voiceDialog.rotateImage();
            if (BaseApplication.isNightMode) {
                voiceDialog.setCenterIcon(R.drawable.voice_rec_mic_night);
            } else {
                voiceDialog.setCenterIcon(R.drawable.voice_rec_mic_day);
            }
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the controller, so messages
     * run there. Message 0 closes the dialog. Message 1 restarts listening only if the state is
     * still 3, so a scheduled restart is skipped if the user has already restarted or the dialog
     * has closed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissVoiceDialog();
                    break;
                case 1:
                    switch (state) {
                        case 3:
                            if (recognizer != null) {
                                recognizer.restartListening();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Setting state 0 before dismissing makes any pending restart message a no-op.
     */
    public void dismissVoiceDialog() {
        state = 0;
        if (voiceDialog != null){
            voiceDialog.dismiss();
        }
    }

    public void updateVolume(int volume) {
        showVolumeWave(volume);
    }

    /**
     * 删除波浪图标
     */
    public void clearWaveIcon() {
        if (voiceDialog != null){
            voiceDialog.setWaveIcon(0);
        }
    }

    private void showVolumeWave(int volume) {
        Logger.log("volumeRes" + volume);
        if (voiceDialog != null) {
            // Waves are drawn only in state 1, so volume callbacks that arrive after speech ends
            // cannot redraw over the recognizing or result view.
            if (state != 1) {
                return;
            }
            // Volume maps to four levels: below 3 shows no wave, 3 to 9 small, 10 to 19 middle,
            // and 20 and above large. For example, 12 shows the middle wave in the current day or
            // night theme.
            if (volume < 3) {
                clearWaveIcon();
            } else if (volume < 10) {
                if (BaseApplication.isNightMode) {
                    voiceDialog.setWaveIcon(R.drawable.voice_wave_night_small);
                } else {
                    voiceDialog.setWaveIcon(R.drawable.voice_wave_day_small);
                }
            } else if (volume < 20) {
                if (BaseApplication.isNightMode) {
                    voiceDialog.setWaveIcon(R.drawable.voice_wave_night_middle);
                } else {
                    voiceDialog.setWaveIcon(R.drawable.voice_wave_day_middle);
                }
            } else{
                if (BaseApplication.isNightMode) {
                    voiceDialog.setWaveIcon(R.drawable.voice_wave_night_large);
                } else {
                    voiceDialog.setWaveIcon(R.drawable.voice_wave_day_large);
                }
            }
        }
    }

    public void setView(CommentPresenter.CommentListener view) {
        this.view = view;
    }

    public void setCallback(RecognitionCallback callback) {
        this.callback = callback;
    }
}
