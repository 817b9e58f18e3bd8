package com.cyralin.eastfirst.common.domain.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyralin.eastfirst.common.view.activity.WebViewActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One message of the message center. The kind of message decides what a tap on it does; this
 * base opens its page, if it has one.
 */
public class MessageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private int notifyId;
    private String title;
    private String summary;
    private boolean readed;
    /** yyyy-MM-dd HH:mm:ss */
    private String createDate;
    private String extra;
    private String url;
    /** 1 when the page wants the user's info added. */
    private int needAddUserInfo;
    /** Ticked in the edit mode of the list. */
    private transient boolean selected;

    public MessageInfo(String id, int notifyId, String title, String summary, boolean readed,
                       String createDate, String extra, String url) {
        this.id = id;
        this.notifyId = notifyId;
        this.title = title;
        this.summary = summary;
        this.readed = readed;
        this.createDate = createDate;
        this.extra = extra;
        this.url = url;
    }

    /** The time as messages carry it, e.g. "2016-08-01 09:30:00". */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /** Marks the message read and opens its page when it has one. */
    public void onClick(Context context) {
        readed = true;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public String getId() {
        return id;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getExtra() {
        return extra;
    }

    public String getUrl() {
        return url;
    }

    public int getNeedAddUserInfo() {
        return needAddUserInfo;
    }

    public void setNeedAddUserInfo(int needAddUserInfo) {
        this.needAddUserInfo = needAddUserInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
