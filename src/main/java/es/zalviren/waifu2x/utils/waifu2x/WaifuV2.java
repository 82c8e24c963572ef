/*
 * Runs one image job against the second server API and saves its result. upload posts the file,
 * then reads hash and handle from the query of the final request URL. A hash with no handle means
 * the image is already done, while a hash with a handle starts startStatusChecks.
 * startStatusChecks polls once per second until the JSON status says done, reports another state,
 * or the timeout passes. Each success path stores a hash in WaifuApplication.sCurrentImage.
 * download fetches hash plus format through Glide into the public Downloads folder, and onDestroy
 * cancels pending work held in the static fields.
 */
package es.zalviren.waifu2x.utils.waifu2x;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import es.zalviren.waifu2x.Constants;
import es.zalviren.waifu2x.R;
import es.zalviren.waifu2x.WaifuApplication;
import es.zalviren.waifu2x.activities.form.ResultActivity;
import es.zalviren.waifu2x.api.ApiClient;
import es.zalviren.waifu2x.api.interfaces.ApiServiceV2;
import es.zalviren.waifu2x.api.responses.StatusResponseV2;
import es.nutsoftware.utils.file.FileUtils;
import es.nutsoftware.utils.file.PathUtil;
import es.nutsoftware.utils.url.UrlHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class WaifuV2 {

    /**
     * Created once when the class loads, from the V2 Retrofit client.
     */
    private static ApiServiceV2 mApiServiceV2 = ApiClient.getV2Client().create(ApiServiceV2.class);
    /**
     * Pending upload, disposed by onDestroy and reset to null by both of its callbacks.
     */
    private static DisposableSingleObserver mUploadRequest;
    /**
     * Pending status poll; its callbacks and the timeout branch reset it to null.
     */
    private static DisposableSingleObserver mStatusRequest;
    private static Logger mLogger = LoggerFactory.getLogger(WaifuV2.class);
    /**
     * Main-looper handler for the delayed polls, so they run where the request callbacks arrive;
     * onDestroy clears it.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Epoch milliseconds of the first poll of the current job, 0 before it; upload resets it for
     * each new job.
     */
    private static long mFirstStatusCheck;

    public static void upload(Context context,
                              Uri file,
                              int noise,
                              boolean resize,
                              DisposableSingleObserver<Void> response) {
        try {
            mLogger.info("Un usuario ha seleccionado la V2");
            mFirstStatusCheck = 0;
            // Any exception while resolving the path or building the body reaches the outer catch
            // and response.onError, and nothing is sent.
            File originalFile = new File(PathUtil.getPath(context, file));
            String mediaType = context.getContentResolver().getType(file);
            // A Uri whose MIME type the resolver cannot report is sent as image/png.
            if (mediaType == null) mediaType = "image/png";
            RequestBody requestFile = RequestBody.create(MediaType.parse(mediaType),
                    originalFile);
            // This API takes the image in the form part named img.
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("img", originalFile.getName(), requestFile);
            // resize becomes the scale factor sent to the server: true sends 2, false sends 1.
            mUploadRequest = mApiServiceV2.uploadImage(body, noise, (resize ? 2 : 1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> value) {
                            mUploadRequest = null;
                            // raw().request() is the last request OkHttp made, so after redirects
                            // this is the final URL, whose query carries hash and handle; the
                            // String body itself is not read.
                            String finalUrl = value.raw().request().url().toString();
                            String hash = UrlHelper.getUrlParameter(finalUrl, "hash");
                            String handle = UrlHelper.getUrlParameter(finalUrl, "handle");
                            // The checks treat an empty parameter as absent. A hash alone means
                            // the image is ready at once, a hash with a handle needs polling, and
                            // no hash fails the job.
                            if (!hash.isEmpty() && handle.isEmpty()) {
                                mLogger.info("V2 ha funcionado. " +
                                        Constants.URL.V2.IMAGE_BASE + hash + ".png");
                                // Here the URL hash is stored directly; after polling, the hash
                                // from the status reply is stored instead.
                                WaifuApplication.sCurrentImage = hash;
                                response.onSuccess(null);
                            } else if (!hash.isEmpty()) {
                                startStatusChecks(hash, handle, response);
                            } else {
                                response.onError(new Exception("Response does not contain " +
                                        "the hash"));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            response.onError(e);
                            mUploadRequest = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            response.onError(e);
        }
    }

    public static void download(Context context,
                                Uri originalImage,
                                View view,
                                String name,
                                String format,
                                String hash,
                                ResultActivity.OnFileDownloadedListener listener) {
        // Glide loads the string hash followed by format as the image source and decodes it as a
        // Bitmap; unlike WaifuV1, no URL template is filled in.
        Glide.with(context)
                .asBitmap()
                .load(hash + format)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap>
                                                        transition) {
                        try {
                            // Output goes to the shared public Downloads folder, created when
                            // missing.
                            File folder = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            File image = FileUtils.getFileWithoutDuplicates(new File(folder,
                                    name + format), 0);
                            // Quality 100, PNG when format starts with .png and JPEG otherwise;
                            // try-with-resources closes the stream even when compress throws.
                            try (FileOutputStream out = new FileOutputStream(image)) {
                                resource.compress(format.startsWith(".png") ? Bitmap.CompressFormat.PNG :
                                        Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                            }
                            // The original is deleted only when the remove_original_image
                            // preference is set (default false); a failed delete is caught here so
                            // the saved file still counts as a success.
                            try {
                                if (PreferenceManager.getDefaultSharedPreferences(context)
                                        .getBoolean("remove_original_image", false)) {
                                    FileUtils.delete(context, originalImage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If the listener throws, the outer catch shows the error snackbar
                            // although the file was written.
                            listener.onFileDownloaded(image);
                            showDownloadResult(context, view, true, image);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showDownloadResult(context, view, false, null);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed fetch reports failure without calling the listener.
                        showDownloadResult(context, view, false, null);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Sends one status request per call and reschedules itself one second later while the job is
     * queued or running; every call of a job shares the timeout window that starts at
     * mFirstStatusCheck.
     */
    private static void startStatusChecks(String hash,
                                          String handle,
                                          DisposableSingleObserver<Void> response) {
        // Only the first poll of a job sets the start, because upload put it back to 0.
        if (mFirstStatusCheck == 0) mFirstStatusCheck = System.currentTimeMillis();
        // REQUEST_TIMEOUT is treated as seconds and multiplied by 1000 to compare with elapsed
        // milliseconds. If it were 60, the first call made more than 60000 ms after the first poll
        // would fail with Request timeout.
        if ((System.currentTimeMillis() - mFirstStatusCheck)
                <= (ApiClient.REQUEST_TIMEOUT * 1000)) {
            mStatusRequest = mApiServiceV2.getStatus(hash, handle)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> value) {
                            // Cleared first so onDestroy does not dispose a request that has
                            // already answered.
                            mStatusRequest = null;
                            if (value.body() != null) {
                                String body = value.body();

                                // A body of "false", ignoring case and surrounding whitespace,
                                // means the job is not ready yet. Any other body is parsed as
                                // StatusResponseV2 JSON; one that is not a status fails the job.
                                if (body.trim().equalsIgnoreCase("false"))
                                    mHandler.
                                            postDelayed(() -> startStatusChecks(hash,
                                                            handle, response),
                                                    1000);
                                else try {
                                    // A new Gson parses each reply. Malformed JSON, or a reply
                                    // with no status field, throws here or on the next line and
                                    // reaches the catch as an error.
                                    StatusResponseV2 status =
                                            new Gson().fromJson(body, StatusResponseV2.class);
                                    // done stores the hash field of the status reply, not the
                                    // polling hash, before telling the caller of success.
                                    if (status.status.equalsIgnoreCase("done")) {
                                        mLogger.info("V2 ha funcionado. " +
                                                Constants.URL.V2.IMAGE_BASE + hash + ".png");
                                        WaifuApplication.sCurrentImage = status.hash;
                                        response.onSuccess(null);
                                    } else if (status.status.equalsIgnoreCase("running")
                                            || status.status.equalsIgnoreCase("queued")) {
                                        mHandler.
                                                postDelayed(() -> startStatusChecks(hash,
                                                                handle, response),
                                                        1000);
                                    } else {
                                        response.onError(new Exception("Invalid " +
                                                "response status"));
                                    }
                                } catch (Exception e) {
                                    response.onError(e);
                                }
                            } else {
                                // A null body, as Retrofit gives for a non-2xx reply, ends the
                                // polling with an error.
                                response.onError(new Exception("Response does not contain the" +
                                        " image"));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            response.onError(e);
                            mStatusRequest = null;
                        }
                    });
        } else {
            // Past the window no request is sent and the job fails.
            response.onError(new Exception("Request timeout"));
            mStatusRequest = null;
        }
    }

    /**
     * Same as WaifuV1.
     */
    private static void showDownloadResult(Context context,
                                           View view,
                                           boolean success,
                                           File image) {
        Snackbar snackbar = Snackbar.make(view,
                success ? R.string.download_successful : R.string.error_downloading,
                Snackbar.LENGTH_LONG);
        if (success) {
            // getUriForFile throws unless a FileProvider is registered under the package name plus
            // .file.provider with paths covering the file; that throw reaches the outer catch in
            // download.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".file.provider", image);
            // The media scanner indexes the new file so other apps can list it.
            MediaScannerConnection.scanFile(context,
                    new String[]{image.getAbsolutePath()}, new String[]{"image/*"},
                    null);
            snackbar.setAction(R.string.open, v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/*");
                // NEW_TASK allows starting from a context that is not an activity, and the read
                // grant lets the viewer open the content Uri.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            });
        }
        snackbar.show();
    }

    /**
     * Disposes whichever upload or status request is still in flight, and drops a status check
     * that waits for its turn.
     */
    public static void onDestroy() {
        if (mUploadRequest != null) mUploadRequest.dispose();
        if (mStatusRequest != null) mStatusRequest.dispose();
        mHandler.removeCallbacksAndMessages(null);
    }
}
