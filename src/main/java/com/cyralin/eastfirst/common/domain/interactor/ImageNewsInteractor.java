/*
 * Downloads an image-news document as raw text on a new background thread, parses it into
 * ImageNewsBean items and reports on the UI thread through the one registered ImageNewsListener.
 * An empty url, an exception, a non-success status and an empty body all end in onEmpty. Otherwise
 * onLoaded receives the parsed list.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.ResponseBody;

import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.model.ImageNewsBean;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.thirdplatfom.ImageNewsParser;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ImageNewsInteractor {
    private Context context;
    private ImageNewsListener listener;

    public ImageNewsInteractor(Context context) {
        this.context = context;
    }

    public void setListener(ImageNewsListener listener) {
        this.listener = listener;
    }

    public void loadImageNews(final String url) {
        // Each call starts its own thread and nothing cancels it, so overlapping loads can report
        // in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = fetchImageNews(url);
                if (TextUtils.isEmpty(json)) {
                    notifyEmpty();
                    return;
                }
                ArrayList<ImageNewsBean> beans = ImageNewsParser.parseImageNews(json);
                notifyLoaded(beans);
            }
        }).start();
    }

    private String fetchImageNews(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // execute is synchronous; it is only reached from the background thread started in
                // loadImageNews.
                Call<ResponseBody> call = ApiClient.create(ApiService.class).fetchRawText(url);
                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful()) {
                    // Any failure falls through to null, which the caller treats the same as an
                    // empty body.
                    return response.body().string();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void notifyEmpty() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read only when the UI-thread task runs, so a listener set or
                // cleared after the load started is the one that is used.
                if (listener != null) {
                    listener.onEmpty();
                }
            }
        });
    }

    private void notifyLoaded(final ArrayList<ImageNewsBean> beans) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded(beans);
                }
            }
        });
    }

    public interface ImageNewsListener {
        public void onEmpty();

        public void onLoaded(ArrayList<ImageNewsBean> beans);
    }
}
