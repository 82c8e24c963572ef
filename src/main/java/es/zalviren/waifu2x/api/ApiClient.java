package es.zalviren.waifu2x.api;

import java.util.concurrent.TimeUnit;

import es.zalviren.waifu2x.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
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
     * V1 answers JSON, read with Gson.
     */
    public static Retrofit getV1Client() {
        return getClient(Constants.URL.V1.BASE_URL, GsonConverterFactory.create());
    }

    /**
     * V2 bodies are kept as raw text: statusjson answers either "false" or JSON that WaifuV2
     * parses itself.
     */
    public static Retrofit getV2Client() {
        return getClient(Constants.URL.V2.BASE_URL, ScalarsConverterFactory.create());
    }

    /**
     * Redirects are followed, which WaifuV2 needs to read the hash and handle from the final URL.
     */
    private static Retrofit getClient(String baseUrl, Converter.Factory converterFactory) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
