/*
 * Looks up the fragment's user header image in the source view at construction and clears that
 * field on unbind, after which a repeat unbind throws.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class CenterFragment_ViewBinding implements Unbinder {
  private CenterFragment target;

  @UiThread
  public CenterFragment_ViewBinding(CenterFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or not an ImageView; the string names the field in that error.
    target.ivUserHeader = Utils.findRequiredViewAsType(source, R.id.iv_user_header, "field 'ivUserHeader'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CenterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target here makes any later unbind fail the check above.
    this.target = null;

    target.ivUserHeader = null;
  }
}
