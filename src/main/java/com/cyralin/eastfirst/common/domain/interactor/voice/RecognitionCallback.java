package com.cyralin.eastfirst.common.domain.interactor.voice;

/**
 * 语音识别结果回调
 */
public interface RecognitionCallback {

    // 识别出的文字
    void onResult(String text);

    // 识别弹窗关闭，cancelled 为 true 表示用户取消
    void onDialogDismissed(boolean cancelled);
}
