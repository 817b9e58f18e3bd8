/*
 * Checks the server for a newer app version, keeps the returned version name, description and
 * download URL, and then shows a forced or a normal upgrade dialog depending on the returned code.
 * checkForUpdate hands a CheckSubscriber to VersionChecker. Its handleData fills the shared fields
 * before onCompleted picks the dialog, so startDownload and the dialog listeners depend on a check
 * having run first. Dialog buttons lead either to startDownload, which asks for confirmation when
 * not on Wi‑Fi, or to installOrDownload, which opens the installer for a finished package. The
 * updating flag stops repeated taps from starting another download until a failure or a cancel
 * clears it.
 */
package com.cyralin.eastfirst.business.ota.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.ota.bean.CheckInfo;
import com.cyralin.eastfirst.common.view.widget.dialog.ForeceUpgradeDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.NormalUpgradeDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.UpdateNotWorkHintDialog;
import com.cyralin.eastfirst.utils.ApkUpdater;
import com.cyralin.eastfirst.utils.AppUtils;

import java.io.File;

public class UpgradeManager {
    VersionChecker checker;

    private boolean successLoaded = false;//标识下载apk是否完成
    private File apkFile;//下载的APK文件
    private String versionName;//APK的新版本
    private String description;
    private String downloadUrl;
    private boolean updating;//标识是否正在更新,如果正在更新状态下不应该再次响应更新事件
    private boolean downloading = false;//是否正在下载
    /**
     * The server code is compared against these two values in showUpdateDialog, and any code above
     * 1000 means version data was returned.
     */
    private int forceUpgradeCode = 1001;//强制升级返回码
    private int normalUpgradeCode = 1002;//一般升级返回码
    private int versionCode;
    private Activity activity;
    /**
     * Mode 0 limits the normal dialog by day and by the stored show count, and stays silent when
     * there is no update or the check fails. Mode 1 always shows the dialog and reports the check
     * result with a toast.
     */
    int upgradeMode = 0;

    ForeceUpgradeDialog.Builder forceDialogBuilder;
    NormalUpgradeDialog.Builder normalDialogBuilder;
    UpdateNotWorkHintDialog.Builder notWorkDialogBuilder;

    public UpgradeManager(Activity activity, int upgradeMode) {
        this.activity = activity;
        this.upgradeMode = upgradeMode;
        // VersionChecker keeps this manager as its upgrader, so a checkUpdate(null) on that
        // checker comes back to checkForUpdate here.
        checker = new VersionChecker(this.activity, this);
        //是否正在更新
        updating = false;
    }

    public void checkForUpdate(){
        checker.checkVersion(new CheckSubscriber());
    }

    /**
     * A code other than 1001 or 1002 shows nothing.
     */
    public void showUpdateDialog(int code) {
        Logger.debug("mDesc:"+ description);
        if (code == forceUpgradeCode){
            //弹出强制更新对话框
            forceDialogBuilder = new ForeceUpgradeDialog.Builder(activity);
            ForeceUpgradeDialog foreceUpgradeDialog = forceDialogBuilder.create(description);
            forceDialogBuilder.setUpdateContentText(description);
            forceDialogBuilder.setUpdateButtonOnClickListener(forceClickListener);
            // Both settings stop back presses and outside taps from dismissing the forced dialog.
            foreceUpgradeDialog.setCancelable(false);
            foreceUpgradeDialog.setCanceledOnTouchOutside(false);
            foreceUpgradeDialog.show();
        }else if (code == normalUpgradeCode){
            // notify_frequence counts the normal dialogs shown so far, and today_first_show_time
            // holds when the last one was shown, with 0 meaning never.
            int frequence = PreferenceUtils.getInt(AppUtils.getContext(), "notify_frequence",0);
            long currentOpenTime = System.currentTimeMillis();
            long currentFirstTime = PreferenceUtils.getLong(AppUtils.getContext(), "today_first_show_time",0L);
            // More than 24 hours since the last shown dialog sets the once-per-day flag again.
            // With the default time of 0 this holds on the first run.
            if ((currentOpenTime - currentFirstTime) > 86400000L){
                PreferenceUtils.putBoolean(AppUtils.getContext(), "is_today_first_show",true);
            }
            boolean isTodayFirstShow = PreferenceUtils.getBoolean(AppUtils.getContext(), "is_today_first_show", true);//当天是否第一次显示
            boolean shouldShow = shouldShowToday(frequence, currentOpenTime, currentFirstTime);//一天内是否应该显示
            normalDialogBuilder = new NormalUpgradeDialog.Builder(activity);
            NormalUpgradeDialog normalDialog = normalDialogBuilder.create(description);
            normalDialogBuilder.setUpdateContentText(description);
            normalDialogBuilder.setCancleButtonOnClickListener(normalCancelListener);
            normalDialogBuilder.setOkButtonOnClickListener(normalOkListener);
            //模式0：当天第一次显示且满足显示间隔时才弹框；模式1：直接弹框
            if (isTodayFirstShow && shouldShow && upgradeMode == 0){
                // Example for mode 0: after two earlier shows (frequence 2) and a last show 3.5
                // days ago, the day count is 3, which is at least 2, so the dialog shows and
                // frequence becomes 3. At 1.5 days the count is 1 and the dialog stays hidden, so
                // each show widens the next gap.
                normalDialog.show();
                PreferenceUtils.putBoolean(AppUtils.getContext(), "is_today_first_show",false);
                PreferenceUtils.putLong(AppUtils.getContext(), "today_first_show_time",currentOpenTime);
                PreferenceUtils.putInt(AppUtils.getContext(), "notify_frequence" ,frequence+1);//显示次数增加
            }else if (upgradeMode == 1){
                normalDialog.show();
                PreferenceUtils.putBoolean(AppUtils.getContext(), "is_today_first_show",false);
                PreferenceUtils.putLong(AppUtils.getContext(), "today_first_show_time",currentOpenTime);
                PreferenceUtils.putInt(AppUtils.getContext(), "notify_frequence" ,frequence+1);//显示次数增加
            }
        }
    }

    //强制升级监听
    ForeceUpgradeDialog.Builder.ClickUpdateButtonListener forceClickListener = new ForeceUpgradeDialog.Builder.ClickUpdateButtonListener() {
        @Override
        public void onClickUpdateButton() {
            // The flag is set before downloading so later taps are ignored. It is cleared again
            // when startDownload throws or when the Wi‑Fi hint's cancel button is pressed.
            if (!updating){
                updating = true;//正在更新标识
                startDownload();
            }
        }
    };

    //一般升级的取消按钮的监听
    NormalUpgradeDialog.Builder.ClickCancleButtonListener normalCancelListener = new NormalUpgradeDialog.Builder.ClickCancleButtonListener() {
        @Override
        public void onClickCancleButton() {
            if (!updating){
                updating = true;//正在更新标识
            }
            // This runs even when updating was already set. installOrDownload does nothing unless
            // Wi‑Fi is connected.
            installOrDownload();
        }
    };

    //一般升级的立即更新按钮的监听
    NormalUpgradeDialog.Builder.ClickOkButtonListener normalOkListener = new NormalUpgradeDialog.Builder.ClickOkButtonListener() {
        @Override
        public void onClickOkButton() {
            // Unlike the forced dialog, this path does not set updating itself.
            if (!updating){
                startDownload();
            }
        }
    };

    //网络提示框中选择继续下载的监听器
    UpdateNotWorkHintDialog.Builder.ClickOkButtonListener notWorkOkListener = new UpdateNotWorkHintDialog.Builder.ClickOkButtonListener() {
        @Override
        public void onClickOkButton() {
            // Skips the Wi‑Fi check because the user chose to download on the current network.
            downloadWithoutCheck();
        }
    };

    //网络提示框中选择取消下载的监听器
    UpdateNotWorkHintDialog.Builder.ClickCancleButtonListener notWorkCancelListener = new UpdateNotWorkHintDialog.Builder.ClickCancleButtonListener() {
        @Override
        public void onClickCancleButton() {
            updating = false;
        }
    };

    /**
     * Needs downloadUrl and versionName from a completed check. When not on Wi‑Fi it only shows
     * the hint dialog, whose buttons either continue through downloadWithoutCheck or clear
     * updating. On Wi‑Fi it downloads through VersionChecker.downloadApk with no progress bar.
     */
    public void startDownload() {
        try {
            if (!NetworkUtils.isWifiConnected(activity)) {
                notWorkDialogBuilder = new UpdateNotWorkHintDialog.Builder(activity);
                notWorkDialogBuilder.create();
                notWorkDialogBuilder.setOkButtonOnClickListener(notWorkOkListener);
                notWorkDialogBuilder.setCancleButtonOnClickListener(notWorkCancelListener);
                // The dialog shown comes from this second create(), which runs after both
                // listeners are set on the builder.
                notWorkDialogBuilder.create().show();
            } else {
                ApkUpdater downloadUpdater = new ApkUpdater(activity, "notification");
                checker.downloadApk(downloadUrl, downloadUpdater, null, versionName);
            }
        } catch (Exception e) {
            // Clearing the flag lets the user try again after a failure.
            updating = false;
            e.printStackTrace();
        }
    }

    //直接调用下载更新
    public void downloadWithoutCheck(){
        try {
            ApkUpdater downloadUpdater = new ApkUpdater(activity, "notification");
            checker.downloadApk(downloadUrl, downloadUpdater, null, versionName);
        } catch (Exception e) {
            updating = false;
            e.printStackTrace();
        }
    }

    /**
     * Reloads success_loaded from preferences and does nothing when not on Wi‑Fi. If a download
     * finished and apkFile exists, it opens the system package installer. Otherwise it starts a
     * download, unless BaseApplication.isDebugLog marks one as running, in which case it shows a
     * toast.
     */
    public void installOrDownload() {
        successLoaded = PreferenceUtils.getBoolean(AppUtils.getContext(), "success_loaded", false);

        if (NetworkUtils.isWifiConnected(activity)) {
            if (successLoaded) {
                if (apkFile != null && apkFile.exists()) {
                    // Cleared before installing, so a later call that finds no file starts a new
                    // download instead of reporting one in progress.
                    BaseApplication.isDebugLog = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    activity.startActivityForResult(intent, 0);
                } else {
                    downloading = BaseApplication.isDebugLog;
                    if (!downloading) {
                        System.out.println("立即升级");
                        startDownload();
                    } else {
                        AppUtils.showToast("正在下载中...");
                    }
                }
            } else {
                downloading = BaseApplication.isDebugLog;
                if (!downloading) {
                    System.out.println("立即升级");
                    startDownload();
                } else {
                    AppUtils.showToast("正在下载中...");
                }
            }
        }
    }

    /**
     * Counts whole days since the last show, truncated by the int cast, and allows a show once
     * that count reaches the number of earlier shows. With currentFirstTime at 0 the day count is
     * very large, so the first show passes.
     */
    private boolean shouldShowToday(int frequence, long currentOpenTime, long currentFirstTime){
        int result = (int) ((currentOpenTime - currentFirstTime) / 86400000L);
        Logger.debug("tmp day :"+result+"&frequence :"+frequence);
        return (result>=frequence);//当结果大于等于频率时应该显示
    }

    /**
     * handleData runs in VersionChecker's map step on the io thread, while onNext and onCompleted
     * run on the main thread after observeOn. So the fields are stored before onCompleted reads
     * versionCode.
     */
    class CheckSubscriber extends BaseRxSubscriber {

        @Override
        public boolean handleData(Object data) {
            return storeCheckInfo((CheckInfo) data);
        }

        @Override
        public void onNext(Object o) {
            deliverCheckInfo((CheckInfo) o);
        }

        /**
         * Only codes above 1000 carry version data; for other codes only versionCode is kept. The
         * map step ignores the returned false.
         */
        public boolean storeCheckInfo(CheckInfo checkInfo) {
            versionCode = checkInfo.getCode();
            if (versionCode > 1000) {
                versionName = checkInfo.getData().getVersionName();
                description = checkInfo.getData().getDescription();
                downloadUrl = checkInfo.getData().getDownloadUrl();
            }
            return false;
        }

        public void deliverCheckInfo(CheckInfo checkInfo){
            super.onNext(checkInfo);
        }

        @Override
        public void onCompleted() {
            Logger.debug("check code:"+versionCode);
            if (versionCode > 1000) {//有升级显示升级界面,否则不显示
                showUpdateDialog(versionCode);
            } else {
                // The server reports no update, so the stored download-finished flag is cleared.
                PreferenceUtils.putBoolean(AppUtils.getContext(), "success_loaded", false);
                if (upgradeMode == 1){
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast("当前已是最新版本");
                            BaseApplication.isCheckingUpdate = false;
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            Logger.debug("check error:"+e.toString());
            // A failure is reported only for a user-started check in mode 1, which also clears the
            // global checking flag.
            if (upgradeMode == 1){
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast("检查更新失败，请稍后重试");
                        BaseApplication.isCheckingUpdate = false;
                    }
                });
            }
        }
    }

}
