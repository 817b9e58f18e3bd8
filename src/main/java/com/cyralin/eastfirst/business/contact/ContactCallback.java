package com.cyralin.eastfirst.business.contact;

import com.cyralin.eastfirst.common.domain.model.ContactInfo;

import java.util.List;

/**
 * 通讯录同步回调
 */
public interface ContactCallback {

    /**
     * @param contacts 读到或已上传的联系人
     * @param isManual true 表示刚从手机读出、还需上传；false 表示已上传完成
     */
    void onContactsLoaded(List<ContactInfo> contacts, Boolean isManual);

    void onPermissionDenied();

    void onSyncError(String errorMsg);
}
