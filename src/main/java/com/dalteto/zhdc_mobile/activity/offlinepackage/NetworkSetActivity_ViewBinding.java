/*
 * Binds the ShSwitchView with id sbtn_download_set into NetworkSetActivity.sbtnNetwork for
 * ButterKnife, looking it up under the activity's decor view; unbind clears it again.
 */
package com.dalteto.zhdc_mobile.activity.offlinepackage;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.sevenheaven.iosswitch.ShSwitchView;

public class NetworkSetActivity_ViewBinding implements Unbinder {
  private NetworkSetActivity target;

  @UiThread
  public NetworkSetActivity_ViewBinding(NetworkSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NetworkSetActivity_ViewBinding(NetworkSetActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a ShSwitchView; the quoted text names the
    // field in that error.
    target.sbtnNetwork = Utils.findRequiredViewAsType(source, R.id.sbtn_download_set, "field 'sbtnNetwork'", ShSwitchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetworkSetActivity target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sbtnNetwork = null;
  }
}
