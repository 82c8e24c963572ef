/*
 * Home screen: it shows an optional ad banner and three sections, lets the user pick an image
 * through a dialog, and checks the picked image's size before passing its Uri to FormActivity. The
 * dialog is started with FILE_SELECT_CODE and its result comes back through onActivityResult. That
 * method stores the Uri in mImageUri and loads it with Glide, and the Glide callback then reads
 * mImageUri to either start the form or show an alert. The other sections open a store page or the
 * Patreon page, and the menu leads to preferences.
 */
package es.zalviren.waifu2x.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tapadoo.alerter.Alerter;

import es.zalviren.waifu2x.Constants;
import es.zalviren.waifu2x.R;
import es.zalviren.waifu2x.WaifuApplication;
import es.zalviren.waifu2x.activities.form.FormActivity;
import es.zalviren.waifu2x.activities.preferences.PreferencesActivity;
import es.zalviren.waifu2x.ads.AdsUtils;
import es.nutsoftware.utils.dialog.SelectImageDialog;
import es.nutsoftware.utils.file.FileUtils;
import es.nutsoftware.utils.patreon.Patreon;
import es.nutsoftware.utils.rater.AppRater;

public class MainActivity extends BaseActivity {

    /**
     * Request code the selection dialog must return with; onActivityResult ignores results
     * carrying any other code.
     */
    public static final int FILE_SELECT_CODE = 123;

    /**
     * Exclusive limits in pixels: an image is accepted only if both intrinsic dimensions are
     * strictly below them, so 3839x3839 passes while 3840x2160 is rejected because its width is
     * not below 3840.
     */
    private static final int MAX_WIDTH = 3840;
    private static final int MAX_HEIGHT = 3840;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.section_select_image)
    LinearLayout mButtonSelectImage;

    @BindView(R.id.section_go_pro)
    LinearLayout mButtonGoPro;

    @BindView(R.id.section_patreon)
    LinearLayout mButtonPatreon;

    @BindView(R.id.banner_container)
    FrameLayout mContainerAd;

    /**
     * Set before the Glide load starts, so the asynchronous callback can forward the same Uri to
     * FormActivity.
     */
    private Uri mImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // An empty title keeps the toolbar from showing the app name.
            getSupportActionBar().setTitle("");
        }

        // Hides the upgrade section when the package name already contains the segment that
        // openPremiumAppLink swaps in.
        if (getPackageName().contains("nutsoftware")) {
            this.mButtonGoPro.setVisibility(View.GONE);
        }

        if (WaifuApplication.isBuiltWithAds) {
            loadBanner();
        }

        AppRater.applicationHasLaunched(this);
        Patreon.applicationHasLaunched(this);
    }

    private void loadBanner() {
        AdsUtils.loadBanner(this, Constants.ADS.BANNER, mContainerAd);
    }

    private void showMessage(String title, String message){
        Alerter.create(this)
                .setTitle(title)
                .setText(message)
                .setBackgroundColorRes(R.color.colorPrimary)
                .show();
    }

    @OnClick(R.id.section_select_image)
    public void showSelectImageDialog(){
        SelectImageDialog dialog = new SelectImageDialog();
        dialog.setRequestCode(FILE_SELECT_CODE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "SelectImageDialog");
        // Allowing state loss lets the dialog be added even after the activity's state has been
        // saved, instead of throwing.
        transaction.commitAllowingStateLoss();

    }

    @OnClick(R.id.section_go_pro)
    public void openPremiumAppLink() {
        // If no app can handle the market or web link, starting the activity throws; the exception
        // is only logged, so the tap does nothing.
        try {
            // The premium build is published under the other package name
            String premiumName = getPackageName().replace("zalviren", "nutsoftware");
            String url = "market://details?id=" + premiumName;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.section_patreon)
    public void openPatreonLink() {
        try {
            String url = "https://www.patreon.com/example-creator";

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) {

            try {
                Uri uri = data.getData();
                // When the result carries no Uri, a Bitmap stored under the data extra is saved
                // through FileUtils to obtain one.
                if (uri == null) {
                    Bundle extras = data.getExtras();
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    uri = FileUtils.getImageUri(getApplicationContext(), imageBitmap);
                }
                mImageUri = uri;
                // Glide decodes the image here only so that its intrinsic size is known; the size
                // check and the next step run later in the callback, outside this try block.
                Glide.with(this).load(mImageUri).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (resource.getIntrinsicWidth() < MAX_WIDTH && resource.getIntrinsicHeight() < MAX_HEIGHT) {
                            Intent intent = new Intent(getApplicationContext(), FormActivity.class);
                            intent.putExtra("uri", mImageUri);
                            startActivity(intent);
                        } else {
                            showMessage(getString(R.string.alert_title_error_image_too_large),
                                    getString(R.string.alert_message_error_image_too_large));
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } catch (Exception e) {
                // A null result intent, missing extras or a failing save ends up here and is
                // reported as a Uri error.
                e.printStackTrace();
                showMessage(getString(R.string.alert_title_error_uri),
                        getString(R.string.alert_message_error_uri));
            }
        }
        // Called for every result, so the superclass still receives request codes this activity
        // does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated directly into the toolbar rather than into the menu that is passed
        // in.
        mToolbar.inflateMenu(R.menu.menu_main);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_preferences) {
            Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
            startActivity(intent);
        }
        // Returns true for every item, so no selection reaches the superclass's handling.
        return true;
    }
}
