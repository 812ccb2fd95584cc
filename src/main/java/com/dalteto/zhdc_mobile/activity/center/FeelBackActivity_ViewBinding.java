/*
 * Binds FeelBackActivity's feedback EditText and commit Button into its fields, and nulls them on
 * unbind. Lookups are by id and require the expected widget type. If an id is missing, or the view
 * has another type, binding throws and names the field.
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

public class FeelBackActivity_ViewBinding implements Unbinder {
  private FeelBackActivity target;

  @UiThread
  public FeelBackActivity_ViewBinding(FeelBackActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeelBackActivity_ViewBinding(FeelBackActivity target, View source) {
    this.target = target;

    target.edtFeedback = Utils.findRequiredViewAsType(source, R.id.edt_feedback, "field 'edtFeedback'", EditText.class);
    target.btnCommit = Utils.findRequiredViewAsType(source, R.id.btnw_feedback_commit, "field 'btnCommit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeelBackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFeedback = null;
    target.btnCommit = null;
  }
}
