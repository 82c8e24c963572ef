/*
 * Lets the user choose settings for one image and send it off for upscaling. The image URI comes
 * from the launching intent in onCreate, is previewed through Glide, and is kept in mImageUri,
 * which the convert button, the info tooltip and the result screen all read. On convert, the noise
 * radio buttons become a level of 0, 1 or 2, and the loading overlay and its timer-driven
 * animation start. The version switch then hands the upload, with one shared observer, to WaifuV1
 * or WaifuV2. That observer stops the animation and either opens ResultActivity with the same URI
 * and closes this screen, or shows an error banner.
 */
package es.zalviren.waifu2x.activities.form;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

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
import es.zalviren.waifu2x.activities.BaseActivity;
import es.zalviren.waifu2x.ads.AdsUtils;
import es.zalviren.waifu2x.utils.waifu2x.WaifuV1;
import es.zalviren.waifu2x.utils.waifu2x.WaifuV2;
import es.nutsoftware.squareprogressbar.SquareProgressBar;
import es.nutsoftware.utils.dialog.MessageDialog;
import es.nutsoftware.utils.file.PathUtil;

import io.reactivex.observers.DisposableSingleObserver;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.droidsonroids.gif.GifImageView;

public class FormActivity extends BaseActivity {

	/**
	 * Custom action treated like ACTION_EDIT in handleIntentImage, so the image URI is read from
	 * the intent data.
	 */
	public static final String ACTION_NEXTGEN_EDIT = "action_nextgen_edit";

	@BindView(R.id.container) FrameLayout mRootView;
	@BindView(R.id.image_selected) ImageView mImageSelected;
	@BindView(R.id.container_nsfw) View mContainerNSFW;
	@BindView(R.id.button_info) ImageButton mButtonInfo;
	@BindView(R.id.radio_noise_reduction_none) AppCompatRadioButton mRadioNoiseReductionNone;
	@BindView(R.id.radio_noise_reduction_medium) AppCompatRadioButton mRadioNoiseReductionMedium;
	@BindView(R.id.radio_noise_reduction_high) AppCompatRadioButton mRadioNoiseReductionHigh;
	@BindView(R.id.switch_scale) SwitchCompat mSwitchScale;
	@BindView(R.id.container_version) View mContainerVersion;
	@BindView(R.id.switch_version) SwitchCompat mSwitchVersion;
	@BindView(R.id.button_back) Button mButtonBack;
	@BindView(R.id.button_convert) Button mButtonConvert;
	@BindView(R.id.view_loading) View mLoadingView;
	@BindView(R.id.image_loading) GifImageView mImageLoading;
	@BindView(R.id.progressbar) SquareProgressBar mProgressBar;
	@BindView(R.id.banner_container) FrameLayout mContainerAd;

	/**
	 * Set by handleIntentImage; while it is null, onConvertTapped shows a "no image selected"
	 * alert instead of uploading.
	 */
	private Uri mImageUri;
	/**
	 * Filled asynchronously by the Glide target once the image decodes; until then it is null,
	 * onInfoTapped fails inside its try block, and no tooltip appears.
	 */
	private Drawable mCurrentDrawable;
	/**
	 * Created anew by every showProgress call; hideProgress cancels it but leaves the reference in
	 * place.
	 */
	private Timer mProgressTimer;

	private static Logger mLogger = LoggerFactory.getLogger(FormActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);
		// Must run before any field access below, since every @BindView field is null until
		// binding.
		ButterKnife.bind(this);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean hideImage = preferences.getBoolean("hide_image", false);
		// When the "hide_image" preference is true, the overlay container is shown over the
		// preview.
		mContainerNSFW.setVisibility(hideImage ? View.VISIBLE : View.GONE);
		handleIntentImage();

		// Ad builds only load a banner; the version container and switch keep their layout state.
		if (WaifuApplication.isBuiltWithAds) {
			loadBanner();
		} else {
			// Builds without ads reveal the version switch and start it checked, so converting
			// uses WaifuV2 by default.
			mContainerVersion.setVisibility(View.VISIBLE);
			mSwitchVersion.setChecked(true);

			SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
			// Read from a private preferences file named after the app string, separate from the
			// default preferences; while the flag is false the info dialog appears on every
			// creation.
			boolean dontShowAgain = sharedPreferences.getBoolean("dont_show_again_version_message", false);

			if (!dontShowAgain) {
				MessageDialog messageDialog = new MessageDialog();
				messageDialog.setTitle(getString(R.string.info_title));
				messageDialog.setMessage(getString(R.string.info_message_v2));
				messageDialog.show(getSupportFragmentManager(), "MessageDialog");
			}
		}

	}

	/**
	 * Both uploaders are torn down, whichever one was used, and the progress timer with them.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		WaifuV1.onDestroy();
		WaifuV2.onDestroy();
		// hideProgress touches mLoadingView, so it relies on the view fields still being set here.
		hideProgress();
	}

	private void loadBanner() {
		AdsUtils.loadBanner(this, Constants.ADS.BANNER, mContainerAd);
	}

	/**
	 * Looks for the image in three places, in order: a "uri" extra, then the data URI of an edit
	 * action, then the data of any intent whose MIME type starts with "image/".
	 */
	private void handleIntentImage() {
		Intent intent = getIntent();

		if (intent != null) {
			if (intent.hasExtra("uri")) {
				mImageUri = getIntent().getParcelableExtra("uri");
			} else if (Intent.ACTION_EDIT.equals(intent.getAction()) ||
				ACTION_NEXTGEN_EDIT.equals(intent.getAction())) {
				// Gets the content uri from the intent.
				mImageUri = intent.getData();
				// Grants read access on the received URI to this app's own package through the
				// application context.
				getApplicationContext().grantUriPermission(getPackageName(), mImageUri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				String type = intent.getType();
				// A null or non-image type leaves mImageUri null.
				if (type != null && type.startsWith("image/")) {
					mImageUri = intent.getData();
					getApplicationContext().grantUriPermission(getPackageName(), mImageUri,
						Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			}

			if (mImageUri != null) {
				// Loading is asynchronous; the preview and mCurrentDrawable are set only when
				// onResourceReady fires.
				Glide.with(this).load(mImageUri).into(new CustomTarget<Drawable>() {
					@Override public void onLoadCleared(@Nullable Drawable placeholder) {
						// do nothing
					}

					@Override public void onResourceReady(@NonNull Drawable resource,
						@Nullable Transition<? super Drawable> transition) {
						mCurrentDrawable = resource;
						mImageSelected.setImageDrawable(mCurrentDrawable);
					}
				});
			}
		}
	}

	/**
	 * Resets the square bar to 0 in white, shows the overlay and starts a looping timer animation;
	 * the bar does not track real upload progress.
	 */
	private void showProgress() {
		Random random = new Random();
		// nextInt(9) yields 0..8, so the index runs 1..9 and picks one of app_loading_waifu_1
		// through app_loading_waifu_9.
		int randomIndex = random.nextInt(9) + 1;

		int resourceId = getResources()
			.getIdentifier("app_loading_waifu_" + randomIndex, "drawable", getPackageName());

		mProgressBar.setProgress(0);
		mProgressBar.setColorRGB(255, 255, 255);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With "hide_animation" set, the GIF is hidden, but the overlay and progress bar still
		// show.
		boolean hideAnimation = preferences.getBoolean("hide_animation", false);

		if (!hideAnimation) {
			mImageLoading.setVisibility(View.VISIBLE);
			mImageLoading.setImageResource(resourceId);
		} else {
			mImageLoading.setVisibility(View.GONE);
		}

		mLoadingView.setVisibility(View.VISIBLE);
		mProgressTimer = new Timer();
		// First tick comes after 1000 ms and then every 200 ms, each adding 10. The bar reads 10
		// at 1.0 s and 100 at 2.8 s. The next tick resets it to 0 and adds 10, so it cycles every
		// 2 s.
		mProgressTimer.scheduleAtFixedRate(new TimerTask() {
			@Override public void run() {
				// Timer tasks run on the timer's own background thread, so the view updates are
				// posted to the UI thread.
				runOnUiThread(() -> {
					if (mProgressBar.getProgress() >= 100.00) {
						mProgressBar.setProgress(0);
					}

					mProgressBar.setProgress(mProgressBar.getProgress() + 10);
				});
			}
		}, 1000, 200);
	}

	/**
	 * Works before any showProgress call because a null timer is skipped; cancelling an already
	 * cancelled Timer has no effect.
	 */
	private void hideProgress() {
		mLoadingView.setVisibility(View.GONE);
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}
	}

	private void showMessage(String title, String message) {
		Alerter.create(this).setTitle(title).setText(message)
			.setBackgroundColorRes(R.color.colorPrimary).show();
	}

	@OnClick(R.id.button_convert) public void onConvertTapped() {
		if (mImageUri != null) {
			try {
				// Defaults to level 1 if no noise radio is checked; otherwise none, medium and
				// high map to 0, 1 and 2.
				int radioChecked = 1;
				if (mRadioNoiseReductionNone.isChecked()) {
					radioChecked = 0;
				} else if (mRadioNoiseReductionMedium.isChecked()) {
					radioChecked = 1;
				} else if (mRadioNoiseReductionHigh.isChecked()) {
					radioChecked = 2;
				}

				// One observer serves both versions, and each callback calls hideProgress before
				// showing anything, so the overlay and timer stop whatever the outcome.
				DisposableSingleObserver<Void> disposableSingleObserver = new DisposableSingleObserver<Void>() {

					@Override public void onSuccess(Void aVoid) {
						hideProgress();
						try {
							// Passes the same source URI on to ResultActivity and finishes this
							// screen, so leaving the result does not return here.
							Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
							intent.putExtra("uri", mImageUri);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();

							// Logs which version failed by reading sCurrentVersion, which
							// onConvertTapped sets before the upload starts.
							mLogger.info("V" + WaifuApplication.sCurrentVersion + " ha fallado. Raz\u00f3n: " + e.getMessage());

							// TODO Control error
							showMessage(getString(R.string.alert_title_error_uploading),
								getString(R.string.alert_text_error_uploading));
						}
					}

					@Override public void onError(Throwable e) {
						e.printStackTrace();

						mLogger.info("V" + WaifuApplication.sCurrentVersion + " ha fallado. Raz\u00f3n: " + e.getMessage());

						hideProgress();

						// TODO Control error
						showMessage(getString(R.string.alert_title_error_uploading),
							getString(R.string.alert_text_error_uploading));
					}
				};
				// Progress starts before the upload call, so the catch below hides it again if the
				// upload throws synchronously.
				showProgress();

				// An unchecked switch selects WaifuV1 and a checked one WaifuV2; the chosen number
				// is stored in sCurrentVersion for the failure logs.
				if (!mSwitchVersion.isChecked()) {
					WaifuApplication.sCurrentVersion = 1;
					WaifuV1.upload(this, mImageUri, radioChecked, mSwitchScale.isChecked(), disposableSingleObserver);
				} else {
					WaifuApplication.sCurrentVersion = 2;
					WaifuV2.upload(this, mImageUri, radioChecked, mSwitchScale.isChecked(), disposableSingleObserver);
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				hideProgress();
				showMessage(getString(R.string.alert_title_error_uploading),
					getString(R.string.alert_text_error_uploading));
			}
		} else {
			showMessage(getString(R.string.alert_title_no_image_selected),
				getString(R.string.alert_text_no_image_selected));
		}
	}

	/**
	 * Finishes directly without calling super.
	 */
	@Override public void onBackPressed() {
		finish();
	}

	/**
	 * The on-screen back button behaves the same as the system back action.
	 */
	@OnClick(R.id.button_back) public void goBack() {
		onBackPressed();
	}

	@OnClick(R.id.button_info) public void onInfoTapped() {
		try {
			// Uses the loaded drawable's intrinsic size, so a width of 800 and a height of 600
			// become "800x600" for {RESOLUTION}.
			String width = String.valueOf(mCurrentDrawable.getIntrinsicWidth());
			String height = String.valueOf(mCurrentDrawable.getIntrinsicHeight());

			// Joins the two string resources on separate lines, then fills their {SIZE} and
			// {RESOLUTION} placeholders.
			String textTooltip = getString(R.string.title_image_weight)
				.concat("\n")
				.concat(getString(R.string.title_image_resolution));

			textTooltip =
				textTooltip.replace("{SIZE}", PathUtil.getFileSize(this, mImageUri));
			textTooltip = textTooltip.replace("{RESOLUTION}", width.concat("x").concat(height));

			Tooltip tooltip = new Tooltip.Builder(this)
				.anchor(mButtonInfo, 0, 0, false)
				.text(textTooltip)
				.closePolicy(new ClosePolicy.Builder().outside(true).build())
				.create();

			tooltip.show(mRootView, Tooltip.Gravity.LEFT, true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
