/*
 * Downloads each URL in a list through ApiService.fetchRawData and writes each body to a cache
 * file named from an encoding of the URL plus its file extension, optionally encrypted. All
 * requests are queued at once. A successful response is written on a new thread, and the listener
 * is then called on the main thread. A non-successful response or a transport failure calls
 * onError straight from the Retrofit callback. The listener is told about each URL separately, not
 * once for the whole batch.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageDownloader {

    /**
     * Count of downloads still open in the current call; each response or failure path lowers it
     * by one.
     */
    private int pendingCount = 0;
    /**
     * Moves listener calls onto the main thread from the worker thread that writes the file.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean encrypted = false;
    /**
     *
     * @param context
     * @param urls  文件集合
     * @param encrypted 按文件加密存储
     * @param listener
     */
    public void downloadFiles(final Context context, List<String> urls, final boolean encrypted, final DownloadListener listener){

        // An empty list starts no request, so no listener call follows.
        pendingCount = urls.size();
        // Each response is written with the flag passed to the call that started its request.
        this.encrypted = encrypted;
        for(int i = 0; i < urls.size();i++){
            final String url = urls.get(i);
            retrofit2.Call<ResponseBody> netResponseCall = ApiClient.create(ApiService.class).fetchRawData(url);
            netResponseCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(final retrofit2.Call<ResponseBody> call, final Response<ResponseBody> response) {
                    if(response.isSuccessful()){
                        // The body is read and saved on a new thread, keeping that I/O off the
                        // thread that delivered the response.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    pendingCount--;
                                    String path = Uri.parse(url).getPath();
                                    String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
                                    int dot = name.lastIndexOf('.');
                                    String suf = dot >= 0 ? name.substring(dot + 1) : "";
                                    String urlKey = DeviceUtils.encodeString(url);
                                    String fileName = urlKey + "."+suf;
                                    if(encrypted){
                                        CacheWriter.saveBytes(context,fileName,response.body().bytes(), true);
                                    }else{
                                        CacheWriter.saveBytes(context,fileName,response.body().bytes());
                                    }

                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(listener != null){listener.onSucess();}
                                        }
                                    });
                                }catch (Exception e){
                                    // Any exception while reading or saving the body is reported
                                    // as onError, posted to the main thread like the success call.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(listener != null){listener.onError();}
                                        }
                                    });
                                }
                            }
                        }).start();
                    }else{
                        // A non-2xx response writes no file.
                        pendingCount--;
                        if(listener != null){listener.onError();}
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                    pendingCount--;
                    if(listener != null){listener.onError();}
                }
            });

        }
    }

    /**
     * Reports each URL once: onSucess after its file is saved, onError for a non-successful
     * response, a transport failure or a failed write.
     */
    public interface DownloadListener {
        void onSucess();
        void onError();
    }

}
