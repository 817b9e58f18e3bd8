/*
 * Requests the related-news list for one article and turns the JSON reply into NewsEntity objects.
 * requestNews posts the article URL, the from value and the common request parameters through
 * NewsDetailApi. onNext parses the body with parseNewsList and keeps the result, onCompleted
 * passes it to the caller's load, and a request error goes to postError. Parsing drops any item
 * that lacks either image list and hands the kept list to PreloadController before returning it.
 */
package com.cyralin.eastfirst.business.newsdetail.data.source;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.data.NewsDetailApi;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.PreloadController;
import com.cyralin.eastfirst.common.domain.interactor.helper.RequestParamBuilder;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.config.ApiUrls;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 请求新闻列表数据
 */
public class NewsListLoader {
    /**
     * The item must not be null, because its URL is read while the request is built.
     */
    public void loadNewsList(Context context, final TopNewsInfo item, String from, BaseRxSubscriber<List<NewsEntity>> subscriber) {
        requestNews(context, item, from, subscriber);
    }

    private void requestNews(Context context, final TopNewsInfo item, String from, final BaseRxSubscriber<List<NewsEntity>> callback) {
        NewsDetailApi newsDetailApi = ApiClient.create(NewsDetailApi.class);
        Subscriber<String> subscriber = new Subscriber<String>() {
            // Holds the list from the latest onNext until onCompleted. If the stream completes
            // with no onNext, load receives null.
            List<NewsEntity> entities;

            @Override
            public void onNext(String newsList) {
                storeEntities(newsList);
            }

            public void storeEntities(String newsList) {
                // Each onNext replaces the list instead of adding to it.
                entities = parseNewsList(newsList);
            }

            @Override
            public void onCompleted() {
                callback.load(entities);
            }

            @Override
            public void onError(Throwable e) {
                callback.postError(e);
            }
        };
        // The request runs on TaskExecutor's scheduler, the subscribeOn closest to the source, and
        // unsubscription happens on io().
        newsDetailApi.postUrlParams(ApiUrls.DETAIL_NEWS_LIST_URL, item.getUrl(), from, RequestParamBuilder.buildParam(context))
                .subscribeOn(TaskExecutor.scheduler())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Never returns null. Any exception, such as malformed JSON or a value getInt cannot convert,
     * is swallowed, and the items parsed before it are returned without the PreloadController
     * step.
     */
    private List<NewsEntity> parseNewsList(String newsList) {
        List<NewsEntity> entities = new ArrayList<>();
        try {
            // A body that is not a JSON object throws here, which yields an empty list.
            JSONObject jsonObj = new JSONObject(newsList);
            if (jsonObj.has("stat")) {
                jsonObj.getString("stat");
            }

            // Without a data key the list stays empty, but it is still handed to
            // PreloadController.
            if (jsonObj.has("data")) {
                JSONArray dataArray = jsonObj.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    // Defaults used when a key is missing: empty strings, zero for flags and
                    // sizes, and -1 for recommendtype.
                    String rowkey = "";
                    String topic = "";
                    String recommendtype = "-1";
                    int miniimg_size = 0;
                    String source = "";
                    String date = "";
                    String type = "";
                    String url = "";
                    int bigPic = 0;
                    int preload = 0;
                    int hotpot = 0;
                    int nxw = 0;
                    int jian = 0;
                    int video = 0;
                    List<Image> miniList = null;
                    List<Image> lbList = null;

                    // org.json getInt accepts numbers and numeric strings. Anything else throws
                    // and ends parsing for this item and all later ones.
                    if (dataObj.has("hotnews")) {
                        hotpot = dataObj.getInt("hotnews");
                    }

                    if (dataObj.has("")) {
                        nxw = dataObj.getInt("");
                    }

                    if (dataObj.has("isJian")) {
                        jian = dataObj.getInt("isJian");
                    }

                    if (dataObj.has("isvideo")) {
                        video = dataObj.getInt("isvideo");
                    }

                    if (dataObj.has("topic")) {
                        topic = dataObj.getString("topic");
                    }

                    if (dataObj.has("rowkey")) {
                        rowkey = dataObj.getString("rowkey");
                    }

                    if (dataObj.has("recommendtype")) {
                        recommendtype = dataObj.getString("recommendtype");
                    }

                    if (dataObj.has("miniimg_size")) {
                        miniimg_size = dataObj.getInt("miniimg_size");
                    }

                    if (dataObj.has("source")) {
                        source = dataObj.getString("source");
                    }

                    if (dataObj.has("date")) {
                        date = dataObj.getString("date");
                    }

                    // A type that is present but empty becomes unknow, while a missing type stays
                    // an empty string.
                    if (dataObj.has("type")) {
                        type = dataObj.getString("type");
                        if (TextUtils.isEmpty(type)) type = "unknow";
                    }

                    if (dataObj.has("url")) {
                        url = dataObj.getString("url");
                    }

                    if (dataObj.has("ispicnews")) {
                        bigPic = dataObj.getInt("ispicnews");
                    }

                    if (dataObj.has("preload")) {
                        preload = dataObj.getInt("preload");
                    }

                    // Each image entry takes src and height when they are present, with an empty
                    // string and zero sizes as defaults.
                    if (dataObj.has("miniimg")) {
                        miniList = new ArrayList<>();
                        JSONArray miniimg_arr = dataObj.getJSONArray("miniimg");
                        for (int j = 0; j < miniimg_arr.length(); j++) {
                            JSONObject miniObj = miniimg_arr.getJSONObject(j);
                            String src = "";
                            int imgwidth = 0;
                            int imgheight = 0;
                            if (miniObj.has("src")) {
                                src = miniObj.getString("src");
                            }
                            if (miniObj.has("")) {
                                imgwidth = miniObj.getInt("");
                            }
                            if (miniObj.has("imgheight")) {
                                imgheight = miniObj.getInt("imgheight");
                            }
                            Image mimage = new Image(imgwidth, imgheight, src);
                            miniList.add(mimage);
                        }
                    }

                    // Built the same way as the small images above.
                    if (dataObj.has("lbimg")) {
                        lbList = new ArrayList<>();
                        JSONArray lbimg_arr = dataObj.getJSONArray("lbimg");
                        for (int j = 0; j < lbimg_arr.length(); j++) {
                            JSONObject imgObj = lbimg_arr.getJSONObject(j);
                            String src = "";
                            int imgwidth = 0;
                            int imgheight = 0;
                            if (imgObj.has("src")) {
                                src = imgObj.getString("src");
                            }
                            if (imgObj.has("")) {
                                imgwidth = imgObj.getInt("");
                            }
                            if (imgObj.has("imgheight")) {
                                imgheight = imgObj.getInt("imgheight");
                            }
                            Image lbimage = new Image(imgwidth, imgheight, src);
                            lbList.add(lbimage);
                        }
                    }

                    /**
                     * 小图或大图列表为空时跳过该条新闻
                     */
                    if (lbList == null || lbList.size() <= 0 || miniList == null || miniList.size() <= 0) {
                        // Reached when either list is missing or empty. For example, an item with
                        // three miniimg entries and no lbimg key keeps lbList null and is skipped,
                        // as is an item whose lbimg array is empty.
                        Log.e("tag","");
                        continue;
                    }

                    // Integer fields are stored as strings, so a bigPic of 1 becomes "1"; only
                    // preload stays an int.
                    NewsEntity newsEntity = new NewsEntity();
                    newsEntity.setDate(date);
                    newsEntity.setBigpic(bigPic + "");
                    newsEntity.setLbimg(lbList);
                    newsEntity.setMiniimg(miniList);
                    newsEntity.setMiniimg_size(miniimg_size + "");
                    newsEntity.setRowkey(rowkey);
                    newsEntity.setSource(source);
                    newsEntity.setTopic(topic);
                    newsEntity.setType(type);
                    newsEntity.setUrl(url);
                    newsEntity.setHotnews(hotpot + "");
                    newsEntity.setIsnxw(nxw + "");
                    newsEntity.setIsJian(jian + "");
                    newsEntity.setIsvideo(video + "");
                    newsEntity.setRecommendtype(recommendtype);
                    newsEntity.setPreload(preload);
                    entities.add(newsEntity);
                }
            }
            // The whole kept list is passed with the range 0 to its size. This runs only when
            // parsing got this far without an exception.
            PreloadController controller = new PreloadController();
            controller.collectNativeNews(entities, null,0,entities.size());
        } catch (Exception e) {

        }
        return entities;
    }
}
