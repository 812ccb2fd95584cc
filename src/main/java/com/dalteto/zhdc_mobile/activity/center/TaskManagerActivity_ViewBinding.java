/*
 * Binds and unbinds the one view field of TaskManagerActivity.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class TaskManagerActivity_ViewBinding implements Unbinder {
  private TaskManagerActivity target;

  @UiThread
  public TaskManagerActivity_ViewBinding(TaskManagerActivity target) {
    // The single-argument form uses the activity window's decor view as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskManagerActivity_ViewBinding(TaskManagerActivity target, View source) {
    this.target = target;

    // Finds the RecyclerView by id and casts it. Utils.findRequiredViewAsType fails with the
    // quoted field name if the view is missing or has the wrong type.
    target.rvTaskManager = Utils.findRequiredViewAsType(source, R.id.rv_task_manager, "field 'rvTaskManager'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskManagerActivity target = this.target;
    // A second unbind throws, because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTaskManager = null;
  }
}
