/*
 * Declares the Retrofit calls for the first server API. The multipart upload sends the image file
 * with denoise and scale parts and replies with a hash. The status poll is queried by that hash.
 * Each call yields one RxJava Single that wraps the full Retrofit Response.
 */
package es.zalviren.waifu2x.api.interfaces;

import es.zalviren.waifu2x.Constants;
import es.zalviren.waifu2x.api.responses.StatusResponseV1;
import es.zalviren.waifu2x.api.responses.UploadImageResponse;

import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiServiceV1 {

    @Multipart
    @POST(Constants.URL.V1.UPLOAD)
    Single<Response<UploadImageResponse>> uploadImage(@Part MultipartBody.Part file,
                                                      @Part("denoise") Integer denoise,
                                                      @Part("scale") boolean scale);

    @GET(Constants.URL.V1.STATUS)
    Single<Response<StatusResponseV1>> checkStatus(@Query("hash") String hash);
}
