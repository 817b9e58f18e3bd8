package com.cyralin.eastfirst.business.search.request.helper;

import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.business.search.data.HotkeyWordsInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;

public class HotKeyFetcher {

    String hotkeyUrl = ApiUrls.HOT_KEYWORDS_URL;

    public void fetchHotkeys(BaseRxSubscriber<HotkeyWordsInfo> subscriber){
        ApiClient.create(ApiService.class)
                .getHotKeywords(hotkeyUrl)
                .b(e.g.a_2.c())
                .c(e.g.a_2.c())
                .a(new e.c.d_2<HotkeyWordsInfo, HotkeyWordsInfo>() {
                    @Override
                    public HotkeyWordsInfo call(HotkeyWordsInfo hotkeyWordsInfo) {
                        return hotkeyWordsInfo;
                    }
                })
                .a(e.a.b.a_2.a())
                .b(subscriber);
        Logger.debug("GetHotKeyWoldsHelper.getUrl()=" + hotkeyUrl);
    }
}
