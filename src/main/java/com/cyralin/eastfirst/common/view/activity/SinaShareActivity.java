/*
 * Lets the user edit share text prefilled from the intent, then sends it as a plain-text
 * ACTION_SEND. onCreate builds the text field and the button. share() reads the edited text back,
 * adds the optional image extra and targets one client package. If that start throws, it falls
 * back to the system chooser.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

/**
 * 分享到微博：编辑由 "share_title"、"share_url"（和 "share_img"）组成的微博正文，再交给微博客户端发出
 */
public class SinaShareActivity extends BaseActivity {

    /**
     * Kept as a field because share() reads the edited text after onCreate has returned.
     */
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_form);
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_title_sina_share);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getIntent().getStringExtra("share_title");
        String url = getIntent().getStringExtra("share_url");
        contentEdit = (EditText) findViewById(R.id.screen_input);
        contentEdit.setVisibility(View.VISIBLE);
        // A null part is dropped. Title "News" with url "u" gives "News u", and a title alone
        // gives "News " with a trailing space.
        contentEdit.setText((title == null ? "" : title + " ") + (url == null ? "" : url));
        Button share = (Button) findViewById(R.id.screen_main_button);
        share.setText(R.string.screen_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.sina.weibo");
        intent.putExtra(Intent.EXTRA_TEXT, contentEdit.getText().toString());
        String image = getIntent().getStringExtra("share_img");
        if (image != null) {
            // The image string is passed on under the same extra key it arrived with.
            intent.putExtra("share_img", image);
        }
        try {
            startActivity(intent);
            // The page closes only after a direct start succeeds.
            finish();
        } catch (Exception e) {
            // 没有安装微博客户端时交给系统选择分享方式
            intent.setPackage(null);
            startActivity(Intent.createChooser(intent, getString(R.string.screen_share)));
        }
    }
}
