package com.cyralin.eastfirst.business.live.network;

import android.content.Context;

import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.eastfirst.common.domain.model.ContactResponseInfo;
import com.cyralin.eastfirst.common.domain.model.StatisticsModel;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 通讯录获取实现类
 */
public class ContactFetcher extends StatisticsModel {

    public ContactFetcher(Context context) {
        super(context);
    }

    /**
     * Blocking call, so it must run off the main thread. Returns null when any exception is
     * thrown. A non-2xx HTTP reply still comes back as a Response.
     */
    public Response<ContactResponseInfo> requestContact(String phone, String name) {
        Response<ContactResponseInfo> response = null;
        try {
            String url = ApiUrls.contactsUrl;
            ApiService apiService = ApiClient.create(ApiService.class);
            // When NumberUtils.isEmpty reports ttloginid empty, an empty string is sent in its
            // place.
            String ttLoginid = NumberUtils.isEmpty(ttloginid) ? "" : ttloginid;
            Call<ContactResponseInfo> call = apiService.uploadContacts(url, ime, ttLoginid, phone, name);
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
