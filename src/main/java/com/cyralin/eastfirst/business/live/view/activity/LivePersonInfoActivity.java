/*
 * Edits the live profile passed in as a LiveUserInfo extra, or an empty one when none is given. A
 * picked image is scaled, JPEG-encoded to Base64 and uploaded through LiveUserRequest; the
 * returned address becomes the avatar. Save checks that an avatar and a nickname are set, copies
 * the fields into userInfo, and sends it. The upload and save both show a shared loading dialog
 * that the LiveUserListener callbacks dismiss. When a save succeeds and from is 8, the start-live
 * entry is opened again before this screen closes.
 */
package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveUserInfo;
import com.cyralin.eastfirst.business.live.listener.LiveUserListener;
import com.cyralin.eastfirst.business.live.network.LiveRoomNavigator;
import com.cyralin.eastfirst.business.live.network.LiveUserRequest;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogWithNoBg;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 直播个人资料：头像、昵称、性别、年龄、地区、简介。extras: liveCenterInfo (LiveUserInfo), from
 * 资料保存后，从开播入口(from 8)进入的继续进入开播流程
 */
public class LivePersonInfoActivity extends BaseActivity implements LiveUserListener, View.OnClickListener {
    /**
     * Request code that links the image picker result back in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private TitleBar titleBar;
    private ImageView headImage;
    private EditText nicknameEdit;
    private TextView sexText;
    private EditText ageEdit;
    private EditText addressEdit;
    private EditText introduceEdit;
    private WProgressDialogWithNoBg loadingDialog;

    private LiveUserRequest request;
    private LiveUserInfo userInfo;
    /**
     * Set from the from extra, defaulting to 0. Only the value 8 changes what happens after a
     * save.
     */
    private int from;
    /**
     * The current avatar address. It starts from userInfo and is replaced by each successful
     * upload. Save refuses to go on while it is empty.
     */
    private String headPic;
    /**
     * Sex code used by showSex: "2" means female, and any other value shows as male. It defaults
     * to "1" when the profile has none.
     */
    private String sex = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_live_person_info);
        AppUtils.setTranslucentStatusBar(this);
        if (getIntent() != null) {
            userInfo = (LiveUserInfo) getIntent().getSerializableExtra("liveCenterInfo");
            from = getIntent().getIntExtra("from", 0);
        }
        // With no extra, an empty profile is used, so fields start blank and the save fills it
        // from scratch.
        if (userInfo == null) {
            userInfo = new LiveUserInfo();
        }
        request = new LiveUserRequest(this);
        initViews();
        showUserInfo();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showLeftImgBtn(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        titleBar.showTitelText(true);
        titleBar.setTitelText(getResources().getString(R.string.live_person_info));

        headImage = (ImageView) findViewById(R.id.iv_head);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        sexText = (TextView) findViewById(R.id.tv_sex);
        ageEdit = (EditText) findViewById(R.id.et_age);
        addressEdit = (EditText) findViewById(R.id.et_address);
        introduceEdit = (EditText) findViewById(R.id.et_introduce);

        headImage.setOnClickListener(this);
        sexText.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    private void showUserInfo() {
        headPic = userInfo.getHeadpic();
        ImageLoader.loadImage(this, headImage, headPic,
                BaseApplication.isNightMode ? R.drawable.live_default_avatar_night : R.drawable.live_default_avatar_day);
        nicknameEdit.setText(userInfo.getNickname());
        // An empty stored sex keeps the default "1" instead of clearing it.
        if (!TextUtils.isEmpty(userInfo.getSex())) {
            sex = userInfo.getSex();
        }
        showSex();
        ageEdit.setText(userInfo.getAge());
        addressEdit.setText(userInfo.getAddress());
        introduceEdit.setText(userInfo.getIntroduce());
    }

    /** 1 男，2 女 */
    private void showSex() {
        sexText.setText("2".equals(sex) ? R.string.live_sex_female : R.string.live_sex_male);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_head) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else if (id == R.id.tv_sex) {
            // A toggle: "2" becomes "1", and any other value becomes "2".
            sex = "2".equals(sex) ? "1" : "2";
            showSex();
        } else if (id == R.id.btn_save) {
            save();
        }
    }

    private void save() {
        String nickname = nicknameEdit.getText().toString().trim();
        // The avatar is checked before the nickname, so when both are missing only the avatar
        // toast is shown.
        if (TextUtils.isEmpty(headPic)) {
            MToast.showToast(this, getString(R.string.live_need_head), 0);
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            MToast.showToast(this, getString(R.string.live_need_nickname), 0);
            return;
        }
        // userInfo is changed in place before the request. After a failed save it keeps the edited
        // values, and a retry sends them again.
        userInfo.setHeadpic(headPic);
        userInfo.setNickname(nickname);
        userInfo.setSex(sex);
        userInfo.setAge(ageEdit.getText().toString().trim());
        userInfo.setAddress(addressEdit.getText().toString().trim());
        userInfo.setIntroduce(introduceEdit.getText().toString().trim());
        showLoading();
        request.updateUserInfo(userInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no URI, is ignored without a message.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String base64 = readImage(data.getData());
            if (base64 == null) {
                MToast.showToast(this, getString(R.string.live_upload_failure), 0);
                return;
            }
            String accid = AccountManager.getInstance(getApplicationContext()).getAccid();
            // The last character of the account id, or "0" when the id is empty. For example,
            // accid "10457" gives "7".
            String lastChar = TextUtils.isEmpty(accid) ? "0" : accid.substring(accid.length() - 1);
            showLoading();
            // The new address arrives in onUploadSuccess. It is not saved to the profile until the
            // user saves.
            request.uploadImage(accid, lastChar, base64);
        }
    }

    /**
     * 读取选中的图片，缩到边长不超过 300 后压成 JPEG 的 Base64
     */
    private String readImage(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // A stream that does not decode to a bitmap gives null, and the caller shows the
            // upload-failure toast.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Only images whose longer side is over 300 are scaled, keeping their ratio. For
            // example, 1200x800 gives a scale of 0.25 and a size of 300x200.
            if (max > 300) {
                float scale = 300f / max;
                // Math.max(1, …) keeps a very thin side from rounding to 0. For example, 3000x5
                // scales to 300x0.5, which becomes 300x1.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            // NO_WRAP keeps the Base64 output on one line with no line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early null return.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLoading() {
        // A single dialog is created once and reused by the upload and the save.
        if (loadingDialog == null) {
            loadingDialog = WProgressDialogWithNoBg.createDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if no dialog has ever been created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onUploadSuccess(String src) {
        hideLoading();
        // The avatar changes only on screen and in headPic here. The profile is updated by the
        // next save.
        headPic = src;
        ImageLoader.loadImage(this, headImage, headPic,
                BaseApplication.isNightMode ? R.drawable.live_default_avatar_night : R.drawable.live_default_avatar_day);
    }

    @Override
    public void onUploadFailed() {
        hideLoading();
        MToast.showToast(this, getString(R.string.live_upload_failure), 0);
    }

    @Override
    public void onUpdated(LiveCenterInfo info) {
        hideLoading();
        MToast.showToast(this, getString(R.string.live_save_success), 0);
        // 从开播入口进来的，资料完整后继续开播
        if (from == 8) {
            LiveRoomNavigator.openLiveEntry(this, from);
        }
        // This screen closes whether or not the start-live entry was opened.
        finish();
    }

    @Override
    public void onUpdateFailed() {
        hideLoading();
        MToast.showToast(this, getString(R.string.live_save_failure), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing when the screen is destroyed, for example
        // during an upload or save.
        hideLoading();
    }
}
