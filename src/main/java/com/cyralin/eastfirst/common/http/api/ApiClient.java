/*
 * Builds one Retrofit instance lazily and hands out service proxies from it; create, createService
 * and createRxService all go through create. The client uses a 15 s connect timeout and a 20 s
 * read timeout. Results can be returned as RxJava observables, and the String converter is
 * registered ahead of Gson so it is asked first about String types.
 */
package com.cyralin.eastfirst.common.http.api;

import com.cyralin.eastfirst.config.AppConfig;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 客户端。所有接口都用 @Url 传完整地址，基础地址取主接口域名。
 * A String result gets the raw body and a String part goes as text; other types go through Gson.
 */
public class ApiClient {

    private static Retrofit retrofit;

    /**
     * synchronized so two threads calling at once do not build two instances; after the first call
     * the host is fixed, so a later change to AppConfig.apiHost has no effect.
     */
    private static synchronized Retrofit retrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            String host = AppConfig.apiHost;
            // Retrofit needs a base URL, so an unset or empty host gets a placeholder and building
            // still succeeds.
            String baseUrl = host == null || host.isEmpty() ? "http://localhost/" : "http://" + host + "/";
            // Retrofit asks converter factories in the order they were added; Gson would accept
            // any type, String included, so the String factory must come first.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(new StringConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static <T> T create(Class<T> service) {
        return retrofit().create(service);
    }

    public static <T> T createService(Class<T> service) {
        return create(service);
    }

    public static <T> T createRxService(Class<T> service) {
        return create(service);
    }

    /**
     * 响应类型为 String 时直接返回正文
     */
    private static class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle the type, so Retrofit
            // moves on to the next factory, Gson.
            if (type != String.class) {
                return null;
            }
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // Reads the whole body into a string; ResponseBody.string() also closes the
                    // body.
                    return value.string();
                }
            };
        }

        /**
         * A String multipart part goes as plain text, not as a JSON string.
         */
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type != String.class) {
                return null;
            }
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) {
                    // Example: a String part "hi" is sent as the bare text hi, where Gson would
                    // send the quoted "hi".
                    return RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), value);
                }
            };
        }
    }
}
