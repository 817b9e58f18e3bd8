/*
 * Reuses IntegralActivity's web page loading with its own title, and adds a header action that
 * ends this screen with result code 3.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 意见反馈的常见问题页（网页）。标题栏右侧“关闭”以结果码 3 返回，反馈页随之一起关闭。
 */
public class FeedbackCommonProblemActivity extends IntegralActivity {

    /**
     * The result code the caller receives when the user taps close instead of back.
     */
    public static final int RESULT_CLOSE_FEEDBACK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run after super.onCreate, because that call sets the screen_web layout that
        // contains this view.
        TextView close = (TextView) findViewById(R.id.screen_action);
        close.setText(R.string.screen_close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CLOSE_FEEDBACK);
                finish();
            }
        });
    }

    @Override
    protected int titleRes() {
        return R.string.screen_title_common_problem;
    }
}
