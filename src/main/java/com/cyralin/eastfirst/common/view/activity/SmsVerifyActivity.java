/*
 * Collects a phone number and an SMS code for the password-reset flow, then hands both to the
 * reset screen. sendCode asks the server for a code through the Rx ApiService call on the io
 * scheduler and reports the reply on the main thread. next checks that both fields are non-empty
 * and forwards them with the "type" and "from" values read in onCreate. The code itself is not
 * checked on this page.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.login.bean.QuickLoginSmsInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastnews.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 短信验证（忘记密码）：给手机号发验证码，填好后带着 "phone"、"code"、"type"、"from" 进入 ResetPasswordActivity
 */
public class SmsVerifyActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Read once in onCreate with a default of 1, then passed on unchanged to
     * ResetPasswordActivity.
     */
    private int type;
    /**
     * Defaults to 0 and, like type, is only forwarded.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_form);
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_title_sms_verify);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        type = getIntent().getIntExtra("type", 1);
        from = getIntent().getIntExtra("from", 0);
        phoneEdit = (EditText) findViewById(R.id.screen_input);
        phoneEdit.setVisibility(View.VISIBLE);
        phoneEdit.setHint(R.string.screen_phone_hint);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Shows the row that holds the second input and the send button in the shared form layout.
        findViewById(R.id.screen_code_row).setVisibility(View.VISIBLE);
        codeEdit = (EditText) findViewById(R.id.screen_input2);
        codeEdit.setHint(R.string.screen_code_hint);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button sendButton = (Button) findViewById(R.id.screen_side_button);
        sendButton.setText(R.string.screen_send_code);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        Button next = (Button) findViewById(R.id.screen_main_button);
        next.setText(R.string.screen_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void sendCode() {
        // Trimmed, so surrounding spaces are not sent and an entry of only spaces counts as empty.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.screen_phone_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // The third argument is passed as null. The request runs on an io thread, and its
        // callbacks return on the main thread, where toasts may be shown.
        ApiClient.create(ApiService.class).requestSmsCode(ApiUrls.changePwdSmsUrl, phone, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuickLoginSmsInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any transport or parsing failure ends here with a generic network toast,
                        // and the user can tap send again.
                        Toast.makeText(SmsVerifyActivity.this, R.string.http_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(QuickLoginSmsInfo info) {
                        // 0 sent; 1 no such account or bad number, 2 image code needed: the reply says which
                        if (info.getCode() == 0) {
                            Toast.makeText(SmsVerifyActivity.this, R.string.screen_code_sent, Toast.LENGTH_SHORT).show();
                        } else {
                            // A nonzero code shows the server's own message, so the user sees why
                            // no code went out.
                            Toast.makeText(SmsVerifyActivity.this, info.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void next() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Phone is checked before code, so when both are empty the phone hint is shown.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, TextUtils.isEmpty(phone) ? R.string.screen_phone_hint : R.string.screen_code_hint,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        startActivity(intent);
        // finish removes this step from the back stack, so going back from the reset screen does
        // not return here.
        finish();
    }
}
