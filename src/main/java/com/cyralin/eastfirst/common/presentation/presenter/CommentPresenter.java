/*
 * Connects a bottom comment bar to one lazily built input dialog and routes the outcome to a
 * CommentDialogHolderView host. The write area and mic open the dialog only when
 * holder.onReviewArticleClick allows it. Confirming calls send, which posts through
 * holder.doReviewArticle if holder.checkBeforeSendComment passes; otherwise the text waits in
 * pendingComment until the host calls onHide. Text left in the field on close is kept as draft and
 * restored at the next show. The dialog type is fixed when it is first built, so setSyncState must
 * come before the first showCommentDialog.
 */
package com.cyralin.eastfirst.common.presentation.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailBottomBar;
import com.cyralin.eastfirst.common.domain.interactor.voice.RecognitionCallback;
import com.cyralin.eastfirst.common.domain.interactor.voice.VoiceRecognizer;
import com.cyralin.eastfirst.common.view.comment.CommentBottomView;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.dialog.BaseVoiceDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.CommentDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.CommentSynchronyDialog;
import com.cyralin.eastfirst.business.newsdetail.view.NewsDetailView;
import com.cyralin.eastnews.R;

/**
 * 底部评论栏和评论输入框：点“写评论”弹出输入框，发送前让宿主检查（如未登录先去登录，
 * 登录回来后由 onHide 发出暂存的评论），语音输入的文字追加到输入框里。
 * 评论栏上收藏、分享、评论数按钮的点击交给宿主。
 */
public class CommentPresenter {

    /**
     * 输入框（语音识别弹窗）打开和关闭时通知页面，例如视频页据此暂停和恢复播放；
     * 设置了它的页面，评论栏上的分享、收藏、评论数按钮也交给它
     */
    public interface CommentListener {

        void onOpen();

        void onClose();

        void onShare();

        void onEnshrine();

        void onCommentButtonClick();
    }

    private Activity activity;
    private CommentDialogHolderView holder;
    private CommentListener listener;
    /**
     * Built at the first show and then reused; only dismissAndReset drops it, so that the next
     * show builds a new one.
     */
    private BaseVoiceDialog dialog;
    // 同步到其他平台的选项：true 时使用带同步开关的输入框
    private boolean syncEnabled;
    /**
     * Non-zero disables the sync checkbox; it is read only when the dialog is built.
     */
    private int banFlag;
    /**
     * Set by the sync dialog's confirm and left at 0 by the plain dialog.
     */
    private int syncOption;
    // 因检查未通过（如未登录）而暂存的评论
    private String pendingComment;
    /**
     * Never null: emptied on a successful send or reset, and refilled from the field on each
     * dismiss.
     */
    private String draft = "";

    public CommentPresenter(Activity activity, CommentDialogHolderView holder, View bottomView) {
        this.activity = activity;
        this.holder = holder;
        bindBottomView(bottomView);
    }

    private void bindBottomView(View bottomView) {
        // Only these two bar types get listeners; with any other view, the dialog opens only
        // through a direct showCommentDialog call.
        if (bottomView instanceof CommentBottomView) {
            CommentBottomView commentBottomView = (CommentBottomView) bottomView;
            View writeArea = commentBottomView.findViewById(R.id.layout_write_post);
            if (writeArea != null) {
                writeArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onWriteClick();
                    }
                });
            }
            commentBottomView.setOnButtonClickListener(buttonClickListener);
            commentBottomView.setOnMicClickListener(micClickListener);
        } else if (bottomView instanceof NewsDetailBottomBar) {
            NewsDetailBottomBar bottomBar = (NewsDetailBottomBar) bottomView;
            bottomBar.setCommentListener(new NewsDetailBottomBar.CommentListener() {
                @Override
                public void onCommentClick() {
                    onWriteClick();
                }
            });
            bottomBar.setOnButtomCommentClickListener(buttonClickListener);
            bottomBar.setOnMicClickListener(micClickListener);
        }
    }

    private CommentBottomView.ButtonClickListener buttonClickListener = new CommentBottomView.ButtonClickListener() {
        @Override
        public void onCommentNumClick() {
            // A CommentListener wins; otherwise a NewsDetailView host uses its own handlers and
            // any other host uses the generic ones.
            if (listener != null) {
                listener.onCommentButtonClick();
            } else if (holder instanceof NewsDetailView) {
                ((NewsDetailView) holder).openMoreComments();
            } else {
                holder.onCommentClick();
            }
        }

        @Override
        public void onSaveClick() {
            if (listener != null) {
                listener.onEnshrine();
            } else if (holder instanceof NewsDetailView) {
                ((NewsDetailView) holder).onFavoriteClick();
            } else {
                holder.onCollectClick();
            }
        }

        @Override
        public void onShareClick() {
            if (listener != null) {
                listener.onShare();
            } else {
                holder.onShareClick();
            }
        }
    };

    private View.OnClickListener micClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is shown before recognition starts, so the result callback has a field to
            // append to.
            if (holder.onReviewArticleClick()) {
                showCommentDialog();
                startVoice();
            }
        }
    };

    public void setListener(CommentListener listener) {
        // startVoice passes whatever listener is current to the recognizer each time it starts.
        this.listener = listener;
    }

    /**
     * @param sync    是否显示“同步”开关
     * @param banFlag 非 0 时同步开关不可用
     */
    public void setSyncState(boolean sync, int banFlag) {
        this.syncEnabled = sync;
        this.banFlag = banFlag;
    }

    /**
     * 最近一次发送时同步开关的状态：1 同步，0 不同步
     */
    public int getSyncOption() {
        return syncOption;
    }

    private void onWriteClick() {
        if (holder.onReviewArticleClick()) {
            showCommentDialog();
        }
    }

    /**
     * 弹出评论输入框，并填入上次未发出的内容
     */
    public void showCommentDialog() {
        // A finishing Activity cannot show a dialog, so the call is dropped.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = createDialog();
        }
        EditText edit = dialog.getmEtComment();
        // The draft goes back only into an empty field, so text still in the reused dialog is
        // neither overwritten nor doubled.
        if (edit != null && edit.getText().length() == 0 && draft.length() > 0) {
            edit.setText(draft);
            edit.setSelection(draft.length());
        }
        dialog.show();
        holder.onDialogShow();
    }

    private BaseVoiceDialog createDialog() {
        BaseVoiceDialog voiceDialog;
        if (syncEnabled) {
            CommentSynchronyDialog synchronyDialog = new CommentSynchronyDialog(activity, R.style.WeslyDialog);
            // The checkbox is enabled only when banFlag is 0.
            synchronyDialog.setSyncCheckBoxEnable(banFlag == 0);
            synchronyDialog.setOnClickListener(new CommentSynchronyDialog.OnClickListenerInterface() {
                @Override
                public void doConfirm(String content, int isSync) {
                    // Recorded before send, so getSyncOption reflects this confirm even when the
                    // check fails and the comment is deferred.
                    syncOption = isSync;
                    send(content);
                }

                @Override
                public void doCancel() {
                    cancel();
                }
            });
            voiceDialog = synchronyDialog;
        } else {
            CommentDialog commentDialog = new CommentDialog(activity, R.style.WeslyDialog);
            commentDialog.setOnClickListener(new CommentDialog.OnClickListenerInterface() {
                @Override
                public void doConfirm(String text) {
                    send(text);
                }

                @Override
                public void doCancel() {
                    cancel();
                }
            });
            voiceDialog = commentDialog;
        }
        voiceDialog.setOnMicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoice();
            }
        });
        // Every dismissal copies the field into draft, including after a successful send; send
        // clears the field first, so a sent comment leaves an empty draft.
        voiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                EditText edit = dialog == null ? null : dialog.getmEtComment();
                if (edit != null) {
                    draft = edit.getText().toString();
                }
            }
        });
        return voiceDialog;
    }

    private void send(String content) {
        // When the host check fails, the dialog stays open and the text waits in pendingComment; a
        // later confirm replaces it.
        if (holder.checkBeforeSendComment()) {
            pendingComment = null;
            holder.doReviewArticle(content);
            // clearInput runs before dismiss so that the dismiss listener saves an empty draft.
            clearInput();
            dismiss();
        } else {
            // 检查未通过（如去登录了），内容暂存，回来后由 onHide 发出
            pendingComment = content;
        }
    }

    private void cancel() {
        dismiss();
        // The host is told only after the dialog has closed.
        holder.onDialogCancel();
    }

    private void startVoice() {
        VoiceRecognizer recognizer = VoiceRecognizer.getInstance();
        // If the recognizer's prerequisites are not met, nothing starts and the dialog is left as
        // it is.
        if (!recognizer.checkPrerequisites(activity)) {
            return;
        }
        // The listener may be null here.
        recognizer.setView(listener);
        recognizer.start(activity, new RecognitionCallback() {
            @Override
            public void onResult(String text) {
                // Recognized text is added after what is already typed, and the cursor moves to
                // the end: "Good " plus "news" gives "Good news".
                if (dialog != null && text != null) {
                    EditText edit = dialog.getmEtComment();
                    edit.append(text);
                    edit.setSelection(edit.getText().length());
                }
            }

            @Override
            public void onDialogDismissed(boolean cancelled) {
                // The input dialog comes back after the recognizer's own dialog closes, cancelled
                // or not, unless it is already showing or the Activity is finishing.
                if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * 宿主检查通过后（如登录成功返回）调用：发出暂存的评论并收起输入框
     */
    public void onHide() {
        // pendingComment is cleared before posting, so a repeated onHide only dismisses and never
        // sends twice.
        if (pendingComment != null) {
            String content = pendingComment;
            pendingComment = null;
            holder.doReviewArticle(content);
            clearInput();
        }
        // Runs even when nothing was pending.
        dismiss();
    }

    /**
     * 收起软键盘
     */
    public void hideKeyboard() {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 页面暂停时收起输入框，已输入的内容留作草稿
     */
    public void clearState() {
        // Unlike dismissAndReset, this keeps the dialog, draft and pendingComment, so the next
        // showCommentDialog brings the text back.
        dismiss();
        holder.onDialogHide();
    }

    /**
     * 页面销毁时关闭输入框并丢弃草稿和暂存内容
     */
    public void dismissAndReset() {
        dismiss();
        holder.onDialogDismiss();
        // The next show builds a fresh dialog, which picks up the current sync settings.
        dialog = null;
        draft = "";
        pendingComment = null;
        syncOption = 0;
    }

    private void clearInput() {
        draft = "";
        if (dialog != null && dialog.getmEtComment() != null) {
            dialog.getmEtComment().setText("");
        }
    }

    private void dismiss() {
        // Only a showing dialog is dismissed, so a second call does nothing.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // 窗口已失去焦点时隐藏键盘会失败，输入框仍然关闭
                e.printStackTrace();
            }
        }
    }
}
