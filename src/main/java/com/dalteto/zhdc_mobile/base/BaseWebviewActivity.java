/*
 * Base for Cordova-hosted screens. onCreate registers the activity in ActivityStack, inflates the
 * layout from setLayoutId, binds views with ButterKnife and only then calls initViewAndData. One
 * TipDialog field is shared by the loading, tip and progress dialogs, each of which checks
 * isFinishing before showing; onDestroy dismisses the one held if it is showing. checkPermission
 * asks for missing runtime permissions, and a grant under the private request code leads to the
 * nextHandle hook.
 */
package com.dalteto.zhdc_mobile.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.widget.TipDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;

/**
 * Activity基类
 */
public abstract class BaseWebviewActivity extends CordovaActivity {
    private static final int MY_PERMISSIONS_REQUEST_CODE = 17;

    /**
     * Set in onCreate and cleared in onDestroy; the dialog methods use it as their context.
     */
    protected Activity mContext;
    /**
     * The single dialog currently held; each show method puts its new dialog here.
     */
    TipDialog dialog;

    protected abstract void initViewAndData();

    /**
     * 设置layoutid
     *
     * @return
     */
    protected abstract int setLayoutId();

    /**
     * Static, so one listener is shared by every instance of every subclass and stays set until it
     * is replaced.
     */
    public static onProgressDialogListener progressBarListener;

    public static void setOnProgressBarListener(onProgressDialogListener listener) {
        progressBarListener = listener;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ActivityStack.getInstance().addActivity(this);
        // setContentView must come before ButterKnife.bind, which looks up views in that layout,
        // and both must come before initViewAndData.
        setContentView(setLayoutId());
        ButterKnife.bind(this);
        mContext = this;
        initViewAndData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 检查权限
     */
    public boolean checkPermission(String[] permissions, int requestCode) {
        //版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android 6.0, permissions are granted at install time, so the check returns
            // true at once. From 6.0 on, each permission not yet granted is collected.
            List<String> missingPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        missingPermissions.add(permission);
                    } else {
                        missingPermissions.add(permission);
                    }
                }
            }
            if (missingPermissions.size() > 0) {
                // The requestCode given here comes back in onRequestPermissionsResult. false tells
                // the caller to wait for that result instead of going on.
                ActivityCompat.requestPermissions(mContext, missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Cordova hands every result on to the plugin that asked for it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only this private request code reaches nextHandle, and only the first grant result
            // is checked.
            case MY_PERMISSIONS_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    nextHandle();
                }
            }
        }
    }

    /**
     * Empty hook for subclasses, called from onRequestPermissionsResult.
     */
    public void nextHandle() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed before the activity is destroyed, since a dialog
        // left showing past onDestroy leaks its window.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        mContext = null;
        super.onDestroy();
    }

    protected void setCommonBackToolBack(Toolbar toolbar, String title) {
        //toolbar
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 弹框提示
     */

    public void showLoading(String msg, boolean isCancelable) {
        // No dialog is shown on a finishing activity, whose window may already be going away. A
        // dialog still showing is dismissed first, so only one is held.
        if (!mContext.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new TipDialog.TipDialogBuilder(mContext)
                    .setTitle(mContext.getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveListener(null)
                    .setNegativeListener(null)
                    .setCustomLayout(R.layout.dialog_loading)
                    .setCancelable(isCancelable)
                    .buildLoadingDialog();
            dialog.show();
        }

    }

    public void showUploadTipDialog(String msg, DialogInterface.OnClickListener leftListener) {
        if (!mContext.isFinishing()) {
            // The negative button only closes the dialog, and the positive one runs the caller's
            // listener.
            dialog = new TipDialog.TipDialogBuilder(mContext)
                    .setTitle(mContext.getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveListener(leftListener)
                    .setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCustomLayout(R.layout.dialog_content_view)
                    .buildPositiveDialog();
            dialog.show();
        }

    }

    public void showOneBtnTipDialog(String msg, DialogInterface.OnClickListener leftListener) {
        if (!mContext.isFinishing()) {
            // One button only, and the title uses the tip string rather than the app name.
            dialog = new TipDialog.TipDialogBuilder(mContext)
                    .setTitle(mContext.getString(R.string.tip))
                    .setMessage(msg)
                    .setPositiveListener(leftListener)
                    .setCustomLayout(R.layout.dialog_content_view)
                    .buildPositiveDialog();
            dialog.show();
        }
    }

    public void showProgressDialog(int type, String tip, boolean isShowCancle) {
        // Unlike showLoading, this drops the held dialog even when it is not showing, and does so
        // before the finishing check.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (!mContext.isFinishing()) {
            TipDialog.TipDialogBuilder builder = new TipDialog.TipDialogBuilder(mContext).
                    setMessage(tip).setCancelable(isShowCancle);
            dialog = builder.showProgressDialog(type);
            dialog.show();
        }
    }

    public void closeDialog() {
        // Does nothing once the activity is finishing, leaving the dialog for onDestroy.
        if (mContext.isFinishing()) {
            return;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Receives a progress value and a speed; the instance is stored statically through
     * setOnProgressBarListener.
     */
    public interface onProgressDialogListener {
        void onProgress(int progress);

        void showSpeend(long speend);
    }
}
