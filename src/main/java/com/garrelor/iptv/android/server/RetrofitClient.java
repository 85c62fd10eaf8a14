package com.garrelor.iptv.android.server;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
  private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl("https://streambox.example")
          .addConverterFactory(GsonConverterFactory.create());

  private static OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

  public static <S> S createService(Class<S> serviceClass) {
    Retrofit retrofit = retrofitBuilder.client(okHttpBuilder.build()).build();
    return retrofit.create(serviceClass);
  }
}
