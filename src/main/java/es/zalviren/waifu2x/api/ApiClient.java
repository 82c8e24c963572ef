package es.zalviren.waifu2x.api;

import java.util.concurrent.TimeUnit;

import es.zalviren.waifu2x.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit clients of both services. WaifuV1 and WaifuV2 poll for at most
 * REQUEST_TIMEOUT seconds, and every request is given the same time.
 */
public class ApiClient {

    public static final int REQUEST_TIMEOUT = 60;

    /**
     * Redirects are followed, which WaifuV2 needs to read the hash and handle from the final URL.
     */
    private static OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
    }

    /**
     * V1 answers JSON, read with Gson.
     */
    public static Retrofit getV1Client() {
        return new Retrofit.Builder()
                .baseUrl(Constants.URL.V1.BASE_URL)
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * V2 bodies are kept as raw text: statusjson answers either "false" or JSON that WaifuV2
     * parses itself.
     */
    public static Retrofit getV2Client() {
        return new Retrofit.Builder()
                .baseUrl(Constants.URL.V2.BASE_URL)
                .client(getHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
