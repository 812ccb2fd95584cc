/*
 * Opens a local file in another app. It guesses a MIME type from the file extension, wraps the
 * file in a content Uri through the support FileProvider, and starts an ACTION_VIEW intent that
 * grants read access to that Uri.
 */
package com.dalteto.zhdc_mobile.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中能处理该类型的应用打开文件
 */
public class FileOpener {
    private static final String AUTHORITY = "com.dalteto.mobile.pjcd.cmms.live.provider";

    /** 打开成功返回 true；文件不存在、不在 FileProvider 路径内或没有应用能打开时返回 false */
    public static boolean openFile(Activity activity, File file) {
        if (activity == null || file == null || !file.isFile()) return false;
        String name = file.getName();
        // The extension is the text after the last dot, lower-cased with Locale.ROOT so
        // MimeTypeMap can match it; e.g. "Report.PDF" gives "pdf", and a name without a dot gives
        // "".
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; the catch below turns that into false.
            Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime == null ? "*/*" : mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return true;
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openFileByPath(Activity activity, String path) {
        return path != null && openFile(activity, new File(path));
    }
}
