/*
 * Fills ClearCacheDetailActivity's three @BindView fields from the given view and clears them
 * again in unbind. The one-argument constructor uses the activity's window decor view as the
 * search root.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class ClearCacheDetailActivity_ViewBinding implements Unbinder {
  private ClearCacheDetailActivity target;

  @UiThread
  public ClearCacheDetailActivity_ViewBinding(ClearCacheDetailActivity target) {
    // The decor view is the root of the whole window, so any view id set in the activity's layout
    // can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClearCacheDetailActivity_ViewBinding(ClearCacheDetailActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType fails with an exception naming the field if the id is
    // missing or has another type.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_clear_cache_list, "field 'rvList'", RecyclerView.class);
    target.btnSelectAll = Utils.findRequiredViewAsType(source, R.id.btn_all_select, "field 'btnSelectAll'", Button.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btn_clear_data_delete, "field 'btnDelete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearCacheDetailActivity target = this.target;
    // unbind may run once. The target reference is cleared first, so a second call ends up in this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.btnSelectAll = null;
    target.btnDelete = null;
  }
}
