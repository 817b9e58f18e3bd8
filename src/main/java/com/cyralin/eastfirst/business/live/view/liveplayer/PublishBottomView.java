/*
 * Bottom action bar for the broadcaster. It inflates layout_liveplay_anchorbottom, finds the
 * share, camera, settings and flash controls, and turns every tap or flash toggle into one
 * ItemClickListener.onClick call that carries an integer action code. Callers set that listener
 * through setOnClickListener and branch on the code, and the flash checkbox can be hidden or shown
 * independently of the other controls.
 */
package com.cyralin.eastfirst.business.live.view.liveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastnews.R;

/**
 * 底部操作栏
 */
public class PublishBottomView extends RelativeLayout {

    private CheckBox flashCheckBox;
    private ImageView cameraView;
    private ImageView shareView;
    private ImageView settingsView;
    private ItemClickListener actionListener;

    public PublishBottomView(Context context) {
        this(context, null);
    }

    public PublishBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_liveplay_anchorbottom, this);
        initViews();
    }

    /**
     * This overloads View.setOnClickListener with an ItemClickListener parameter rather than
     * overriding it, so it only sets the listener that the child controls report to. Taps are
     * dropped while it is null.
     */
    public void setOnClickListener(ItemClickListener listener) {
        actionListener = listener;
    }

    public void hideFlash() {
        flashCheckBox.setVisibility(GONE);
    }

    public void showFlash() {
        flashCheckBox.setVisibility(VISIBLE);
    }

    private void initViews() {
        shareView = (ImageView) findViewById(R.id.iv_share);
        cameraView = (ImageView) findViewById(R.id.iv_camera);
        settingsView = (ImageView) findViewById(R.id.iv_setting);
        // Action codes sent to the listener: share 1, settings 2, camera 3, flash checked 4, flash
        // unchecked 5.
        flashCheckBox = (CheckBox) findViewById(R.id.iv_flash);

        cameraView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != actionListener)
                    actionListener.onClick(view, 3);
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null)
                    actionListener.onClick(view, 1);
            }
        });
        settingsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null)
                    actionListener.onClick(view, 2);
            }
        });
        flashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling the checkbox on reports 4 and off reports 5, so the listener learns the
                // new flash state and not just that a tap happened. A setChecked call that changes
                // the state fires this too.
                int type = isChecked ? 4 : 5;
                if (null != actionListener)
                    actionListener.onClick(buttonView, type);
            }
        });
    }
}
