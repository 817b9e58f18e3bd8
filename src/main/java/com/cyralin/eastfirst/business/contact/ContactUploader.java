package com.cyralin.eastfirst.business.contact;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cyralin.eastfirst.business.live.network.ContactFetcher;
import com.cyralin.eastfirst.common.domain.model.ContactInfo;
import com.cyralin.eastfirst.common.domain.model.ContactResponseInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 通讯录同步：在后台线程读取手机联系人（syncContacts(null)），或把联系人逐个上传（syncContacts(list)）
 */
public class ContactUploader {
    private Context context;
    private ContactCallback callback;

    public ContactUploader(Context context) {
        this.context = context;
    }

    public void setCallback(ContactCallback callback) {
        this.callback = callback;
    }

    /**
     * @param contacts null 读取手机通讯录，读完以 isManual=true 交回；非 null 上传这些联系人，完成后以 isManual=false 交回
     */
    public void syncContacts(final List<ContactInfo> contacts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (contacts == null) {
                    readContacts();
                } else {
                    uploadContacts(contacts);
                }
            }
        }).start();
    }

    private void readContacts() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onPermissionDenied();
            }
            return;
        }
        List<ContactInfo> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor == null) {
                if (callback != null) {
                    callback.onPermissionDenied();
                }
                return;
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String phone = cursor.getString(1);
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                ContactInfo info = new ContactInfo();
                info.setName(name);
                info.setPhone(phone.replace(" ", "").replace("-", ""));
                result.add(info);
            }
        } catch (SecurityException e) {
            if (callback != null) {
                callback.onPermissionDenied();
            }
            return;
        } catch (Exception e) {
            if (callback != null) {
                callback.onSyncError(e.getMessage());
            }
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (callback != null) {
            callback.onContactsLoaded(result, true);
        }
    }

    private void uploadContacts(List<ContactInfo> contacts) {
        ContactFetcher fetcher = new ContactFetcher(context);
        List<ContactInfo> uploaded = new ArrayList<>();
        for (ContactInfo info : contacts) {
            Response<ContactResponseInfo> response = fetcher.requestContact(info.getPhone(), info.getName());
            if (response == null || !response.isSuccessful()) {
                if (callback != null) {
                    callback.onSyncError(null);
                }
                return;
            }
            uploaded.add(info);
        }
        if (callback != null) {
            callback.onContactsLoaded(uploaded, false);
        }
    }
}
