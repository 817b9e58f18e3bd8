/*
 * Loads detail-page ads and places them in a middle slot and a bottom slot of the view. loadAds
 * requests the ad list from AdModel. adCallback keeps the returned list in newsList and then calls
 * showAds. showAds takes server ads for the slots when a stored preference allows it, and
 * otherwise fills one slot from adLoader. Each shown ad without an ad tag is reported as "show"
 * through reportAdStat.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.detailpage;

import android.content.Context;

import com.admodule.baidu.loader.BaiduAdLoader;
import com.admodule.baidu.loader.BaiduAdLoaderImpl;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.newsdetail.view.callback.NewsEntityListener;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.common.http.api.HttpSubscriber;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdPresenter {
    private Context context;
    private NewsEntityListener view;
    private AdModel adModel;

    private String url;
    private String newsType;
    private List<NewsEntity> newsList;

    private BaiduAdLoader adLoader;

    /**
     * The docid argument is stored as url and used as the page url in requests and stats.
     */
    public AdPresenter(Context context, NewsEntityListener view, String docid, String newsType) {
        this.context = context;
        this.view = view;
        this.url = docid;
        this.newsType = newsType;
        adModel = new AdModel(this.context);
        newsList = new ArrayList<>();
        adLoader = new BaiduAdLoaderImpl(this.context);
    }

    public void loadAds(String adType) {
        // The result arrives at adCallback, whose onCompleted ends in showAds.
        adModel.getAdFromServer("detail", newsType, url, adType, adCallback);
    }

    public void reportAdStat(String action, NewsEntity ad, String pagerUrl) {
        // Uses its own AdModel instance for each report, and the reply goes to statCallback.
        AdModel adModel = new AdModel(context);
        adModel.postStatistToServer(
                action,
                pagerUrl,
                ad.getUrl(),
                ad.getAdv_id(),
                ad.getAccurateurl(),
                "detail",
                "1",
                ad.getPosition(),
                statCallback);
    }

    private void showAds() {
        if (view != null) {
            BaiDuAdStatisticsInfo aiduInfo = new BaiDuAdStatisticsInfo();
            NewsEntity baiduAd = null;
            NewsEntity commonAd = null;
            aiduInfo.setPgtype("detail");
            aiduInfo.setNewstype(newsType);
            aiduInfo.setUrl(url);
            aiduInfo.setPosition(BaseApplication.channelName);
            aiduInfo.setAdpgnum("1");

            // 判断是否展示自定义广告
            boolean isReport = PreferenceUtils.getBoolean(context, "profit_ori_ny", false);
            if (isReport) {
                commonAd = findMiddleAd();
            }

            // 判断是否展示自定义广告
            if (isReport) {
                baiduAd = findBottomAd();
            }

            // At most one slot is filled from adLoader. For example, with the flag false commonAd
            // is null, so the middle slot takes the result of adLoader.a and the bottom slot stays
            // empty. If a server middle ad was found, only a missing bottom ad is filled this way.
            if (commonAd == null) {
                aiduInfo.setAdidx("middle");
                commonAd = adLoader.a(aiduInfo);
            } else if (baiduAd == null) {
                aiduInfo.setAdidx("bottom");
                baiduAd = adLoader.a(aiduInfo);
            }

            if (commonAd != null) {
                view.showMiddleAd(commonAd);
                // Only ads with no ad tag are reported from here.
                if (commonAd.getAdTag() == null) {
                    reportAdStat("show", commonAd, url);
                }
            }

            if (baiduAd != null) {
                view.showBottomAd(baiduAd);
                if (baiduAd.getAdTag() == null) {
                    reportAdStat("show", baiduAd, url);
                }
            }
        }
    }

    /**
     * 找出中间广告返回
     */
    private NewsEntity findMiddleAd() {
        if (newsList == null || newsList.size() <= 0) {
            return null;
        }

        NewsEntity newsEntity = null;
        // Ads whose getIsdownload is "1" are skipped unless the network type is NETWORK_WIFI. The
        // first remaining ad with position "middle" is returned; otherwise the result is null.
        boolean isShowTouTiao = NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_WIFI;
        for (int i = 0; i < newsList.size(); i++) {
            NewsEntity adInfo = newsList.get(i);
            String position = adInfo.getPosition();
            // 下载类广告只在网络类型为1时展示
            if ("1".equals(adInfo.getIsdownload()) && !isShowTouTiao) {
                continue;
            }

            if ("middle".equals(position)) {
                return adInfo;
            }
        }
        return newsEntity;
    }

    /**
     * 找出底部广告返回
     */
    private NewsEntity findBottomAd() {
        if (newsList == null || newsList.size() <= 0) {
            return null;
        }
        // Follows the same rules as findMiddleAd, matching position "bottom".
        boolean isShowTouTiao = NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_WIFI;
        NewsEntity newsEntity = null;
        for (int i = 0; i < newsList.size(); i++) {
            NewsEntity adInfo = newsList.get(i);
            String position = adInfo.getPosition();

            if ("1".equals(adInfo.getIsdownload()) && !isShowTouTiao) {
                continue;
            }
            if ("bottom".equals(position)) {
                return adInfo;
            }
        }
        return newsEntity;
    }

    /**
     * Replies to the reports are ignored, on success and on failure alike.
     */
    private Callback<SimpleHttpResposeEntity> statCallback = new Callback<SimpleHttpResposeEntity>() {
        @Override
        public void onResponse(Call<SimpleHttpResposeEntity> call, Response<SimpleHttpResposeEntity> response) {
        }

        @Override
        public void onFailure(Call<SimpleHttpResposeEntity> call, Throwable t) {
        }
    };

    /**
     * handleData keeps the latest response, and onCompleted reads it.
     */
    private BaseRxSubscriber<InformationEntity> adCallback = new HttpSubscriber<InformationEntity>() {
        InformationEntity info;

        @Override
        public boolean handleData(InformationEntity o) {
            return storeInfo(o);
        }

        public boolean storeInfo(InformationEntity o) {
            info = o;
            return true;
        }

        @Override
        public void onCompleted() {
            if (info != null) {
                List<NewsEntity> ads = info.getData();
                // A missing or empty list leaves the earlier ads in newsList, and showAds still
                // runs.
                if (ads != null && ads.size() > 0) {
                    newsList.clear();
                    newsList.addAll(ads);
                }
            }
            showAds();
        }
    };
}
