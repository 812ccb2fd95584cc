/*
 * Binds SetNewPasswordFragment's two password fields and its submit button to views found by id in
 * a root view, and clears them through ButterKnife's Unbinder. Each lookup fails if the view is
 * absent or has another type.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class SetNewPasswordFragment_ViewBinding implements Unbinder {
  private SetNewPasswordFragment target;

  @UiThread
  public SetNewPasswordFragment_ViewBinding(SetNewPasswordFragment target, View source) {
    // The target is kept so that unbind can clear the same fields later.
    this.target = target;

    target.edtNewPassword = Utils.findRequiredViewAsType(source, R.id.edt_new_password, "field 'edtNewPassword'", EditText.class);
    target.edtAgainPassword = Utils.findRequiredViewAsType(source, R.id.edt_again_password, "field 'edtAgainPassword'", EditText.class);
    target.btn_last = Utils.findRequiredViewAsType(source, R.id.btn_last, "field 'btn_last'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetNewPasswordFragment target = this.target;
    // Calling unbind twice throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled so it no longer holds the views.
    target.edtNewPassword = null;
    target.edtAgainPassword = null;
    target.btn_last = null;
  }
}
