/*
 * Sends the given accid to the server as a single "accid" form field in a POST to
 * ApiUrls.REPORT_ACCID. The response goes to a DefaultHttpCallback, and nothing is returned to the
 * caller.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.http.DefaultHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.HttpPostTask;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccidReporter {

    public void uploadAccid(Context context, String accid) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("accid", accid));
        String url = ApiUrls.REPORT_ACCID;
        // The callback gets the application context, not the passed one, so it does not keep a
        // short-lived context such as an Activity alive while the request runs.
        new HttpPostTask(context,url, params).execute(new DefaultHttpCallback(context.getApplicationContext(),url));
    }
}
