/*
 * Base class for the app's activities. onCreate registers the activity in ActivityStack, styles
 * the status bar, sets the layout from setLayout, binds views with ButterKnife and only then calls
 * the subclass's init. onStop stores in SpUtils whether the app is still in the foreground, and
 * onResume reads that flag to spot a return from the background. On such a return it logs an
 * event, requests the notice board and may show the gesture lock screen. The permission helpers
 * send grants to nextHandle and denials to a settings dialog. Every dialog helper shares the
 * single baseDialog field, so showing one dialog dismisses whichever was open.
 */
package com.dalteto.zhdc_mobile.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.center.GesturePasswordActivity;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.SpUtils;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;
import com.dalteto.zhdc_mobile.widget.TipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有activity的基类
 * 或一些所有子类都能用到的方法放到此类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * 权限请求码
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 0x11;

    /**
     * Static, so one listener is shared by every activity instance; only setOnProgressBarListener
     * assigns it, and it stays until replaced.
     */
    public static onProgressDialogListener progressBarListener;
    /**
     * Callbacks for a running progress display: a progress value, a line of text and a speed value
     * passed to showSpeend.
     */
    public interface onProgressDialogListener{
        void onProgress(int progress);
        void showText(String text);
        void showSpeend(long speed);
    }

    public static void setOnProgressBarListener(onProgressDialogListener progressBarListener){
        BaseActivity.progressBarListener = progressBarListener;
    }

    /**
     * Assigned in onCreate; every dialog helper builds against it and checks isFinishing on it, so
     * those helpers must not be called before onCreate.
     */
    protected Activity mContext;
    /**
     * The one dialog this activity shows at a time; each show method dismisses and replaces it,
     * and onDestroy dismisses it so no dialog stays attached to a destroyed window.
     */
    TipDialog baseDialog;

    /**
     * Called last in onCreate, after the layout is set and views are bound, so subclasses can use
     * bound views here.
     */
    protected abstract void init();

    /**
     * Layout resource id handed to setContentView in onCreate.
     */
    protected abstract int setLayout();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: setContentView must run before ButterKnife.bind so the bound views exist,
        // and binding must finish before init. The crash handler gets this activity only when the
        // application has created one.
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        mContext = this;
        StatusBarUtils.setStatusBar(mContext, true);
        setContentView(setLayout());
        ButterKnife.bind(this);
        if(BaseApplication.getInstance().crashHandlerUtils != null) BaseApplication.getInstance().crashHandlerUtils.setActivity(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        //app进入前台
        if (!SpUtils.getBoolean2(BaseApplication.getInstance().getContext(), Constant.USER.IS_FORM_FOREGROUD)) {
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc(Constant.EventNames.APP_ON_FOREGROUD);
            //公告栏请求
            BaseRequestDataThreadPool.getInstance().getNoticeBoard();
            SpUtils.put(BaseApplication.getInstance().getContext(), Constant.USER.IS_FORM_FOREGROUD, true);

            // TextUtils.isEmpty covers both null and "", so only users with a stored gesture
            // password are sent to GesturePasswordActivity.
            if (!TextUtils.isEmpty(UserBaseInfo.getInstance().getGesturePassword())) {
                GesturePasswordActivity.launch(mContext);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Runs on every stop, including switches between this app's own activities.
        // isAppForeground decides whether the stored flag becomes false, which makes the next
        // onResume treat it as a return. The background event is written on every stop, whatever
        // flag is stored.
        super.onStop();
        //app进入后台
        boolean flag = ActivityStack.getInstance().isAppForeground(BaseApplication.getInstance().getContext());
        SpUtils.put(BaseApplication.getInstance().getContext(), Constant.USER.IS_FORM_FOREGROUD, flag);

        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc(Constant.EventNames.APP_ON_BACKGROUD);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity leaves ActivityStack and before
        // super.onDestroy tears down the window.
        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.dismiss();
            baseDialog = null;
        }
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by StatusBarUtils before anything else uses it, so later
        // resource lookups go through the wrapped context.
        super.attachBaseContext(StatusBarUtils.wrapContext(newBase));
    }

    /**
     * 检查权限
     *
     * @param REQUEST_CODE 请求码
     * @return true  代表下一步 false 代表权限不允许
     */
    public boolean checkPermission(String[] permissions, int REQUEST_CODE) {
        // From API 23, collects every permission not yet granted (both rationale branches add it)
        // and requests them in one batch. It returns false while a request is pending and true
        // when all are already granted; in that case nextHandle is not called. Example: with two
        // permissions of which one is granted, only the other is requested and false is returned.
        // An empty array returns true. Below API 23, nextHandle runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permission)) {

                        mPermissionList.add(permission);

                    } else {
                        mPermissionList.add(permission);
                    }
                }
            }
            if (mPermissionList.size() > 0) {
                // The answer arrives in onRequestPermissionsResult, which only reacts when
                // REQUEST_CODE equals MY_PERMISSIONS_REQUEST_CODE.
                ActivityCompat.requestPermissions(mContext,
                        mPermissionList.toArray(new String[mPermissionList.size()]),
                        REQUEST_CODE);

                return false;
            } else {
                return true;//权限已经获得
            }
        } else {
            nextHandle();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored. Only grantResults[0] decides between
        // nextHandle and the settings dialog.
        if (requestCode == MY_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                nextHandle();
            } else {
                openSettingActivity();
            }
        }
    }

    /**
     * Empty hook for subclasses. It runs after a grant with code 0x11, and straight from
     * checkPermission below API 23.
     */
    public void nextHandle() {
    }

    /**
     * 打开手机配置页 手动打开权限弹框
     */
    private void openSettingActivity() {
        // Shows a single-action dialog whose button opens this app's system details page in a new
        // task, where the user can grant permissions by hand. Any failure to start that screen is
        // only printed.
        String string = getString(R.string.tip_permission_defined);
        showOneChooseDialog(string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showError(String msg) {
        // Titled with the error string. The positive button only dismisses, no negative listener
        // is passed, and the dialog is cancelable.
        showDoubleChooseDialog(getResources().getString(R.string.tip_error), msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, true);
    }

    public void showLoading(String msg) {
        // Loading dialog titled with the app name and built from dialog_loading. The last argument
        // becomes setCanceledOnTouchOutside, true here.
        showLoadingDialog(getResources().getString(R.string.app_name),
                msg,
                null,
                null, R.layout.dialog_loading, true);
    }

    public void showLoading(String msg, boolean isShowBackground) {
        // Same as above, but the caller decides whether a touch outside closes it.
        showLoadingDialog(getResources().getString(R.string.app_name),
                msg,
                null,
                null, R.layout.dialog_loading, isShowBackground);
    }

    public void showOneChooseDialog(String message, DialogInterface.OnClickListener listener) {
        // Passes null as the negative listener and uses the default tip title, with cancelable
        // true.
        showDoubleChooseDialog(message, listener, null);
    }

    public void showOneChooseDialog(String title, String message, final DialogInterface.OnClickListener listener, boolean isCanFinishTouchThePeriphery) {
        showDoubleChooseDialog(title, message, listener, null, isCanFinishTouchThePeriphery);
    }

    public void showDoubleButOneDialog(String message, final DialogInterface.OnClickListener positiveListener) {
        // The negative listener only dismisses, while the caller's listener handles the positive
        // action.
        showDoubleChooseDialog(message, positiveListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void showDoubleChooseDialog(String message, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        // Passes customLayout 0 and cancelable true down to showDialog.
        showDialog(getResources().getString(R.string.tip), message, positiveListener, negativeListener, 0, true);
    }

    public void showDoubleChooseDialog(String title, String message, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, boolean isCanFinishTouchThePeriphery) {
        showDialog(title, message, positiveListener, negativeListener, 0, isCanFinishTouchThePeriphery);
    }

    /**
     * 提示dialog
     */

    public void showDialog(String mTitle,
                           String message,
                           final DialogInterface.OnClickListener positiveListener,
                           final DialogInterface.OnClickListener negativeListener,
                           int customLayout, boolean isCanFinishTouchThePeriphery) {
        // Any current dialog is replaced first. A new one is built only while the activity is not
        // finishing, so no dialog is attached to a closing window. The boolean goes to
        // setCancelable here.
        if (baseDialog != null) {
            if (baseDialog.isShowing()) baseDialog.dismiss();
            baseDialog = null;
        }
        if (!mContext.isFinishing()) {
            baseDialog = new TipDialog.TipDialogBuilder(mContext)
                    .setTitle(mTitle)
                    .setMessage(message)
                    .setPositiveListener(positiveListener)
                    .setNegativeListener(negativeListener)
                    .setCustomLayout(customLayout)
                    .setCancelable(isCanFinishTouchThePeriphery)
                    .buildPositiveKeepOpenDialog();
            baseDialog.show();
        }
    }

    public void showSelectDialog(String mTitle, String message, final DialogInterface.OnClickListener positiveListener,
                           final DialogInterface.OnClickListener negativeListener, int customLayout, boolean isCanFinishTouchThePeriphery, CompoundButton.OnCheckedChangeListener checkedListener) {
        // Same replace-then-build flow as showDialog, plus a checked-change listener, built with
        // buildLogoutDialog.
        if (baseDialog != null) {
            if (baseDialog.isShowing()) baseDialog.dismiss();
            baseDialog = null;
        }
        if (!mContext.isFinishing()) {
            baseDialog = new TipDialog.TipDialogBuilder(mContext)
                    .setTitle(mTitle)
                    .setMessage(message)
                    .setCheckedListener(checkedListener)
                    .setPositiveListener(positiveListener)
                    .setNegativeListener(negativeListener)
                    .setCustomLayout(customLayout)
                    .setCancelable(isCanFinishTouchThePeriphery)
                    .buildLogoutDialog();
            baseDialog.show();
        }
    }

    public void showLoadingDialog(String mTitle,
                                  String message,
                                  final DialogInterface.OnClickListener positiveListener,
                                  final DialogInterface.OnClickListener negativeListener,
                                  int customLayout, boolean isCanFinishTouchThePeriphery) {
        if (baseDialog != null) {
            if (baseDialog.isShowing()) baseDialog.dismiss();
            baseDialog = null;
        }
        // Unlike showDialog, the boolean here maps to setCanceledOnTouchOutside rather than
        // setCancelable.
        if (!mContext.isFinishing()) {
            baseDialog = new TipDialog.TipDialogBuilder(mContext)
                    .setTitle(mTitle)
                    .setMessage(message)
                    .setPositiveListener(positiveListener)
                    .setNegativeListener(negativeListener)
                    .setCustomLayout(customLayout)
                    .setCanceledOnTouchOutside(isCanFinishTouchThePeriphery)
                    .buildLoadingDialog();
            baseDialog.show();
        }
    }

    public void closeDialog() {
        // Returns early when there is no context or the activity is finishing. baseDialog is then
        // left as is, and onDestroy dismisses it if it is still showing.
        if (mContext == null || mContext.isFinishing()) return;
        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.dismiss();
            baseDialog = null;
        }
    }

    public void showUploadTipDialog(String pushInfo,
                                    final DialogInterface.OnClickListener positiveListener) {
        if (baseDialog != null) {
            if (baseDialog.isShowing()) baseDialog.dismiss();
            baseDialog = null;
        }
        // The old dialog is dismissed even when the activity is finishing and no new one is built.
        // The title is the app name, the negative button only dismisses, and no cancel setting is
        // applied.
        if (mContext.isFinishing()) return;
        baseDialog = new TipDialog.TipDialogBuilder(mContext)
                .setTitle(mContext.getString(R.string.app_name))
                .setMessage(pushInfo)
                .setPositiveListener(positiveListener)
                .setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCustomLayout(R.layout.dialog_content_view)
                .buildPositiveDialog();
        baseDialog.show();
    }

    public void showProgressDialog(int progress, String message, boolean isCanFinishTouchThePeriphery) {
        // Each progress update rebuilds the dialog: the previous one is dismissed and a new one is
        // shown at the given progress.
        if (baseDialog != null) {
            if (baseDialog.isShowing()) baseDialog.dismiss();
            baseDialog = null;
        }
        if (!mContext.isFinishing()) {
            baseDialog = new TipDialog.TipDialogBuilder(mContext)
                    .setMessage(message)
                    .setCanceledOnTouchOutside(isCanFinishTouchThePeriphery)
                    .showProgressDialog(progress);
            baseDialog.show();
        }
    }

    public void showPackageProgressDialog(int progress, String message, boolean isCanFinishTouchThePeriphery, View.OnClickListener clickListener) {
        if (baseDialog != null) {
            if (baseDialog.isShowing()) baseDialog.dismiss();
            baseDialog = null;
        }
        if (!mContext.isFinishing()) {
            // Same as showProgressDialog, but clickListener is handed to
            // buildProgressPackageDialog together with the progress.
            baseDialog = new TipDialog.TipDialogBuilder(mContext)
                    .setMessage(message)
                    .setCanceledOnTouchOutside(isCanFinishTouchThePeriphery)
                    .buildProgressPackageDialog(progress, clickListener);
            baseDialog.show();
        }
    }

    @Override
    public String toString() {
        // Yields the class string plus a colon, e.g. "class
        // com.dalteto.zhdc_mobile.activity.main.HomeActivity:".
        return getClass().toString()+":";
    }
}
