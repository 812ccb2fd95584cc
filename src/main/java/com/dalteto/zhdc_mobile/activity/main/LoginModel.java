/*
 * Runs the login sequence and the startup token check against the request pool, then loads menus,
 * user info and company project data. login checks the network, encrypts the password and sends
 * the request. On success it fires three follow-up requests, and the menu and user-info callbacks
 * share isJump so that whichever finishes second opens the home screen. refreshToken decides from
 * the stored expiry whether to refresh first, and it reports through its own
 * OnRefreshTokenListener. Menu JSON replaces the local menu table, carrying update flags over from
 * rows with the same appId.
 */
package com.dalteto.zhdc_mobile.activity.main;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.BaseViewListener;
import com.dalteto.zhdc_mobile.callback.JsonResultListener;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.RequestLoginModel;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.CommonUtils;
import com.dalteto.zhdc_mobile.utils.CryptoUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.utils.NetworkUtils;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {

    /**
     * Handshake flag between the menu parse and the user-info callback. It is false until the
     * first of them completes, after which the second one calls launchHome. login resets it, so
     * each attempt needs both again.
     */
    private boolean isJump = false;
    private LoginViewListener loginListener;

    public interface LoginViewListener extends BaseViewListener {
        void launchHome();

        void onShowOneChooseDialog(String msg, DialogInterface.OnClickListener listener);
    }

    /**
     * Without a listener, login throws and the menu and user-info callbacks report nothing.
     * StartActivity uses this form only for refreshToken.
     */
    public LoginModel() {
    }

    /**
     * @param loginListener 实际的Activity让实现该接口
     */
    public LoginModel(LoginViewListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(String username, String pwd, String companyCode, String enterpriseCode) {
        isJump = false;
        if (loginListener == null) {
            throw new NullPointerException("loginListener 为 Null !!");
        }

        // With no network, the user gets a dialog that only dismisses, and no request is made.
        if (NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext()) == Constant.NETWORK_NONE) {
            loginListener.onShowOneChooseDialog(loginListener.getStringRes(R.string.tip_network_unfind), (dialog, which) -> dialog.dismiss());
            return;
        }

        try {
            // The password is replaced by its encrypted form; any failure during encryption ends
            // the attempt with a generic error.
            pwd = getSignPassword(pwd);
        } catch (Exception e) {
            e.printStackTrace();
            loginListener.onShowError("登录失败！");
            return;
        }

        if (TextUtils.isEmpty(UserBaseInfo.getInstance().getJPushId())) {
            UserBaseInfo.getInstance().saveJPushId("none");
        }
        RequestLoginModel requestLoginModel = UserBaseInfo.getInstance().getUserLoginInfo(username, pwd, companyCode, enterpriseCode);
        loginListener.onShowloading(loginListener.getStringRes(R.string.tip_loging));
        BaseRequestDataThreadPool.getInstance().loginFunc(requestLoginModel, (isSuccess, jsonResult) -> {
            if (isSuccess) {
                // Project data is requested without a callback. The menu and user-info requests
                // receive companyCode and enterpriseCode as their two codes, and their callbacks
                // decide when home opens.
                getCompanyProjectData();
                getMenuInfo(companyCode, enterpriseCode);
                getUserInfo(companyCode, enterpriseCode);
                return;
            }
            try {
                // On failure the server's Result text is shown. If Result is missing, the
                // JSONException is only printed and no error reaches the view.
                loginListener.onShowError(jsonResult.getString("Result"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 获取应用菜单
     */
    public void getMenuInfo(String enterpriseCode, String systemCode) {
        BaseRequestDataThreadPool.getInstance().getApplicationMenu(enterpriseCode, systemCode, (isSuccess, jsonResult) -> {
            try {
                if (isSuccess) {
                    JSONArray arrayMenu = jsonResult.getJSONArray("Result");
                    parseMenuJSON(arrayMenu);
                    Log.e("---", arrayMenu.toString());
                } else {
                    if (jsonResult != null) {
                        if (loginListener != null) {
                            loginListener.onShowError(jsonResult.getString("Result"));
                        }
                    } else {
                        if (loginListener != null) {
                            loginListener.onShowError("应用菜单初始化异常！");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (loginListener != null) {
                    loginListener.onShowError("应用菜单初始化异常！");
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String enterpriseCode, String systemCode) {
        BaseRequestDataThreadPool.getInstance().getUserInfo(enterpriseCode, systemCode, (isSuccess, jsonResult) -> {
            try {
                if (isSuccess) {
                    // Example: if the menu parse finished first, isJump is true here and home
                    // opens. Otherwise this callback sets it, and the parse opens home later.
                    if (loginListener != null)
                        if (isJump) {
                            loginListener.launchHome();
                        }
                    isJump = true;
                } else {
                    if (loginListener != null)
                        if (isJump) {
                            loginListener.launchHome();
                        }
                    isJump = true;
                    if (jsonResult != null) {
                        if (loginListener != null) {
                            loginListener.onShowError(jsonResult.getString("Result"));
                        }
                    } else {
                        if (loginListener != null) {
                            loginListener.onShowError("获取用户信息失败！");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (loginListener != null) {
                    loginListener.onShowError("获取用户信息失败！");
                }
            }
        });
    }

    /**
     * Compares the stored token expiry with the current minute. If expiry is near, it refreshes in
     * the background and goes home at once. If the token is valid, it goes home directly. If it
     * has expired, it refreshes first and goes home or back to login depending on the result.
     */
    public void refreshToken(@NonNull OnRefreshTokenListener listener) {
        // Removing slashes, colons and spaces turns the expiry into a digit string like the
        // yyyyMMddHHmm current time. Any other character makes parseLong throw
        // NumberFormatException.
        String expiryDate = UserBaseInfo.getInstance().getTokenExpiryDate().replace("/", "").replace(":", "").replace(" ", "");
        String currentDate = CommonUtils.formatCurrentDate("yyyyMMddHHmm");

        if (Long.parseLong(expiryDate) > Long.parseLong(currentDate)) {
            // Counts whole days left by integer division of milliseconds by 86400000. For example,
            // 30 hours left gives 1 and skips the refresh, while 20 hours gives 0 and triggers it.
            // An unparsable date returns -1, which also triggers it.
            long compareDate = compareDate(expiryDate, currentDate, 86400000);
            if (compareDate < 1) {
                //token即将过期，调用刷新token的接口，拿到新的token
                BaseRequestDataThreadPool.getInstance().refreshTokenFunc(new JsonResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, JSONObject object) {
                    }
                });

                //刷新token的同时，也需要进行下面的操作
                getCompanyProjectData();
                getMenuInfo(UserBaseInfo.getInstance().getEnterpriseCode(), UserBaseInfo.getInstance().getSystemCode());
                listener.launchHome();

            } else {
                //token在有效期内，无需刷新token
                getCompanyProjectData();
                getMenuInfo(UserBaseInfo.getInstance().getEnterpriseCode(), UserBaseInfo.getInstance().getSystemCode());
                listener.launchHome();
            }
        } else {
            // The token has already expired, so home opens only after a successful refresh;
            // otherwise the listener returns to login.
            BaseRequestDataThreadPool.getInstance().refreshTokenFunc(new JsonResultListener() {
                @Override
                public void onResult(boolean isSuccess, JSONObject object) {
                    if (isSuccess) {
                        //刷新成功后获取应用菜单
                        listener.launchHome();
                        getCompanyProjectData();
                        getMenuInfo(UserBaseInfo.getInstance().getEnterpriseCode(), UserBaseInfo.getInstance().getSystemCode());
                    } else {
                        //刷新不成功，退出到login界面，保持不动
                        if (listener != null) {
                            listener.launchLogin();
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses both yyyyMMddHHmm strings and returns (start minus end) in units of the given
     * milliseconds, truncated toward zero, or -1 when parsing fails.
     */
    private long compareDate(String start, String end, int unit) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        try {
            Date startDate = format.parse(start);
            Date endDate = format.parse(end);
            long diff = (startDate.getTime() - endDate.getTime()) / unit;
            LogUtils.log("diff:" + diff);
            return diff;
        } catch (ParseException e) {
            LogUtils.log(e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

    public void getCompanyProjectData() {
        BaseRequestDataThreadPool.getInstance().getCompanyProjectInfo();
    }

    /**
     * Rebuilds the menu table from the server list. Stored updatable rows are read before the
     * table is deleted, so their flags can be merged into the new rows by appId before a single
     * batch insert.
     */
    private void parseMenuJSON(JSONArray arrayMenu) {
        List<AppMenuInfo> dbInfoList = AppMenuInfoTableOperation.getUpdatableMenus();

        AppMenuInfoTableOperation.deleteTable();

        List<AppMenuInfo> modInfoList = new ArrayList<>();
        try {
            for (int i = 0; i < arrayMenu.length(); i++) {
                AppMenuInfo dbInfo;
                AppMenuInfo modInfo = new AppMenuInfo();
                JSONObject jsonObject = arrayMenu.getJSONObject(i);
                modInfo.appId = jsonObject.getString("APPID");// 应用ID
                modInfo.Id = jsonObject.getString("Id");  // 应用ID
                modInfo.PackageVersion = jsonObject.getString("PackageVersion");
                modInfo.PackageName = jsonObject.getString("PackageName");
                modInfo.appLogo = jsonObject.getString("AppLogo"); // 应用logo
                modInfo.appName = jsonObject.getString("AppName"); // 应用名称
                modInfo.appOrder = jsonObject.getInt("AppOrder"); // 应用次序
                modInfo.isShowNav = jsonObject.getString("isShowNav"); // 是否底部显示
                modInfo.appType = jsonObject.getInt("AppType"); // 应用类型
                modInfo.onlineUrl = jsonObject.getString("onlineUrl"); // 应用地址
                modInfo.offlineUrl = jsonObject.getString("offlineUrl");

                // org.json's getString returns the text "null" for a JSON null, so both that and
                // an empty URL mean there is no offline package. Those entries, and entries
                // without a PackageVersion, get isPackageUpdate 1.
                if (modInfo.offlineUrl.equals("null") || TextUtils.isEmpty(modInfo.offlineUrl)) {
                    modInfo.offlineUrl = "";
                    modInfo.isPackageUpdate = 1;
                } else {
                    modInfo.isPackageUpdate = 0;
                }
                if (TextUtils.isEmpty(modInfo.PackageVersion)) {
                    modInfo.isPackageUpdate = 1;
                }
                modInfo.iconEtag = jsonObject.getString("iconETag"); // 应用图标地址ETag

                // Carry over the update state of the stored menu with the same appId
                modInfo.PackageOldVersion = "";
                modInfo.isIconUpdate = 0;
                if (dbInfoList != null && dbInfoList.size() > 0) {
                    for (int index = 0; index < dbInfoList.size(); index++) {
                        dbInfo = dbInfoList.get(index);
                        if (dbInfo.appId.equals(modInfo.appId)) {
                            // The icon stays marked as updated only if its ETag is unchanged and
                            // the stored row was already marked; a new ETag resets it to 0.
                            if (modInfo.iconEtag.equals(dbInfo.iconEtag) && dbInfo.isIconUpdate == 1) {
                                modInfo.isIconUpdate = 1;
                            } else {
                                modInfo.isIconUpdate = 0;
                            }

                            // For a matched row, isPackageUpdate is 1 when the server version
                            // equals the stored PackageOldVersion or there is no offline URL. This
                            // overrides the empty-version rule above, and the stored
                            // PackageOldVersion is kept.
                            if (modInfo.PackageVersion.equals(dbInfo.PackageOldVersion) || TextUtils.isEmpty(modInfo.offlineUrl)) {
                                modInfo.isPackageUpdate = 1;
                            } else {
                                modInfo.isPackageUpdate = 0;
                            }
                            modInfo.PackageOldVersion = dbInfo.PackageOldVersion;
                            break;
                        }
                    }
                }

                modInfoList.add(modInfo);
            }
            // 批量插入
            AppMenuInfoTableOperation.insertAppMenuList(modInfoList);

            // This is the menu side of the isJump handshake, reached only after the insert
            // succeeds.
            if (loginListener != null) {
                if (isJump) {
                    loginListener.launchHome();
                }
            }
            isJump = true;
        } catch (JSONException e) {
            e.printStackTrace();
            if (loginListener != null) {
                loginListener.onShowError("应用菜单初始化异常！");
            }
        }
    }

    /**
     * Builds a 16-byte key from the constant string, truncating longer text and zero-filling
     * shorter text. It then encrypts the UTF-8 password with that key through CryptoUtils.
     */
    private String getSignPassword(String pwd) throws Exception {
        byte[] keyText = new byte[16];
        byte[] tmp = "<SIGN_KEY>".getBytes();
        for (int i = 0; i < keyText.length; i++) {
            if (i < tmp.length) {
                keyText[i] = tmp[i];
            } else {
                keyText[i] = 0;
            }
        }

        return CryptoUtils.encrypt(pwd.getBytes(StandardCharsets.UTF_8), keyText);
    }

    /**
     * Outcome of refreshToken: launchHome when the token is still valid or was refreshed, and
     * launchLogin when refreshing an expired token fails.
     */
    public interface OnRefreshTokenListener {
        void launchHome();

        void launchLogin();
    }
}
