/*
 * Reports to a CommentPageCallback how many channels are selected. load posts the lookup to the
 * main thread, so it runs after the message now being handled. destroy cancels any pending post
 * and drops the callback and view, so once it has run on the main thread no count is delivered.
 */
package com.cyralin.eastfirst.common.presentation.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.WelcomeView;
import com.cyralin.eastfirst.common.view.fragemnt.CommentPageCallback;

import java.util.List;

/**
 * 启动页：读出已订阅的频道（标题栏），把频道数交给回调，启动页据此决定要展示的开屏广告条数
 */
public class TitleLoader {

    private Context context;
    private WelcomeView view;
    private CommentPageCallback callback;
    /**
     * Bound to the main looper, so load may be called from any thread while the count still
     * arrives on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public TitleLoader(Context context, WelcomeView view, CommentPageCallback callback) {
        this.context = context;
        this.view = view;
        this.callback = callback;
    }

    public void load() {
        // 等启动页的视图建好后再回调
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked inside run because destroy may have cleared the callback.
                if (callback == null) {
                    return;
                }
                List<TitleInfo> titles = ChannelManager.getInstance(context).getSelectedChannels();
                // A null list counts as zero channels.
                callback.onChannelCount(titles == null ? 0 : titles.size());
            }
        });
    }

    public void destroy() {
        // A null token removes every pending post on this handler.
        handler.removeCallbacksAndMessages(null);
        callback = null;
        view = null;
    }
}
