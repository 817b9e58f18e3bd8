/*
 * Reports this device to the server. reportDevice posts the device IMEI and the given mid, plus
 * whatever addParam from RequestParamBuilder appends, to ApiUrls.facilityInUrl. The reply is
 * handled by a DefaultHttpCallback, and since the method returns nothing and takes no callback,
 * the caller gets no result.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.common.data.remote.http.DefaultHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.HttpPostTask;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceReportHelper extends RequestParamBuilder {

    public void reportDevice(Context context, String mid) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("ime", DeviceUtils.getImei(context)));
        params.add(new BasicNameValuePair("mid", mid));
        addParam(context, params);
        String deviceReportUrl = ApiUrls.facilityInUrl;
        HttpPostTask postTask = new HttpPostTask(context, deviceReportUrl, params);
        postTask.execute(new DefaultHttpCallback(context));
    }

}
