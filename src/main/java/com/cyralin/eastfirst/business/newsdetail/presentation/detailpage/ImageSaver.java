package com.cyralin.eastfirst.business.newsdetail.presentation.detailpage;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.eastfirst.common.domain.interactor.helper.ImageDownloader;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.WProgressDialog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

public class ImageSaver {
    private Activity activity;
    /**
     * Created on the first save and reused for later saves.
     */
    private WProgressDialog progressDialog;

    public ImageSaver(Activity activity) {
        this.activity = activity;
    }

    /**
     * 保存图片到本地
     *
     * @param image
     */
    public void saveImage(Image image) {
        // 显示进度框
        if (progressDialog == null) {
            progressDialog = WProgressDialog.createDialog(activity);
        }
        progressDialog.show();

        String url;
        // Prefers the original source url and falls back to src when it is null or empty.
        if (TextUtils.isEmpty(image.getOriginal_src())) {
            url = image.getSrc();
        } else {
            url = image.getOriginal_src();
        }

        if (url.startsWith("file://")) {
            saveLocalFile(url);
        } else {
            downloadRemote(url);
        }
    }

    /**
     * 根据url保存图片到本地
     *
     * @param url
     */
    public void saveImageUrl(String url) {
        if (progressDialog == null) {
            progressDialog = WProgressDialog.createDialog(activity);
        }
        progressDialog.show();

        if (url.startsWith("file://")) {
            saveLocalFile(url);
        } else {
            downloadRemote(url);
        }
    }

    /**
     * 保存file://路径下的本地图片
     *
     * @param url
     */
    private void saveLocalFile(String url) {
        String fullPath = url.substring(7);
        String[] sv = fullPath.split("/");
        String name = sv[sv.length - 1];
        Log.e("tag", name);
        boolean saved = true;
        try {
            // Exceptions from the write are printed and reported as a failure; the dialog is
            // still dismissed afterwards.
            CacheWriter.writeFile(activity, fullPath, name);
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        String show = activity.getResources().getString(saved ? R.string.image_download_sucess : R.string.image_download_failure);
        MToast.showToast(activity, show, Toast.LENGTH_SHORT);
    }

    private void downloadRemote(String url) {
        List<String> urls = new ArrayList<>();
        urls.add(url);
        ImageDownloader imageDownloader = new ImageDownloader();
        // The one-url list goes to ImageDownloader with the application context, and the result
        // comes back through downloadListener.
        imageDownloader.downloadFiles(activity.getApplicationContext(), urls, true, downloadListener);

    }

    /**
     * Shared by every remote save. Both outcomes close the dialog before showing their toast.
     */
    private ImageDownloader.DownloadListener downloadListener = new ImageDownloader.DownloadListener() {
        @Override
        public void onSucess() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            String sucessText = activity.getResources().getString(R.string.image_download_sucess);
            MToast.showToast(activity, sucessText, Toast.LENGTH_SHORT);
        }

        @Override
        public void onError() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            String sucessText = activity.getResources().getString(R.string.image_download_failure);
            MToast.showToast(activity, sucessText, Toast.LENGTH_SHORT);
        }
    };
}
