/*
 * Binds ResetPasswordFragment's view fields to the views with the matching ids in a given root
 * view, and clears them again through ButterKnife's Unbinder interface. Each lookup fails if the
 * id is absent or the view has a different type. The fields are assigned directly, so they cannot
 * be private in the fragment.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.widget.VerifyCodeView;

public class ResetPasswordFragment_ViewBinding implements Unbinder {
  private ResetPasswordFragment target;

  @UiThread
  public ResetPasswordFragment_ViewBinding(ResetPasswordFragment target, View source) {
    // The target is kept so that unbind can later clear exactly the fields set here.
    this.target = target;

    target.edtIDNumber = Utils.findRequiredViewAsType(source, R.id.edt_id_number, "field 'edtIDNumber'", EditText.class);
    target.edtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.edt_phone_number, "field 'edtPhoneNumber'", EditText.class);
    target.btnSeed = Utils.findRequiredViewAsType(source, R.id.tv_seed_code, "field 'btnSeed'", TextView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next_step, "field 'btnNext'", Button.class);
    target.edtCode = Utils.findRequiredViewAsType(source, R.id.edt_verification_code, "field 'edtCode'", EditText.class);
    target.rlVerify = Utils.findRequiredViewAsType(source, R.id.ray_again_verifycode, "field 'rlVerify'", RelativeLayout.class);
    target.edtAgainCode = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edtAgainCode'", EditText.class);
    target.verifyCodeView = Utils.findRequiredViewAsType(source, R.id.verifycode_view, "field 'verifyCodeView'", VerifyCodeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordFragment target = this.target;
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the fragment's references to its views after unbinding.
    target.edtIDNumber = null;
    target.edtPhoneNumber = null;
    target.btnSeed = null;
    target.btnNext = null;
    target.edtCode = null;
    target.rlVerify = null;
    target.edtAgainCode = null;
    target.verifyCodeView = null;
  }
}
