/*
 * Downloads an APK into the app's external files directory, shows the progress in a custom
 * notification and opens the system package installer when the download ends. startDownload builds
 * the notification first and then starts an HttpUtils download, whose callbacks turn byte counts
 * into percentages and post them to handler, which calls updateProgress to redraw the
 * notification. On success the file becomes the notification's tap-to-install target, the
 * installer is launched through the owning activity, and a success_loaded preference is stored.
 * BaseApplication.isDownloadProgressShowing stays true while progress is below 100.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastnews.R;

import java.io.File;

public class ApkUpdater {

    //通知栏
    private NotificationManager notificationManager = null;
    /**
     * Built once by showDownloadNotification and then edited in place; every notify call uses id
     * 0, so the same entry is replaced rather than stacked.
     */
    private Notification notification = null;
    private Activity activity;
    private File apkFile;
    private String apkName;
    /**
     * Passed to getSystemService and the result is cast to NotificationManager, so it has to name
     * the notification service.
     */
    private String serviceName;
    //设置线程数量
    int maxThreads = 3;
    int unusedCounter = 0;

    public ApkUpdater(Activity activity, String serviceName) {
        this.activity = activity;
        this.serviceName = serviceName;
    }

    /**
     * Acts only while notificationManager is null, so once the first call has built the
     * notification, later calls on the same instance do nothing.
     */
    public void startDownload(String url, ProgressBar mProgress, String apkName) {
        this.apkName = apkName;
        if (notificationManager == null) {
            showDownloadNotification();
            //开启下载
            download(url, mProgress);
        }
    }

    /**
     * 更新通知栏进度
     */
    protected void updateProgress(int current, int maxCount) {
        //更新通知栏进度
        notification.contentView.setTextViewText(R.id.content_view_text1, "" + activity.getApplication().getString(R.string.app_name) + "_" + apkName);
        notification.contentView.setTextViewText(R.id.content_view_text2, extractFileName(current + "%"));
        notification.contentView.setProgressBar(R.id.content_view_progress, 100, current, false);
        notificationManager.notify(0, notification);
        // The flag stays true until a value of 100 arrives, which onSuccess always sends.
        if (current < 100) {
            BaseApplication.isDownloadProgressShowing = true;
        } else {
            BaseApplication.isDownloadProgressShowing = false;
        }
        System.out.println(current + "------" + maxCount + "-----isShow----" + BaseApplication.isDownloadProgressShowing);
    }

    /**
     * 截取最后一个点之后的部分
     */
    private String extractFileName(String str) {
        // Returns everything after the last dot; with no dot lastIndexOf gives -1, so the whole
        // string comes back, e.g. "45%" stays "45%".
        return str.substring(str.lastIndexOf(".") + 1);
    }

    /**
     * 下载APK到制定目录
     */
    protected void download(String requestUrl, final ProgressBar mProgress) {
        //判断SD卡是否存在，并且是否具有读写权限
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The file name is fixed, so each download overwrites the previous APK. When external
            // storage is not mounted nothing is downloaded and no callback runs.
            String apkFileName = activity.getExternalFilesDir(null)
                    .getAbsolutePath() + "/eastnews.apk";
            HttpUtils httpUtils = new HttpUtils();
            BaseApplication.isDebugLog = true;
            //设置请求线程池并发可用线程数
            httpUtils.configRequestThreadPoolSize(3);
            httpUtils.download(requestUrl, apkFileName,
                    new RequestCallBack<File>() {

                        // 下载失败
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            BaseApplication.isDebugLog = false;
                            System.out.println("下载失败!!!");
                            Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            //下载进度
                            if (total > 0) {
                                // The multiplication happens in long before the cast, e.g.
                                // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
                                // 25; the total > 0 check skips unknown lengths and avoids
                                // dividing by zero.
                                sendProgressMessage(0, (int) ((current * 100) / total));//发送事件改变下载进度
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            System.out.println("下载成功!!!");
                            Toast.makeText(activity,
                                    "文件下载完成", Toast.LENGTH_LONG).show();
                            BaseApplication.isDownloadProgressShowing = false;
                            File file = responseInfo.result;
                            // Sending 100 leaves the notification bar full and makes
                            // updateProgress clear the showing flag.
                            sendProgressMessage(1, 100);//发送事件改变下载进度0-100
                            installApk(file);
                            PreferenceUtils.put(AppUtils.getContext(), "success_loaded", true);
                            BaseApplication.isDebugLog = false;
                        }
                    });

        }
    }

    /**
     * 发送事件改变下载进度
     *
     * @param state   为 1 完成，为 0 下载中
     */

    private void sendProgressMessage(int state, int process) {

        // Posting through handler carries the update from the download callback to the thread
        // whose looper the handler was created on, the one that built this object.
        Message msg = new Message();
        msg.what = state;
        msg.arg1 = process;
        handler.sendMessage(msg);

    }

    /**
     * 通知继续下载安装  下载完成弹出
     */
    private void showInstallNotification(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        // NEW_TASK lets the installer be started from the notification, which runs outside any
        // activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(activity, 0,
                intent, 0);
        // Replaces the tap target from showDownloadNotification, which opened MainActivity, with
        // the installer intent.
        notification.contentIntent = pending;
        notificationManager.notify(0, notification);
    }

    /**
     * 下载完成后安装下载的APK文件
     */
    private void installApk(File file) {
        // The notification is updated before the installer starts, so the install option is still
        // there if the installer screen is left.
        this.apkFile = file;
        showInstallNotification(file);
        // 安装新的APK文件
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addCategory(Intent.CATEGORY_DEFAULT);
        install.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        // Started with request code 0, so any result arrives in the owning activity's
        // onActivityResult.
        activity.startActivityForResult(install, 0);
    }

    /**
     * 显示下载活动的通知
     */
    private void showDownloadNotification() {
        //创建通知栏，notification是通知栏的中实体
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                activity);
        builder.setSmallIcon(R.drawable.icon_east);
        builder.setAutoCancel(true);
        //通知栏的实体
        Intent notificationIntent = new Intent(activity, MainActivity.class);
        PendingIntent contentItent = PendingIntent.getActivity(activity, 0,
                notificationIntent, 0);
        notificationManager = (NotificationManager) activity
                .getSystemService(serviceName);
        builder.setContentIntent(contentItent);
        notification = builder.build();
        notification.tickerText = "开始下载";
        // Assigning replaces all flags, leaving auto-cancel as the only one, so tapping the entry
        // dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The content view is attached after build, and its text and progress views stay empty
        // until updateProgress fills them.
        notification.contentView = new RemoteViews(activity.getPackageName(),
                R.layout.content_view);
        notificationManager.notify(0, notification);
    }

    /**
     * handler处理下载进度消息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (0) {
                case 0:
                    updateProgress(msg.arg1, 100);//更新通知栏进度
                    break;
                case 1:
                    System.out.println("文件下载完成" + BaseApplication.isDownloadProgressShowing);
                    break;
            }
        }
    };

}
