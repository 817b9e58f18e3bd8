/*
 * Fetches the current account's favorites from the server in four POST requests, one per content
 * type, and merges them into one list. fetchFavorites resets the shared completion state and
 * favoriteEntity, then starts the tasks. Each response reaches a FavoriteListCallback, which
 * parses the JSON array into FavoritesItems and files them on favoriteEntity by channel type. News
 * counts as loaded only after both the channel 0 and channel 3 responses have arrived. Once
 * beauty, news and video are all loaded, the combined list is saved through FavoriteManager and
 * handed to notifySuccess.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.http.HttpPostTask;
import com.cyralin.eastfirst.common.data.remote.http.BaseHttpCallback;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoriteManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.RequestParamBuilder;
import com.cyralin.eastfirst.common.domain.model.FavoriteEntity;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits addParam from RequestParamBuilder, which appends its shared request parameters.
 */
public class FavoriteLoader extends RequestParamBuilder{
	/**
	 * Completion flags for one fetch, written by the four callbacks and read together only in
	 * notifyIfComplete.
	 */
	private boolean newsLoaded = false;
	private boolean beautyLoaded = false;
	private boolean videoLoaded = false;
	/**
	 * Counts news-type responses (channels 0 and 3); news is complete once this reaches two.
	 */
	private int newsParts = 0;

	/**
	 * Holds the per-type lists of the current fetch and is replaced by every fetchFavorites call.
	 */
	public FavoriteEntity favoriteEntity;

	/**
	 * Needs a non-null context. Success is reported once per fetch, after the last of the four
	 * responses has been handled.
	 */
	public void fetchFavorites(Context context, CommentCallback callback) {
		favoriteEntity = new FavoriteEntity();
		newsLoaded = false;
		beautyLoaded = false;
		videoLoaded = false;
		newsParts = 0;
		// Tasks and callbacks hold the application context rather than the caller's.
		Context appContext = context.getApplicationContext();
		// Type strings map to channel numbers as zixun→0, tuji→3, meinv→1, video→2.
		HttpPostTask favoriteTask = buildFavoriteRequest(appContext, "zixun", callback);
		// Category is passed empty for every request, which leaves isComeFromServer false in
		// handleArray.
		favoriteTask.execute(new FavoriteListCallback(appContext, "", 0, callback));

		HttpPostTask favoriteTask3 = buildFavoriteRequest(appContext, "tuji", callback);
		favoriteTask3.execute(new FavoriteListCallback(appContext, "", 3, callback));

		HttpPostTask favoriteTask1 = buildFavoriteRequest(appContext, "meinv", callback);
		favoriteTask1.execute(new FavoriteListCallback(appContext, "", 1, callback));

		HttpPostTask favoriteTask2 = buildFavoriteRequest(appContext, "video", callback);
		favoriteTask2.execute(new FavoriteListCallback(appContext, "", 2, callback));
	}

	/**
	 * Builds one POST for a favorites type. It uses the account id from AccountManager's current
	 * login info plus the inherited common parameters.
	 */
	private HttpPostTask buildFavoriteRequest(Context context, String type, CommentCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("column", null));
		String accid = AccountManager.getInstance(context).getCurrentLoginInfo(context).getAccid();
        params.add(new BasicNameValuePair("ttaccid", accid));
        params.add(new BasicNameValuePair("type", type));
		addParam(context,params);
		String url = ApiUrls.collectionGetUrl;
		return new HttpPostTask(context, url, params);
	}

	/**
	 * Inner class, so it reads and writes the outer loader's flags and favoriteEntity; channelType
	 * picks the list a response fills.
	 */
	class FavoriteListCallback extends BaseHttpCallback {

		String category = "";
		int channelType;

		public FavoriteListCallback(Context context, String category, int channelType, CommentCallback callback) {
			super(context, callback);
			this.category = category;
			this.channelType = channelType;
		}

		@Override
		public void handleObject(JSONObject resultJson) throws JSONException {
		}

		/**
		 * A missing field keeps the default set at the top of the loop. A field present with the
		 * wrong type throws JSONException out of this method.
		 */
		@Override
		public void handleArray(JSONArray resultJson) throws JSONException {
			Log.e("tag","arrayresult===>" + resultJson);
			List<FavoritesItem> favoriteItems = new ArrayList<FavoritesItem>();
			Log.e("tag", "size==>" + resultJson.length());
			for (int i = 0; i < resultJson.length(); i++) {
				// Placeholder text for topic, source and pagedate when the server omits them.
				String topic = "未知";
				int tagbigpic = 0;
				String source = "未知";
				String pagedate = "未知";
				String url = "";
				String type = "";
				JSONObject newsJson = resultJson.getJSONObject(i);
				String column = newsJson.has("column") ? newsJson.getString("column") : "";
				if (newsJson.has("topic")) {
					topic = newsJson.getString("topic");
				}
				if (newsJson.has("bigpic")) {
					tagbigpic = newsJson.getInt("bigpic");
				}
				if (newsJson.has("source")) {
					source = newsJson.getString("source");
				}
				if (newsJson.has("pagedate")) {
					pagedate = newsJson.getString("pagedate");
				}
				if (newsJson.has("url")) {
					url = newsJson.getString("url");
				}
				if (newsJson.has("type")) {
					type = newsJson.getString("type");
				}
				int preload = 0;
				if (newsJson.has("preload")) {
					preload = newsJson.getInt("preload");
				}
				// Stays null when the key is absent but becomes an empty list when the key holds
				// an empty array; lbimg below follows the same rule.
				List<Image> miniimages = null;
				if (newsJson.has("miniimg")) {
					miniimages = new ArrayList<>();
					JSONArray minimgarray = newsJson.getJSONArray("miniimg");
					for (int index = 0; index < minimgarray.length(); index++) {
						JSONObject minimageimgobj = minimgarray.getJSONObject(index);
						String src = "";
						int imgwidth = 0;
						int imgheight = 0;
						if (minimageimgobj.has("src")) {
							src = minimageimgobj.getString("src");
						}
						if (minimageimgobj.has("imgwidth")) {
							imgwidth = minimageimgobj.getInt("imgwidth");
						}
						if (minimageimgobj.has("imgheight")) {
							imgheight = minimageimgobj.getInt("imgheight");
						}
						miniimages.add(new Image(imgwidth, imgheight, src));
					}
				}
				List<Image> imgs = null;
				if (newsJson.has("lbimg")) {
					imgs = new ArrayList<>();
					JSONArray imgarray = newsJson.getJSONArray("lbimg");
					for (int index = 0; index < imgarray.length(); index++) {
						JSONObject imgobj = imgarray.getJSONObject(index);
						String src = "";
						int imgwidth = 0;
						int imgheight = 0;
						if (imgobj.has("src")) {
							src = imgobj.getString("src");
						}
						if (imgobj.has("imgwidth")) {
							imgwidth = imgobj.getInt("imgwidth");
						}
						if (imgobj.has("imgheight")) {
							imgheight = imgobj.getInt("imgheight");
						}
						imgs.add(new Image(imgwidth, imgheight, src));
					}
				}
				// Fields the favorites response does not carry get fixed placeholder values here;
				// optional fields are applied afterwards through setters.
				TopNewsInfo topNewsInfo = new TopNewsInfo(pagedate, tagbigpic, imgs, miniimages, 0, "", source, "", topic, type, url, 0, 0, 0, 0, "-1", "",preload);

				if (newsJson.has("istuji")) {
					topNewsInfo.setIstuji(newsJson.getInt("istuji"));
				}

				if (newsJson.has("picnums")) {
					topNewsInfo.setPicnums(newsJson.getString("picnums"));
				}

				if (newsJson.has("videonews")) {
					topNewsInfo.setVideonews(newsJson.getString("videonews"));
				}

				if(newsJson.has("comment_count")){
					topNewsInfo.setComment_count(newsJson.getInt("comment_count"));
				}

				if(newsJson.has("videoalltime")){
					topNewsInfo.setVideoalltime(newsJson.getLong("videoalltime"));
				}

				if(newsJson.has("video_link")){
					topNewsInfo.setVideo_link(newsJson.getString("video_link"));
				}

				if(newsJson.has("issptopic")){
					topNewsInfo.setIssptopic(newsJson.getInt("issptopic"));
				}

				// Duplicates within one response are dropped using FavoritesItem equality; repeats
				// across different responses are not checked here.
				FavoritesItem favoritesItem = FavoriteManager.getInstance(context).createFavoritesItem(column, topNewsInfo);
				if (!favoriteItems.contains(favoritesItem)) {
					favoriteItems.add(favoritesItem);
				}
			}

			// With the empty category that fetchFavorites passes, this ends false and is forwarded
			// to saveFavorites.
			boolean isComeFromServer = true;
			if (TextUtils.isEmpty(category)) {
				isComeFromServer = false;
			}

			// 1: beauty list, 0 and 3: news list, anything else: video list
			if (channelType == 1) {
				beautyLoaded = true;
				favoriteEntity.setBeautyFavoriteList(favoriteItems);
			}else if(channelType == 0 || channelType == 3){
				// Example: channel 0 arrives → newsParts 1, not loaded; channel 3 arrives →
				// newsParts 2, loaded.
				newsParts++;
				newsLoaded = newsParts >= 2;
				favoriteEntity.setNewsFavoriteList(favoriteItems);
			}else{
				videoLoaded = true;
				favoriteEntity.setVideoFavoriteList(favoriteItems);
			}

			notifyIfComplete(isComeFromServer);
		}

		/**
		 * Runs after every response, and only the last of the four finds all flags true. The
		 * merge, save and notifySuccess therefore happen once per fetch, with items ordered
		 * beauty, news, video.
		 */
		private void notifyIfComplete(boolean isComeFromServer) {
			if (beautyLoaded && newsLoaded && videoLoaded) {
				List<FavoritesItem> favoriteItems = new ArrayList<FavoritesItem>();
				favoriteItems.addAll(favoriteEntity.getBeautyFavoriteList());
				favoriteItems.addAll(favoriteEntity.getNewsFavoriteList());
				favoriteItems.addAll(favoriteEntity.getVideoFavoriteList());
				FavoriteManager.getInstance(context).saveFavorites(favoriteItems, isComeFromServer);
				notifySuccess(favoriteItems);
			}
		}
	}

}
