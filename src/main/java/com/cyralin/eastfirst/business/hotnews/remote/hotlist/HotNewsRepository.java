/*
 * Fetches the hot-news list for a type from the API service and passes the subscriber only entries
 * with enough data to show. The request runs on the IO scheduler, filterValidNews trims the
 * response on that same thread, and the result arrives on the Android main thread. addParam adds
 * one tab-separated "param" pair of device, app and account fields to the shared request
 * parameters.
 */
package com.cyralin.eastfirst.business.hotnews.remote.hotlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.cache.CacheUtils;
import com.cyralin.eastfirst.business.hotnews.data.model.HotNewsInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.RequestParamBuilder;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.Constants;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ClientInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Repository for the hot-news list. addParam supplies the single tab-joined "param" value used by
 * RequestParamBuilder.
 */
public class HotNewsRepository extends RequestParamBuilder {

    public void loadHotNews(Context context, final String type_name, final String newsType, BaseRxSubscriber<List<TopNewsInfo>> subscriber) {

        // The service takes newsType first and type_name second, the reverse of this method's own
        // parameters. Because observeOn comes after map, only the subscriber's callbacks run on
        // the main thread.
        ApiClient.create(ApiService.class).loadHotNews(newsType, type_name, RequestParamBuilder.buildParam(context)).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<HotNewsInfo, List<TopNewsInfo>>() {
                    @Override
                    public List<TopNewsInfo> call(HotNewsInfo hotNewsInfo) {
                        return filterValidNews(hotNewsInfo.getData());
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(subscriber);

    }

    @Override
    protected void addParam(Context context, List<NameValuePair> params) {
        String src = Constants.SOURCE;
        String localSource = Constants.LOCAL_SOURCE;
        String imei = DeviceUtils.getImei(context);
        // A qid that was never cached comes back as null, and StringBuilder appends it as the text
        // null.
        String qid = CacheUtils.getString(AppUtils.getContext(), "app_qid", (String) null);

        String versionCode = DeviceUtils.getVersionCode(context);
        String system = "Android" + DeviceUtils.getSystemVersion();
        String recommendStatus = DeviceUtils.getRecommendStatus(context);
        LoginInfo localUserInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
        StringBuilder stringBuilder;
        String param;
        stringBuilder = new StringBuilder();
        // Field positions are fixed: source, local source, IMEI, qid, channel, version code,
        // system, account id, client id and recommend status. That is ten values joined by nine
        // tabs, with none at the end.
        stringBuilder.append(src).append("\t").append(localSource).append("\t")
                .append(imei).append("\t")
                .append(qid).append("\t")
                .append(AppConfig.CHANNEL).append("\t")
                .append(versionCode).append("\t")
                .append(system).append("\t");

        // Without a logged-in user, an empty account id is still written with its tab, so the
        // client id and recommend status stay in their positions.
        if (localUserInfo != null) {
            stringBuilder.append(localUserInfo.getAccid()).append("\t");
        } else {
            stringBuilder.append("").append("\t");
        }
        stringBuilder.append(ClientInfoUtils.getClientId(context)).append("\t").append(recommendStatus);
        param = stringBuilder.toString();
        params.add(new BasicNameValuePair("param", param));

    }


    /**
     * Keeps entries in their original order. An item passes if its ispicnews is -1, or else if its
     * type is non-empty and both lbimg and miniimg hold at least one image. For example, ispicnews
     * 0 with a type, one lbimg image and an empty miniimg list is dropped. An empty input gives an
     * empty list.
     */
    private List<TopNewsInfo> filterValidNews(final List<TopNewsInfo> apply) {

        List<TopNewsInfo> newList = new ArrayList<TopNewsInfo>();
        for (int i = 0; i < apply.size(); i++) {
            int ispicnews = apply.get(i).getIspicnews();

            String type = apply.get(i).getType();
            List<Image> lbimg = apply.get(i).getLbimg();
            List<Image> miniimg = apply.get(i).getMiniimg();
            if (ispicnews == -1 || (!TextUtils.isEmpty(type)
                    && lbimg != null && lbimg.size() > 0
                    && miniimg != null && miniimg.size() > 0)) {
                newList.add(apply.get(i));
            } else {
                // Each dropped item logs one error line under the tag "tag" and is not passed on.
                Log.e("tag", "数据错误==========>");
            }
        }
        return newList;

    }
}
