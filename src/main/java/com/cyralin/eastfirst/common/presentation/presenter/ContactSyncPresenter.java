package com.cyralin.eastfirst.common.presentation.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.business.contact.ContactCallback;
import com.cyralin.eastfirst.business.contact.ContactUploader;
import com.cyralin.eastfirst.common.domain.model.ContactInfo;
import com.cyralin.eastfirst.common.view.widget.CommonDialog;
import com.cyralin.eastfirst.common.view.widget.FriendsReadingDialog;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogNew;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the contact sync flow: a consent dialog, the upload through ContactUploader, a progress
 * dialog, and a permission prompt on denial. ContactCallback results are handed to the handler for
 * the dialog and toast work.
 */
public class ContactSyncPresenter implements ContactCallback {

    private Context context;
    private FriendsReadingDialog readingDialog;
    private CommonDialog commonDialog;
    private WProgressDialogNew progressDialog;

    private final int syncDoneWhat = 1000;
    private final int permissionWhat = 1001;
    private final int errorWhat = 1002;

    private ContactUploader syncHelper;
    private List<ContactInfo> contacts = new ArrayList<>();
    private boolean manualSync = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. That is
     * the thread where the dialog and toast work runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case syncDoneWhat:
                    // When the load is reported as manual, the loaded contacts are passed back to
                    // the uploader. Otherwise the sync is treated as finished.
                    if (manualSync) {
                        if (syncHelper != null) {
                            syncHelper.syncContacts(contacts);
                        }
                    } else {
                        dismissProgress();
                        PreferenceUtils.putBoolean(AppUtils.getContext(), "sync_contact_success", true);
                        MToast.makeText(AppUtils.getContext(), AppUtils.getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
                        Logger.d("tbrown", "同步完成");
                    }
                    break;
                case permissionWhat:
                    dismissProgress();
                    showPermissionDialog();
                    break;
                case errorWhat:
                    try {
                        // onSyncError always sets obj to a String. A null message still dismisses
                        // the progress dialog but shows no toast.
                        String error = (String) msg.obj;
                        dismissProgress();
                        if (error != null) {
                            MToast.makeText(AppUtils.getContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private FriendsReadingDialog.DialogClickListener readingClickListener = new FriendsReadingDialog.DialogClickListener() {
        @Override
        public void onDialogClickListener(int id) {
            switch (id) {
                case R.id.image_close:
                    if (readingDialog != null) {
                        readingDialog.disMiss();
                    }
                    PreferenceUtils.putBoolean(AppUtils.getContext(), "sync_contact_close_img", true);
                    break;
                case R.id.button_ok:
                    ClickLog.report("225", null);
                    // Consent is stored and posted before the network check, so it persists even
                    // when sync is aborted offline.
                    PreferenceUtils.putBoolean(AppUtils.getContext(), "sync_contact", true);
                    NotifyCenter.getInstance().notifyObservers(157);
                    if (readingDialog != null) {
                        readingDialog.disMiss();
                    }
                    if (!NetworkUtils.isNetworkAvailable(AppUtils.getContext())) {
                        MToast.makeText(AppUtils.getContext(), AppUtils.getString(R.string.sync_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The progress dialog is created once and reused across syncs.
                    if (progressDialog == null) {
                        progressDialog = WProgressDialogNew.createDialog(context);
                    }
                    progressDialog.setMessage(AppUtils.getString(R.string.loading_for_sync));
                    progressDialog.show();
                    syncHelper = new ContactUploader(AppUtils.getContext());
                    syncHelper.setCallback(ContactSyncPresenter.this);
                    // This first call passes no contacts. The handler later hands the loaded list
                    // back when onContactsLoaded reports a manual sync.
                    syncHelper.syncContacts((List<ContactInfo>) null);
                    break;
            }
        }
    };

    private CommonDialog.DialogClickListener permissionClickListener = new CommonDialog.DialogClickListener() {
        @Override
        public void onDialogClickListener(int id) {
            switch (id) {
                case R.id.text_left:
                    if (commonDialog != null) {
                        commonDialog.disMiss();
                    }
                    break;
                case R.id.text_right:
                    // Opens this app's details page in system settings so the user can grant the
                    // denied permission.
                    Uri packageURI = Uri.parse("package:" + NetworkUtils.getPackageName(AppUtils.getContext()));
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    context.startActivity(intent);
                    break;
            }
        }
    };

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showReadingDialog() {
        if (readingDialog == null) {
            readingDialog = new FriendsReadingDialog(context);
        }
        // Does not re-show the dialog while it is visible. It is set non-cancelable, so it closes
        // only through the handled button ids.
        if (!readingDialog.isDialogShowing()) {
            readingDialog.builder().setType(readingDialog.TYPE_NEWS_PAGE)
                    .setCancleable(false).setCanceledOnTouchOutside(false)
                    .setDialogClickListener(readingClickListener)
                    .setOnclickListener().show();
        }
    }

    private void showPermissionDialog() {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(context);
        }
        commonDialog.builder().setCancleable(true)
                .setCanceledOnTouchOutside(true)
                .setDialogClickListener(permissionClickListener)
                .setOnclickListener().show();
    }

    public ContactSyncPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onContactsLoaded(List<ContactInfo> contacts, Boolean isManual) {
        // The contacts are copied into the presenter's own list. The argument must be non-null
        // because addAll rejects null.
        this.contacts.clear();
        this.contacts.addAll(contacts);
        manualSync = false;
        // Unboxing the Boolean means a null isManual throws here.
        this.manualSync = isManual;
        // The handler reads contacts and manualSync later. Another load arriving before then
        // overwrites both.
        handler.sendEmptyMessage(syncDoneWhat);
    }

    @Override
    public void onPermissionDenied() {
        handler.sendEmptyMessage(permissionWhat);
    }

    @Override
    public void onSyncError(String errorMsg) {
        Message result = Message.obtain();
        result.what = errorWhat;
        result.obj = errorMsg;
        handler.sendMessage(result);
    }

}
