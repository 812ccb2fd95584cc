/*
 * Connects ModifyPasswordFragment's five annotated fields, a checkbox, three password inputs and
 * the submit button, to views in the given root. The constructor assigns each by required id and
 * type, and throws at bind time if an id is absent. unbind nulls all five and clears target, so a
 * second unbind throws IllegalStateException.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class ModifyPasswordFragment_ViewBinding implements Unbinder {
  private ModifyPasswordFragment target;

  @UiThread
  public ModifyPasswordFragment_ViewBinding(ModifyPasswordFragment target, View source) {
    this.target = target;

    target.cbShowPassword = Utils.findRequiredViewAsType(source, R.id.cb_show_password, "field 'cbShowPassword'", CheckBox.class);
    target.edtOldPassword = Utils.findRequiredViewAsType(source, R.id.edt_old_password, "field 'edtOldPassword'", EditText.class);
    target.edtNewPassword = Utils.findRequiredViewAsType(source, R.id.edt_new_password, "field 'edtNewPassword'", EditText.class);
    target.edtAgainPassword = Utils.findRequiredViewAsType(source, R.id.edt_new_again_password, "field 'edtAgainPassword'", EditText.class);
    target.btnModifyPassword = Utils.findRequiredViewAsType(source, R.id.btn_modify_password, "field 'btnModifyPassword'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target here is what makes any repeated unbind reach the null check and throw.
    this.target = null;

    target.cbShowPassword = null;
    target.edtOldPassword = null;
    target.edtNewPassword = null;
    target.edtAgainPassword = null;
    target.btnModifyPassword = null;
  }
}
