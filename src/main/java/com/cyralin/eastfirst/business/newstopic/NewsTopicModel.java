/*
 * Fetches a topic by id with a Retrofit call and turns the returned NewsTopicInfos into a flat
 * list of NewsEntity items for its callback. handleTopicInfos is public so an already-parsed topic
 * can be fed in directly, as NewsTopicListPresenter.showTopicInfos does. The model keeps no state
 * apart from the callback it was built with.
 */
package com.cyralin.eastfirst.business.newstopic;

import android.text.TextUtils;

import com.cyralin.eastfirst.business.newstopic.bean.NewsTopicInfos;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsTopicModel {

    private NewsTopicCallback listener;

    public NewsTopicModel(NewsTopicCallback callback) {
        listener = callback;
    }

    public void requestTopic(String id) {

        ApiService service = ApiClient.create(ApiService.class);
        Call<NewsTopicInfos> call = service.getNewsTopics(id);
        call.enqueue(new Callback<NewsTopicInfos>() {
            /**
             * Invoked for a received HTTP response.
             * <p>
             * Note: An HTTP response may still indicate an application-level failure such as a 404 or 500.
             * Call {@link Response#isSuccessful()} to determine if the response indicates success.
             *
             * @param call
             * @param response
             */
            @Override
            public void onResponse(Call<NewsTopicInfos> call, Response<NewsTopicInfos> response) {
                // A response with no body is reported as failure. This includes an error status,
                // for which Retrofit leaves the body null.
                if (response != null && response.body() != null) {
                    NewsTopicInfos infos = response.body();
                    handleTopicInfos(infos);
                } else {
                    listener.onTopicFailed();
                }
            }

            /**
             * Invoked when a network exception occurred talking to the server or when an unexpected exception
             * occurred creating the request or processing the response.
             *
             * @param call
             * @param t
             */
            @Override
            public void onFailure(Call<NewsTopicInfos> call, Throwable t) {
                if (listener != null) {
                    listener.onTopicFailed();
                }
            }
        });
    }


    public void handleTopicInfos(NewsTopicInfos infos) {
        if (infos == null) {
            // A null topic is still reported as loaded, with a null list and empty name and image.
            listener.onTopicLoaded(null, "", "");
        } else {

            List<NewsEntity> dataList = new ArrayList<>();
            List<NewsTopicInfos.ListInfo> listInfoList = infos.getList_info();
            List<NewsTopicInfos.MainNewsInfo> mainNewsInfoList = infos.getMain_news_info();
            String img = "";
            // The header image is img1 of the first main news entry. With no main entries it stays
            // empty.
            if (mainNewsInfoList != null && mainNewsInfoList.size() > 0) {
                NewsTopicInfos.MainNewsInfo mainNewsInfo = mainNewsInfoList.get(0);
                img = mainNewsInfo.getImg1();
            }


            // With no list_info groups, the topic's name and image are still delivered, but the
            // list is null rather than empty.
            if (listInfoList == null || listInfoList.size() == 0) {
                listener.onTopicLoaded(null, infos.getName(), img);
            } else {
                for (int i = 0; i < listInfoList.size(); i++) {
                    NewsTopicInfos.ListInfo listInfo = listInfoList.get(i);
                    List<NewsTopicInfos.ListInfo.SNewsList> newsList = listInfo.getS_news_list();
                    if (newsList != null) {
                        for (int j = 0; j < newsList.size(); j++) {
                            NewsTopicInfos.ListInfo.SNewsList sNewsList = newsList.get(j);
                            // Only items whose news_load_key is 1 or 3 become entries. All others
                            // are skipped.
                            if (sNewsList.getNews_load_key() == 1 || sNewsList.getNews_load_key() == 3) {
                                NewsEntity newsEntity = new NewsEntity();
                                newsEntity.setUrl(sNewsList.getUrl());
                                newsEntity.setTopic(sNewsList.getTitle());
                                newsEntity.setSource(sNewsList.getSource());
                                newsEntity.setDate(sNewsList.getTime());
                                newsEntity.setGroupName(listInfo.getName());
                                // preload is parsed first. A non-numeric preload also skips
                                // setting the group id, and the entity is still added with those
                                // fields left as it had them.
                                try {
                                    newsEntity.setPreload(Integer.parseInt(sNewsList.getPreload()));
                                    newsEntity.setGroupId(Integer.parseInt(listInfo.getId()));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                // Non-empty img1, img2 and img3 are added in that order. For
                                // example, img1 "a", img2 "" and img3 "c" give two images, a then
                                // c.
                                List<Image> images = new ArrayList<>();
                                if (!TextUtils.isEmpty(sNewsList.getImg1())) {
                                    Image image = new Image();
                                    image.setSrc(sNewsList.getImg1());
                                    images.add(image);
                                }
                                if (!TextUtils.isEmpty(sNewsList.getImg2())) {
                                    Image image = new Image();
                                    image.setSrc(sNewsList.getImg2());
                                    images.add(image);
                                }
                                if (!TextUtils.isEmpty(sNewsList.getImg3())) {
                                    Image image = new Image();
                                    image.setSrc(sNewsList.getImg3());
                                    images.add(image);
                                }
                                newsEntity.setMiniimg(images);

                                dataList.add(newsEntity);
                            }
                        }
                    }
                }
                // Items from all groups are flattened in group order, and each keeps its group's
                // name. The list can be empty if every item was filtered out.
                listener.onTopicLoaded(dataList, infos.getName(), img);
            }
        }
    }

}
