/*
 * Binds MainActivity's views for ButterKnife. The constructor looks up each view by id, assigns
 * the activity's fields and attaches debouncing click listeners that call its handlers. It keeps
 * the clickable views so that unbind can detach them. A missing or wrongly typed view makes the
 * lookup throw, with the field named in the message.
 */
package es.zalviren.waifu2x.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.zalviren.waifu2x.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view7f090173;

  private View view7f090171;

  private View view7f090172;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Without an explicit root, the lookups search the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The toolbar and the ad container are only assigned, because they have no click handlers.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.section_select_image, "field 'mButtonSelectImage' and method 'showSelectImageDialog'");
    target.mButtonSelectImage = Utils.castView(view, R.id.section_select_image, "field 'mButtonSelectImage'", LinearLayout.class);
    view7f090173 = view;
    // Debouncing drops rapid repeat clicks, so a double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSelectImageDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.section_go_pro, "field 'mButtonGoPro' and method 'openPremiumAppLink'");
    target.mButtonGoPro = Utils.castView(view, R.id.section_go_pro, "field 'mButtonGoPro'", LinearLayout.class);
    view7f090171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPremiumAppLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.section_patreon, "field 'mButtonPatreon' and method 'openPatreonLink'");
    target.mButtonPatreon = Utils.castView(view, R.id.section_patreon, "field 'mButtonPatreon'", LinearLayout.class);
    view7f090172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPatreonLink();
      }
    });
    target.mContainerAd = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'mContainerAd'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mButtonSelectImage = null;
    target.mButtonGoPro = null;
    target.mButtonPatreon = null;
    target.mContainerAd = null;

    // Removing the listeners stops the views from holding the anonymous classes, which in turn
    // hold the activity.
    view7f090173.setOnClickListener(null);
    view7f090173 = null;
    view7f090171.setOnClickListener(null);
    view7f090171 = null;
    view7f090172.setOnClickListener(null);
    view7f090172 = null;
  }
}
