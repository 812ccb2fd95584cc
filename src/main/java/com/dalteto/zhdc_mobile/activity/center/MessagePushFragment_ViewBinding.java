/*
 * Binds MessagePushFragment's status TextView from the given root view by its required id. unbind
 * nulls that field and drops the target, so any second unbind throws IllegalStateException.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class MessagePushFragment_ViewBinding implements Unbinder {
  private MessagePushFragment target;

  @UiThread
  public MessagePushFragment_ViewBinding(MessagePushFragment target, View source) {
    this.target = target;

    // Throws at bind time if the layout has no view with this id.
    target.textView = Utils.findRequiredViewAsType(source, R.id.tv_push_status, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagePushFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
