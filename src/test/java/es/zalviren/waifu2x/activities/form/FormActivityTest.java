/*
 * Robolectric tests of how FormActivity sets itself up. They cover which part of the intent
 * supplies the picture, the preview, the ad banner and info tooltip, the alert when there is no
 * picture, the two hiding preferences, and the V2 offer in the build without ads. form() is shared
 * with ConvertTest and waits for the preview, so callers can tap at once.
 */
package es.zalviren.waifu2x.activities.form;

import static es.zalviren.waifu2x.Waifu2xTesting.click;
import static es.zalviren.waifu2x.Waifu2xTesting.idleUntil;
import static es.zalviren.waifu2x.Waifu2xTesting.picture;
import static es.zalviren.waifu2x.Waifu2xTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import es.zalviren.waifu2x.WaifuApplication;
import es.zalviren.waifu2x.Waifu2xTesting;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {

    private final File mFolder = RuntimeEnvironment.getApplication().getCacheDir();

    @Before
    public void startServer() throws Exception {
        Waifu2xTesting.startServer();
    }

    /**
     * Waits only when the intent carries a picture. Without one the preview never gets a drawable,
     * and idleUntil would fail after 20 s.
     */
    static FormActivity form(Intent intent) throws InterruptedException {
        FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        if (intent.hasExtra("uri") || intent.getData() != null) {
            idleUntil(() -> form.mImageSelected.getDrawable() != null);
        }
        return form;
    }

    @Test
    public void editIntentShowsPreviewBannerAndInfoTooltip() throws Exception {
        Uri uri = picture(mFolder, "edit.png", 120, 80);
        // An ACTION_EDIT intent supplies the picture through its data uri.
        FormActivity form = form(new Intent(Intent.ACTION_EDIT).setData(uri));
        // The NSFW cover stays hidden because "hide_image" is off by default. The ad banner is the
        // ad container's first child.
        assertEquals(View.GONE, form.mContainerNSFW.getVisibility());
        assertTrue(form.mContainerAd.getChildAt(0) instanceof AdView);
        click(form.mButtonInfo);
        TextView tooltip = (TextView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        // The tooltip gives the file's length in bytes and its width by height, here 120x80.
        assertEquals("Size: " + new File(uri.getPath()).length() + " B\nResolution: 120x80",
                tooltip.getText().toString());
    }

    @Test
    public void uriExtraWinsOverDataAndAnImageTypeIsTaken() throws Exception {
        Uri extra = picture(mFolder, "extra.png", 30, 20);
        Uri data = picture(mFolder, "data.png", 50, 40);
        // Both the extra and the data are given, and the 30-pixel width shows that the extra's
        // picture was taken.
        FormActivity form = form(new Intent(Intent.ACTION_EDIT).setData(data).putExtra("uri", extra));
        assertEquals(30, form.mImageSelected.getDrawable().getIntrinsicWidth());
        // ACTION_SEND with an image type supplies the data uri, giving the 50-pixel-wide picture.
        form = form(new Intent(Intent.ACTION_SEND).setDataAndType(data, "image/png"));
        assertEquals(50, form.mImageSelected.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void convertWithoutImageShowsAlert() throws Exception {
        FormActivity form = form(new Intent());
        click(form.mButtonConvert);
        assertTrue(texts(form.getWindow().getDecorView()).contains("No image selected"));
        // Without a picture the loading view is never shown, only the alert.
        assertEquals(View.GONE, form.mLoadingView.getVisibility());
    }

    @Test
    public void hideImageCoversPreviewAndHideAnimationHidesLoadingPicture() throws Exception {
        // commit() stores both values synchronously, before the form reads them while it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hide_image", true).putBoolean("hide_animation", true).commit();
        FormActivity form = form(new Intent().putExtra("uri", picture(mFolder, "hide.png", 10, 10)));
        // With "hide_image" on, the cover is shown over the preview.
        assertEquals(View.VISIBLE, form.mContainerNSFW.getVisibility());
        click(form.mButtonConvert);
        assertEquals(View.VISIBLE, form.mLoadingView.getVisibility());
        // With "hide_animation" on, the loading view shows but its loading picture stays hidden.
        assertEquals(View.GONE, form.mImageLoading.getVisibility());
    }

    @Test
    public void buildWithoutAdsOffersV2AndItsDialogUntilDontShowAgain() throws Exception {
        // Turning ads off makes the form show the version container with V2 checked.
        WaifuApplication.isBuiltWithAds = false;
        FormActivity form = form(new Intent());
        assertEquals(View.VISIBLE, form.mContainerVersion.getVisibility());
        assertTrue(form.mSwitchVersion.isChecked());
        // The V2 dialog is shown from posted work, so the looper runs before the dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button stores the "don't show again" choice, so a later form does not show
        // the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the one dismissed above, which shows that the second form
        // opened no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
