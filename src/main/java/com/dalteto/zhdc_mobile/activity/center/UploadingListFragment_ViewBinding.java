/*
 * Connects UploadingListFragment to its layout. The constructor finds the required RecyclerView
 * with id rv_uploading_list in source and stores it in rvUploadingList, and unbind clears that
 * field.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class UploadingListFragment_ViewBinding implements Unbinder {
  private UploadingListFragment target;

  @UiThread
  public UploadingListFragment_ViewBinding(UploadingListFragment target, View source) {
    this.target = target;

    target.rvUploadingList = Utils.findRequiredViewAsType(source, R.id.rv_uploading_list, "field 'rvUploadingList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadingListFragment target = this.target;
    // Calling unbind twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvUploadingList = null;
  }
}
