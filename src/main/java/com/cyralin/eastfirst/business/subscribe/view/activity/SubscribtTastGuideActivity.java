/*
 * Shows a two-image introduction to subscriptions, with a button that leads into the subscription
 * editor. The button's listener checks AccountManager on each tap. A logged-in user goes straight
 * to SubScribtMenuActivity with "from" set to 12 and this screen closes; anyone else gets a dialog
 * that can open LoginActivity with "from" set to 4. Night mode decides the theme and whether a
 * mask view covers the page, and a code 17 notification recreates the activity so onCreate applies
 * both again. Each guide image is shrunk to the screen width when it is wider.
 */
package com.cyralin.eastfirst.business.subscribe.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

public class SubscribtTastGuideActivity extends BaseActivity {

    private Button toSubscribeButton;
    private View maskView;
    private ImageView guideImage1, guideImage2;
    private TitleBar titleBar;
    /**
     * The online check runs on every click, so a login that finishes between taps takes effect on
     * the next tap.
     */
    private View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AccountManager.getInstance(SubscribtTastGuideActivity.this)
                    .isOnLine()) {
                Intent intent = new Intent();
                intent.putExtra("from", 12);
                intent.setClass(SubscribtTastGuideActivity.this, SubScribtMenuActivity.class);
                // finish is called before startActivity so the guide is not left on the back stack
                // under the editor.
                finish();
                startActivity(intent);
            } else {
                // When offline, the guide stays open behind any login screen the dialog opens, and
                // the user can tap the button again later.
                AlertDialog.Builder builder = new AlertDialog.Builder(SubscribtTastGuideActivity.this);
                builder.setMessage(R.string.sub_login_tip);
                builder.setPositiveButton(R.string.popupwindow_font_size_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("from", 4);
                                intent.setClass(SubscribtTastGuideActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                builder.setNegativeButton(R.string.popupwindow_font_size_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Cancel only closes the dialog and changes nothing else.
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView because a style only affects views inflated
        // after it is set.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.night_sub_task_guide);
        } else {
            setTheme(R.style.day_sub_task_guide);
        }
        AppUtils.setTranslucentStatusBar(this);
        setContentView(R.layout.activity_subscribt_taskguide);
        initView();
    }

    private void initView() {
        initTitleBar();
        // 进入订阅按钮
        toSubscribeButton = (Button) findViewById(R.id.btn_toSubscribt);
        toSubscribeButton.setOnClickListener(subscribeClickListener);
        guideImage1 = (ImageView) findViewById(R.id.img_guide);
        guideImage2 = (ImageView) findViewById(R.id.img_guide1);
        maskView = findViewById(R.id.mask);
        // Mask visibility is set once here; it changes again only when the activity is recreated.
        updateMask();

        // 设置新手引导图的大小
        loadGuideImage(guideImage1, R.drawable.sub_guide1);
        loadGuideImage(guideImage2, R.drawable.sub_guide2);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showTitelText(false);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        // Unlike the editor screen, this screen always shows the second left button and hides the
        // title text.
        titleBar.showLeftSecondBtn(true);
    }

    private void updateMask() {
        if (BaseApplication.isNightMode) {
            // In night mode the mask is shown; in day mode GONE hides it and also removes it from
            // layout.
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called right after super.onBackPressed so the exit uses the slide animations.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onNotifyMsg(NotifyMsgEntity msgEntity) {
        // The superclass handling runs first, for every code, before the check below.
        super.onNotifyMsg(msgEntity);
        int code = msgEntity.getCode();
        // Only code 17 triggers a rebuild. recreate exists from API 11, which this version check
        // guards and the NewApi suppression relies on.
        if (code == 17 && Build.VERSION.SDK_INT >= 11) {
            recreate();
        }
    }

    /**
     * 适配图片,指定bitmap大小的时候，要控制好字节数
     */
    private void loadGuideImage(ImageView imageView, int resourceId) {
        // Decodes the full-size resource, then compares its width with the display width in
        // pixels.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                resourceId);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels; // 屏幕宽

        // A bitmap no wider than the screen is shown unscaled; images are never enlarged.
        if (bitmap.getWidth() <= screenWidth) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The height is scaled by the same ratio to keep the aspect. For example, a 1440x2560
            // image on a 1080-pixel screen becomes 1080 wide and 1080*2560/1440 = 1920 high.
            // Multiplying before dividing keeps integer precision.
            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap,
                    screenWidth, screenWidth * bitmap.getHeight()
                            / bitmap.getWidth(), true));
        }
    }
}
