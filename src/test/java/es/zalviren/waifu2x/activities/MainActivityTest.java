package es.zalviren.waifu2x.activities;

import static es.zalviren.waifu2x.Waifu2xTesting.click;
import static es.zalviren.waifu2x.Waifu2xTesting.idleUntil;
import static es.zalviren.waifu2x.Waifu2xTesting.picture;
import static es.zalviren.waifu2x.Waifu2xTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdView;

import es.zalviren.waifu2x.R;
import es.zalviren.waifu2x.WaifuApplication;
import es.zalviren.waifu2x.activities.form.FormActivity;
import es.zalviren.waifu2x.activities.preferences.PreferencesActivity;
import es.zalviren.waifu2x.activities.splash.SplashActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final File mFolder = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void splashOpensMainAfterItsDelay() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing has started at 1400 ms and MainActivity has after 100 ms more, so the splash
        // starts it between 1400 and 1500 ms after setup and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainShowsSectionsUnderToolbarWithoutTitleAndBannerInAdsBuild() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The toolbar is set up with an empty title, and texts() collects every label under each
        // section.
        assertEquals("", main.getSupportActionBar().getTitle());
        assertEquals("[Select image]", texts(main.mButtonSelectImage).toString());
        assertEquals("[Go pro]", texts(main.mButtonGoPro).toString());
        assertEquals("[Patreon]", texts(main.mButtonPatreon).toString());
        assertTrue(WaifuApplication.isBuiltWithAds);
        assertTrue(main.mContainerAd.getChildAt(0) instanceof AdView);
    }

    @Test
    public void goProAndPatreonOpenTheirPages() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // getNextStartedActivity consumes intents in launch order, so after the second tap it
        // returns that tap's intent.
        click(main.mButtonGoPro);
        assertEquals(Uri.parse("market://details?id=es.nutsoftware.waifu2x"),
                shadowOf(main).getNextStartedActivity().getData());
        click(main.mButtonPatreon);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.patreon.com/example-creator", browser.getDataString());
    }

    @Test
    public void menuOpensPreferencesWhoseSwitchIsStored() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.option_preferences);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent)
                .setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) preferences
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The list has no parent layout to size it, so it is measured and laid out by hand.
        // Without this pass no rows exist and getChildAt returns null.
        fragment.getListView().measure(0, 0);
        fragment.getListView().layout(0, 0, 1000, 2000);
        // The row at index 2 toggles "remove_original_image" from its default of false, and the
        // assertion reads the stored true.
        fragment.getListView().getChildAt(2).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(preferences)
                .getBoolean("remove_original_image", false));
    }

    @Test
    public void galleryPickOpensFormWithTheUri() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A width of 3839 is accepted here, while the 3840-high picture in the alert test is
        // rejected as too large.
        Uri uri = picture(mFolder, "pick.png", 3839, 20);
        // In the chooser dialog, item 0 is the gallery (ACTION_GET_CONTENT) and item 1 is the
        // camera (ACTION_IMAGE_CAPTURE).
        Intent started = choose(main, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(uri, openedForm(main).getParcelableExtra("uri"));
    }

    @Test
    public void cameraThumbnailIsSavedAndOpensForm() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent started = choose(main, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // The camera answers with a thumbnail bitmap in the "data" extra. The activity writes it
        // to a file whose uri it gives the form, and a non-zero length proves the write.
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("data", thumbnail));
        Uri uri = openedForm(main).getParcelableExtra("uri");
        assertTrue(new File(uri.getPath()).length() > 0);
    }

    @Test
    public void tooLargePictureOrNoDataShowsAlerts() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Uri uri = picture(mFolder, "large.png", 20, 3840);
        // Called directly with FILE_SELECT_CODE, skipping the chooser.
        main.onActivityResult(MainActivity.FILE_SELECT_CODE, Activity.RESULT_OK,
                new Intent().setData(uri));
        // The size check ends asynchronously, so the test waits for the alert text and then checks
        // that no form was opened.
        idleUntil(() -> texts(main.getWindow().getDecorView()).contains("Image too large"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A null data intent gives the unreadable-image alert at once, with no waiting.
        main.onActivityResult(MainActivity.FILE_SELECT_CODE, Activity.RESULT_OK, null);
        assertTrue(texts(main.getWindow().getDecorView()).contains("The selected image could not be read."));
    }

    /** Taps "select image", then the dialog's item, and answers the activity that it started. */
    private static Intent choose(MainActivity main, int item) {
        click(main.mButtonSelectImage);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.FILE_SELECT_CODE, started.requestCode);
        // A launch for result is also queued as a plain started activity. Draining it here leaves
        // later getNextStartedActivity calls only the later launches.
        shadowOf(main).getNextStartedActivity();
        return started.intent;
    }

    private static Intent openedForm(MainActivity main) throws InterruptedException {
        // peek waits without consuming, so the get that follows returns the same FormActivity
        // intent.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        return form;
    }
}
