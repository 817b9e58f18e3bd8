/*
 * Singleton entry point for voice input. start pauses the news player if it is playing, shows the
 * dialog and opens a recognition session through SpeechRecognizerHelper. The RecognizerListener
 * built in startListening forwards each recognizer event to VoiceDialogController. Partial results
 * are merged in the helper's map, and the full text reaches the RecognitionCallback only with the
 * last result. release tears down both the recognizer and the dialog and forgets the stored
 * context.
 */
package com.cyralin.eastfirst.common.domain.interactor.voice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.net.NetUtil;
import com.cyralin.eastfirst.business.newsbreakfirst.NewsBreakfastPlayer;
import com.cyralin.eastfirst.common.presentation.presenter.CommentPresenter;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

public class VoiceRecognizer {

    private static String TAG = VoiceRecognizer.class.getSimpleName();
    /**
     * iFLYTEK Speech Api
     */
    private SpeechRecognizerHelper recognizerHelper = new SpeechRecognizerHelper();

    private Context context;
    /**
     * Created with this instance so the dialog can call back to restart, stop or release
     * recognition.
     */
    private VoiceDialogController dialogController = new VoiceDialogController(this);
    CommentPresenter.CommentListener view;
    RecognitionCallback callback;
    /**
     * Set when start pauses the news player; the controller's dismiss listener resumes playback
     * and clears it.
     */
    public static boolean newsBreakPending = false;

    /***************************************Singleton ***************************************/
    private VoiceRecognizer() {

    }

    private static VoiceRecognizer instance;

    /**
     * Created on the first call and reused afterwards, so the helper, the controller and the
     * stored context carry over between sessions.
     */
    public static VoiceRecognizer getInstance() {
        if (instance == null) {
            instance = new VoiceRecognizer();
        }
        return instance;
    }

    public static boolean shouldHideMic() {
        return false;
    }

    public void setView(CommentPresenter.CommentListener view) {
        this.view = view;
    }

    /**
     * Returns true only when a network is connected and both permission checks pass. With no
     * network it shows a toast; with a missing permission it opens the permission hint dialog;
     * both cases return false.
     */
    public boolean checkPrerequisites(Context context) {
        boolean result = false;
        if (!NetUtil.isNetworkConnected(AppUtils.getContext())) {
            AppUtils.showToast(AppUtils.getString(R.string.net_not_connect));
            return false;
        } else {
            // The audio permission is queried a second time only when the first query returned
            // true, and the second answer is the one used.
            boolean hasAudioPermission = NetworkUtils.hasAudioPermission();
            if (hasAudioPermission) {
                hasAudioPermission = NetworkUtils.hasAudioPermission();
            }

            if (hasAudioPermission && NetworkUtils.hasRecordPermission(context)) {
                result = true;
            } else {
                dialogController.showPermissionFailHint(context);
                return false;
            }
        }
        return result;
    }

    /**
     * 显示语音识别弹窗
     */
    public synchronized void start(Context context, RecognitionCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        try {
            // Exceptions from the player are caught, so a player failure does not stop voice input
            // from starting.
            if (NewsBreakfastPlayer.getInstance(context).isPlaying()) {
                NewsBreakfastPlayer.getInstance(context).pause();
                newsBreakPending = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.callback = callback;
        // Switching to a different context tears down the recognizer and the dialog built for the
        // old one, so both are recreated for the new context.
        if (this.context != null && this.context != context) {
            release();
        }
        // The dialog is shown and listening starts before the callback is handed to the
        // controller. The context is stored last, so the comparison above always sees the previous
        // one.
        startListening(context);
        if (view != null) {
            dialogController.setView(view);
            view.onOpen();
        }
        if (this.callback != null) {
            dialogController.setCallback(this.callback);
        }
        this.context = context;
    }

    private void startListening(final Context context) {

        dialogController.showVoiceDialog(context);

        RecognizerListener recognizerListener = new RecognizerListener() {
            /**
             * 开始进行语音输入
             */
            @Override
            public void onBeginOfSpeech() {
                if (dialogController != null) {
                    dialogController.showSpeaking(context);
                }
            }

            /**
             * 录音结束。
             */
            @Override
            public void onEndOfSpeech() {
                Log.d(TAG, "onEndOfSpeech");
                if (dialogController != null) {
                    dialogController.showRecognizeEnding(context);
                }
            }

            @Override
            public void onVolumeChanged(final int i, byte[] bytes) {
                if (dialogController != null) {
                    dialogController.updateVolume(i);
                }
            }

            /**
             * 错误信息
             *
             * @param e 错误
             */
            @Override
            public void onError(SpeechError e) {
                String result = "";
                if (e != null) {
                    // Codes 10114 and 20001, and any unlisted code, show the network-error text.
                    // 10118 shows the recognize-error toast but passes the "speaking" text on,
                    // which makes the controller restart listening after 2 s instead of closing. A
                    // null error passes an empty string, so the dialog closes after 1 s.
                    switch (e.getErrorCode()) {
                        case 10114:
                        case 20001:
                            result = context.getResources().getString(R.string.recognize_net_error);
                            MToast.showToast(context, result, 1000);
                            break;
                        case 10118:
                            result = context.getResources().getString(R.string.speaking);
                            MToast.showToast(context, context.getResources().getString(R.string.recognize_error), 1000);
                            break;
                        default:
                            result = context.getResources().getString(R.string.recognize_net_error);
                            MToast.showToast(context, result, 1000);
                            break;
                    }
                }

                if (dialogController != null) {
                    dialogController.showRecognizeResult(context, result);
                }
            }

            /**
             * 识别结果
             *
             * @param recognizerResult 识别结果
             * @param b                是否是最后一次结果
             */
            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                String result = null;
                try {
                    // Every partial result is merged into the helper's map. result stays null if
                    // merging throws, and the callback receives that null if it was the last
                    // result.
                    result = SpeechRecognizerHelper.accumulateResult(recognizerResult, recognizerHelper.getResults());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the last result reaches the callback, carrying the joined text of all
                // pieces of the session; the dialog then closes 1 s later.
                if (b) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                    if (dialogController != null) {
                        dialogController.showEndingAndDismiss(context);
                    }
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {
            }
        };
        // A non-zero start code shows the init-error text, which is not the "speaking" text, so
        // the dialog closes after 1 s.
        if (0 != recognizerHelper.startRecognition(context, recognizerListener)) {
            dialogController.showRecognizeResult(context, context.getResources().getString(R.string.recognize_init_error));
        }
    }

    /**
     * Reuses the context stored by start. startRecognition cancels any running session and clears
     * earlier results before the new one begins.
     */
    public void restartListening() {
        startListening(context);
    }

    /**
     * Nulling context means the next start compares against null and does not release a second
     * time.
     */
    public void release() {
        if (recognizerHelper != null) {
            recognizerHelper.destroy();
        }
        if (dialogController != null) {
            dialogController.release();
        }
        context = null;
    }

    public void stopListening() {
        if (recognizerHelper != null) {
            recognizerHelper.stopListening();
        }
    }
}
