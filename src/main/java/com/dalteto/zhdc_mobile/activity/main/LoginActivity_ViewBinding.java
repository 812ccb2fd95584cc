/*
 * Connects eight LoginActivity fields to their views. The two-argument constructor finds each view
 * by id under the source view and fails if one is missing or of another type; unbind nulls them
 * all. The one-argument form uses the window's decor view as the source, so the activity's content
 * must be set before binding.
 */
package com.dalteto.zhdc_mobile.activity.main;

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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.edtUserName = Utils.findRequiredViewAsType(source, R.id.edt_login_username, "field 'edtUserName'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edt_login_password, "field 'edtPassword'", EditText.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    // LoginActivity's code reads only the edit texts and the button, but the labels and the
    // company row are bound as well.
    target.tvPassword = Utils.findRequiredViewAsType(source, R.id.tv_login_password, "field 'tvPassword'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_login_name, "field 'tvName'", TextView.class);
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_login_company, "field 'tvCompany'", TextView.class);
    target.edtCompany = Utils.findRequiredViewAsType(source, R.id.edt_login_company, "field 'edtCompany'", EditText.class);
    target.rayCompany = Utils.findRequiredViewAsType(source, R.id.ray_login_company, "field 'rayCompany'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Calling unbind a second time throws rather than repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtUserName = null;
    target.edtPassword = null;
    target.btnLogin = null;
    target.tvPassword = null;
    target.tvName = null;
    target.tvCompany = null;
    target.edtCompany = null;
    target.rayCompany = null;
  }
}
