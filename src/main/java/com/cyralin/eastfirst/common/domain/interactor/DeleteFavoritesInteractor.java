/*
 * Sends one server request that deletes a batch of favorites. When the server answers with stat 1,
 * it also deletes the same items from the local favorites store. deleteFavorites builds the form
 * fields (type, pipe-joined columns, account id and whatever addParam adds) and posts them.
 * DeleteFavoritesCallback reads the JSON reply and passes a boolean to the caller's
 * CommentCallback.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;
import android.util.Log;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.BaseHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.HttpPostTask;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoriteManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.RequestParamBuilder;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFavoritesInteractor extends RequestParamBuilder {

    public void deleteFavorites(Context context, List<FavoritesItem> favorites, CommentCallback back) {
        // An empty or null list sends nothing and never calls back, so back gets no answer in that
        // case.
        if (favorites == null || favorites.size() == 0) {
            return;
        }

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < favorites.size(); i++) {
            sb.append(favorites.get(i).getColumn()).append("|");
        }

        // The type field comes from the first item only, so the whole batch is sent under that
        // item's type. videonews "1" wins over a "meinv" type, and anything else is sent as
        // "zixun".
        TopNewsInfo topNewsInfo = favorites.get(0).getTopNewsInfo();
        String type = "zixun";
        String videonews = topNewsInfo.getVideonews();
        String actualType = topNewsInfo.getType();
        if ("1".equals(videonews)) {
            type = "video";
        } else if ("meinv".equals(actualType)){
            type = "meinv";
        }
        list.add(new BasicNameValuePair("type", type));

        // Drop the trailing separator
        sb.delete(sb.length() - 1, sb.length());
        // For columns "a" and "b" the loop builds "a|b|" and the trim leaves "a|b". The list is
        // non-empty here, so there is always a trailing separator to drop.
        list.add(new BasicNameValuePair("column", sb.toString()));

        String uid = AccountManager.getInstance(context).getCurrentLoginInfo(context).getAccid();
        list.add(new BasicNameValuePair("ttaccid", uid));
        Log.e("xxfigo", "?type=" + type + "&ttacid="+ uid+ "&column="
                + sb.toString());
        // addParam appends the shared request fields to the same list before it is posted.
        addParam(context, list);
        // The reply goes to DeleteFavoritesCallback, which holds the application context, the
        // original list and the caller's callback.
        new HttpPostTask(context, ApiUrls.collectionDeleteUrl, list)
                .execute(new DeleteFavoritesCallback(context.getApplicationContext(), favorites, back));
    }




    class DeleteFavoritesCallback extends BaseHttpCallback {

        List<FavoritesItem> favorites;

        public DeleteFavoritesCallback(Context context, List<FavoritesItem> favorites, CommentCallback back) {
            super(context, back);
            this.favorites = favorites;
        }

        @Override
        public void onResponse(JSONObject response) throws JSONException {
            Log.e("tag", "respnoseDelFavorite===>" + response);
            int stat = response.getInt("stat");
            // Only stat 1 touches the local store. The value reported is the store's own delete
            // result, so a server success followed by a failed local delete still reports false.
            // Any other stat reports false and leaves local data unchanged.
            if (stat == 1){
                boolean isSuccess = FavoriteManager.getInstance(context).delete(favorites);
                OnSucess(isSuccess);
            }else {
                OnSucess(false);
            }
        }
    }

}
