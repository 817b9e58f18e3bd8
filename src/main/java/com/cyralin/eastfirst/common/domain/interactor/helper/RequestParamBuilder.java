/*
 * Builds one tab-separated line of device, app and account fields and adds it to a request as the
 * "param" form field. The fields carry no names, so only their position identifies them: product
 * id, version, device id, qid, app sign, network name, "Android" plus the device model, account
 * id, app version name and screen size.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.AppVersionUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParamBuilder {



    protected void addParam(Context context, List<NameValuePair> params) {
        params.add(new BasicNameValuePair("param", buildParam(context)));

    }

    public static String buildParam(Context context){

        String pid  = AppConfig.PRODUCT_ID;
        String ver = AppConfig.VERSION;

        String deviceId = DeviceUtils.getDeviceId(context);

        // Read through the context from AppUtils, not the passed one. A missing qid is appended by
        // StringBuilder as the text "null".
        String qid = PreferenceUtils.getString(AppUtils.getAppContext(), "app_qid", null);
        String appSign = AppConfig.APP_SIGN;
        String netType =DeviceUtils.getNetworkName(context);
        String androidOs = "Android" + DeviceUtils.getDeviceModel();
        String wxh = DeviceUtils.getScreenSize(context);
        // Stays empty when there is no login info, which leaves two tabs next to each other in the
        // output.
        String uid ="";

        LoginInfo loginInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
        if (loginInfo != null) {
            uid = loginInfo.getAccid() +"";
        }

        String appver = AppVersionUtils.getVersionName(context);

        StringBuilder sb = new StringBuilder();

        sb.append(pid).append("\t").append(ver).append("\t").append(deviceId).append("\t")
                .append(qid).append("\t").append(appSign).append("\t").append(netType).append("\t")
                .append(androidOs).append("\t").append(uid).append("\t").append(appver).append("\t")
                .append(wxh);

        return sb.toString();

    }

}
