/*
 * Settings screen that shows the app version, opens a SettingActivity page for each option, starts
 * a face-scan capture and logs the user out. Most option handlers record a tracking event through
 * BaseRequestDataThreadPool before they launch anything. Logout first reads the pending-upload
 * table. Only when that table has no rows does a confirm dialog run cache clearing, then optional
 * webview data deletion controlled by isSaveCacheData, then logout(), which clears user state and
 * opens the login screen from its callback.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dalteto.mobile.http.HttpClient;
import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.mobile.scansface.ScansFaceActivity;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.http.ApiClient;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;
import com.dalteto.zhdc_mobile.utils.TrackerHelper;

import java.io.File;
import java.util.List;

public class SystemSettingActivity extends BaseActivity {

    /**
     * Set only by the logout dialog's toggle, as the inverse of its checked state; when false,
     * confirming logout also deletes the app_webview path.
     */
    private boolean isSaveCacheData = true; //默认保留缓存数据

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SystemSettingActivity.class));
    }

    @Override
    protected void init() {
        initToolabr();
        TextView tvSystemVersion = findViewById(R.id.tv_system_version);
        // Text is the localized label, a full-width colon, then the version held by UserBaseInfo.
        tvSystemVersion.setText(getString(R.string.setting_system_version) + "：" + UserBaseInfo.getInstance().getVersion());
        // Passes the name of this package's ":web" process, that is "<package>:web", to
        // StatusBarUtils.killProcess each time the screen initializes.
        StatusBarUtils.killProcess(mContext, getPackageName() + ":web");
        TrackerHelper.getInstance().trackHomePage();
    }

    private void initToolabr() {
        ((TextView) findViewById(R.id.tv_toolbar_titile)).setText(getString(R.string.setting_system_setting));
        findViewById(R.id.iv_toolbar_back).setOnClickListener(v -> {
            // Back records a tracking event first, then closes this screen through ActivityStack
            // rather than calling finish() directly.
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");
            ActivityStack.getInstance().finishActivity(SystemSettingActivity.this);
        });
    }

    /**
     * Each option handler from here on records its own tracking label, then opens SettingActivity
     * with a mode key such as "Gesture" and a title taken from string resources.
     */
    public void onGestureClick(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("手势设置");
        SettingActivity.launch(this, "Gesture", getString(R.string.gesture_password));
    }

    public void onMessagePushClick(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置消息推送");
        SettingActivity.launch(this, "Push", getString(R.string.setting_message_push));
    }

    public void onLanguageClick(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置切换语言");
        SettingActivity.launch(this, "Language", getString(R.string.setting_language));
    }

    public void onCacheClick(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置清除缓存");
        SettingActivity.launch(this, "Cache", getString(R.string.setting_message_cache));
    }

    public void onModifyPasswordClick(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置修改密码");
        SettingActivity.launch(this, "ModifyPassword", getString(R.string.setting_system_modify_password));
    }

    public void onFaceClick(View view) {
        // Before the scan screen starts, HttpClient's Retrofit instance is replaced with one
        // freshly built from ApiClient.retrofitBuilder; unlike the other handlers, this one
        // records no tracking event.
        HttpClient.getInstance().setRetrofit(ApiClient.retrofitBuilder.build());
        Intent intent = new Intent(this,ScansFaceActivity.class);
        // The capture target is face_set.jpg under FileUtils.getRootPath(). prepareFile runs on it
        // before the path is handed over in the imgPath extra, together with the refresh token and
        // system code.
        String imgPath = FileUtils.getRootPath() + "face_set.jpg";
        FileUtils.prepareFile(new File(imgPath));
        intent.putExtra("imgPath", imgPath);
        intent.putExtra("refreshToken",UserBaseInfo.getInstance().getTokenRefresh());
        intent.putExtra("systemCode",UserBaseInfo.getInstance().getSystemCode());
        // onActivityResult matches on the same request code.
        startActivityForResult(intent, Constant.Request_Code.Request_Face);
    }

    public void onPackageInfo(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("查看离线包版本");
        SettingActivity.launch(this, "PackageInfo", "应用包版本");
    }

    public void onLogoutClick(View view) {
        // taskList stays null if the query throws. The check below treats null the same as an
        // empty table, so a failed query still leads to the confirm dialog.
        List<UploadTaskInfo> taskList = null;
        try {
            taskList = UploadTaskTableOperation.queryAllTaskInfo();
        } catch (Exception e){
            e.printStackTrace();
        }
        if(taskList != null && taskList.size() > 0){
            // When uploads are still pending, the user only gets a one-button notice; nothing is
            // cleared and logout() is not reached.
            showOneChooseDialog(getString(R.string.tip_logout_for_upload), (dialog, which) -> {
                dialog.dismiss();
            });
        } else {
            // Confirming runs these steps in order: tracking event, cache clearing with its
            // callback result ignored, optional webview deletion, then logout(). The last lambda
            // maps the dialog toggle, so checked means isSaveCacheData becomes false.
            showSelectDialog(getString(R.string.tip), getString(R.string.tip_logout), (dialog, which) -> {
                dialog.dismiss();
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("退出不保留数据");
                //退出登录的时候
                BaseRequestDataThreadPool.getInstance().clearCacheDataFunc(true,(isSuccess, message)->{});
                if (!isSaveCacheData) {
                    // Builds the app's private app_webview path from the package name. That path
                    // may be a directory or a single file, and it is left alone if it does not
                    // exist.
                    File file = new File("/data/data/" + BaseApplication.getInstance().getContext().getPackageName() + "/app_webview");
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            FileUtils.deleteDir(file);
                        } else {
                            FileUtils.deleteFile(file);
                        }
                    }
                }
                logout();
            }, (dialog, which) -> dialog.dismiss(), 0, true,(buttonView, isChecked)->isSaveCacheData = !isChecked);
        }
    }

    /**
     * The callback runs whatever isSuccess is, so user data and login info are cleared (after the
     * request, which carries the token) and the login screen opens even if the logout call fails.
     */
    private void logout() {
        // The loading dialog stays up until the logout callback calls closeDialog().
        showLoading(getString(R.string.tip_logout_loading));
        BaseRequestDataThreadPool.getInstance().logoutFunc((isSuccess, message)->{
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("退出登录成功");
            UserBaseInfo.getInstance().clearUserData();
            UserBaseInfo.getInstance().clearLoginInfo();
            // The login screen is launched before the loading dialog is closed.
            LoginActivity.launch(this);
            closeDialog();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求刷新脸的请求,返回result
        if (requestCode == Constant.Request_Code.Request_Face && resultCode == Activity.RESULT_OK) {
            // Only a face request that comes back with RESULT_OK logs the returned baseImg extra;
            // every other result is ignored.
            LogUtils.log(data.getStringExtra("baseImg"));
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_system_setting;
    }
}
