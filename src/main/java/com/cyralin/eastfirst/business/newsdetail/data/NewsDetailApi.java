/*
 * Retrofit interface whose one call form-posts a news URL, a type and a parameter string to any
 * given endpoint and emits the raw response body.
 */
package com.cyralin.eastfirst.business.newsdetail.data;

import rx.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface NewsDetailApi {
    @FormUrlEncoded
    @POST
    Observable<String> postUrlParams(@Url String url, @Field("url") String newsUrl, @Field("type") String type, @Field("param") String paramStr);
}
