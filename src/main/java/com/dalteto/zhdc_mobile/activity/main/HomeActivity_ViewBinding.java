/*
 * Looks up four HomeActivity views by id under a root view, stores them in its fields, and nulls
 * those fields again on unbind. The one-argument constructor uses the window's decor view as the
 * root, so the activity's content must already be in place. Each lookup requires the id to exist
 * and the view to match the given class, or it throws.
 */
package com.dalteto.zhdc_mobile.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.widget.NumberProgressBar;
import com.dalteto.zhdc_mobile.widget.bottomNavigation.BottomNavigationView;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.BottomNavigationView, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.numberProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_main_number, "field 'numberProgressBar'", NumberProgressBar.class);
    target.rayMainLoading = Utils.findRequiredViewAsType(source, R.id.ray_main_loading, "field 'rayMainLoading'", RelativeLayout.class);
    target.imgStartlog = Utils.findRequiredViewAsType(source, R.id.img_start_logo, "field 'imgStartlog'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomNavigationView = null;
    target.numberProgressBar = null;
    target.rayMainLoading = null;
    target.imgStartlog = null;
  }
}
