/*
 * Binds and unbinds the three view fields of TaskUploadListActivity: the tab radio group, the
 * ViewPager and the toolbar's right icon.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class TaskUploadListActivity_ViewBinding implements Unbinder {
  private TaskUploadListActivity target;

  @UiThread
  public TaskUploadListActivity_ViewBinding(TaskUploadListActivity target) {
    // The single-argument form looks up views under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskUploadListActivity_ViewBinding(TaskUploadListActivity target, View source) {
    this.target = target;

    // Each lookup is by id with a type cast. Utils.findRequiredViewAsType fails with the quoted
    // field name if a view is missing or has the wrong type, so all three ids must exist in the
    // layout.
    target.rgTitle = Utils.findRequiredViewAsType(source, R.id.radiogroup_upload_title, "field 'rgTitle'", RadioGroup.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_task_upload, "field 'viewPager'", ViewPager.class);
    target.ivToolBarRight = Utils.findRequiredViewAsType(source, R.id.iv_task_upload_set, "field 'ivToolBarRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskUploadListActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All three fields are nulled, so the activity must not touch these views after unbind.
    target.rgTitle = null;
    target.viewPager = null;
    target.ivToolBarRight = null;
  }
}
