/*
 * Builds Retrofit service proxies against the base URL from the iptv.service.url property, using
 * Gson for JSON. Each createService call builds a new OkHttpClient from the shared static builder,
 * so any setting added to the builders applies to every service created after it.
 */
package com.garrelor.iptv.android.server;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
  /** The URL shortener both share paths post to; the iptv.shortener.url property points it elsewhere. */
  public static final String SHORTENER_URL = System.getProperty("iptv.shortener.url",
          "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY");

  private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(System.getProperty("iptv.service.url", "https://streambox.example"))
          .addConverterFactory(GsonConverterFactory.create());

  private static OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

  public static <S> S createService(Class<S> serviceClass) {
    // This sets the client on the shared Retrofit builder before building from it.
    Retrofit retrofit = retrofitBuilder.client(okHttpBuilder.build()).build();
    return retrofit.create(serviceClass);
  }
}
