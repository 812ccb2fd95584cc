/*
 * Connects UploadedListFragment to its layout. The constructor finds the required XRecyclerView
 * with id rv_refresh_commond in source and stores it in rvUploadedView, and unbind clears that
 * field.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.XRecyclerView;

public class UploadedListFragment_ViewBinding implements Unbinder {
  private UploadedListFragment target;

  @UiThread
  public UploadedListFragment_ViewBinding(UploadedListFragment target, View source) {
    this.target = target;

    target.rvUploadedView = Utils.findRequiredViewAsType(source, R.id.rv_refresh_commond, "field 'rvUploadedView'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadedListFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvUploadedView = null;
  }
}
