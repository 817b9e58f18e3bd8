/*
 * Keeps the user's channel list in step with the server. downloadChannels fetches the raw list on
 * a background task and hands the text to a listener on the UI thread. parseTitles turns that text
 * into TitleInfo objects. uploadChannels turns TitleInfo objects back into one JSON array and
 * posts it in the background. uploadChannels reuses this instance's buffer and field map on every
 * call.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.eastfirst.common.data.http.BaseChannelListener;
import com.cyralin.eastfirst.common.data.http.request.SyncHttpClient;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSyncHelper {

    /**
     * Used by uploadChannels to build the JSON array text, and emptied at the start of each
     * upload.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Created on the first upload and cleared before each item, so the map holds only the current
     * TitleInfo's fields.
     */
    private Map<String, String> fieldMap;

    /**
     * Obtained once when the helper is built; uploadChannels checks it for null and for an online
     * session before it sends anything.
     */
    private AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());

    /**
     * The request is sent even when listener is null; only the callbacks are skipped. A non-null
     * response with non-empty text calls onSuccess. A null response or empty text calls onFailure.
     * Both are posted to the UI thread.
     */
    public void downloadChannels(Context context, final BaseChannelListener listener){
        // Taken from the passed context's manager, not the field, and captured before the
        // background task starts.
        final String accid = AccountManager.getInstance(context).getAccid();

        final List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.clear();
        // Only the authentication parameters built from accid go into the request.
        RequestParamsHelper.addAuthParams(data, accid);


        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This is a blocking post, so it runs inside the executor task and not on the
                // caller's thread.
                SyncHttpClient.Response realResponse=SyncHttpClient.post(UrlConstants.getUrl,data);

                if (listener != null) {
                    if (realResponse != null) {
                        final String resultStr = realResponse.getResult();
                        if (!TextUtils.isEmpty(resultStr)) {
                            Log.e("chnlog", "accid="+accid+"DOWN=" + resultStr);
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(resultStr);
                                }
                            });
                        } else {
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure();
                                }
                            });
                        }
                    } else {
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure();
                            }
                        });
                    }
                }
            }
        });
    }




    /**
     * Returns an empty list for null or empty input, or when there is no info key. Malformed JSON
     * throws JSONException, and an array element that is not an object throws ClassCastException.
     */
    public ArrayList<TitleInfo> parseTitles(String result) throws JSONException {
        ArrayList<TitleInfo> list = new ArrayList<>();

        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.has("info")) {
                // info is read as text and then parsed again as an array, so it works whether the
                // server sends a string or an array value.
                String info = jsonObject.getString("info");
                if (!TextUtils.isEmpty(info)) {
                    JSONArray jsonArray = new JSONArray(info);
                    String value;
                    for (int i = 0; i < jsonArray.length(); i++) { // 遍历jsonArray
                        JSONObject chnInfo = (JSONObject) jsonArray.get(i);
                        TitleInfo title = new TitleInfo();

                        if (chnInfo.has("type")) {
                            value = chnInfo.getString("type");
                            title.setType(value);
                        }
                        if (chnInfo.has("name")) {
                            value = chnInfo.getString("name");
                            title.setName(value);
                        }
                        if (chnInfo.has("url")) {
                            value = chnInfo.getString("url");
                            title.setUrl(value);
                        }
                        if (chnInfo.has("maintype")) {
                            value = chnInfo.getString("maintype");
                            title.setMaintype(value);
                        }
                        if (chnInfo.has("showbadge")) {
                            boolean showbadge = chnInfo.getBoolean("showbadge");
                            title.setShowbadge(showbadge);
                        }
                        // An item is kept only if it has columntype and a non-empty type. For
                        // example, {"type":"news","name":"Top"} with no columntype is dropped.
                        if (chnInfo.has("columntype")) {
                            int columntype = chnInfo.getInt("columntype");
                            title.setColumntype(columntype);
                            if (!TextUtils.isEmpty(title.getType())) {
                                list.add(title);
                            }
                        }
                        // This runs after the item may already be in the list. The list holds the
                        // same object, so the isgps value still reaches it.
                        if (chnInfo.has("isgps")) {
                            Object obj = chnInfo.get("isgps");
                            // An isgps value with empty text is skipped, so getInt is never called
                            // on it.
                            if (obj != null && obj.toString().length() > 0) {
                                int isgps = chnInfo.getInt("isgps");
                                title.setIsgps(isgps);
                            }
                        }
                    }
                }
            }
        }

        return list;
    }



    /**
     * Sends nothing unless the account is online and list has at least one entry. The server's
     * reply is only logged.
     */
    public void uploadChannels(final List<TitleInfo> list) {
        final List<NameValuePair> data = new ArrayList<NameValuePair>();
        if (accountManager != null && accountManager.isOnLine()) {
            final String accid = accountManager.getAccid();

            data.clear();
            RequestParamsHelper.addAuthParams(data, accid);

            List<String> jsonList = new ArrayList<>();

            buffer.delete(0, buffer.length());
            if (list != null && list.size() != 0) {
                for (int index = 0; index < list.size(); index++) {
                    if (fieldMap == null) {
                        fieldMap = new HashMap<>();
                    }
                    TitleInfo ti = list.get(index);
                    fieldMap.clear();

                    fieldMap.put("type", ti.getType());
                    fieldMap.put("name", ti.getName());
                    fieldMap.put("url", ti.getUrl());
                    fieldMap.put("maintype", ti.getMaintype());
                    // Numbers and booleans are stored as strings, so Gson writes them quoted, for
                    // example "columntype":"2" and "showbadge":"true".
                    fieldMap.put("columntype", String.valueOf(ti.getColumntype()));
                    fieldMap.put("showbadge", String.valueOf(ti.isShowbadge()));
                    fieldMap.put("isgps", String.valueOf(ti.getIsgps()));

                    jsonList.add(new com.google.gson.Gson().toJson(fieldMap));

                    String name = list.get(index).getName();
                    buffer.append(name);
                }
                // Empties the buffer so that it holds only the array text built below.
                buffer.delete(0, buffer.length());
                // 手工拼接成 JSON 数组
                for (int i = 0; i < jsonList.size(); i++) {
                    // For three items a, b and c, the loop writes "[a,", then "b,", then "c]",
                    // giving [a,b,c]. A single item becomes [a].
                    if (jsonList.size() == 1) {
                        buffer.append("[" + jsonList.get(i) + "]");
                    } else if (i == 0) {
                        buffer.append("[" + jsonList.get(i) + ",");
                    } else if (i == jsonList.size() - 1) {
                        buffer.append(jsonList.get(i) + "]");
                    } else {
                        buffer.append(jsonList.get(i) + ",");
                    }
                }
                final String up = buffer.toString();
                Log.e("chnlog", "accid="+accid +"up=" + up);
                // The whole array goes in one info form field, alongside the auth parameters.
                data.add(new BasicNameValuePair("info", up));

                for (int i = 0; i < data.size(); i++) {
                    NameValuePair nvp = data.get(i);
                }

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the executor. A null or empty response is silently ignored.
                        SyncHttpClient.Response realResponse=SyncHttpClient.post(UrlConstants.putUrl,data);

                        if (realResponse != null) {
                            String resultStr = realResponse.getResult();
                            if (!TextUtils.isEmpty(resultStr)) {
                                Log.e("chnlog", "频道上传成功"+resultStr);
                            }
                        }
                    }
                });
            }
        }
    }

}
