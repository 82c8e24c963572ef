/*
 * Runs one image job against the first server API and saves its result. upload sends the picked
 * file as a multipart request and hands the returned hash to startStatusChecks. startStatusChecks
 * polls once per second on the main looper until the server reports the job finished or the
 * timeout passes, then records the hash in WaifuApplication.sCurrentImage. download later fetches
 * the result through Glide, writes it to the public Downloads folder and reports the outcome in a
 * snackbar. All state is static, so the request fields hold only the latest job, and onDestroy
 * cancels it.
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

import es.zalviren.waifu2x.Constants;
import es.zalviren.waifu2x.R;
import es.zalviren.waifu2x.WaifuApplication;
import es.zalviren.waifu2x.activities.form.ResultActivity;
import es.zalviren.waifu2x.api.ApiClient;
import es.zalviren.waifu2x.api.interfaces.ApiServiceV1;
import es.zalviren.waifu2x.api.responses.StatusResponseV1;
import es.zalviren.waifu2x.api.responses.UploadImageResponse;
import es.nutsoftware.utils.file.FileUtils;
import es.nutsoftware.utils.file.PathUtil;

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

public class WaifuV1 {

    /**
     * Created once when the class loads, from the V1 Retrofit client of ApiClient.
     */
    private static ApiServiceV1 mApiServiceV1 = ApiClient.getV1Client().create(ApiServiceV1.class);
    /**
     * Pending upload, kept so onDestroy can dispose it; both of its callbacks reset it to null.
     */
    private static DisposableSingleObserver mUploadRequest;
    /**
     * Pending status poll, also disposed by onDestroy and reset to null by its callbacks and by
     * the timeout branch.
     */
    private static DisposableSingleObserver mStatusRequest;
    private static Logger mLogger = LoggerFactory.getLogger(WaifuV1.class);
    /**
     * Bound to the main looper, so the delayed polls run on the same thread as the request
     * callbacks; onDestroy removes every message it holds.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Time of the first poll of the current job in epoch milliseconds, or 0 before it; upload
     * resets it so each job starts a fresh timeout window.
     */
    private static long mFirstStatusCheck;

    /**
     * Reports through response: onSuccess(null) once the server marks the image finished, and
     * onError on a failed request, a missing body, a timeout or an exception thrown while building
     * the request.
     */
    public static void upload(Context context,
                              Uri file,
                              int noise,
                              boolean resize,
                              DisposableSingleObserver<Void> response) {
        try {
            mLogger.info("Un usuario ha seleccionado la V1");
            mFirstStatusCheck = 0;
            // Resolving the Uri to a file path and building the body can throw; the outer catch
            // turns that into response.onError, and nothing is sent.
            File originalFile = new File(PathUtil.getPath(context, file));
            String mediaType = context.getContentResolver().getType(file);
            // A Uri whose MIME type the resolver cannot report is sent as image/png.
            if (mediaType == null) mediaType = "image/png";
            RequestBody requestFile = RequestBody.create(MediaType.parse(mediaType),
                    originalFile);
            // The server reads the image from the form part named file, under the file's own name.
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", originalFile.getName(), requestFile);
            // The request runs on the io scheduler and its callbacks return to the main thread,
            // where startStatusChecks and its handler also run.
            mUploadRequest = mApiServiceV1.uploadImage(body, noise, resize)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<UploadImageResponse>>() {
                        @Override
                        public void onSuccess(Response<UploadImageResponse> value) {
                            // Cleared before anything else so a later onDestroy does not dispose a
                            // request that has already answered.
                            mUploadRequest = null;
                            try {
                                // Retrofit gives a null body for a non-2xx reply, which fails the
                                // job; otherwise the reply's hash starts the polling.
                                if (value.body() != null) {
                                    startStatusChecks(value.body().hash, response);
                                } else {
                                    response.onError(new Exception("Response does not contain " +
                                            "the hash"));
                                    mUploadRequest = null;
                                }
                            } catch (Exception e) {
                                response.onError(e);
                                mUploadRequest = null;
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
        // Glide fetches the result as a Bitmap from the V1 GET template, with {type} set to PNG
        // when format starts with .png and to JPEG otherwise; for example, format .jpg fills in
        // JPEG.
        Glide.with(context)
                .asBitmap()
                .load(Constants.URL.V1.GET
                                .replace("{hash}", hash)
                                .replace("{type}",
                                        format.startsWith(".png") ? "PNG" : "JPEG"))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap>
                                                        transition) {
                        try {
                            File folder = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            File image = FileUtils.getFileWithoutDuplicates(new File(folder,
                                    name + format), 0);
                            // Quality 100, in the format picked by the same .png test as the URL;
                            // try-with-resources closes the stream even if compress throws.
                            try (FileOutputStream out = new FileOutputStream(image)) {
                                resource.compress(format.startsWith(".png") ? Bitmap.CompressFormat.PNG :
                                        Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                            }
                            // The original is deleted only when the remove_original_image
                            // preference is true (default false); this inner catch keeps a failed
                            // delete from marking the saved download as failed.
                            try {
                                if (PreferenceManager.getDefaultSharedPreferences(context)
                                        .getBoolean("remove_original_image", false)) {
                                    FileUtils.delete(context, originalImage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // An exception from the listener also falls to the outer catch and
                            // shows the error snackbar, even though the file was already written.
                            listener.onFileDownloaded(image);
                            showDownloadResult(context, view, true, image);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showDownloadResult(context, view, false, null);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed fetch shows the same error snackbar as a failed write, and the
                        // listener is not called.
                        showDownloadResult(context, view, false, null);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Makes one status request per call and, while the job is unfinished, schedules itself again
     * one second later; all calls of a job share the window that starts at mFirstStatusCheck.
     */
    private static void startStatusChecks(String hash,
                                          DisposableSingleObserver<Void> response) {
        // Only the first poll of a job sets the start time, because upload put it back to 0.
        if (mFirstStatusCheck == 0) mFirstStatusCheck = System.currentTimeMillis();
        // REQUEST_TIMEOUT is multiplied by 1000 to compare with elapsed milliseconds. If it were
        // 60, polling would continue for 60000 ms after the first poll, and the next call after
        // that would fail with Request timeout.
        if ((System.currentTimeMillis() - mFirstStatusCheck)
                <= (ApiClient.REQUEST_TIMEOUT * 1000)) {
            mStatusRequest = mApiServiceV1.checkStatus(hash)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<StatusResponseV1>>() {
                        @Override
                        public void onSuccess(Response<StatusResponseV1> value) {
                            mStatusRequest = null;
                            if (value.body() != null) {
                                if (value.body().finished) {
                                    mLogger.info("V1 ha funcionado.");
                                    // The finished hash becomes the current image before the
                                    // caller hears of success.
                                    WaifuApplication.sCurrentImage = hash;
                                    response.onSuccess(null);
                                } else {
                                    // Not finished yet, so poll again in 1000 ms through the
                                    // main-looper handler, where onDestroy can still drop the
                                    // pending poll.
                                    mHandler.
                                            postDelayed(() -> startStatusChecks(hash, response),
                                                    1000);
                                }
                            } else {
                                // A null body ends the polling with an error instead of retrying.
                                response.onError(new Exception("Response does not contain the image"));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            response.onError(e);
                            mStatusRequest = null;
                        }
                    });
        } else {
            response.onError(new Exception("Request timeout"));
            mStatusRequest = null;
        }
    }

    /**
     * Shows a long snackbar with the download outcome; on success it also asks the media scanner
     * to index the file and offers an Open action.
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
            // .file.provider with paths that cover the file; such a throw reaches the outer catch
            // in download.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".file.provider", image);
            MediaScannerConnection.scanFile(context,
                    new String[]{image.getAbsolutePath()}, new String[]{"image/*"},
                    null);
            snackbar.setAction(R.string.open, v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/*");
                // NEW_TASK lets the start work from a context that is not an activity, and the
                // read grant lets the viewer open the content Uri.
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
