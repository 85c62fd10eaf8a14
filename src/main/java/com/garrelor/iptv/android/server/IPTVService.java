/*
 * Retrofit declarations for the backend: per-country schedules parsed as JSON into EPGEvent lists,
 * raw downloads by full URL or by static path, and a JSON POST to any URL, which the shortener
 * uses.
 */
package com.garrelor.iptv.android.server;

import com.garrelor.iptv.android.epg.domain.EPGEvent;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface IPTVService {
  @GET("/api/schedules/{country}") Call<List<EPGEvent>> downloadEPG(@Path("country") String country);

  @GET Call<ResponseBody> downloadFileWithDynamicUrl(@Url String fileUrl);

  @GET("/static/{path}") Call<ResponseBody> downloadDemoPlaylist(@Path("path") String path);

  /**
   * The map is sent as JSON through the Gson converter.
   */
  @POST Call<ResponseBody> convertToShortUrl(@Url String url, @Body HashMap<String, Object> body);
}
