/*
 * Binds GesturePasswordActivity's pattern lock view and tip text into its fields, and nulls them
 * on unbind. init reads patternLockView, and the listener reads both fields, so binding must come
 * first. If either required lookup fails, the error names the missing field.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andrognito.patternlockview.PatternLockView;
import com.dalteto.mobile.pjcd.cmms.live.R;

public class GesturePasswordActivity_ViewBinding implements Unbinder {
  private GesturePasswordActivity target;

  @UiThread
  public GesturePasswordActivity_ViewBinding(GesturePasswordActivity target) {
    // Searches the window's decor view, so the activity's content view must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GesturePasswordActivity_ViewBinding(GesturePasswordActivity target, View source) {
    this.target = target;

    target.patternLockView = Utils.findRequiredViewAsType(source, R.id.pattern_lock_view, "field 'patternLockView'", PatternLockView.class);
    target.tvTipGesture = Utils.findRequiredViewAsType(source, R.id.tv_gesture_tip, "field 'tvTipGesture'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GesturePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.patternLockView = null;
    target.tvTipGesture = null;
  }
}
