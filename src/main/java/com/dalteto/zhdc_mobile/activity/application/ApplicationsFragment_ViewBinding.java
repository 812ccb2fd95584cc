/*
 * Sets ApplicationsFragment's view fields from the inflated layout and clears them again. The
 * constructor looks up each id with Utils.findRequiredViewAsType, which throws when the view is
 * missing or has the wrong type. unbind clears the stored target and then every field.
 */
package com.dalteto.zhdc_mobile.activity.application;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class ApplicationsFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind runs, and null afterwards.
     */
    private ApplicationsFragment target;

    @UiThread
    public ApplicationsFragment_ViewBinding(ApplicationsFragment target, View source) {
        this.target = target;

        target.layoutMenu = Utils.findRequiredViewAsType(source, R.id.ll_applicatuon_menu, "field 'layoutMenu'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_app_menu_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.sv_application, "field 'scrollView'", ScrollView.class);
        target.rlNoneData = Utils.findRequiredViewAsType(source, R.id.rl_tip, "field 'rlNoneData'", RelativeLayout.class);
        target.llIncludeNotice = Utils.findRequiredViewAsType(source, R.id.lay_notice, "field 'llIncludeNotice'", LinearLayout.class);
        target.noticeTextView = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'noticeTextView'", TextView.class);
        target.icRemoveNotice = Utils.findRequiredViewAsType(source, R.id.ic_remove_notice, "field 'icRemoveNotice'", ImageView.class);
        target.cbProjectSelect = Utils.findRequiredViewAsType(source, R.id.cb_project_select, "field 'cbProjectSelect'", CheckBox.class);
        target.imgProjcetSelect = Utils.findRequiredViewAsType(source, R.id.img_project_select, "field 'imgProjcetSelect'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ApplicationsFragment target = this.target;
        // A second unbind call finds target null and throws, so bindings cannot be cleared twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the fragment's references to the views, so any use of a bound
        // field after this point fails.
        target.layoutMenu = null;
        target.swipeRefreshLayout = null;
        target.scrollView = null;
        target.rlNoneData = null;
        target.llIncludeNotice = null;
        target.noticeTextView = null;
        target.icRemoveNotice = null;
        target.cbProjectSelect = null;
        target.imgProjcetSelect = null;
    }
}
