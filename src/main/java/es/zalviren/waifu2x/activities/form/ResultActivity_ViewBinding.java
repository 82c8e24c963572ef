/*
 * Wires ResultActivity to its layout. The constructor looks up four views by id, stores them in
 * the activity's fields and attaches debounced click listeners that call the two save handlers. It
 * keeps each clicked view so unbind() can detach it later. The one-argument constructor binds
 * against the activity's decor view. unbind() may run only once, and a second call throws.
 */
package es.zalviren.waifu2x.activities.form;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.zalviren.waifu2x.R;

/**
 * Binds ResultActivity's views and its two save handlers. unbind() reverses every binding made
 * here.
 */
public class ResultActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null from construction until unbind(), which reads the null to detect a repeated call.
	 */
	private ResultActivity target;

	private View savePngClickView;
	private View saveJpgClickView;

	@UiThread public ResultActivity_ViewBinding(ResultActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ResultActivity_ViewBinding(final ResultActivity target, View source) {
		this.target = target;

		target.mRootView = Utils.findRequiredViewAsType(source, R.id.container,
			"field 'mRootView'", FrameLayout.class);
		target.mImageResult = Utils.findRequiredViewAsType(source, R.id.image_result,
			"field 'mImageResult'", ImageView.class);
		// One lookup serves both the field and the click handler, so its error message names both.
		// A missing view fails here with that message.
		View view = Utils.findRequiredView(source, R.id.button_save_png,
			"field 'mButtonSavePng' and method 'onSavePngTapped'");
		target.mButtonSavePng = Utils.castView(view, R.id.button_save_png,
			"field 'mButtonSavePng'", Button.class);
		savePngClickView = view;
		// The debouncing listener drops a tap that follows another too soon, so a double tap
		// starts only one save.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onSavePngTapped();
			}
		});
		view = Utils.findRequiredView(source, R.id.button_save_jpg,
			"field 'mButtonSaveJpg' and method 'onSaveJpgTapped'");
		target.mButtonSaveJpg = Utils.castView(view, R.id.button_save_jpg,
			"field 'mButtonSaveJpg'", Button.class);
		saveJpgClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onSaveJpgTapped();
			}
		});
	}

	@Override
	public void unbind() {
		ResultActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Cleared before the fields are touched, so a second unbind() throws instead of working on
		// released views.
		this.target = null;

		target.mRootView = null;
		target.mImageResult = null;
		target.mButtonSavePng = null;
		target.mButtonSaveJpg = null;

		// Each anonymous listener holds the final target, so a button that kept its listener would
		// keep the activity reachable.
		savePngClickView.setOnClickListener(null);
		savePngClickView = null;
		saveJpgClickView.setOnClickListener(null);
		saveJpgClickView = null;
	}
}
