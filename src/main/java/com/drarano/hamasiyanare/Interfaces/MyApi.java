/*
 * Retrofit endpoint definitions: three GET calls fetch JSON from relative paths resolved against
 * the client's base URL, and one streams any full URL as a raw body.
 */
package com.drarano.hamasiyanare.Interfaces;

import com.drarano.hamasiyanare.Modules.Apps;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface MyApi {

    @GET("admobid.json?dl=1")
    Call<ResponseBody> getAdsConfig();

    @GET("listappsmchilat.json?dl=1")
    Call<List<Apps>> getMyApps();



    @GET("Mp3Listchilat.json?dl=1")
    Call<ResponseBody> getArtistes();


    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String fileUrl);


}
