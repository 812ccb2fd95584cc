/*
 * Holds one app menu record: its ids, display data, online and offline URLs, package version and
 * the flags that decide icon and package updates. The TAG_ strings hold the key names for the
 * first twelve fields, such as "APPID" for appId. They are final instance fields, not static, so
 * each object carries its own copy.
 */
package com.dalteto.zhdc_mobile.entity;

public class AppMenuInfo {

    public final String TAG_APP_ID = "APPID";
    public final String TAG_APP_LOGO = "AppLogo";
    public final String TAG_APP_NAME = "AppName";
    public final String TAG_APP_ORDER = "AppOrder";
    public final String TAG_IS_SHOWNAV = "isShowNav";
    public final String TAG_APP_TYPE = "AppType";
    public final String TAG_ONLINE_URL = "onlineUrl";
    public final String TAG_OFFLINE_URL = "offlineUrl";
    public final String TAG_ICON_ETAG = "iconETag";
    public final String TAG_PACKAGE_NAME = "PackageName";
    public final String TAG_PACKAGE_VERSION = "PackageVersion";
    public final String TAG_ID = "Id";

    public String appId;
    public String appLogo;
    public String appName;
    public int appOrder;
    public String isShowNav;
    public int appType;
    public String onlineUrl;
    public String offlineUrl;
    public String iconEtag;
    public String PackageName;
    public String PackageVersion;
    public String Id;
    public String isMustUpdate;//是否强制更新
    public int isIconUpdate;//0时不更新 1时更新icon
    public int isPackageUpdate;//0时更新MenuHtml 2时更新资源包
    public String PackageOldVersion;

}
