/*
 * Downloads APK files over HTTP into the app's external files directory, shows a custom progress
 * notification with a cancel button, and opens the system installer when a download succeeds. A
 * single shared instance tracks each download by its URL in three maps: the HTTP handler, the
 * notification id and the Notification object. The handler entry is added when the download is
 * started. The other two are added in onStart, and the later callbacks find the download only
 * through them. Success, failure and cancelDownload all clear the three entries. When the caller
 * passes a DspAdTag, it also receives start and finish reports.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;
import com.cyralin.eastfirst.service.NotificationClickService;
import com.cyralin.eastnews.R;

import java.io.File;
import java.util.HashMap;

public class ApkDownloadManager {

    /**
     * Incremented once per shown notification. Its value is both the notification id and the
     * request code of the cancel PendingIntent, so each download keeps its own cancel extras under
     * FLAG_UPDATE_CURRENT.
     */
    private int notificationCounter = 0;
    private NotificationManager notificationManager;
    /**
     * All three maps are keyed by download URL. downloadHandlers also blocks a second download of
     * a URL that is still tracked.
     */
    private HashMap<String, Integer> downloadIds = new HashMap<>();
    private HashMap<String, Notification> downloadNotifications = new HashMap<>();
    private HashMap<String, HttpHandler> downloadHandlers = new HashMap<>();
    private static ApkDownloadManager instance;

    private ApkDownloadManager(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Lazily created with double-checked locking. Only the application context is used to obtain
     * the NotificationManager, so the first caller's context is not kept.
     */
    public static ApkDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkDownloadManager.class) {
                if (instance == null) {
                    instance = new ApkDownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void downloadApk(Context context, String packageName, String url) {
        downloadApk(context, packageName, url, null);
    }

    /**
     * Does nothing when the URL is empty, external storage is not mounted, or the URL is still in
     * downloadHandlers. The file is named from the URL plus .apk. tag is used only when it is a
     * DspAdTag.
     */
    public void downloadApk(Context context, final String packageName, final String url, final Object tag) {
        if (!TextUtils.isEmpty(url) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && !downloadHandlers.containsKey(url)) {
            String apkName = DeviceUtils.toFileName(url) + ".apk";
            String path = context.getExternalFilesDir(null).getAbsolutePath() + "/" + apkName;
            final Context newContext = context;
            HttpUtils httpUtils = new HttpUtils();
            // The connect and socket timeouts are both 30 seconds (30,000 ms).
            httpUtils.configTimeout(30 * 1000);
            httpUtils.configSoTimeout(30 * 1000);
            HttpHandler<File> handler = httpUtils.download(url, path, false, false, new RequestCallBack<File>() {

                @Override
                public void onStart() {
                    // Registers the notification and its id under the URL. onLoading and onFailure
                    // skip their work when these entries are missing, and onSuccess skips cleanup
                    // and install.
                    showDownloadNotification(packageName, newContext, url);
                    //下载开始
                    if (tag != null && tag instanceof DspAdTag) {
                        DspAdTag dspAdTag = (DspAdTag) tag;
                        if (dspAdTag != null) {
                            dspAdTag.report(DspAdTag.REPORT_TYPE_STRART_DOWNLOAD);
                        }
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    Notification notification = downloadNotifications.get(url);
                    Integer notificationId = downloadIds.get(url);
                    if (notification != null && notificationId != null) {
                        // Computed in long before the cast. For example, current 500,000 of total
                        // 2,000,000 gives 100*500000/2000000 = 25.
                        int progress = (int) (100 * current / total);
                        RemoteViews rv = notification.contentView;
                        rv.setTextViewText(R.id.tv_progress, progress + "%");
                        rv.setProgressBar(R.id.progressbar, 100, progress, false);
                        notificationManager.notify(downloadIds.get(url), notification);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    Integer notificationId = downloadIds.get(url);
                    // Cleanup, install and the finish report run only if onStart registered a
                    // notification id for this URL.
                    if (notificationId != null) {
                        notificationManager.cancel(notificationId);
                        downloadHandlers.remove(url);
                        downloadIds.remove(url);
                        downloadNotifications.remove(url);

                        // The entries are removed before the installer opens, so a new download of
                        // this URL is accepted again right away.
                        installApk(responseInfo.result, newContext);

                        if (tag != null && tag instanceof DspAdTag) {
                            DspAdTag dspAdTag = (DspAdTag) tag;
                            if (dspAdTag != null) {
                                dspAdTag.report(DspAdTag.REPORT_TYPE_DOWNLOAD_FINISH);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                    Notification notification = downloadNotifications.get(url);
                    Integer notificationId = downloadIds.get(url);
                    if (notification != null && notificationId != null) {
                        RemoteViews rv = notification.contentView;
                        rv.setTextViewText(R.id.tv_progress, "下载失败");
                        rv.setProgressBar(R.id.progressbar, 100, 0, false);
                        // Assigning FLAG_AUTO_CANCEL alone drops FLAG_ONGOING_EVENT. The failure
                        // notice can then be dismissed, and tapping it clears it.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(notificationId, notification);

                        downloadHandlers.remove(url);
                        downloadIds.remove(url);
                        downloadNotifications.remove(url);
                    }
                }
            });
            // Registering the handler here makes later calls with this URL no-ops and lets
            // cancelDownload find the transfer.
            downloadHandlers.put(url, handler);
        }
    }

    /**
     * Stops the transfer, removes its notification and forgets all three entries. A URL that has
     * no handler entry is ignored.
     */
    public void cancelDownload(String url) {
        HttpHandler handler = downloadHandlers.get(url);
        if (handler != null) {
            handler.cancel();
            notificationManager.cancel(downloadIds.get(url));
            downloadHandlers.remove(url);
            downloadIds.remove(url);
            downloadNotifications.remove(url);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showDownloadNotification(String packageName, Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            String fileName = "";
            int lastIndex = url.lastIndexOf("/");
            if (lastIndex != -1) {
                if (lastIndex + 1 < url.length()) {
                    fileName = url.substring(lastIndex + 1);
                }
            }
            Notification notification = new Notification(R.drawable.ic_launcher, "正在下载", System.currentTimeMillis());
            // The notification is marked ongoing, so it cannot be swiped away while the download
            // runs.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            String notificationPackageName = packageName;
            RemoteViews remoteViews = new RemoteViews(notificationPackageName, R.layout.download_notification_layout);
            remoteViews.setTextViewText(R.id.tv_name, fileName);

            // The cancel button starts NotificationClickService with the action cancel and carries
            // the URL in the apkUrl extra.
            Intent cancelIntent = new Intent();
            cancelIntent.putExtra("apkUrl", url);
            cancelIntent.setClass(context, NotificationClickService.class);
            cancelIntent.setAction("cancel");
            PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), notificationCounter,
                    cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tv_cancel, pendingIntent);
            notification.contentView = remoteViews;
            // The current counter value is used as the id and stored for this URL, then
            // incremented, so simultaneous downloads get separate notifications.
            notificationManager.notify(notificationCounter, notification);
            downloadIds.put(url, notificationCounter);
            downloadNotifications.put(url, notification);
            notificationCounter++;
        }
    }

    /**
     * Opens the installer for the file through a file Uri with the package archive MIME type.
     * FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity context. Any exception is
     * printed and dropped.
     */
    private void installApk(File file,Context context) {
        try {
            // 执行动作
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 执行的数据类型
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
