/*
 * Runs the in-app update flow on top of AppUpdater and OkDownload. checkForUpdate asks AppUpdater
 * whether a newer version exists. If one does, it records the version in UserBaseInfo and asks the
 * user to upgrade. It then downloads the APK with a listener that feeds BaseActivity's static
 * progress listener. When the download finishes it starts installation, or on Android 8+ without
 * install permission it opens the unknown-sources settings screen. installApk is a standalone
 * install step that checks the same permission but only shows a toast when it is missing.
 */
package com.dalteto.zhdc_mobile.utils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.download.AppUpdater;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

/**
 * APP版本更新工具类
 *
 */
@SuppressLint("LogNotTimber")
public class AppUpdateUtils {

    public static void checkForUpdate(BaseActivity activity) {

        AppUpdater.create().checkUpdateApp(new AppUpdater.UpdateCallback() {
            @Override
            public void onUpdate(final String version) {

                // Storing the version marks an update as pending; onNonUpdate resets the same
                // status to an empty string.
                UserBaseInfo.getInstance().setUpdateAppStatus( version );
                activity.showDoubleButOneDialog("发现新版本，请升级到最新版本再使用", (dialog, which) -> {
                        dialog.dismiss();

                        // The dialog scale of 0 to 100 matches the percentage pushed from
                        // onProgress.
                        activity.showProgressDialog(100, "正在更新应用", false);
                        // A core pool size of 1 keeps OkDownload running one download at a time.
                        OkDownload.getInstance().getThreadPool().setCorePoolSize(1);

                        final String filePath = activity.getExternalFilesDir(null).getAbsolutePath() + "/app/" + "update.apk";
                        final File file = new File( filePath );
                        // Any leftover update.apk under the app's external files directory is
                        // removed before each new download starts.
                        FileUtils.deleteFile( file.getPath() );

                        // The version string is this listener's tag, and removeTask(version) below
                        // is called with the same string.
                        DownloadListener downloadListener = new DownloadListener(version) {

                            @Override
                            public void onProgress(Progress progress) {

                                if (BaseActivity.progressBarListener != null) {
                                    BaseActivity.progressBarListener.showSpeend( progress.speed );
                                    // fraction runs from 0 to 1, so 0.456 becomes 45 after the int
                                    // cast, which truncates rather than rounds.
                                    BaseActivity.progressBarListener.onProgress( (int)(progress.fraction * 100) );
                                }
                            }

                            @Override
                            public void onFinish(File apkFile, Progress progress) {

                                this.installDownloaded( apkFile, progress );
                            }

                            @Override
                            public void onStart(Progress progress) {

                            }

                            @Override
                            public void onError(Progress progress) {

                                // On failure the dialog is closed, the partial file at filePath is
                                // deleted and the task is removed, so a later attempt starts from
                                // nothing.
                                activity.closeDialog();
                                File file = new File( filePath );
                                file.delete();
                                OkDownload.getInstance().removeTask( version );
                            }

                            @Override
                            public void onRemove(Progress progress) {

                            }

                            public void installDownloaded( File app, Progress progress) {

                                activity.closeDialog();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    // From Android 8.0 the app needs the user's
                                    // install-unknown-apps permission before it may launch a
                                    // package install.
                                    boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
                                    if (canInstall) {

                                        try {
                                            AppUpdater.create().installApk( activity );
                                        } catch (Exception e) {
                                            Log.d("NeneLog: UpdateUtils", "调起安装更新失败: "+e.toString());
                                        }
                                    } else if (!canInstall) {
                                        // Opens the system settings page for this package; the
                                        // result returns to the activity's onActivityResult with
                                        // request code 1, and no install starts here.
                                        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                        activity.startActivityForResult(intent, 1);
                                    }
                                } else {
                                    try {
                                        AppUpdater.create().installApk( activity );
                                    } catch (Exception e) {
                                        Log.d("NeneLog: UpdateUtils", "调起安装更新失败: "+e.toString());
                                    }
                                }
                                // Runs on every path, including the settings redirect, so the
                                // finished task is dropped from OkDownload either way.
                                OkDownload.getInstance().removeTask(version);
                            }
                        };

                        AppUpdater.create().downloadApk(version, downloadListener);
                });
            }

            @Override
            public void onNonUpdate() {
                Log.d("NeneLog: UpdateUtils", "onNonUpdate()");
                UserBaseInfo.getInstance().setUpdateAppStatus( "" );
            }
        });

    }

    public static void installApk(BaseActivity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Installs through AppUpdater when the permission is granted; when it is not, it
            // prompts with a toast instead of opening settings.
            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                try {
                    AppUpdater.create().installApk(activity);
                } catch (Exception e) {
                    // Install failures are only logged and never reported to the user.
                    Log.d("NeneLog: UpdateUtils", "调起安装更新失败: "+e.toString());
                }
            } else if (!canInstall) {
                Toast.makeText(activity, "安装应用需要打开未知来源权限，请允许「安装未知来源」应用权限", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
