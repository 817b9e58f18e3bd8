/*
 * Builds a line describing the device and account, appends statistics records with it to local log
 * files, and uploads older log files for listed accounts. collectDeviceInfo fills the fields,
 * deletes the oldest log when the directory holds seven files, and builds the tab-separated report
 * line. The static postStatistics writes each record with that line on a background thread.
 * uploadPendingLogs sends each log file whose last-modified day is not today and deletes it once
 * its upload completes. appContext and reportLine are static, so all instances and the static
 * method share the last values set.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.common.utils.BackgroundExecutor;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.AppVersionUtils;
import com.cyralin.eastnews.R;

import rx.Subscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeMap;

public class StatisticsReporter {

    private String macAddress;  // 设备MAC地址
    private String deviceId;    // 设备码
    private String accountId;   // 用户ID
    private String osVersion;   // 操作系统版本
    private String channelCode; // 渠道号
    private String appVersion;  // 应用版本号
    private static Context appContext; // 应用上下文

    private static String logDir = "logtrace/";
    private static String logFileName = "statics.log";
    private static String lineSeparator = "\r\n"; //换行符号
    private static String separatorLine = "----------";
    private static String reportLine; // 设备源信息

    /**
     * Each new instance replaces the static appContext that all instances use.
     */
    public StatisticsReporter(Context context) {
        appContext = context;
    }

    public void collectDeviceInfo() {
        deviceId = DeviceUtils.getDeviceId(BaseApplication.getAppContext());
        appVersion = AppVersionUtils.getVersionName(AppUtils.getContext());
        macAddress = DeviceUtils.getMacAddress(AppUtils.getContext());
        osVersion = "Android " + DeviceUtils.getOsVersion();
        accountId = AccountManager.getInstance(AppUtils.getContext()).getAccid();
        channelCode = AppConfig.CHANNEL_CODE;

        //如果日志文件数达到上限，清理最老的日志
        if (CacheWriter.countFiles(logDir) == 7) {
            CacheWriter.deleteFile(appContext, oldestLogPath());
        }
        buildReportLine();
    }

    /**
     * Fields are joined with tabs in this order: device id, account id, MAC address, OS version,
     * channel code, app version. A null field appears as the text null.
     */
    private String buildReportLine() {
        StringBuilder reportLineBuilder = new StringBuilder();
        reportLineBuilder
                .append(deviceId)
                .append("\t")
                .append(accountId)
                .append("\t")
                .append(macAddress)
                .append("\t")
                .append(osVersion)
                .append("\t")
                .append(channelCode)
                .append("\t")
                .append(appVersion);
        reportLine = reportLineBuilder.toString();
        return reportLine;
    }

    /**
     * 记录日志并保存
     *
     * @param reportUrl     日志报送的URL
     * @param positionId    页面位置代码
     * @param operationCode 操作码
     */
    public static void postStatistics(final String reportUrl,
                                      final String positionId,
                                      final String operationCode) {
        // reportLine is read when the task runs, so a record written before collectDeviceInfo has
        // run carries a null line.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CacheWriter.writeLog(App.getInstance().getContext(), reportLine, reportUrl, positionId, operationCode);
            }
        });
    }

    /**
     * 上传日志文件
     */
    public void uploadPendingLogs() {
        // The account id is read again here, so uploads follow the current login. The
        // white_user_list preference is split on braces, commas, semicolons and whitespace, so
        // "{100,205; 310}" lets ids 100, 205 and 310 through.
        accountId = AccountManager.getInstance(AppUtils.getContext()).getAccid();
        Logger.log("report accid:" + accountId);

        //只有指定账号才报送文件
        String userList = PreferenceUtils.getString(appContext, "white_user_list", "{100}");
        // Matched against whole entries: accid "10" does not pass against the default "{100}".
        if (accountId == null || !Arrays.asList(userList.split("[{},;\\s]+")).contains(accountId)) {
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        String date = sdf.format(new Date());
        // Each file's last-modified day in yy-MM-dd form decides whether it is uploaded. A failure
        // on one file is logged without stopping the rest.
        File[] subFile = CacheWriter.getDir(appContext, "logtrace").listFiles();
        int length = subFile.length;
        Logger.log("report subFile.length:" + length);

        for (int i = 0; i < length; i++) {
            try {
                String d = sdf.format(new Date(new Long(subFile[i].lastModified())));
                if (!DeviceUtils.isToday(appContext, String.valueOf(d))) {
                    uploadLogFile(subFile[i]);
                }
            } catch (Exception e) {
                Logger.log("report onError: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传单个日志文件
     * @param file 日志文件
     */
    public void uploadLogFile(final File file) {
        String fileUrl = ApiUrls.LOG_UPLOAD_URL;
        // The file is sent as a text/plain multipart part named log. The request also carries the
        // file's MD5 and a sign that is the MD5 of that digest followed by the report_key string
        // resource.
        final okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), file);
        okhttp3.MultipartBody.Part logFile = okhttp3.MultipartBody.Part.createFormData("log", file.getName(), body);
        String reportKey = appContext.getString(R.string.report_key);
        ApiService service = ApiClient.createRxService(ApiService.class);
        String md5 = DeviceUtils.getFileMd5(file);
        String sign = DeviceUtils.md5(md5 + reportKey);
        service.uploadFile(fileUrl, logFile, md5, sign)
                .subscribeOn(TaskExecutor.getScheduler())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // The file is deleted only once the upload completes. On error it stays in
                        // the directory for a later run.
                        file.delete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.log("report onError: " + e.toString());
                    }

                    @Override
                    public void onNext(String s) {
                        Logger.log("report: " + s);
                    }
                });
        // This is logged as soon as the request is subscribed, before the upload finishes.
        Logger.log("uploadFile: " + file.getPath());
    }

    /**
     * 最旧的日志文件路径
     */
    public String oldestLogPath() {
        // Files are keyed by last-modified time, so firstKey is the oldest: with times 300, 100
        // and 200, the file at 100 is returned. Of several files sharing a time, only the last one
        // listed is kept.
        TreeMap<Long, File> fileTreeMap = new TreeMap<>();
        File[] files = CacheWriter.getDir(appContext, "logtrace").listFiles();
        int length = files.length;
        for (int i = 0; i < length; i++) {
            Long t = new Long(files[i].lastModified());
            fileTreeMap.put(t, files[i]);
        }
        return fileTreeMap.get(fileTreeMap.firstKey()).getPath();

    }

}
