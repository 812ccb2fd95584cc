/*
 * Fills ClearCacheFragment's four @BindView fields from the fragment's root view and sets them
 * back to null in unbind. Each lookup is required, so a layout without one of these ids or with
 * another view type fails when the binding is created.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class ClearCacheFragment_ViewBinding implements Unbinder {
  private ClearCacheFragment target;

  @UiThread
  public ClearCacheFragment_ViewBinding(ClearCacheFragment target, View source) {
    this.target = target;

    // The quoted field name only appears in the exception ButterKnife raises when this view cannot
    // be found.
    target.tvCacheFileSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_file_size, "field 'tvCacheFileSize'", TextView.class);
    target.btnClearData = Utils.findRequiredViewAsType(source, R.id.btn_clear_data, "field 'btnClearData'", Button.class);
    target.btnManagerCache = Utils.findRequiredViewAsType(source, R.id.btn_cache_manager, "field 'btnManagerCache'", Button.class);
    target.tvCacheFileByte = Utils.findRequiredViewAsType(source, R.id.tv_cache_file_byte, "field 'tvCacheFileByte'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearCacheFragment target = this.target;
    // Binding state is one-shot: once unbind has cleared target, any further call throws instead
    // of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCacheFileSize = null;
    target.btnClearData = null;
    target.btnManagerCache = null;
    target.tvCacheFileByte = null;
  }
}
