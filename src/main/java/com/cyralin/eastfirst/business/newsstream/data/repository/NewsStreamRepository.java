/*
 * Sends news list requests and click feedback to the server, and reads and writes per-channel
 * cached results. The two fetch methods gather device, app and account values, call an ApiService
 * made by ApiClient, and give each decoded InformationEntity to the caller's subscriber twice:
 * once through handleData inside a map step and once as the subscriber of the stream. Cache reads
 * are synchronous, but writes run on a background executor. The local news request also carries an
 * auth value from buildAuthHeader.
 */
package com.cyralin.eastfirst.business.newsstream.data.repository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import okhttp3.ResponseBody;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.BackgroundExecutor;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.UniqueIdUtils;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsStreamRepository {

    /**
     * Requests a channel's news with the paging values passed in (the zixun and video start keys
     * and last columns, split words and main type); channelName must be non-null because it is
     * lowercased into the search keyword.
     */
    public void fetchNewsList(final Context context, final BaseRxSubscriber<InformationEntity> subscriber, String channelName, String stkey_zixun, String
            lastcol_zixun, String stkey_video, String lastcol_video, String splitWords, String maintype) {
        String url = ApiUrls.pjsonUrl;
        String keyWord = channelName.toLowerCase();
        //语言
        String lang = "Android" + DeviceUtils.getOsVersion();

        //频道

        String channel = AppConfig.channelCode;

        //客户端当前版本
        String currentVersion = AppConfig.versionName;
        String imei = DeviceUtils.getImei(context);
        String deviceId = DeviceUtils.getDeviceId(context);
        String macAddress = DeviceUtils.getMacAddress(context);
        String qid = PreferenceUtils.getString(AppUtils.getContext(),
                "app_qid", (String) null);
        //网络类型
        String networkType = URLEncoder.encode(NetworkUtils.getNetworkType());
        String packageName = AppConfig.packageName;
        // deviceId and deviceUuid both come from DeviceUtils.getDeviceId, and imei and androidImei
        // both come from getImei, each read with a different Context.
        String deviceUuid = DeviceUtils.getDeviceId(AppUtils.getContext());
        String androidImei = DeviceUtils.getImei(BaseApplication.getAppContext());
        AccountManager accountManager = AccountManager.getInstance(context);
        ApiService apiService = ApiClient.create(ApiService.class);
        LoginInfo info = accountManager.getCurrentLoginInfo(context);
        // Stays null for a logged-out user and is passed to searchInformation as null.
        String accid= null;
        if(info!=null){
            accid= info.getAccid();
        }
        // The map step sits after observeOn, so subscriber.handleData runs on the Android main
        // thread before the same response reaches the subscriber's own callbacks; the request
        // itself runs on the IO scheduler.
        apiService.searchInformation(url, channel, currentVersion, lang, imei,
                deviceId, qid, networkType, packageName, deviceUuid, androidImei, macAddress,
                accid, keyWord, stkey_zixun, lastcol_zixun, stkey_video, lastcol_video, splitWords, maintype)
                .subscribeOn(TaskExecutor.ioScheduler()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).unsubscribeOn(rx.android.schedulers.AndroidSchedulers
                .mainThread()).map(new rx.functions.Func1<InformationEntity, InformationEntity>() {
            @Override
            public InformationEntity call(InformationEntity newsListResponse) {
                subscriber.handleData(newsListResponse);
                return newsListResponse;
            }
        }).subscribe(subscriber);

    }

    /**
     * Requests local news for the page given by startkey, newkey, pgnum and idx, sending the saved
     * province name, the device's belong-on value and an auth value.
     */
    public void fetchLocalNews(final Context context, final BaseRxSubscriber<InformationEntity> subscriber, String startkey, String newkey, String
            pgnum, String idx, String type) {
        String url = ApiUrls.localNewsUrl;

        String deviceId = DeviceUtils.getImei(context);

        String channelId = AppConfig.appCode;
        String channelSign = AppConfig.appSign;

        String auth = buildAuthHeader(ApiUrls.localNewsUrl);

        //省份名字
        String provinceName = PreferenceUtils.getString(context, "province_name",
                (String) null);

        String favoriteUserId = FavoritesHolder.getInstance().getCachedKey();
        String belongOn = DeviceUtils.getBelongOn(context);
        ApiService service = ApiClient.create(ApiService.class);
        // Here map comes before observeOn, so unlike fetchNewsList, handleData runs on the IO
        // scheduler thread; only the subscriber's own callbacks move to the main thread.
        service.loadNewsStream(url, startkey, newkey, pgnum, idx,
                type, deviceId,
                favoriteUserId, channelId, channelSign, provinceName, belongOn, auth)
                .subscribeOn(TaskExecutor.ioScheduler()).map(new rx.functions.Func1<InformationEntity,
                InformationEntity>() {
            @Override
            public InformationEntity call(InformationEntity newsListResponse) {
                subscriber.handleData(newsListResponse);
                return newsListResponse;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).unsubscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(subscriber);
    }


    /**
     * Returns the cached entity for a channel and md5 key, or null. If readObject returns null,
     * the instanceof test fails, the cast yields null and null is returned. An object of any other
     * unrelated type makes the cast throw, and the exception is logged and null is returned.
     */
    public InformationEntity loadCachedInformation(Context context, String channelName, String md5) {
        InformationEntity entity_new;
        try {
            Object cached = CacheWriter.readObject(context, channelName, md5);
            if (!(cached instanceof com.oa.eastfirst.domain.InformationEntity)) {
                entity_new = (InformationEntity) cached;
            } else {
                // Convert an entry cached by the older data model
                com.oa.eastfirst.domain.InformationEntity entity = (com.oa.eastfirst.domain
                        .InformationEntity) cached;
                // Each older item becomes a new NewsEntity field by field; values joined with + ""
                // are stored as strings, and the older ispicnews value is stored as bigpic.
                List<NewsEntity> dataList = new ArrayList<NewsEntity>();
                for (int i = 0; i < entity.getData().size(); i++) {
                    NewsEntity data = new NewsEntity();
                    data.setDate(entity.getData().get(i).getDate());
                    data.setBigpic(entity.getData().get(i).getIspicnews() + "");
                    data.setLbimg(entity.getData().get(i).getLbimg());
                    data.setMiniimg(entity.getData().get(i).getMiniimg());
                    data.setMiniimg_size(entity.getData().get(i).getMiniimg_size() + "");
                    data.setRowkey(entity.getData().get(i).getRowkey());
                    data.setSource(entity.getData().get(i).getSource());
                    data.setTopic(entity.getData().get(i).getTopic());
                    data.setType(entity.getData().get(i).getType());
                    data.setUrl(entity.getData().get(i).getUrl());
                    data.setHotnews(entity.getData().get(i).getHotnews() + "");
                    data.setIsnxw(entity.getData().get(i).getIsnxw() + "");
                    data.setIsJian(entity.getData().get(i).getIsJian() + "");
                    data.setIsvideo(entity.getData().get(i).getIsvideo() + "");
                    data.setRecommendtype(entity.getData().get(i)
                            .getRecommendtype());
                    data.setPreload(entity.getData().get(i).getPreload());
                    dataList.add(data);
                }
                // The older entity's status, info, keys, split word and count carry over
                // unchanged, paired with the converted list.
                entity_new = new InformationEntity(entity.getStat(), entity.getInfo(), entity
                        .getEndkey(), entity.getNewkey(), entity.getSplitword(), entity
                        .getStkey_zixun(), entity.getLastcol_zixun(), entity.getStkey_video(),
                        entity.getLastcol_video(), dataList, entity.getCount());
            }
            return entity_new;
        } catch (Exception e) {
            Logger.log("@@" + e.toString());
        }
        return null;
    }

    /**
     * The write is queued on BackgroundExecutor and this method returns at once, so a
     * loadCachedInformation right after may not see it, and changes made to the entity before the
     * write runs can end up in the stored object.
     */
    public void saveCachedInformation(final Context context, final String md5, final String channelName,
                                      final InformationEntity newsEntityInformationEntity) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CacheWriter.writeObject(context, md5, channelName, newsEntityInformationEntity);
            }
        });


    }


    // Tab-separated client information, Base64-encoded
    @SuppressLint("NewApi")
    private String buildAuthHeader(String url) {
        // The accid is included only while the account is online; otherwise secret stays null.
        String base64Data = null;
        AccountManager manager = AccountManager.getInstance(AppUtils.getContext());
        String secret = null;
        if (manager.isOnLine()) {
            secret = manager.getAccid();
        }

        String appid = AppConfig.appId;
        String pkgname = AppConfig.packageName;
        String deviceId = UniqueIdUtils.getUniqueId(AppUtils.getContext());
        String qid = PreferenceUtils.getString(AppUtils.getContext(),
                "app_qid", (String) null);
        // Fields are joined with tabs in a fixed order: app id, package name, qid, "Android " plus
        // the OS version, accid, MAC address and unique id. String concatenation turns a null qid
        // or secret into the text null.
        String src = appid + "\t" + pkgname + "\t" + qid +
                "\t" + "Android " + DeviceUtils
                .getOsVersion() + "\t" + secret + "\t" + DeviceUtils.getMacAddress
                (AppUtils.getContext()) + "\t" + deviceId;
        try {
            // NO_WRAP keeps the Base64 output on one line with no trailing newline, as a header
            // value needs; if the encoding throws, base64Data stays null and null is returned.
            base64Data = Base64.encodeToString(src.getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64Data;
    }

    /**
     * Sends a feedback event for one news item. It sends position as a decimal string, the item's
     * type, url, hotnews, isJian, recommendtype, pageidx and newsidx values, and device and app
     * details. newsEntity must be non-null.
     */
    public void reportNewsAction(int position, NewsEntity newsEntity, final String action, String
            userId) {

        //频道ID
        String channelCode = AppConfig.channelCode;
        //版本号
        String version = AppConfig.versionName;
        //语言
        String lang = "Android" + DeviceUtils
                .getOsVersion();
        String deviceid = DeviceUtils.getImei(AppUtils
                .getContext());
        String macid = DeviceUtils.getDeviceId(AppUtils.getContext());

        String qid = PreferenceUtils.getString(AppUtils.getContext(),
                "app_qid", (String) null);

        String signature = AppConfig.appCode;


        ApiService infoService = ApiClient.create(ApiService.class);
        Call<ResponseBody> call = infoService.submitNewsFeedback(ApiUrls.newsOperateCloseUrl, action,
                newsEntity.getType(), null, newsEntity.getUrl(), newsEntity.getHotnews(),
                newsEntity.getIsJian(), newsEntity.getRecommendtype(), newsEntity.getPageidx(),
                newsEntity.getNewsidx(), position + "", null, BaseApplication.newsSource, userId,
                channelCode, version, deviceid, qid, signature, macid, lang,
                DeviceInfo.getBrand(),
                DeviceInfo.getDeviceModel(),
                DeviceInfo.getResolution());

        // enqueue returns at once, and both callbacks are empty, so the outcome is never seen by
        // the caller and nothing is retried.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
