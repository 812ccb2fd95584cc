/*
 * Binds EditGestureFragment's create and clear buttons from a view tree into its fields, and nulls
 * both fields on unbind. The fragment's initView reads these fields, so they must already be bound
 * by then.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class EditGestureFragment_ViewBinding implements Unbinder {
  private EditGestureFragment target;

  @UiThread
  public EditGestureFragment_ViewBinding(EditGestureFragment target, View source) {
    this.target = target;

    target.btnCreatePassword = Utils.findRequiredViewAsType(source, R.id.btn_create_gesture_password, "field 'btnCreatePassword'", Button.class);
    target.btnClearPassword = Utils.findRequiredViewAsType(source, R.id.btn_clear_gesture_password, "field 'btnClearPassword'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditGestureFragment target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCreatePassword = null;
    target.btnClearPassword = null;
  }
}
