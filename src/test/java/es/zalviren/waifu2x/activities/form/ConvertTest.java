/*
 * End-to-end conversion tests against the local waifu2x server. A form converts a picture with V1
 * or V2, ResultActivity loads the result, and its save buttons write PNG or JPG files into
 * Downloads, which are read back and measured. Further tests drive failures to "Error uploading"
 * and check that a stopped form still finishes its job, while a destroyed one stops polling and
 * its progress timer. The server starts before each test, once per JVM, and any replaced status
 * answer is removed after each test.
 */
package es.zalviren.waifu2x.activities.form;

import static es.zalviren.waifu2x.Waifu2xTesting.click;
import static es.zalviren.waifu2x.Waifu2xTesting.idleUntil;
import static es.zalviren.waifu2x.Waifu2xTesting.picture;
import static es.zalviren.waifu2x.Waifu2xTesting.texts;
import static es.zalviren.waifu2x.activities.form.FormActivityTest.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import es.zalviren.waifu2x.WaifuApplication;
import es.zalviren.waifu2x.Waifu2xTesting;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    private final File mFolder = RuntimeEnvironment.getApplication().getCacheDir();
    /**
     * Public Downloads folder. Setup makes its parent the external storage, so the downloaders
     * write where save() reads.
     */
    private final File mDownloads =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    @Before
    public void startServer() throws Exception {
        Waifu2xTesting.startServer();
        // As on a device, Downloads lies in the external storage. FileProvider keeps its roots
        // for the JVM, while each test has its own storage folder.
        ShadowEnvironment.setExternalStorageDirectory(mDownloads.getParentFile().toPath());
        // Emptying the cached roots makes the next content uri resolve against this test's
        // external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void restoreStatus() {
        // Removes the context that answerStatus added, so the next test's status polls reach the
        // server's own handler.
        Waifu2xTesting.restoreStatus();
    }

    /** Taps convert and opens the ResultActivity that the form started. */
    private static ResultActivity convert(FormActivity form) throws InterruptedException {
        click(form.mButtonConvert);
        // The form starts ResultActivity only after the server has answered, so the test waits for
        // it. The form finishes itself at that point.
        idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertTrue(form.isFinishing());
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /** Taps a save button and reads back the file that it wrote into Downloads. */
    private BufferedImage save(ResultActivity result, View button, String name) throws Exception {
        click(button);
        File file = new File(mDownloads, name);
        // The snackbar text appears after the download listener has run, so waiting for it as well
        // ensures the file is fully written before ImageIO reads it.
        idleUntil(file::exists);
        idleUntil(() -> texts(result.getWindow().getDecorView()).contains("Image saved in Downloads"));
        return ImageIO.read(file);
    }

    @Test
    public void convertV1WithScaleShowsResultAndSavesPngAndJpgTwiceTheSize() throws Exception {
        // A 40x30 picture, which the scale option should turn into 80x60.
        Uri uri = picture(mFolder, "one.png", 40, 30);
        FormActivity form = form(new Intent().putExtra("uri", uri));
        // With the ads build flag at its default, the version switch starts unchecked, which gives
        // V1, as the version assertion below confirms.
        assertFalse(form.mSwitchVersion.isChecked());
        form.mSwitchScale.setChecked(true);
        click(form.mRadioNoiseReductionHigh);
        ResultActivity result = convert(form);
        assertEquals(View.VISIBLE, form.mImageLoading.getVisibility());
        assertEquals(1, WaifuApplication.sCurrentVersion);
        // The result loads asynchronously, so the test waits for a drawable before saving.
        idleUntil(() -> result.mImageResult.getDrawable() != null);

        BufferedImage png = save(result, result.mButtonSavePng, "one.png");
        assertEquals(80, png.getWidth());
        assertEquals(60, png.getHeight());
        // High noise reduction (a 5x5 blur) spreads the one-pixel line to about a fifth of its red.
        int red = 0;
        // Scans the inner 60x40 area, a 10-pixel border in from each edge, for the highest red
        // value. The line's colour 0xFF8800 has a red of 255, so an unblurred line would give 255,
        // while the accepted range of 21 to 69 matches a fifth.
        for (int x = 10; x < 70; x++) {
            for (int y = 10; y < 50; y++) red = Math.max(red, (png.getRGB(x, y) >> 16) & 0xFF);
        }
        assertTrue("red " + red, red > 20 && red < 70);
        BufferedImage jpg = save(result, result.mButtonSaveJpg, "one.jpg");
        assertEquals(80, jpg.getWidth());
        // A second save keeps the first file and takes a new name; the original stays.
        save(result, result.mButtonSavePng, "one (1).png");
        assertTrue(new File(mDownloads, "one.png").exists());
        assertTrue(new File(uri.getPath()).exists());

        View open = result.getWindow().getDecorView().findViewById(
                com.google.android.material.R.id.snackbar_action);
        click(open);
        Intent viewer = shadowOf(result).getNextStartedActivity();
        assertEquals("content", viewer.getData().getScheme());
    }

    @Test
    public void convertV2WithoutNoiseOrScaleKeepsThePictureAndRemovesTheOriginal() throws Exception {
        WaifuApplication.isBuiltWithAds = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("remove_original_image", true).commit();
        Uri uri = picture(mFolder, "two.png", 40, 30);
        byte[] original = Files.readAllBytes(new File(uri.getPath()).toPath());
        BufferedImage input = ImageIO.read(new ByteArrayInputStream(original));
        for (int repeat = 0; repeat < 2; repeat++) {
            // The second upload of the same picture and options is served at once, without a handle.
            Files.write(new File(uri.getPath()).toPath(), original);
            FormActivity form = form(new Intent().putExtra("uri", uri));
            assertTrue(form.mSwitchVersion.isChecked());
            click(form.mRadioNoiseReductionNone);
            ResultActivity result = convert(form);
            assertEquals(2, WaifuApplication.sCurrentVersion);
            BufferedImage png = save(result, result.mButtonSavePng,
                    repeat == 0 ? "two.png" : "two (1).png");
            assertFalse(new File(uri.getPath()).exists());
            // With no noise reduction and no scaling, every pixel of the 40x30 result must equal
            // the input.
            for (int x = 0; x < 40; x++) {
                for (int y = 0; y < 30; y++) {
                    assertEquals(input.getRGB(x, y), png.getRGB(x, y));
                }
            }
        }
    }

    @Test
    public void unreadableOrUnresolvablePictureOrBadStatusEndsInUploadError() throws Exception {
        // A file with a .png name holding only text, so it cannot be decoded as an image.
        File text = new File(mFolder, "text.png");
        Files.write(text.toPath(), "no picture".getBytes());
        // A picture from a provider whose file cannot be found fails before the request is made.
        Uri unresolvable = Uri.parse("content://com.example.gallery/images/1");
        // Two failing uris, each tried with V1 and V2, give four conversions. Each must end in the
        // error, and the chosen version is recorded even though the upload fails.
        for (Uri uri : new Uri[]{Uri.fromFile(text), unresolvable}) {
            for (boolean v2 : new boolean[]{false, true}) {
                assertUploadError(uri, v2);
                assertEquals(v2 ? 2 : 1, WaifuApplication.sCurrentVersion);
            }
        }
        // So does a V2 status reply that holds no status.
        Waifu2xTesting.answerStatus("{}");
        assertUploadError(picture(mFolder, "status.png", 20, 20), true);
    }

    /** A form for the picture with the version switch set, before anything is tapped. */
    private static ActivityController<FormActivity> formFor(Uri uri, boolean v2) {
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class,
                new Intent().putExtra("uri", uri)).setup();
        // Setting the switch after setup overrides the default that the build flag chose.
        controller.get().mSwitchVersion.setChecked(v2);
        return controller;
    }

    private static void assertUploadError(Uri uri, boolean v2) throws InterruptedException {
        FormActivity form = formFor(uri, v2).get();
        click(form.mButtonConvert);
        idleUntil(() -> texts(form.getWindow().getDecorView()).contains("Error uploading"));
        // The error hides the loading view again.
        assertEquals(View.GONE, form.mLoadingView.getVisibility());
    }

    @Test
    public void stoppedFormKeepsTheJobAndOpensTheResult() throws Exception {
        ActivityController<FormActivity> controller =
                formFor(picture(mFolder, "stop.png", 30, 20), true);
        FormActivity form = controller.get();
        click(form.mButtonConvert);
        // The screen goes off while the picture is being sent.
        controller.pause().stop();
        idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
    }

    @Test
    public void destroyedFormStopsPollingAndTheProgressTimer() throws Exception {
        // A status of "false" means the result is not ready, so the form keeps polling until it is
        // destroyed.
        AtomicInteger polls = Waifu2xTesting.answerStatus("false");
        ActivityController<FormActivity> controller =
                formFor(picture(mFolder, "destroy.png", 20, 30), true);
        FormActivity form = controller.get();
        click(form.mButtonConvert);
        idleUntil(() -> polls.get() == 1);
        // Once the answer is in, the next poll waits on the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // The progress bar's value at the moment of destruction, which must not change afterwards.
        double progress = form.mProgressBar.getProgress();
        // The timer ticks every 200 ms of real time, the polls come every second.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
        // Only the poll made before destruction was counted.
        assertEquals(1, polls.get());
        assertEquals(progress, form.mProgressBar.getProgress(), 0);
    }
}
