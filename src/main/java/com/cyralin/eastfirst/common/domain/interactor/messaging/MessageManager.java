/*
 * Keeps the app's single message list, built on MessageListBase, and refreshes it from the server.
 * A Handler on the main looper runs refreshTask, which starts a SystemMessageFetcher request only
 * when none is pending. isRequesting is set in refreshTask and cleared by MessageRefreshCallback.
 * Changes are announced through showNotification codes: 51 after adding, 53 after loading local
 * messages, 54 after replacing, and -100 when a refresh fails.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.local.db.dao.MessageDeleter;
import com.cyralin.eastfirst.common.data.http.callback.DialogResponseCallback;
import com.cyralin.eastfirst.common.domain.model.MessageInfo;

import java.util.List;

public final class MessageManager extends MessageListBase {

    private static MessageManager instance;

    private Context context2;
    public boolean isRequesting = false;
    private Handler handler;
    private static boolean  refreshEnabled = false;
    /**
     * Thirty minutes in milliseconds, 1,800,000.
     */
    private static int refreshInterval = 30*60*1000;
    /**
     * Private constructor to prevent instantiation of MessageManager.
     */
    private MessageManager(Context context) {
        super(context);
        this.context2 = context;
        this.handler = new Handler(Looper.getMainLooper());
        // With no cached messages, a fetch is posted immediately. Otherwise a periodic refresh
        // starts only if RefreshSwitch enabled it before the instance was built.
        if(this.messages == null || this.messages.size() == 0) {
            refreshNow();
        } else if(refreshEnabled){
            scheduleRefresh();
        }
    }

    /**
     * Returns the count of unread messages for this user.
     *
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Returns a handle to the MessageManager instance.
     *
     */
    public static MessageManager getInstance(Context context) {
        // The instance stays in a static field, so later calls ignore their context argument.
        if (instance == null) {
            instance = new MessageManager(context);

        }
        return instance;
    }

    /**
     * 获得消息列表
     */
    public List<MessageInfo> getMessages() {
        sortMessages();
        return messages;
    }

    /**
     * Loads the locally stored messages and marks them all as read.
     */
    public void loadLocalMessages() {
        // The field is replaced even when the load returns null or an empty list. Only a non-empty
        // result is marked read, saved and announced.
        messages = MessageDeleter.getInstance(context2).loadAll();
        if(messages != null && messages.size() > 0) {
            for(int i = 0; i < messages.size(); i++) {
                messages.get(i).setReaded(true);
            }
            unreadCount = 0;
            saveMessages(messages);
            showNotification(53);
        }
    }

    /**
     * Adds a new message to the message list and notifies listeners.
     *
     * @param message added message to the message list.
     */
    public void addMessage(MessageInfo message) {
        saveMessage(message);
        loadMessages();
        showNotification(51);
    }

    /**
     * Replaces the stored messages with the given list and notifies listeners.
     *
     * @param msgs the new message list.
     */
    public void replaceMessages(List<MessageInfo> msgs) {
       updateMessages(msgs);
       loadMessages();
       showNotification(54);
    }

    public static class RefreshSwitch
    {
        /**
         * refreshEnabled is read when the manager is built and each time refreshTask runs. Turning
         * it on later starts no schedule until scheduleRefresh or refreshNow is called.
         */
        public static void setRefreshEnabled(boolean enabled) {
            refreshEnabled = enabled;
        }
    }
    public void scheduleRefresh() {
        long laste  = PreferenceUtils.getLong(context2, "message_refresh_time",0L);
        long now = System.currentTimeMillis();
        // For example, a refresh 10 minutes ago gives a delay of 600,000 ms, so the task waits
        // 1,200,000 ms more. With no stored time (0), the elapsed value exceeds the interval and
        // the task runs at once.
        long delay = now - laste;
        if(delay >= refreshInterval) {
            this.handler.post(this.refreshTask);
        } else {
            // wait for the rest of the interval since the last refresh
            this.handler.postDelayed(this.refreshTask,refreshInterval - delay);
        }
    }

    public void refreshNow() {
        // Removing pending posts first leaves at most one queued run of the task from this path.
        this.handler.removeCallbacks(this.refreshTask);
        this.handler.post(this.refreshTask);
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The guard skips overlapping fetches. The next periodic run is scheduled only when a
            // fetch actually started and refresh is enabled.
            if(!isRequesting) {
                new SystemMessageFetcher().fetch(context2,new MessageRefreshCallback(context2,null));
                if(refreshEnabled) {
                    handler.postDelayed(this, refreshInterval);
                }

                isRequesting = true;
            }
        }
    };

    class MessageRefreshCallback extends DialogResponseCallback
    {
        public MessageRefreshCallback (Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess()
        {
            isRequesting = false;
            return true;
        }

        /**
         * Both error paths clear the flag so the next run can fetch again, and they announce code
         * -100.
         */
        @Override
        public boolean onError(int errorCode) {
            isRequesting = false;
            MessageManager.this.showNotification(-100);
            return true;
        }

        @Override
        public boolean onNotWorkError() {
            isRequesting = false;
            MessageManager.this.showNotification(-100);
            return true;
        }
    }
}
