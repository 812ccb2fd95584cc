/*
 * Checks a remote endpoint for a newer app version, downloads the APK and hands it to the system
 * installer. checkUpdateApp builds a fresh Retrofit client on each call and sends the "v"-prefixed
 * version name, package name and platform. It rewrites the response text so the nested data object
 * parses, then reports through UpdateCallback on the main thread. downloadApk saves the file as
 * update.apk in the external files app folder, and installApk opens that same file, so the
 * download must finish before installing.
 */
package com.dalteto.zhdc_mobile.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.http.API;
import com.dalteto.zhdc_mobile.http.converter.JsonConverterFactory;
import com.dalteto.zhdc_mobile.utils.SpUtils;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 应用更新工具类
 */
@SuppressLint("LogNotTimber")
public class AppUpdater {
    /**
     * Returns a new instance on each call; the class keeps no fields, so instances share no state.
     */
    public static AppUpdater create() {
        return new AppUpdater();
    }

    /**
     * 检查是否有新版本app更新
     *
     * @param callback 检查回调
     */
    public void checkUpdateApp(@NonNull final UpdateCallback callback) {
        // The client is rebuilt on every check, so a changed update_url setting takes effect on
        // the next call without restarting.
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        // Forces JSON content type and disables caching on every request, so a repeated check
        // never gets a cached answer.
        clientBuilder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .header("Content-Type", "application/json;charset=UTF-8")
                .header("Cache-Control", "no-cache")
                .build()));
        // 更新服务器地址可由设置 update_url 指定，默认为原地址
        Retrofit retrofit = builder.baseUrl(SpUtils.getStringOrDefault(BaseApplication.getInstance().getContext(),
                        "update_url", "http://updates.example/b/pgyer/"))
                .client(clientBuilder.build())
                .addConverterFactory(JsonConverterFactory.create())
                .build();

        Context ctx = BaseApplication.getInstance().getContext();
        // For example, a version name of 1.2.0 is sent as v1.2.0.
        String versionName = "v" + StatusBarUtils.getVersionName(ctx);
        // Network work runs on the IO scheduler and results are delivered on the Android main
        // thread, so both callback methods may touch UI directly.
        retrofit.create(API.class)
                .checkUpdate(
                        versionName,
                        ctx.getPackageName(),
                        "Android"
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    // The API call is expected to emit the raw ResponseBody, which the cast
                    // assumes.
                    @Override
                    public void onNext(Object o) {
                        handleResponse((ResponseBody) o);
                    }

                    // Network and HTTP errors are reported the same way as "no update", so callers
                    // cannot tell a failed check from an up-to-date app.
                    @Override
                    public void onError(Throwable e) {
                        Log.d("AppLog", "检查更新失败: " + e.toString());
                        callback.onNonUpdate();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Turns the raw body into an update decision; every path ends in exactly one
                    // callback call.
                    public void handleResponse(ResponseBody resp) {
                        String result;
                        try {
                            // string() reads and closes the body, so it can be read only once.
                            result = resp.string();
                            Log.d("AppLog", "检查更新: " + result);
                        } catch (IOException e) {
                            // An unreadable body becomes empty text, which JSONObject rejects
                            // below, so it ends in onNonUpdate.
                            result = "";
                        }
                        if (result.length() > 0) {
                            // The server sends data as a quoted string holding escaped JSON; e.g.
                            // "data":"{\"result\":true,\"Url\":\"x\"}"} becomes
                            // "data":{"result":true,"Url":"x"}} after this line and the next.
                            result = result.replace("\"data\":\"{", "\"data\":{").replace("\"}\"}", "\"}}");
                            result = result.replace("\\\"", "\"");
                            // The remark array also arrives wrapped in quotes; these two lines
                            // unwrap it so it parses as an array.
                            result = result.replace("\"remark\":\"[\\\\\"", "\"remark\":[\\\\\"");
                            result = result.replace("\"]\",", "\"],");
                            // Drops any escaped quotes left over from the double-escaped remark
                            // text.
                            result = result.replace("\\\\\"", "\"");
                        }
                        Log.d("AppLog", "处理后的数据: " + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("statusCode") == 200) {
                                // getString returns the text of data whether it is a nested object
                                // or still a string, and that text is parsed again here.
                                JSONObject data = new JSONObject(json.getString("data"));
                                // Both keys are case-sensitive; a missing result or Url key throws
                                // and is handled as no update.
                                if (data.getBoolean("result")) {
                                    // 有新版本更新
                                    callback.onUpdate(data.getString("Url"));
                                } else {
                                    // 无新版本更新
                                    callback.onNonUpdate();
                                }
                            } else {
                                // Any statusCode other than 200 is treated as no update available.
                                callback.onNonUpdate();
                            }
                        } catch (Exception e) {
                            // Any parse or key error lands here and is reported as no update.
                            Log.d("AppLog", "检查更新失败: 解析数据失败");
                            callback.onNonUpdate();
                        }
                    }
                });
    }

    /**
     * 下载APK
     *
     * @param apkUrl           下载的文件链接
     * @param downloadListener 文件下载相关监听
     */
    public void downloadApk(@NonNull String apkUrl, DownloadListener downloadListener) {
        // The application context is used so the download is not tied to a screen's lifetime.
        Context ctx = BaseApplication.getInstance().getApplicationContext();
        // The download task is tagged by the APK URL and persisted with save(); the fixed name
        // update.apk means each download replaces the previous one.
        OkDownload
                .request(apkUrl, OkGo.get(apkUrl))
                .fileName("update.apk")       //文件名
                .folder(ctx.getExternalFilesDir("/app/").getAbsolutePath())
                .save()
                .register(downloadListener)
                .start();
    }

    /**
     * 安装APK
     */
    public void installApk(Context context) throws Exception {
        // The exception is not thrown when the file is missing: the method just returns without
        // starting anything.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // This is the path downloadApk writes to, so installing before the download finishes
            // finds no file.
            File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/app/update.apk");
            if (!file.exists()) return;
            Uri uri = Uri.fromFile(file);

            if (uri != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否在7.0以上
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The authority must match a FileProvider declared in the manifest, or
                    // getUriForFile throws.
                    Uri contentUri = FileProvider.getUriForFile(context, "com.dalteto.mobile.pjcd.cmms.live.provider", file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } else {
                    // Older versions accept the plain file URI; NEW_TASK lets a non-Activity
                    // context start the installer.
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing external storage directory or no installer activity,
            // is rethrown wrapped.
            throw new Exception(e);
        }
    }

    /**
     * Results of checkUpdateApp, delivered on the main thread; onUpdate carries the download URL
     * from the response.
     */
    public interface UpdateCallback {
        void onUpdate(String apkUrl);

        void onNonUpdate();
    }
}
