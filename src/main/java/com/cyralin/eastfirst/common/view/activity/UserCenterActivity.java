/*
 * Switches one form layout between two jobs, chosen by the "type" extra. For type 0,
 * showRegisterForm collects a nickname and sex, and register sends them through RegisterHelper
 * with the phone, code and password extras, then returns to MainActivity. Otherwise, showAccount
 * lists the current account and its stored platform accounts. authorize runs a third-party sign-in
 * whose result bind posts to the binding endpoint, and a row tap posts to the unbinding endpoint.
 * A handled bind response updates AccountManager's stored accounts on success, then redraws
 * through showAccount.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.manager.QQLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.manager.SinaLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.manager.WeChatLoginManager;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.RegisterHelper;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号中心。"type" 为 0：注册的最后一步，带着 "phone"、"code"、"password" 填昵称和性别后注册；
 * 其它值：显示当前账号和已绑定的各平台账号，并可退出登录；标题栏“绑定”经 QQ、微信、微博授权后绑定
 * （UrlConstants.bindingUrl），点一行非当前登录的账号解除绑定（unbindingUrl）。
 */
public class UserCenterActivity extends BaseActivity {

    /**
     * A default of 1 means any launch without the extra shows the account view.
     */
    private int type;
    /**
     * Read only in onCreate and passed on to MainActivity after registration.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_form);
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_title_user_center);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        type = getIntent().getIntExtra("type", 1);
        from = getIntent().getIntExtra("from", 0);
        // Only this check builds the register form; onNewIntent ignores a type 0 intent, so a live
        // instance keeps what it shows.
        if (type == 0) {
            showRegisterForm();
        } else {
            showAccount();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in register, read the new extras.
        setIntent(intent);
        type = intent.getIntExtra("type", 1);
        if (type != 0) {
            showAccount();
        }
    }

    private void showAccount() {
        // Also called after a bind response is handled, so each call resets visibility and
        // rebuilds the list and listeners from the current state.
        final AccountManager manager = AccountManager.getInstance(getApplicationContext());
        ImageView avatar = (ImageView) findViewById(R.id.screen_avatar);
        TextView info = (TextView) findViewById(R.id.screen_info);
        Button button = (Button) findViewById(R.id.screen_main_button);
        // Hides the register inputs in case this instance showed the form earlier.
        findViewById(R.id.screen_input).setVisibility(View.GONE);
        findViewById(R.id.screen_radio_group).setVisibility(View.GONE);
        avatar.setVisibility(View.VISIBLE);
        info.setVisibility(View.VISIBLE);
        if (manager.isOnLine()) {
            LoginInfo loginInfo = manager.getCurrentLoginInfo(getApplicationContext());
            if (loginInfo != null) {
                manager.loadHeadIcon(avatar, loginInfo);
                info.setText(loginInfo.getNickname() + "\nID: " + manager.getAccid());
            }
            // 已绑定的账号，每个登录平台一行
            List<String> bound = new ArrayList<String>();
            // rows and bound are filled in step and skip the same null entries, so list position i
            // maps to rows.get(i).
            final List<LoginInfo> rows = new ArrayList<LoginInfo>();
            Map<Integer, LoginInfo> accounts = manager.getAccountMap(getApplicationContext());
            if (accounts != null) {
                for (LoginInfo account : accounts.values()) {
                    if (account != null) {
                        rows.add(account);
                        // Each line is the nickname, two spaces, then the account, or nothing when
                        // the account is null.
                        bound.add(account.getNickname() + "  " + (account.getAccount() == null ? "" : account.getAccount()));
                    }
                }
            }
            ListView boundList = (ListView) findViewById(R.id.screen_list);
            boundList.setVisibility(View.VISIBLE);
            boundList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bound));
            boundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The platform the user is signed in with cannot be unbound, so tapping its
                    // row does nothing.
                    if (rows.get(position).getPlatform() != manager.getCurPlatform()) {
                        bind(UrlConstants.unbindingUrl, rows.get(position));
                    }
                }
            });
            TextView bind = (TextView) findViewById(R.id.screen_action);
            bind.setVisibility(View.VISIBLE);
            bind.setText(R.string.screen_bind);
            bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 3 QQ, 4 微信, 5 新浪，与 ThirdLoginManager 的平台号相同
                    new AlertDialog.Builder(UserCenterActivity.this).setItems(R.array.screen_bind_platforms,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog index becomes a platform number. Item 0 gives 3
                                    // and QQ, item 1 gives 4 and WeChat, and any other index takes
                                    // the last branch in authorize.
                                    authorize(which + 3);
                                }
                            }).show();
                }
            });
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.screen_logout);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.logout(getApplicationContext());
                    finish();
                }
            });
        } else {
            // Offline, the page shows a sign-in prompt and no logout button.
            info.setText(R.string.screen_login_first);
            button.setVisibility(View.GONE);
        }
    }

    private void showRegisterForm() {
        final EditText nickname = (EditText) findViewById(R.id.screen_input);
        nickname.setVisibility(View.VISIBLE);
        nickname.setHint(R.string.screen_nickname_hint);
        final RadioGroup sexGroup = (RadioGroup) findViewById(R.id.screen_radio_group);
        sexGroup.setVisibility(View.VISIBLE);
        ((RadioButton) findViewById(R.id.screen_radio_first)).setText(R.string.screen_male);
        ((RadioButton) findViewById(R.id.screen_radio_second)).setText(R.string.screen_female);
        Button submit = (Button) findViewById(R.id.screen_main_button);
        submit.setText(R.string.screen_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a nickname made only of spaces counts as empty and is rejected with
                // the hint toast.
                String nick = nickname.getText().toString().trim();
                if (TextUtils.isEmpty(nick)) {
                    Toast.makeText(UserCenterActivity.this, R.string.screen_nickname_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 1 男，2 女
                int sex = sexGroup.getCheckedRadioButtonId() == R.id.screen_radio_second ? 2 : 1;
                // Any selection other than the second button, including none at all, sends sex 1.
                register(nick, sex);
            }
        });
    }

    private void register(String nickname, int sex) {
        Intent intent = getIntent();
        // Phone, code and password come from the launching intent; a missing extra is passed as
        // null.
        new RegisterHelper().register(this, intent.getStringExtra("phone"), intent.getStringExtra("code"),
                sex, nickname, intent.getStringExtra("password"), new FavoritesActivity.ResultCallback() {
                    @Override
                    public boolean OnSucess(Object data) {
                        // 注册并登录后回到首页的“我的”
                        Intent main = new Intent(UserCenterActivity.this, MainActivity.class);
                        // MainActivity gets type 1 and the original from value. CLEAR_TOP closes
                        // the activities above an existing MainActivity in the task.
                        main.putExtra("type", 1);
                        main.putExtra("from", from);
                        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(main);
                        finish();
                        return true;
                    }

                    @Override
                    public boolean onError(String message) {
                        // The helper's error message is shown as is, and the form stays open for
                        // another try.
                        Toast.makeText(UserCenterActivity.this, message, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
    }

    private void authorize(int platform) {
        ThirdLoginListener listener = new ThirdLoginListener() {
            @Override
            public void onSuccess(LoginInfo info) {
                // The third-party login name becomes the account, which bind sends as loginname
                // and the list row displays.
                info.setAccount(info.getThirdLoginName());
                bind(UrlConstants.bindingUrl, info);
            }

            @Override
            public void onError(int platform, int errorCode) {
                // The platform and error code are not used, so any authorization failure shows the
                // same generic toast.
                Toast.makeText(UserCenterActivity.this, R.string.screen_bind_failed, Toast.LENGTH_SHORT).show();
            }
        };
        if (platform == 3) {
            QQLoginManager.getInstance().login(this, listener);
        } else if (platform == 4) {
            WeChatLoginManager.getInstance().login(listener);
        } else {
            // Every platform value other than 3 and 4 reaches this branch.
            SinaLoginManager.getInstance().login(this, true, listener);
        }
    }

    /** 绑定或解绑 info 的平台账号；成功后本机账号跟着加上或去掉这一平台（8 绑定，9 移除）。 */
    private void bind(final String url, final LoginInfo info) {
        final AccountManager manager = AccountManager.getInstance(getApplicationContext());
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The account is tied to the signed-in accid. usertype is the platform number as a string,
        // so platform 4 sends "4".
        params.add(new BasicNameValuePair("accid", manager.getAccid()));
        params.add(new BasicNameValuePair("usertype", "" + info.getPlatform()));
        params.add(new BasicNameValuePair("loginname", info.getAccount()));
        AccountFormRequest request = new AccountFormRequest(getApplicationContext(), url, params);
        request.execute(new JsonResponseHandler(getApplicationContext(), request, null) {
            @Override
            public void onJsonResponse(JSONObject response) throws JSONException {
                // getInt throws JSONException if stat is missing. A nonzero stat shows the server
                // message and leaves the stored accounts unchanged.
                if (response.getInt("stat") != 0) {
                    Toast.makeText(UserCenterActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                } else if (url.equals(UrlConstants.unbindingUrl)) {
                    // A successful unbind drops the stored entry for that platform, so the redraw
                    // no longer lists it.
                    manager.removeLoginInfo(getApplicationContext(), info.getPlatform());
                } else {
                    // A successful bind ties the new entry to the current accid and marks it bound
                    // before saving.
                    info.setAccid(manager.getAccid());
                    info.setBinding(true);
                    manager.saveLoginInfo(getApplicationContext(), info, 8);
                }
                // Also runs after a nonzero stat, redrawing from whatever AccountManager now
                // holds.
                showAccount();
            }
        });
    }
}
