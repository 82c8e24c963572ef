/*
 * Declares the Retrofit calls for the second server API. Both the upload and the status poll hand
 * back the raw body as a String. Scale is sent as an Integer, and the status is queried by hash
 * and handle.
 */
package es.zalviren.waifu2x.api.interfaces;

import es.zalviren.waifu2x.Constants;

import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiServiceV2 {

    @Multipart
    @POST(Constants.URL.V2.UPLOAD)
    Single<Response<String>> uploadImage(@Part MultipartBody.Part file,
                                         @Part("denoise") Integer denoise,
                                         @Part("scale") Integer scale);

    @GET(Constants.URL.V2.STATUS)
    Single<Response<String>> getStatus(@Query("hash") String hash,
                                       @Query("handle") String handle);
}
