/*
 * A placeholder view for the live player that inflates live_empty_view into itself and exposes its
 * one text view. Callers can set the message and a top icon, and the icon is picked by the
 * app-wide night-mode flag.
 */
package com.cyralin.eastfirst.business.live.view.liveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastnews.R;

public class EmptyView extends LinearLayout {

    private Context context;
    private TextView emptyText;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.live_empty_view, this);
        emptyText = (TextView) findViewById(R.id.tv_empty);
    }

    public void setEmptyText(String str) {
        emptyText.setText(str);
    }

    /**
     * iconDebug is shown when BaseApplication.isNightMode is true and iconId otherwise. Either
     * resource is drawn above the text at its intrinsic size.
     */
    public void setEmptyIcon(int iconId, int iconDebug) {
        if (BaseApplication.isNightMode) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(iconDebug), null, null);
        } else {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(iconId), null, null);
        }

    }
}
