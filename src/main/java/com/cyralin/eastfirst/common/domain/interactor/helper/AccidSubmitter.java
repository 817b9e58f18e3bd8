/*
 * Posts the given accid as one "accid" form field to ApiUrls.SUBMIT_ACCID and hands the reply to a
 * DefaultHttpCallback. ThirdPartyLoginRequest calls it after a successful login reply whose
 * requestType is 8.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.http.DefaultHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.HttpPostTask;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccidSubmitter {

    public void sendAccid(Context context, String accid) {
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("accid", accid));
        String url = ApiUrls.SUBMIT_ACCID;
        HttpPostTask httpPostTask = new HttpPostTask(context, url, params);
        // The log is written after the task is built and before execute, so the URL and fields
        // appear in the log even if sending then fails.
        LogUtils.log(url, params);
        httpPostTask.execute(new DefaultHttpCallback(context.getApplicationContext(), url));

    }

}
