/*
 * Abstract base for the bottom comment dialogs that have a microphone button and a comment
 * EditText. It only passes the three Dialog constructors through and declares the hooks each
 * subclass supplies. Both listener overloads are abstract, so each subclass must implement both,
 * including the one for the other dialog's callback type.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public abstract class BaseVoiceDialog extends Dialog {

    public abstract void setOnMicClickListener(View.OnClickListener onClickListener);

    public abstract void setOnClickListener(CommentDialog.OnClickListenerInterface mOnClickListener);

    public abstract void setOnClickListener(CommentSynchronyDialog.OnClickListenerInterface mOnClickListener);

    public abstract EditText getmEtComment();

    public BaseVoiceDialog(Context context) {
        super(context);
    }

    public BaseVoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseVoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
