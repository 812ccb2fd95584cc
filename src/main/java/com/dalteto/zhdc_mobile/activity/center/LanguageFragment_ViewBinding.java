/*
 * Binds LanguageFragment's radio group. The constructor looks up the required view by id in the
 * given root and assigns it to the fragment's field. unbind clears that field and the target, so a
 * second unbind throws IllegalStateException.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class LanguageFragment_ViewBinding implements Unbinder {
  private LanguageFragment target;

  @UiThread
  public LanguageFragment_ViewBinding(LanguageFragment target, View source) {
    this.target = target;

    target.rgLanguage = Utils.findRequiredViewAsType(source, R.id.radiogroup_language, "field 'rgLanguage'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgLanguage = null;
  }
}
