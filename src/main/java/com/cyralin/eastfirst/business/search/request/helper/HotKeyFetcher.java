/*
 * Requests the hot search keywords from ApiUrls.hotWordsUrl on an io thread and hands the result,
 * unchanged, to the caller's subscriber on the main thread.
 */
package com.cyralin.eastfirst.business.search.request.helper;

import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.business.search.data.HotkeyWordsInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;

public class HotKeyFetcher {

    String hotkeyUrl = ApiUrls.hotWordsUrl;

    public void fetchHotkeys(BaseRxSubscriber<HotkeyWordsInfo> subscriber){
        ApiClient.create(ApiService.class)
                .getHotKeywords(hotkeyUrl)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<HotkeyWordsInfo, HotkeyWordsInfo>() {
                    @Override
                    public HotkeyWordsInfo call(HotkeyWordsInfo hotkeyWordsInfo) {
                        // This identity map passes the response through untouched.
                        return hotkeyWordsInfo;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        // This logs right after subscribing, before any response arrives, because the request runs
        // asynchronously.
        Logger.debug("GetHotKeyWoldsHelper.getUrl()=" + hotkeyUrl);
    }
}
