/*
 * Connects FormActivity's view fields and click handlers to its layout and later undoes that
 * connection. The constructor looks up each view by ID and assigns it to the activity field. For
 * the info, back and convert buttons it also installs listeners that call onInfoTapped, goBack and
 * onConvertTapped. Those three views are kept so unbind can remove their listeners; unbind also
 * clears every field and the target, so it can succeed only once per binding.
 */
package es.zalviren.waifu2x.activities.form;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.zalviren.waifu2x.R;
import es.nutsoftware.squareprogressbar.SquareProgressBar;

import pl.droidsonroids.gif.GifImageView;

public class FormActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null from construction until unbind, which uses it as its once-only guard.
	 */
	private FormActivity target;

	/**
	 * Kept only so unbind can detach the click listener from the view.
	 */
	private View infoClickView;
	private View backClickView;
	private View convertClickView;

	@UiThread public FormActivity_ViewBinding(FormActivity target) {
		// With no root given, the activity window's decor view is searched, so the content view
		// must already be set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public FormActivity_ViewBinding(final FormActivity target, View source) {
		this.target = target;

		// Required lookups throw, naming the quoted field, when the ID is absent or, for the typed
		// ones, the view has another class.
		target.mRootView = Utils.findRequiredViewAsType(source, R.id.container,
			"field 'mRootView'", FrameLayout.class);
		target.mImageSelected = Utils.findRequiredViewAsType(source, R.id.image_selected,
			"field 'mImageSelected'", ImageView.class);
		target.mContainerNSFW = Utils.findRequiredView(source, R.id.container_nsfw,
			"field 'mContainerNSFW'");
		// A single lookup serves both the field and the click handler; castView then checks the
		// type.
		View view = Utils.findRequiredView(source, R.id.button_info,
			"field 'mButtonInfo' and method 'onInfoTapped'");
		target.mButtonInfo = Utils.castView(view, R.id.button_info,
			"field 'mButtonInfo'", ImageButton.class);
		infoClickView = view;
		// DebouncingOnClickListener drops clicks that arrive before the main thread re-enables
		// clicking after a previous one.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onInfoTapped();
			}
		});
		target.mRadioNoiseReductionNone = Utils.findRequiredViewAsType(source,
			R.id.radio_noise_reduction_none, "field 'mRadioNoiseReductionNone'",
			AppCompatRadioButton.class);
		target.mRadioNoiseReductionMedium = Utils.findRequiredViewAsType(source,
			R.id.radio_noise_reduction_medium, "field 'mRadioNoiseReductionMedium'",
			AppCompatRadioButton.class);
		target.mRadioNoiseReductionHigh = Utils.findRequiredViewAsType(source,
			R.id.radio_noise_reduction_high, "field 'mRadioNoiseReductionHigh'",
			AppCompatRadioButton.class);
		target.mSwitchScale = Utils.findRequiredViewAsType(source, R.id.switch_scale,
			"field 'mSwitchScale'", SwitchCompat.class);
		target.mContainerVersion = Utils.findRequiredView(source, R.id.container_version,
			"field 'mContainerVersion'");
		target.mSwitchVersion = Utils.findRequiredViewAsType(source, R.id.switch_version,
			"field 'mSwitchVersion'", SwitchCompat.class);
		view = Utils.findRequiredView(source, R.id.button_back,
			"field 'mButtonBack' and method 'goBack'");
		target.mButtonBack = Utils.castView(view, R.id.button_back,
			"field 'mButtonBack'", Button.class);
		backClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.goBack();
			}
		});
		view = Utils.findRequiredView(source, R.id.button_convert,
			"field 'mButtonConvert' and method 'onConvertTapped'");
		target.mButtonConvert = Utils.castView(view, R.id.button_convert,
			"field 'mButtonConvert'", Button.class);
		convertClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onConvertTapped();
			}
		});
		target.mLoadingView = Utils.findRequiredView(source, R.id.view_loading,
			"field 'mLoadingView'");
		target.mImageLoading = Utils.findRequiredViewAsType(source, R.id.image_loading,
			"field 'mImageLoading'", GifImageView.class);
		target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar,
			"field 'mProgressBar'", SquareProgressBar.class);
		target.mContainerAd = Utils.findRequiredViewAsType(source, R.id.banner_container,
			"field 'mContainerAd'", FrameLayout.class);
	}

	@Override
	public void unbind() {
		FormActivity target = this.target;
		// A second call throws IllegalStateException because the first call cleared target.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Cleared before the fields so the guard above also catches a repeated call.
		this.target = null;

		target.mRootView = null;
		target.mImageSelected = null;
		target.mContainerNSFW = null;
		target.mButtonInfo = null;
		target.mRadioNoiseReductionNone = null;
		target.mRadioNoiseReductionMedium = null;
		target.mRadioNoiseReductionHigh = null;
		target.mSwitchScale = null;
		target.mContainerVersion = null;
		target.mSwitchVersion = null;
		target.mButtonBack = null;
		target.mButtonConvert = null;
		target.mLoadingView = null;
		target.mImageLoading = null;
		target.mProgressBar = null;
		target.mContainerAd = null;

		// Removing the listeners stops clicks from reaching the activity after unbind; this needs
		// the views saved by the constructor.
		infoClickView.setOnClickListener(null);
		infoClickView = null;
		backClickView.setOnClickListener(null);
		backClickView = null;
		convertClickView.setOnClickListener(null);
		convertClickView = null;
	}
}
