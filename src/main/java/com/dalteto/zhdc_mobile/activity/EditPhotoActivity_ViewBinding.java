/*
 * Assigns each of EditPhotoActivity's eleven bound view fields from a source view and sets them
 * all back to null on unbind. Each lookup goes through Utils.findRequiredViewAsType, which fails
 * with the quoted field name when the id is missing or has the wrong type.
 */
package com.dalteto.zhdc_mobile.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.widget.ColorSelectView;

public class EditPhotoActivity_ViewBinding implements Unbinder {
  /**
   * Held only between binding and unbind; null marks the binding as cleared.
   */
  private EditPhotoActivity target;

  @UiThread
  public EditPhotoActivity_ViewBinding(EditPhotoActivity target) {
    // Binds against the activity's window decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditPhotoActivity_ViewBinding(EditPhotoActivity target, View source) {
    this.target = target;

    target.layEditPhotoView = Utils.findRequiredViewAsType(source, R.id.linearlayout_edit_photo, "field 'layEditPhotoView'", LinearLayout.class);
    target.btnComplete = Utils.findRequiredViewAsType(source, R.id.btn_edit_photo_complete, "field 'btnComplete'", Button.class);
    target.viewRedColor = Utils.findRequiredViewAsType(source, R.id.color_view_red, "field 'viewRedColor'", ColorSelectView.class);
    target.viewOrangeColor = Utils.findRequiredViewAsType(source, R.id.color_view_orange, "field 'viewOrangeColor'", ColorSelectView.class);
    target.viewYellowColor = Utils.findRequiredViewAsType(source, R.id.color_view_yellow, "field 'viewYellowColor'", ColorSelectView.class);
    target.viewGreenColor = Utils.findRequiredViewAsType(source, R.id.color_view_green, "field 'viewGreenColor'", ColorSelectView.class);
    target.viewGreyBlueColor = Utils.findRequiredViewAsType(source, R.id.color_view_grey_blue, "field 'viewGreyBlueColor'", ColorSelectView.class);
    target.viewBlueColor = Utils.findRequiredViewAsType(source, R.id.color_view_blue, "field 'viewBlueColor'", ColorSelectView.class);
    target.viewVioletColor = Utils.findRequiredViewAsType(source, R.id.color_view_violet, "field 'viewVioletColor'", ColorSelectView.class);
    target.viewWhiteColor = Utils.findRequiredViewAsType(source, R.id.color_view_white, "field 'viewWhiteColor'", ColorSelectView.class);
    target.rayColorTools = Utils.findRequiredViewAsType(source, R.id.ray_edit_photo_color_tools, "field 'rayColorTools'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPhotoActivity target = this.target;
    // unbind may run only once: target is set to null first, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Same fields as the constructor, in the same order; a field added to one list must be added
    // to the other.
    target.layEditPhotoView = null;
    target.btnComplete = null;
    target.viewRedColor = null;
    target.viewOrangeColor = null;
    target.viewYellowColor = null;
    target.viewGreenColor = null;
    target.viewGreyBlueColor = null;
    target.viewBlueColor = null;
    target.viewVioletColor = null;
    target.viewWhiteColor = null;
    target.rayColorTools = null;
  }
}
