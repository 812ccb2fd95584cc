/*
 * Keeps the signed-in user's session data and app settings in key-value storage through SpUtils,
 * with BaseApplication's context passed on every read and write. Login results are written by
 * savaLoginResultInfo and token renewals by savaRefreshTokenInfo. getUserLoginInfo and
 * getRefreshTokenModel read those keys back to build request models, filling device, version, push
 * and language fields from StatusBarUtils, Build and JPushInterface. The two clear methods end a
 * session at different depths: clearLoginInfo drops the token and a few session keys but keeps the
 * user name and refresh token, while clearUserData also resets per-user settings. Nothing is held
 * in fields, so every instance sees the same stored values.
 */
package com.dalteto.zhdc_mobile.base;

import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.zhdc_mobile.entity.RefreshTokenModel;
import com.dalteto.zhdc_mobile.entity.RequestLoginModel;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.utils.SpUtils;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;

public class UserBaseInfo {

    /**
     * Two instances read and write identical keys, so callers may keep or discard the returned
     * object freely.
     */
    public static UserBaseInfo getInstance() {
        // A new instance each call; all state lives in shared preferences
        return new UserBaseInfo();
    }

    /**
     * Writes eight keys from a login response; is64 is stored under base_64_data and read back by
     * get64DataBase. Unlike savaRefreshTokenInfo, it also replaces the refresh token, display name
     * and the enterprise and system codes.
     */
    public void savaLoginResultInfo(String userName ,String displaname ,String tokenExpirydate,String token,String tokenRefresh, String is64,  String enterpriseCode, String systemCode) {
        saveUserName(userName);
        saveDisplayName(displaname);
        saveToken(token);
        saveTokenExpiryDate(tokenExpirydate);
        save64DataBase(is64);
        saveEnterpriseCode(enterpriseCode);
        saveSystemCode(systemCode);
        saveTokenRefresh(tokenRefresh);
    }
    /**
     * Writes only the three fields a token renewal changes, the same three that
     * getRefreshTokenModel reads back; the refresh token, display name and codes keep their login
     * values.
     */
    public void savaRefreshTokenInfo(String userName , String token,String tokenExpirydate) {
        saveUserName(userName);
        saveToken(token);
        saveTokenExpiryDate(tokenExpirydate);

    }

    /**
     * A null userName or password falls back to the stored value, which is an empty string if
     * nothing was saved. enterpriseCode and systemCode are used exactly as passed, with no
     * fallback to getEnterpriseCode or getSystemCode. As a side effect, it saves the current
     * device id.
     */
    public RequestLoginModel getUserLoginInfo(String userName, String password, String enterpriseCode, String systemCode) {
        if (userName == null) {
            userName = getUserName();
        }
        if (password == null) {
            password = getPassword();
        }
        RequestLoginModel loginModel = new RequestLoginModel();
        loginModel.setLoginName(userName);
        loginModel.setAppVersion(StatusBarUtils.getAppVersion(BaseApplication.getInstance().getContext()));
        loginModel.setDeviceId(StatusBarUtils.getDeviceId(BaseApplication.getInstance().getContext()));
        loginModel.setEnterpriseCode(enterpriseCode);
        loginModel.setSystemCode(systemCode);
        // Joins brand and model with an underscore: brand "brandA" and model "M1" give
        // "brandA_M1".
        loginModel.setDeviceModel(StatusBarUtils.getDeviceBrand() + "_" + Build.MODEL);

        // Uses the stored jpush_id, or JPush's current registration id when none was saved.
        loginModel.setMessagePushId(getJPushId());
        loginModel.setPassword(password);
        loginModel.setAppChannel("Enterprise");

        loginModel.setDeviceVersion(StatusBarUtils.getSystemVersion());
        // The device id is fetched again here and stored, so getDeviceId returns the id from the
        // most recent build of a login request.
        saveDeviceId(StatusBarUtils.getDeviceId(BaseApplication.getInstance().getContext()));
        // Same mapping as getLanguageText: a true is_english flag gives "EN", false gives "CN".
        if (getLanguage()) {
            loginModel.setLanguage("EN");
        }else {
            loginModel.setLanguage("CN");
        }

        return loginModel;
    }

    /**
     * Reads back the token, name and expiry written by either save method; it carries the access
     * token, not the value from getTokenRefresh. After clearLoginInfo the token and expiry are
     * gone while the name remains.
     */
    public RefreshTokenModel getRefreshTokenModel() {
        RefreshTokenModel refreshTokenModel = new RefreshTokenModel();
        refreshTokenModel.setToken(getToken());
        refreshTokenModel.setLoginName(getUserName());
        refreshTokenModel.setTokenExpiryDate(getTokenExpiryDate());
        return refreshTokenModel;
    }

    public String getBaseUrl() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "base_url");
    }

    /**
     * Both clear methods remove this key, so after either one getBaseUrl no longer returns the
     * saved address until it is set again.
     */
    public void setBaseUrl(String baseUrl) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "base_url", baseUrl);

    }

    /**
     * Defaults to an empty string when no name is stored; getUserLoginInfo uses this value when
     * its userName is null.
     */
    public String getUserName() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "user_name", "");
    }

    /**
     * Returns an empty string when nothing is stored under password.
     */
    public String getPassword() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(),
                "password", "");
    }

    /**
     * Java evaluates the fallback argument before SpUtils.get runs, so
     * JPushInterface.getRegistrationID is called on every read, even when a saved id exists. A
     * saved id from saveJPushId takes precedence over it.
     */
    public String getJPushId() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(),
                "jpush_id", JPushInterface.getRegistrationID(BaseApplication.getInstance().getContext()));
    }

    /**
     * True means English; getLanguageText and getUserLoginInfo turn this flag into "EN" or "CN".
     */
    public boolean getLanguage() {

        return SpUtils.getBoolean2(BaseApplication.getInstance().getContext(), "is_english");
    }

    public String getLanguageText() {
        if (SpUtils.getBoolean2(BaseApplication.getInstance().getContext(), "is_english")) {
            return "EN";
        } else {
            return "CN";
        }
    }

    public void saveUserName(String useName) {
         SpUtils.putSync(BaseApplication.getInstance().getContext(),"user_name", useName);
    }

    public void saveDeviceId(String userDeviceId) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "deviceId", userDeviceId);
    }

    public String getDeviceId() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "deviceId");
    }

    /**
     * Holds the is64 value from a login result. Neither clear method removes it.
     */
    public void save64DataBase(String base64Data) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "base_64_data", base64Data);
    }
    public String getVersion() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "version");
    }
    public void setVersion(String version) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "version", version);
    }

    public String get64DataBase() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "base_64_data");
    }

    /**
     * A value saved here overrides the live registration id that getJPushId would otherwise
     * return.
     */
    public void saveJPushId(String jPuseId) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "jpush_id", jPuseId);
    }

    public void saveLanguage(boolean isEnglish) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(),
                "is_english", isEnglish);
    }

    /**
     * Empty when no refresh token is stored; clearUserData removes it, but clearLoginInfo keeps
     * it.
     */
    public String getTokenRefresh() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(),
                "token_refresh", "");
    }

    public void saveTokenRefresh(String tokenRefresh) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "token_refresh", tokenRefresh);
    }

    public String getDisplayName() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "displaname");
    }

    public void saveDisplayName(String displaname) {
         SpUtils.putSync(BaseApplication.getInstance().getContext(),"displaname", displaname);
    }

    public void saveUserId(String useID) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(),
                "user_id", useID);
    }

    public String getUserId() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "user_id");
    }

    public void saveAppID(String appID) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(),
                "app_id", appID);
    }

    public String getAppID() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(),
                "app_id", "");
    }

    public void saveApiKey(String apiKey) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(),
                "api_key", apiKey);
    }

    public String getApiKey() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(),
                "api_key", "");
    }

    /**
     * Returned exactly as stored; this class does no date parsing, and an empty string means none
     * was saved.
     */
    public String getTokenExpiryDate() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(),
                "token_expirydate", "");
    }

    public void saveTokenExpiryDate(String tokenExpiryDate) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(),
                "token_expirydate", tokenExpiryDate);
    }

    /**
     * Falls back to "10000" when unset, which is also the result after clearUserData removes the
     * key.
     */
    public String getMenuId() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(),
                "menu_id", "10000");
    }

    /**
     * Writes menu_id exactly as saveMenuId does.
     */
    public void putMenuId(String menuId) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(),
                "menu_id", menuId);
    }

    public void saveMenuId(String menuId) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(),
                "menu_id", menuId);
    }

    /**
     * The login path stores the system and enterprise codes, but getUserLoginInfo takes them as
     * parameters instead of reading these keys. Neither clear method removes them.
     */
    public void saveSystemCode(String systemCode) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(),
                "SystemCode", systemCode);
    }

    public String getSystemCode() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "SystemCode");
    }

    public void saveEnterpriseCode(String EnterpriseCode) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(),
                "EnterpriseCode", EnterpriseCode);
    }

    public String getEnterpriseCode() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "EnterpriseCode");
    }

    /**
     * Defaults to true, so downloads over mobile networks stay enabled until
     * putDownloadNetworkForMobile(false). The cast unboxes the result, so this key must only ever
     * hold a boolean.
     */
    public boolean getDownloadNetworkForMobile() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(),
                "is_mobile_download", true);
    }

    public void putDownloadNetworkForMobile(boolean isDown) {
        SpUtils.put(BaseApplication.getInstance().getContext(),
                "is_mobile_download", isDown);
    }

    /**
     * Same default of true and same boolean-only rule as the download setting.
     */
    public boolean getUploadNetworkForMobile() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(),
                "is_mobile_upload", true);
    }

    public void putUploadNetworkForMobile(boolean isUpload) {
        SpUtils.put(BaseApplication.getInstance().getContext(),
                "is_mobile_upload", isUpload);
    }

    /**
     * Kept through clearLoginInfo but removed by clearUserData.
     */
    public String getGesturePassword() {
        return SpUtils.getStringOrDefault(BaseApplication.getInstance().getContext(),

                "gesture_password", "");

    }

    public void putGesturePassword(String password) {
        SpUtils.put(BaseApplication.getInstance().getContext(),
                "gesture_password", password);
    }

    public String getUpdateAppStatus() {

        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "is_update_app", "");

    }

    public void setUpdateAppStatus(String updateAppStatus) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "is_update_app", updateAppStatus);

    }

    public void saveCompanyName(String companyName) {
        SpUtils.put(BaseApplication.getInstance().getContext(),
                "company_name", companyName);
    }

    public String getCompanyName() {
        return SpUtils.getStringOrDefault(BaseApplication.getInstance().getContext(),
                "company_name", "");
    }

    /**
     * Stored under ifca_token; the debug line records only that a save happened, not the token
     * value.
     */
    public void saveToken(String token) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "ifca_token", token);
        LogUtils.debug("saveToken");

    }

    /**
     * Logs on every read, before the value is fetched.
     */
    public String getToken() {
        LogUtils.debug("getToken");
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "ifca_token");
    }

    public void saveWebToken(String webToken) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "web_token", webToken);

    }

    public String getWebToken() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "web_token");
    }

    /**
     * Defaults to false, and clearUserData resets it to that default by removing the key.
     */
    public boolean getIsTipOfflinePackage() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "tip_offline_package", false);
    }

    public void setIsTipOfflinePackage(boolean isTip) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "tip_offline_package", isTip);
    }

    /**
     * Defaults to true; clearUserData removes the key, so the next read after it reports a first
     * login again.
     */
    public boolean getIsFirstLogin() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_first_login", true);
    }

    public void setIsFirstLogin(boolean isFirst) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_first_login", isFirst);
    }

    public boolean getIsTipCenter() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "tip_center", false);
    }

    public void setIsTipCenter(boolean isTipCenter) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "tip_center", isTipCenter);
    }

    /**
     * Project id and name are stored separately, and only clearUserData removes them.
     */
    public String getProjecId() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "project_id");

    }

    public void saveProjectId(String projectId) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "project_id", projectId);

    }

    public String getProjecName() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "project_name");

    }

    public void saveProjectName(String projectName) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "project_name", projectName);
    }

    /**
     * Notice data is kept as a raw string; this class neither parses nor checks its contents.
     */
    public String getMsgJsonStr() {
        return SpUtils.getString2(BaseApplication.getInstance().getContext(), "app_notice_info");
    }

    public void saveMsgJsonStr(String msgJsonStr) {
        SpUtils.putSync(BaseApplication.getInstance().getContext(), "app_notice_info", msgJsonStr);
    }

    public boolean getShowNoticeBoard() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_show_notice", false);
    }

    public void saveShowNoticeBoard(boolean isShowNoticeBoard) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_show_notice", isShowNoticeBoard);

    }

    /**
     * Defaults to true until false is saved; neither clear method touches this key.
     */
    public boolean getIsUpdateSqlite() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_update_sqlite", true);
    }

    public void saveIsUpdateSqlite(boolean saveIsUpdateSqlite) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_update_sqlite", saveIsUpdateSqlite);

    }

    public void saveIsLocationInfo(String isLocationInfo) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_location_info", isLocationInfo);

    }

    public String getIsLocationInfo() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "is_location_info", "");
    }

    /**
     * Defaults to false; the flag survives both clear methods, so an accepted state outlives
     * logout.
     */
    public boolean getIsAgessPrivacy() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_agess_privacy", false);

    }

    public void setIsAgessPrivacy(boolean isAgess) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_agess_privacy", isAgess);
    }

    /**
     * Removes 21 keys: the session, remembered name, refresh token, app id and API key, per-user
     * tips, menu and project selection, notices and the base URL. Getters with defaults then
     * return them, for example "10000" for the menu id. Device id, push id, language, enterprise
     * and system codes, network options and the privacy flag stay in place.
     */
    public void clearUserData() {
        SpUtils.remove(BaseApplication.getInstance().getContext(), "token_expirydate");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "user_name");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "displaname");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "app_id");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "api_key");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "ifca_token");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "web_token");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "company_name");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "commond_menu_ids");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "token_refresh");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "password");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "tip_offline_package");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "search_history");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "gesture_password");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "is_first_login");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "menu_id");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "project_id");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "project_name");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "is_show_notice");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "app_notice_info");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "base_url");
    }

    /**
     * Lighter logout that removes the token, its expiry, web token, display name, company name,
     * password and base URL. It keeps user_name and token_refresh, so getUserLoginInfo can still
     * fill in a remembered name and getTokenRefresh still returns the saved refresh token.
     */
    public void clearLoginInfo() {

        SpUtils.remove(BaseApplication.getInstance().getContext(), "token_expirydate");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "displaname");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "ifca_token");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "web_token");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "company_name");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "password");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "base_url");
    }

}
