/*
 * Fetches a city's weather asynchronously and delivers it as a local broadcast with action
 * get_weather, carrying the parsed WeatherInfo and the given city name.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cyralin.eastfirst.common.domain.model.WeatherInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherFetcher {

    public static void fetchWeather(final Context context, String cityCode, final String cityName) {
        ApiService service = ApiClient.createService(ApiService.class);
        // The cityCode is formatted into a fixed address, with one request per call.
        Call<WeatherInfo> call = service
                .getWeather(String.format("http://forecast.example/data/city/%s.js", cityCode));
        call.enqueue(new Callback<WeatherInfo>() {
            @Override
            public void onResponse(Call<WeatherInfo> call, Response<WeatherInfo> response) {

                // Retrofit also calls onResponse for HTTP error replies, whose body is null. Those
                // replies send no broadcast, and neither do failures reaching onFailure, so
                // listeners receive nothing in those cases.
                if (response != null && response.body() != null) {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent intent = new Intent();
                    intent.setAction("get_weather");
                    intent.putExtra("response", response.body());
                    intent.putExtra("cityName", cityName);
                    localBroadcastManager.sendBroadcast(intent);
                }

            }

            @Override
            public void onFailure(Call<WeatherInfo> call, Throwable t) {

            }
        });
    }
}
