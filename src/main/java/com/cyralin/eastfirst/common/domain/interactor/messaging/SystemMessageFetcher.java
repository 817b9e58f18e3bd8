/*
 * Fetches the system message list by POSTing app and account identifiers to
 * ApiUrls.messageListUrl. A successful response is parsed into SystemMessageInfo objects that
 * replace MessageManager's list. It then notifies observers with code 152 and stores the refresh
 * time that MessageManager.scheduleRefresh measures from.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.content.Context;
import android.util.Log;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.BaseHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.HttpPostTask;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.MessageInfo;
import com.cyralin.eastfirst.common.domain.model.SystemMessageInfo;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageFetcher {	

	public SystemMessageFetcher() {		
	}
	class SystemMessageResponseHandler extends BaseHttpCallback {
		public SystemMessageResponseHandler(Context context, CommentCallback netCallback) {
			super(context, netCallback);
		}

		@Override
		public void onSuccess(JSONObject obj) throws JSONException {
			// A false status goes to handleFailure(-2) and leaves the stored list and the refresh
			// time unchanged.
			boolean status = obj.getBoolean("status");
			Log.e("tag","message==>" + obj);
			if (status) {
				List<MessageInfo> messages = new ArrayList<MessageInfo>();
				JSONArray messagesArray = obj.getJSONArray("msg_list");
				for (int i = 0; i < messagesArray.length(); i++) {
					JSONObject messageObj = messagesArray.getJSONObject(i);
					// id, url, title, content, show_time and show_detail are required. If one is
					// missing, a JSONException leaves onSuccess before any message is replaced.
					String id = messageObj.getString("id");
					String url = messageObj.getString("url");
					String title = messageObj.getString("title");
					String body = messageObj.getString("content");
					String time = messageObj.getString("show_time");
					int hasDetail = messageObj.getInt("show_detail");
					int need_add_userinfo = 0;
					// need_add_userinfo is optional. When it is absent or cannot be read as an
					// int, it stays 0.
					if (messageObj.has("need_add_userinfo")) {
						try {
							need_add_userinfo = messageObj.getInt("need_add_userinfo");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// When show_detail is 0, the message is stored with an empty URL.
					if (hasDetail == 0) {
						url = "";
					}
					MessageInfo message = new SystemMessageInfo(id, 0, title, body, false, time, "", url);
					message.setNeedAddUserInfo(need_add_userinfo);
					messages.add(message);
				}

				MessageManager manager = MessageManager.getInstance(context);
				manager.replaceMessages(messages);
				NotifyCenter.getInstance().notifyObservers(152);

				// The time is written only after the list is replaced, so a failed parse does not
				// reset the refresh timer.
				long nowtime = System.currentTimeMillis();
				PreferenceUtils.putLong(context, "message_refresh_time", nowtime);
				finish();
			} else {
				handleFailure(-2);
			}
		}
	}

	public void fetch(Context context, CommentCallback netCallback) {
		String version = DeviceUtils.getVersionName(context);
		// qid is null when app_qid was never stored.
		String key = PreferenceUtils.getString(AppUtils.getContext(), "app_qid", (String)null);
        String oem = AppConfig.oem;
        List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("appver", version));
		params.add(new BasicNameValuePair("qid", key));
        params.add(new BasicNameValuePair("oem", oem));
		params.add(new BasicNameValuePair("plantform", "Android"));
		// Logged-out users send an empty accid instead of leaving the field out.
		if(AccountManager.getInstance(context).isOnLine()) {
			params.add(new BasicNameValuePair("accid", AccountManager.getInstance(context).getAccid()));
		} else {
			params.add(new BasicNameValuePair("accid", ""));
		}
		String url = ApiUrls.messageListUrl;
		HttpPostTask task = new HttpPostTask(context, url, params);
		task.execute(new SystemMessageResponseHandler(context, netCallback));
	}
}
