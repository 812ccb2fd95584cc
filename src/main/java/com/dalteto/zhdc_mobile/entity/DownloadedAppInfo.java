package com.dalteto.zhdc_mobile.entity;

import android.text.TextUtils;

/**
 * 已下载的应用, one row of table_downloaded_app. Two records are equal when they stand for the
 * same download url and package ETag.
 */
public class DownloadedAppInfo {

    public String fileName;

    public String urlPath;

    public String filePath;

    public String packageETag;

    public long totalLenght;

    public String strFileSize;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadedAppInfo)) {
            return false;
        }
        DownloadedAppInfo other = (DownloadedAppInfo) o;
        return TextUtils.equals(urlPath, other.urlPath) && TextUtils.equals(packageETag, other.packageETag);
    }

    @Override
    public int hashCode() {
        return (urlPath == null ? 0 : urlPath.hashCode()) * 31
                + (packageETag == null ? 0 : packageETag.hashCode());
    }
}
