/*
 * Builds the personal-center screen from the shared UserBaseInfo singleton: avatar, display name,
 * company, business version and an update hint, plus entries for push settings, update checks and
 * logout. initView reads these values once and wires the click handlers, and initData does
 * nothing. Logout first checks the local upload-task table. Only when no tasks are pending does it
 * ask for confirmation, clear cached data, optionally delete the WebView data folder, and then
 * call the logout request. That request's callback wipes local user and login data and opens the
 * login screen. The fragment assumes its host activity is a HomeActivity.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.AppUpdateUtils;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * <p>desc : 个人中心</p>
 */
@SuppressLint("NonConstantResourceId, SetTextI18n, SdCardPath")
public class CenterFragment extends BaseFragment {
    //日志Tag
    private static final String TAG = "NeneLog";
    //是否保留缓存
    private boolean isSaveCacheData = true;
    //头像，由CenterFragment_ViewBinding绑定
    ImageView ivUserHeader;

    @Override
    protected int setLayout() {
        return R.layout.fg_center;
    }

    @Override
    protected void initView(View rootView) {
        //头像显示
        ImageView iv_user_header = rootView.findViewById(R.id.iv_user_header);
        // The avatar is a per-user file under the app root path, named by the user name followed
        // by "UserHeader.jpg". For user name "u01" this gives root + "u01UserHeader.jpg". If the
        // file is absent, the layout's default image stays in place.
        String userHeaderPath = FileUtils.getRootPath() + UserBaseInfo.getInstance().getUserName() + "UserHeader.jpg";
        if (FileUtils.isFileExist(userHeaderPath)) {
            iv_user_header.setImageDrawable(Drawable.createFromPath(userHeaderPath));
        }
        //显示用户名
        TextView tv_center_name = rootView.findViewById(R.id.tv_center_name);
        tv_center_name.setText(UserBaseInfo.getInstance().getDisplayName());
        //显示公司租户名称
        TextView tv_center_company = rootView.findViewById(R.id.tv_center_company);
        // An empty or null company name hides the row completely rather than showing a blank line.
        if (TextUtils.isEmpty(UserBaseInfo.getInstance().getCompanyName())) {
            tv_center_company.setVisibility(View.GONE);
        } else {
            tv_center_company.setVisibility(View.VISIBLE);
            tv_center_company.setText(UserBaseInfo.getInstance().getCompanyName());
        }
        //消息推送
        View ly_system_push = rootView.findViewById(R.id.ly_system_push);
        // Opens the settings activity in its "Push" mode, titled with the message-push string.
        ly_system_push.setOnClickListener(v -> SettingActivity.launch(getActivity(), "Push", getString(R.string.setting_message_push)));
        //显示系统版本号
        TextView tv_system_version = rootView.findViewById(R.id.tv_system_version);
        tv_system_version.setText(getString(R.string.setting_system_version) + "：" + UserBaseInfo.getInstance().getVersion());
        //系统更新
        LinearLayout ly_system_version = rootView.findViewById(R.id.ly_system_version);
        LinearLayout linUpdateTips = rootView.findViewById(R.id.linUpdateTips);
        // Any non-empty update status counts as "update available" and shows the tip. Only an
        // empty or null status hides it.
        if (!TextUtils.isEmpty(UserBaseInfo.getInstance().getUpdateAppStatus())) {
            linUpdateTips.setVisibility(View.VISIBLE);
        } else {
            linUpdateTips.setVisibility(View.GONE);
        }
        ly_system_version.setOnClickListener(v -> AppUpdateUtils.checkForUpdate((BaseActivity) getActivity()));
        // A long press shows both the business version from UserBaseInfo and the installed app's
        // version name and code. Returning true consumes the event, so the normal click (update
        // check) does not also fire.
        ly_system_version.setOnLongClickListener(v -> {
            String debugTip = "业务版本号: " + UserBaseInfo.getInstance().getVersion() + "\n" +
                    "软件版本号: " + StatusBarUtils.getAppVersionName(getActivity()) + " (" + StatusBarUtils.getAppVersionCode(getActivity()) + ")";
            Toast.makeText(getActivity(), debugTip, Toast.LENGTH_SHORT).show();
            return true;
        });

        //退出登录
        View tv_system_logout = rootView.findViewById(R.id.tv_system_logout);
        tv_system_logout.setOnClickListener(v -> onLogoutClick());
    }

    @Override
    protected void initData() {
    }

    /**
     * 点击退出按钮
     */
    public void onLogoutClick() {
        // A failed query is swallowed and leaves the list null, so a database error is treated the
        // same as having no pending uploads.
        List<UploadTaskInfo> listUploadTask = null;
        try {
            listUploadTask = UploadTaskTableOperation.queryAllTaskInfo();
        } catch (Exception e) {
        }
        // While upload tasks remain, logout is blocked: the single-button dialog only dismisses
        // itself and nothing is cleared.
        if (listUploadTask != null && listUploadTask.size() > 0) {
            ((HomeActivity) getActivity()).showOneChooseDialog(
                    getString(R.string.tip_logout_for_upload),
                    (dialog, which) -> dialog.dismiss());
        } else {
            ((HomeActivity) getActivity()).showSelectDialog(
                    getString(R.string.tip),
                    getString(R.string.tip_logout),
                    (dialog, which) -> {
                        dialog.dismiss();
                        // Cached data are cleared before the logout request, local user data in its
                        // callback (the request still carries the token), so both are gone even if
                        // that request does not succeed.
                        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("退出不保留数据");
                        BaseRequestDataThreadPool.getInstance().clearCacheDataFunc(true, (isSuccess, resultObj) -> {
                        });
                        //如果是退出不保留缓存，直接清除浏览器缓存文件夹的数据
                        if (!isSaveCacheData) {
                            // The WebView data folder is addressed through the app's private data
                            // path built from the package name. It is removed as a directory tree,
                            // or as a single file if it is not a directory.
                            File file = new File("/data/data/" + BaseApplication.getInstance().getContext().getPackageName() + "/app_webview");

                            if (file.exists()) {
                                if (file.isDirectory()) {
                                    FileUtils.deleteDirectory(file);
                                } else {
                                    FileUtils.deleteFile(file);
                                }
                            }
                        }

                        ((HomeActivity) getActivity()).showLoading(getString(R.string.tip_logout_loading));

                        // The callback ignores its success flag, so local user data and login info
                        // are cleared and the login screen opened whatever the server answers.
                        BaseRequestDataThreadPool.getInstance().logoutFunc((success, resultObj) -> {
                            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("退出登录成功");
                            //清除本地用户数据
                            UserBaseInfo.getInstance().clearUserData();
                            //清除登录信息
                            UserBaseInfo.getInstance().clearLoginInfo();
                            // getActivity() is used inside an async callback and is cast to
                            // HomeActivity, so the fragment must still be attached to a
                            // HomeActivity at this point.
                            LoginActivity.launch(getActivity());
                            ((HomeActivity) getActivity()).closeDialog();
                        });
                    },
                    (dialog, which) -> dialog.dismiss(), 0, true, (button, isCheck) -> {
                        // The checkbox state is inverted: checked (do not keep) sets
                        // isSaveCacheData to false. The value stays in the field for any later
                        // logout attempt on this fragment.
                        isSaveCacheData = !isCheck;
                    });
        }
    }

}
