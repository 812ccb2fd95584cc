/*
 * Connects a PackageInfoFragment to its inflated view. The constructor finds the package list view
 * inside the source view and stores it in the fragment's recyclerView field. unbind clears that
 * field and drops the held fragment, so the binding can be undone only once.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

/**
 * Butter Knife binding for the package list RecyclerView. The lookup throws when the id is missing.
 */
public class PackageInfoFragment_ViewBinding implements Unbinder {
  private PackageInfoFragment target;

  @UiThread
  public PackageInfoFragment_ViewBinding(PackageInfoFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_package_info, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PackageInfoFragment target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
