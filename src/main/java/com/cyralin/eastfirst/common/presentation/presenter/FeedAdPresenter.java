package com.cyralin.eastfirst.common.presentation.presenter;

import android.content.Context;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.common.http.api.HttpSubscriber;
import com.cyralin.eastfirst.common.view.fragemnt.CommentPageCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests the splash screen's ads and sizes the ad list from the number of channels.
 */
public class FeedAdPresenter {
    private CommentPageCallback newsView;
    private Context context;
    private AdModel adModel;
    private int adCount;
    private List<NewsEntity> adList;
    /**
     * This field is static, so it is shared by every instance. Once a response holds more than one
     * ad it becomes 2, and nothing here sets it back to 3.
     */
    public static int adDivisor = 3;
    private boolean hasAds = false;
    private int totalCount = 0;

    public FeedAdPresenter(Context context, CommentPageCallback newsView) {
        this.context = context;
        this.newsView = newsView;
        adList = new ArrayList<>();
        adModel = new AdModel(this.context);
    }

    public void loadAds(int count) {
        totalCount = count;
        // For example, count 10 gives 10 / 3 = 3 ads. Count 2 gives 0, and no request is made.
        adCount = count / adDivisor;
        hasAds = adCount > 0;
        if (hasAds) {
            adModel.getAdFromServer("open", null, null, null, adCallback);
        }
    }

    public void disableAds() {
        hasAds = false;
    }

    private BaseRxSubscriber<InformationEntity> adCallback = new HttpSubscriber<InformationEntity>() {
        InformationEntity information;

        @Override
        public boolean handleData(InformationEntity informationEntity) {
            return storeInfo(informationEntity);
        }

        public boolean storeInfo(InformationEntity informationEntity) {
            information = informationEntity;
            return true;
        }

        @Override
        public void onCompleted() {
            if (information != null) {
                List<NewsEntity> indexList = information.getData();
                if (indexList == null || indexList.size() == 0) {
                    return;
                }
                // If disableAds was called while the request was in flight, the result is dropped.
                if (!hasAds) {
                    return;
                }
                if (indexList.size() > 1) {
                    adDivisor = 2;
                }
                // Recomputed with the possibly updated divisor. For example, 10 items with 2 or
                // more ads returned gives 10 / 2 = 5.
                adCount = totalCount / adDivisor;
                adList.clear();
                // The count is capped at the number of ads the server returned. With adCount 5 and
                // 2 ads, 2 are shown.
                int loop = adCount > indexList.size() ? indexList.size() : adCount;
                for (int i = 0; i < loop; i++) {
                    adList.add(indexList.get(i));
                }
                newsView.showAds(adList);
            }
        }
    };

    private Callback<SimpleHttpResposeEntity> statCallback = new Callback<SimpleHttpResposeEntity>() {
        @Override
        public void onResponse(Call<SimpleHttpResposeEntity> call, Response<SimpleHttpResposeEntity> response) {
        }

        @Override
        public void onFailure(Call<SimpleHttpResposeEntity> call, Throwable t) {
        }
    };

    /**
     * Fire-and-forget. statCallback ignores the outcome. entity must be non-null.
     */
    public void reportAdStat(String source, NewsEntity entity, String subAdTag) {
        AdModel adModel = new AdModel(context);
        adModel.postStatistToServer(source, subAdTag, entity.getUrl(), entity.getAdv_id(),
                entity.getAccurateurl(), "open", entity.getAdInPageNum() + "", entity.getAdidx() + "", statCallback);
    }
}
