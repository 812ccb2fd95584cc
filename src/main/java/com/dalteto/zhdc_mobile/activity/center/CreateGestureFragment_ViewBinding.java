/*
 * Binds a CreateGestureFragment's pattern lock view and gesture tip text from a view tree into
 * that fragment's fields, and nulls them again on unbind. The constructor must run before the
 * fragment reads those fields. unbind may be called only once.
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

public class CreateGestureFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; a null value is how unbind detects
   * that the bindings were already cleared.
   */
  private CreateGestureFragment target;

  @UiThread
  public CreateGestureFragment_ViewBinding(CreateGestureFragment target, View source) {
    this.target = target;

    target.patternLockView = Utils.findRequiredViewAsType(source, R.id.pattern_lock_view, "field 'patternLockView'", PatternLockView.class);
    target.tvTipGesture = Utils.findRequiredViewAsType(source, R.id.tv_gesture_tip, "field 'tvTipGesture'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateGestureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.patternLockView = null;
    target.tvTipGesture = null;
  }
}
