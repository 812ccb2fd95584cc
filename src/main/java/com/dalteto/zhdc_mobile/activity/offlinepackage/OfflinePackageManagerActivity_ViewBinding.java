/*
 * Looks up the download manager's two buttons and its RecyclerView by id under the activity's
 * decor view and stores them in the activity's fields for ButterKnife; unbind nulls all three.
 */
package com.dalteto.zhdc_mobile.activity.offlinepackage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class OfflinePackageManagerActivity_ViewBinding implements Unbinder {
  private OfflinePackageManagerActivity target;

  @UiThread
  public OfflinePackageManagerActivity_ViewBinding(OfflinePackageManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfflinePackageManagerActivity_ViewBinding(OfflinePackageManagerActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the error, so a layout mismatch fails here rather than later.
    target.btnAllUpdate = Utils.findRequiredViewAsType(source, R.id.btn_all_update, "field 'btnAllUpdate'", Button.class);
    target.btnAllStart = Utils.findRequiredViewAsType(source, R.id.btn_all_start, "field 'btnAllStart'", Button.class);
    target.rvDownload = Utils.findRequiredViewAsType(source, R.id.rv_commond, "field 'rvDownload'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflinePackageManagerActivity target = this.target;
    // target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAllUpdate = null;
    target.btnAllStart = null;
    target.rvDownload = null;
  }
}
