/*
 * Runs the app's server requests, cache cleanup, offline package unzipping, log writing and
 * location lookups away from the caller's thread. It uses one static pool that is created lazily
 * and shared by every instance, plus a single-thread log executor. Most public methods check the
 * pool, submit one task and return at once. Inside the task, calls built by ApiClient do their
 * network I/O on RxJava's io scheduler and hand the result to a JsonResultListener or another
 * callback, usually as a JSONObject whose "Result" key holds data or an error text. State lives in
 * UserBaseInfo, the table-operation classes and files under FileUtils' directories: a login for a
 * new user clears caches through clearCacheDataFunc2 before saving credentials, and the package
 * list that getAllOfflinePackageInfoFunc stores is what getOfflinePackageInfoSQLFunc reads back.
 */
package com.dalteto.zhdc_mobile.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.dalteto.zhdc_mobile.callback.HttpCallback;
import com.dalteto.zhdc_mobile.callback.JsonResultListener;
import com.dalteto.zhdc_mobile.callback.OfflinePackageListener;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.database.CompanyProjectCache;
import com.dalteto.zhdc_mobile.database.CompanyProjectCache.CompanyProject;
import com.dalteto.zhdc_mobile.database.DownloadAppInfoTableOperation;
import com.dalteto.zhdc_mobile.database.ListJsonTableOperation;
import com.dalteto.zhdc_mobile.database.OfflineMessageTableOperation;
import com.dalteto.zhdc_mobile.database.OfflinePackageGroupTableOperation;
import com.dalteto.zhdc_mobile.database.OfflinePackageInfoTableOperation;
import com.dalteto.zhdc_mobile.database.UploadCompleteTableOperation;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.database.UserEventTableOperation;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.Company;
import com.dalteto.zhdc_mobile.entity.DownloadPackageInfo;
import com.dalteto.zhdc_mobile.entity.DownloadedAppInfo;
import com.dalteto.zhdc_mobile.entity.ListJson;
import com.dalteto.zhdc_mobile.entity.LogRequestParams;
import com.dalteto.zhdc_mobile.entity.ModifyPasswordModel;
import com.dalteto.zhdc_mobile.entity.NoticeInfoModel;
import com.dalteto.zhdc_mobile.entity.OfflinePackageGroupInfo;
import com.dalteto.zhdc_mobile.entity.OfflinePackageInfo;
import com.dalteto.zhdc_mobile.entity.Project;
import com.dalteto.zhdc_mobile.entity.RequestLoginModel;
import com.dalteto.zhdc_mobile.entity.ResetPasswordModel;
import com.dalteto.zhdc_mobile.entity.ResultResponse;
import com.dalteto.zhdc_mobile.entity.SSOLinkParam;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.entity.UserEvent;
import com.dalteto.zhdc_mobile.entity.UserEventRules;
import com.dalteto.zhdc_mobile.http.API;
import com.dalteto.zhdc_mobile.http.ApiClient;
import com.dalteto.zhdc_mobile.http.RequestExecutor;
import com.dalteto.zhdc_mobile.utils.CryptoUtils;
import com.dalteto.zhdc_mobile.utils.DateUtils;
import com.dalteto.zhdc_mobile.utils.EncodeUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LocationHelper;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.utils.SpUtils;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;
import com.dalteto.zhdc_mobile.utils.TimeUtils;
import com.dalteto.zhdc_mobile.utils.ZipUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.uploadpicture.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BaseRequestDataThreadPool {

    /**
     * Key used in every listener JSONObject built here for the payload or error text; callers must
     * read results under this exact name.
     */
    public static final String RESULT = "Result";
    /**
     * Log tag, used only by the Log.d call in writeAssetFileToStorage; other logging goes through
     * LogUtils.
     */
    private static final String TAG = "NeneLog";
    private final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Core thread count of the shared pool. The work queue is an unbounded LinkedBlockingQueue,
     * and ThreadPoolExecutor only adds threads beyond the core count when the queue refuses a
     * task, so at most three pool tasks run at once and later ones wait in FIFO order. The maximum
     * of 6 passed to the constructor is therefore not reached.
     */
    private static final int THREAD_SIZE = 3;
    private static final int KEEP_ALIVE_TIME = 30;

    /**
     * Queue behind the static pool. The field belongs to whichever instance created the pool, but
     * the pool reaches its tasks through its own reference, so other instances can keep this field
     * null without harm to execution.
     */
    private BlockingQueue<Runnable> linkBlockQueue;
    /**
     * Static, so every instance and the singleton submit to the same pool. It stays null until the
     * constructor or any public method first finds it null and builds it, which is why each method
     * repeats the same null check before submitting.
     */
    private static ExecutorService executorService;
    /** Runs writeLog and uploadLogFile one at a time, in the order they are called. */
    private static final ExecutorService logExecutor = Executors.newSingleThreadExecutor();

    /**
     * Instance handed out by getInstance, created on its first call and reused afterwards; the
     * public constructor can still make others, which share the same static pool.
     */
    private static BaseRequestDataThreadPool instance;
    /** event_log.txt is read, extended and rewritten by one call at a time. */
    private static final Object EVENT_LOG_LOCK = new Object();

    /**
     * Builds the shared pool only if no earlier instance or method has done so; a second
     * construction reuses the existing executor and leaves this instance's queue field null.
     */
    public BaseRequestDataThreadPool() {
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            // Pool settings: three core threads, a cap of six, 30 seconds of idle keep-alive for
            // threads above the core count, and the unbounded queue created on the line above.
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
    }

    //单例模式
    public static BaseRequestDataThreadPool getInstance(){
        // Lazily creates the shared instance on first use; every later call returns that same
        // object.
        if (instance == null){
            instance = new BaseRequestDataThreadPool();
        }
        return instance;
    }

    /**
     * 复制assets中的离线包到存储设备
     */
    public void writeAssetFileToStorage(Context context){
        // Copies the bundled offline packages from assets into the download directory on a pool
        // thread, once per install; no callback reports completion, so callers cannot wait for it.
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(()->{
            //如果是第一次写入 移动assets目录到存储设备
            Log.d(TAG, "FileUtils.getDownloadDirName(): "+FileUtils.getDownloadDirName());
            // The existence of the download directory is the only marker that the copy was done:
            // if the directory exists in any state, nothing is copied and the task ends.
            if (FileUtils.fileExists(FileUtils.getDownloadDirName())) return;
            try {
                FileUtils.createDirectory(FileUtils.getDownloadDirName());
                // Copies the assets folder "packages" into the offline packages folder. An
                // IOException is only printed, and no caller is told.
                FileUtils.copyAssetsToDir(context,"packages",FileUtils.getDownloadDirName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
    /**
     * 创建SSOLink
     * @param linkType
     * @param app
     * @param listener
     */
    public void createSSOLinkFunc(String linkType, String app, JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(()->{
            // Asks the server for a single-sign-on link of the given type for the given app. On
            // status 200 the listener gets true with Data under Result; any other status gives
            // false with StatusDesc; a parse failure gives false with a null object, so listeners
            // must handle a null result.
            SSOLinkParam ssoLinkParam = new SSOLinkParam(linkType,app);
            // subscribeOn moves the request to an io thread and observeOn delivers onError and
            // onNext on the Android main thread, so the listener may touch views.
            ApiClient.createService(API.class).createSSOLink(ssoLinkParam)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put(RESULT,e.getMessage());
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            // If the exception has no message, e.getMessage() is null and
                            // JSONObject.put with a null value removes the key, so the listener
                            // then gets an object without Result.
                            listener.onResult(false,jsonObject);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                ResultResponse<String> linkResponse = new Gson().fromJson(responseBody.string(),
                                        ResultResponse.class);
                                JSONObject jsonObject = new JSONObject();
                                // The body is read into ResultResponse without a type token, so
                                // the status code decides the branch and Data is passed through as
                                // Gson produced it.
                                if(linkResponse.getStatusCode() == 200){
                                    jsonObject.put(RESULT,linkResponse.getData());
                                    listener.onResult(true,jsonObject);
                                }else {
                                    jsonObject.put(RESULT,linkResponse.getStatusDesc());
                                    listener.onResult(false,jsonObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception here, including reading the body or a missing
                                // status, ends in a false result with no JSONObject at all.
                                listener.onResult(false,null);
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }

    /**
     * 退出登录
     * @param listener
     */
    public void logoutFunc(JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Sends the logout request; the body is never read, so a response of any content
                // counts as success, and only an error delivered to onError, such as a failed
                // call, reports false.
                ApiClient.createService(API.class).logout()
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onError(Throwable e) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put(RESULT,e.getMessage());
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                listener.onResult(false,jsonObject);
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                // Success carries no data; local user data is not cleared here,
                                // which is left to the caller.
                                listener.onResult(true,null);
                            }

                            @Override
                            public void onCompleted() {
                            }
                        });
            }
        });
    }

    /**
     * 登录方法
     * @param loginInfo
     * @param listener
     */
    public void loginFunc(RequestLoginModel loginInfo, JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Posts the login model and delivers the outcome on the main thread; on status 200
                // Data must be a JSON object string holding the five keys read below, and a
                // missing key throws JSONException, which the outer catch turns into false with a
                // null result.
                ApiClient.createService(API.class).login(loginInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onError(Throwable e) {
                                LogUtils.log(e.toString());
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put(RESULT,e.getMessage());
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                listener.onResult(false,jsonObject);
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                try {
                                    String response = responseBody.string();
                                    ResultResponse<String> loginResponse = new Gson().fromJson(response,
                                            ResultResponse.class);
                                    if(loginResponse.getStatusCode() == 200){
                                        // Token, expiry date, display name, Base64Data and
                                        // refreshToken are read before any state changes, so a
                                        // malformed reply leaves the stored login untouched.
                                        JSONObject loginResultInfo = new JSONObject(loginResponse.getData());
                                        String token = loginResultInfo.getString("Token");
                                        String tokenExpiryDate = loginResultInfo.getString("TokenExpiryDate");
                                        String userDisplayName = loginResultInfo.getString("UserDisplayName");
                                        String base64Data = loginResultInfo.getString("Base64Data");
                                        String tokenRefresh = loginResultInfo.getString("refreshToken");

                                        // The login name from the request, not from the reply, is
                                        // compared with the stored user; if it is null, equals
                                        // throws and the outer catch reports failure.
                                        String userName = loginInfo.getLoginName();

                                        /**
                                         * 同一用户和系统再次登录时只保存登录信息，否则先清除旧数据
                                         */
                                        if(userName.equals(UserBaseInfo.getInstance().getUserName())  && loginInfo.getSystemCode().equals(UserBaseInfo.getInstance().getSystemCode())){
                                            UserBaseInfo.getInstance().savaLoginResultInfo(userName,userDisplayName, tokenExpiryDate,token,
                                                    tokenRefresh, base64Data,loginInfo.getEnterpriseCode(),loginInfo.getSystemCode());
                                            JSONObject jsonObject = new JSONObject();
                                            // On success Result carries the whole raw response
                                            // text, not only Data, so callers parse it again to
                                            // get the token fields.
                                            jsonObject.put(RESULT,response);
                                            listener.onResult(true,jsonObject);
                                        }else {
                                            //清除掉之前登录缓存的数据
                                            File file = new File("/data/data/" + BaseApplication.getInstance().getContext().getPackageName() + "/app_webview");
                                            if (file.exists()){
                                                if (file.isDirectory()){
                                                    FileUtils.deleteDirectory(file);
                                                }else {
                                                    FileUtils.deleteFile(file);
                                                }
                                            }
                                            // Order matters: user data is cleared, then the tables
                                            // and database files, and only in the clear callback
                                            // is the new login saved; saving earlier would let the
                                            // clear wipe the fresh token.
                                            UserBaseInfo.getInstance().clearUserData();
                                            // clearCacheDataFunc2 runs its callback on a pool
                                            // thread, so in this branch the caller's listener is
                                            // called off the main thread, unlike the same-user
                                            // branch above.
                                            BaseRequestDataThreadPool.getInstance().clearCacheDataFunc2(true, new JsonResultListener() {
                                                @Override
                                                public void onResult(boolean isSuccess, JSONObject result) {
                                                    UserBaseInfo.getInstance().savaLoginResultInfo(userName,userDisplayName, tokenExpiryDate,token,
                                                            tokenRefresh, base64Data,loginInfo.getEnterpriseCode(),loginInfo.getSystemCode());
                                                    try {
                                                        JSONObject jsonObject = new JSONObject();
                                                        jsonObject.put(RESULT,response);
                                                        listener.onResult(true,jsonObject);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        listener.onResult(false,null);
                                                    }
                                                }
                                            });
                                        }
                                    }else {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(RESULT,loginResponse.getStatusDesc());
                                        listener.onResult(false,jsonObject);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    listener.onResult(false,null);
                                }
                            }

                            @Override
                            public void onCompleted() {
                            }
                        });
            }
        });

    }


    /**
     * 刷新token
     * @param listener
     */
    public void refreshTokenFunc(JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(()->{
            // Sends the stored refresh token; on status 200 Data must be a JSON object with Token
            // and TokenExpiryDate, and both are stored before the listener hears true. No message
            // is passed back in any branch of onNext.
            ApiClient.createService(API.class).refreshToken(UserBaseInfo.getInstance().getTokenRefresh())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put(RESULT,e.getMessage());
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            listener.onResult(false,jsonObject);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                ResultResponse<String> resultResponse = new Gson().fromJson(responseBody.string(),ResultResponse.class);
                                if (resultResponse.getStatusCode() == 200){
                                    JSONObject jsonObject = new JSONObject(resultResponse.getData());
                                    String token = jsonObject.getString("Token");
                                    String tokenExpiryDate = jsonObject.getString("TokenExpiryDate");

                                    // The expiry date is saved before the token; if the second
                                    // save throws, the catch reports false although the new expiry
                                    // is already stored.
                                    UserBaseInfo.getInstance().saveTokenExpiryDate(tokenExpiryDate);
                                    UserBaseInfo.getInstance().saveToken(token);
                                    listener.onResult(true,null);
                                }else {
                                    listener.onResult(false,null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onResult(false,null);
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }

    /**
     * 获取APP菜单列表
     * @param enterpriseCode
     * @param systemCode
     * @param listener
     */
    public void getApplicationMenu(String enterpriseCode, String systemCode, JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(()->{
            // Fetches the menu list for an enterprise and system; observeOn(computation) means the
            // listener runs on a computation thread, not the main thread, so callers must switch
            // threads before touching views.
            ApiClient.createService(API.class).getMenuList(enterpriseCode,systemCode)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            onResponseError(e);
                            if (listener != null) listener.onResult(false,null);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                ResultResponse<String> resultResponse = new Gson().fromJson(responseBody.string(),
                                        ResultResponse.class);
                                if(resultResponse.getStatusCode() == 200){
                                    JSONObject jsonObject = new JSONObject();
                                    // Data must be a JSON array string; Result then holds that
                                    // parsed JSONArray rather than text.
                                    jsonObject.put(RESULT,new JSONArray(resultResponse.getData()));
                                    listener.onResult(true,jsonObject);
                                }else {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(RESULT,resultResponse.getStatusDesc());
                                    listener.onResult(false,jsonObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onResult(false,null);
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }

    /**
     * 请求用户名用
     * @param enterpriseCode
     * @param systemCode
     * @param listener
     */
    public void getUserInfo(String enterpriseCode, String systemCode, JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(()->{
            // Loads the current user's profile and stores three values from it; the listener runs
            // on a computation thread and gets a null object on success.
            ApiClient.createService(API.class).getUserInfo(enterpriseCode,systemCode)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) listener.onResult(false,null);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                ResultResponse<String> resultResponse = new Gson().fromJson(responseBody.string(),
                                        ResultResponse.class);
                                if(resultResponse.getStatusCode() == 200){
                                    String data = resultResponse.getData();

                                    JSONObject jsonObject = new JSONObject(data);
                                    String name = jsonObject.getString("name");
                                    // The name is saved first; if "id" is missing later, the name
                                    // and the encoded profile are already stored when false is
                                    // reported.
                                    UserBaseInfo.getInstance().saveDisplayName(name);

                                    // The whole Data string, as default-charset bytes (UTF-8 on
                                    // Android), is stored Base64-encoded so the raw profile can be
                                    // rebuilt later.
                                    String encode64Data = EncodeUtils.encodeToBase64(data.getBytes());
                                    UserBaseInfo.getInstance().save64DataBase(encode64Data);
                                    // Hyphens are stripped from the id before saving: an id such
                                    // as "ab-12-cd" is stored as "ab12cd".
                                    String userId = jsonObject.getString("id").replace("-","");
                                    UserBaseInfo.getInstance().saveUserId(userId);
                                    listener.onResult(true,null);
                                }else {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(RESULT,resultResponse.getStatusDesc());
                                    listener.onResult(false,jsonObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onResult(false,null);
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }

    /**
     * 清除缓存数据
     */
    public void clearCacheDataFunc(boolean isClearSqlite,JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(()->{
            // When isClearSqlite is false nothing is deleted and the listener still hears true, so
            // the flag turns this into a plain round trip through the pool.
            if (isClearSqlite){
                // Full clear: download tasks and their OkGo records first, then every cached
                // table, including offline packages, upload history, company projects and user
                // events, then the database folder's files.
                OkDownload.getInstance().removeAll(true);
                DownloadManager.getInstance().clear();
                ListJsonTableOperation.deleteListJsonTable();
                DownloadAppInfoTableOperation.deleteAllDownloadedAppInfo();
                OfflineMessageTableOperation.deleteOfflineMessageTable();
                OfflinePackageGroupTableOperation.deletePackageGroups();
                OfflinePackageInfoTableOperation.deleteAllInfo();
                UploadTaskTableOperation.deleteAllInfo();
                UploadCompleteTableOperation.deleteAllInfo();
                AppMenuInfoTableOperation.deleteTable();
                CompanyProjectCache.clearProjects();
                UserEventTableOperation.deleteTable();

                // The parent of the named database path is the app's databases folder; each file
                // in it whose name lacks all of the listed substrings is deleted. For example,
                // "PJCD_cmms_live_Database" itself is removed, while any file whose name contains
                // "okgo" or "jpush" stays.
                File file = BaseApplication.getInstance().getDatabasePath("PJCD_cmms_live_Database").getParentFile();
                List<File> lists = FileUtils.listFiles(file);
                for (File f : lists){
                    String fileName = f.getName();
                    // Names are tested with contains, so the ZHDCRC_Database test also keeps any
                    // file with that text anywhere in its name, including journal or WAL
                    // companions.
                    if(!fileName.contains("okgo") && !fileName.contains("jpush") && !fileName.contains("ZHDCRC_Database") && !fileName.contains("ZHDCRC_Database_Live")){
                        f.delete();
                    }
                }
            }

            // Called on the pool thread with true even when nothing was cleared; failures in the
            // deletes above are not reported.
            listener.onResult(true,null);
        });
    }

    /**
     * 清除缓存数据
     */
    public void clearCacheDataFunc2(boolean isClearSqlite,JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (isClearSqlite){
                    // Smaller clear used by login: download records, offline message, upload task
                    // and menu tables go, but OkDownload tasks, offline package groups and package
                    // info, finished uploads, company projects and user events are kept, so
                    // offline package state survives a change of user.
                    ListJsonTableOperation.deleteListJsonTable();
                    DownloadAppInfoTableOperation.deleteAllDownloadedAppInfo();
                    OfflineMessageTableOperation.deleteOfflineMessageTable();
                    UploadTaskTableOperation.deleteAllInfo();
                    AppMenuInfoTableOperation.deleteTable();


                    File file = BaseApplication.getInstance().getDatabasePath("PJCD_cmms_live_Database").getParentFile();
                    List<File> lists = FileUtils.listFiles(file);
                    for (File f : lists){
                        String fileName = f.getName();
                        if(!fileName.contains("okgo") && !fileName.contains("jpush") && !fileName.contains("ZHDCRC_Database") && !fileName.contains("ZHDCRC_Database_Live")){
                            f.delete();
                        }
                    }
                }
                try {
                    listener.onResult(true,null);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResult(true,null);
                }

            }
        });
    }

    /**
     * 获取缓存数据大小
     */
    public void getCacheFileSizeFunc(JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // size stays empty unless the total is non-negative; an empty size is what selects
                // the failure branch below.
                String size = "";

                JSONObject jsonObject = new JSONObject();

                // Total of the offline package directory and the cache directory, in the unit
                // FileUtils.getFolderSize returns; formatFileSize turns it into display text.
                long folderSize = FileUtils.getFolderSize(FileUtils.getDownloadDirName())
                        + FileUtils.getFolderSize(FileUtils.getCacheDir());

                if (folderSize >= 0) {
                    size = FileUtils.formatFileSize(folderSize);
                }

                // Failure puts an empty string under Result and reports false; success puts the
                // formatted size under Result. Both run on the pool thread.
                if (TextUtils.isEmpty(size)) {
                    try {
                        jsonObject.put(RESULT, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    listener.onResult(false, jsonObject);
                } else {
                    try {
                        jsonObject.put(RESULT, size);
                        listener.onResult(true, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onResult(false, null);
                    }
                }
            }
        });
    }

    /**
     * 删除缓存数据
     */
    public void deleteOfflineCacheFunc(){
        if (executorService == null){
            executorService = Executors.newFixedThreadPool(THREAD_SIZE);
        }
        executorService.submit(()->{
            // Removes only files ending in .jpg from the cache directory; other files and the
            // offline packages stay, and no callback reports when it finishes. If no pool exists
            // yet, a fixed pool of THREAD_SIZE threads is built instead of the usual
            // ThreadPoolExecutor.
            FileUtils.deleteFilesBySuffix(FileUtils.getCacheDir(),".jpg");
        });
    }


    /**
     * task info 提醒信息
     * @param requestResultListener
     */
    public void refreshUploadTip(JsonResultListener requestResultListener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Reports true when at least one upload task is still stored, false when the table
                // is empty or the query returns null; the object is null in both cases.
                List<UploadTaskInfo> list = UploadTaskTableOperation.queryAllTaskInfo();
                requestResultListener.onResult(list != null && list.size()>0,null);
            }
        });
    }

    /**
     * 解压离线包
     * @param file
     * @param executeSuccess
     */
    public void unZipPackage(File file, Progress progress,JsonResultListener executeSuccess){
        if (executorService == null){
            executorService = Executors.newFixedThreadPool(THREAD_SIZE);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unpacks the downloaded zip straight into the offline package directory; the
                    // result flag, not an exception, decides the normal failure path.
                    boolean isUnzipped = ZipUtils.unzipFile(file.getPath(),
                            FileUtils.getDownloadDirName());
                    if (isUnzipped){
                        FileUtils.deleteFile(file);
                        // progress.extra1 must hold the DownloadPackageInfo the download was
                        // started with; any other type throws ClassCastException, which the catch
                        // reports as false after the zip was already deleted.
                        DownloadPackageInfo downloadPackageInfo = (DownloadPackageInfo)progress.extra1;
                        DownloadedAppInfo downloadedAppInfo = new DownloadedAppInfo();
                        downloadedAppInfo.urlPath = progress.url;
                        downloadedAppInfo.fileName = downloadPackageInfo.appName;
                        downloadedAppInfo.totalLenght = progress.totalSize;
                        downloadedAppInfo.filePath = downloadPackageInfo.filepath;
                        downloadedAppInfo.packageETag = downloadPackageInfo.packageETag;
                        downloadedAppInfo.strFileSize = downloadPackageInfo.packageSize;
                        // The record is inserted only when the stored list does not already
                        // contain an equal DownloadedAppInfo, so repeating an unzip for the same
                        // package does not add a duplicate, as far as DownloadedAppInfo's equality
                        // goes.
                        if (!DownloadAppInfoTableOperation.queryAllDownloadedAppInfo()
                                .contains(downloadedAppInfo)){
                            DownloadAppInfoTableOperation.insertDownloadedAppInfo(downloadedAppInfo);
                        }
                        executeSuccess.onResult(true,null);
                    }else {
                        executeSuccess.onResult(false,null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    executeSuccess.onResult(false,null);
                }
            }
        });

    }

    /**
     * 执行迁移新的离线包
     * @param file
     * @param executeSuccess
     */
    public void unZipNewPackage(File file, Progress progress,JsonResultListener executeSuccess){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isUnzipped = ZipUtils.unzipFile(file.getPath(),
                            FileUtils.getDownloadDirName());
                    if (isUnzipped){
                        FileUtils.deleteFile(file);
                        DownloadPackageInfo downloadPackageInfo = (DownloadPackageInfo) progress.extra1;
                        // Sets the package's status to 1, one of the two statuses, 1 and 2, that
                        // parseOfflinePackageManagerData matches against the server's ETags; the
                        // zip is removed before this update.
                        OfflinePackageInfoTableOperation.updateIsDownloadedType(downloadPackageInfo.appID,
                                1);
                        executeSuccess.onResult(true,null);
                    }else {
                        executeSuccess.onResult(false,null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    executeSuccess.onResult(false,null);
                }
            }
        });
    }

    /**
     * 修改密码
     * @param oldPassword
     * @param newPassword
     * @param listener
     */
    public void modifyPasswordFunc(String oldPassword, String newPassword, JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Both passwords are Base64-encoded from their default-charset bytes before
                // sending; a null password throws on getBytes inside the task and the listener is
                // never called.
                String encodedPassword = Base64.encode(oldPassword.getBytes());
                String encodedNewPassword = Base64.encode(newPassword.getBytes());
                ModifyPasswordModel model = new ModifyPasswordModel(encodedPassword,encodedNewPassword);
                // Sends the change through RequestExecutor; success carries no data, while an
                // error passes the error body parsed as a JSON object, or null if the body is not
                // JSON.
                new RequestExecutor<ModifyPasswordModel>("api/auth/modifypassword",
                        "POST", model, false, new HttpCallback() {
                    @Override
                    public void onError(Response response) {
                        String responseText = null;
                        try {
                            responseText = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseText);
                            // The listener gets the server's own error object, so its keys are
                            // whatever the server returns.
                            listener.onResult(false,jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onResult(false,null);
                        }
                    }

                    @Override
                    public void onNext(Response response) {
                            listener.onResult(true,null);
                    }
                });
            }
        });
    }

    /**
     * 发送重设密码的验证码
     * @param listener
     */
    public void seedPasswordVerificationCodeFunc(String identityNo,String mobile,
                          JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                ResetPasswordModel resetPasswordModel = new ResetPasswordModel(identityNo,mobile);
                new RequestExecutor<ResetPasswordModel>("api/Account/PasswordVerificationCode",
                        "POST", resetPasswordModel, false, new HttpCallback() {
                    @Override
                    public void onError(Response response) {
                        String responseText = "";
                        try {
                            responseText = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseText);
                            listener.onResult(false,jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onResult(false,null);
                        }
                    }

                    @Override
                    public void onNext(Response response) {
                        try {
                            String responseText = response.body().string();
                            JSONObject jsonObject = new JSONObject();
                            // The body is not parsed: its raw text is wrapped under "code", so a
                            // JSON reply reaches the caller as one string.
                            jsonObject.put("code",responseText);
                            listener.onResult(true,jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onResult(false,null);
                        }
                    }
                });
            }
        });


    }

    /**
     * 验证验证码是否有效
     * @param verificationCode
     * @param listener
     */
    public void verifyCodeFunc(String identityNo,String mobile, String verificationCode,
                          JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                ResetPasswordModel resetPasswordModel = new ResetPasswordModel(identityNo,mobile,verificationCode);
                new RequestExecutor<ResetPasswordModel>("Api/Account/VerifyCode",
                        "POST", resetPasswordModel, false, new HttpCallback() {
                    @Override
                    public void onError(Response response) {
                        String responseText = "";
                        try {
                            responseText = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseText);
                            listener.onResult(false,jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onResult(false,null);
                        }
                    }

                    @Override
                    public void onNext(Response response) {
                        try {
                            String responseText = response.body().string();
                            LogUtils.log(responseText);
                            JSONObject jsonObject = new JSONObject();
                            // Success here only means the request went through; whether the code
                            // is valid is in the raw body text under IsValid, which the caller
                            // must read and interpret.
                            jsonObject.put("IsValid",responseText);
                            listener.onResult(true,jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onResult(false,null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 重设密码
     * @param verificationCode
     * @param listener
     */
    public void resetPassword(String identityNo,String mobile,String verificationCode, String secretCode,
                          JsonResultListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                ResetPasswordModel resetPasswordModel = new ResetPasswordModel(identityNo,mobile,verificationCode,secretCode);
                // Sends identity number, mobile, verification code and the new secret as a PUT;
                // success carries no data, and errors carry the server's JSON error object or
                // null.
                new RequestExecutor<ResetPasswordModel>("Api/Account/Password",
                        "PUT", resetPasswordModel, false, new HttpCallback() {
                    @Override
                    public void onError(Response response) {
                        String responseText = "";
                        try {
                            responseText = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseText);
                            listener.onResult(false,jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onResult(false,null);
                        }
                    }

                    @Override
                    public void onNext(Response response) {
                        listener.onResult(true,null);
                    }
                });
            }
        });
    }

    /**
     * 获得通知信息数据
     */
    public void getNoticeBoard(){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(()->{
            // Fetches the notice for the fixed "YDYY" code and the stored system code; nothing is
            // returned to a caller, and the outcome is only the stored notice text and the
            // show-notice flag in UserBaseInfo.
            ApiClient.createService(API.class).getNoticeBoard("YDYY",UserBaseInfo.getInstance().getSystemCode())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log(e.toString());
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                ResultResponse<String> noticeResponse = new Gson().fromJson(responseBody.string(),ResultResponse.class);
                                String msgJsonStr = UserBaseInfo.getInstance().getMsgJsonStr();
                                if (noticeResponse.getStatusCode() == 200){
                                    // A missing notice hides the board only when no notice was
                                    // stored before; otherwise the stored text is written back
                                    // unchanged and the earlier show flag is kept.
                                    if (noticeResponse.getData()==null || noticeResponse.getData().equals("null")){
                                        if (TextUtils.isEmpty(msgJsonStr)){
                                            UserBaseInfo.getInstance().saveShowNoticeBoard(false);
                                        }else {
                                            UserBaseInfo.getInstance().saveMsgJsonStr(msgJsonStr);
                                        }
                                    }else {
                                        String noticeJsonStr = noticeResponse.getData();
                                        // The visibility window is recomputed only when the notice
                                        // text differs from the stored one; for an unchanged
                                        // notice the saved flag is kept as the clock moves on.
                                        if (TextUtils.isEmpty(msgJsonStr) || !noticeJsonStr.equals(msgJsonStr)){
                                            UserBaseInfo.getInstance().saveMsgJsonStr(noticeJsonStr);
                                            NoticeInfoModel noticeInfoModel = new Gson().fromJson(noticeJsonStr,NoticeInfoModel.class);
                                            // Dates become 14-digit numbers through getNoticeDate,
                                            // so the window test is a plain numeric comparison;
                                            // values of that size are exact in a double. A date
                                            // that still holds other characters, such as a
                                            // time-zone suffix, makes Double.valueOf throw, and
                                            // the catch leaves the flag unchanged.
                                            double startNotice = Double.valueOf(getNoticeDate(noticeInfoModel.EffectiveStartDate));
                                            double endNotice = Double.valueOf(getNoticeDate(noticeInfoModel.EffectiveEndDate));
                                            double nowDate = Double.valueOf(DateUtils.formatDate(new Date(),"yyyyMMddHHmmss"));
                                            // Both ends are inclusive: the board shows when start
                                            // <= now <= end, with now formatted as yyyyMMddHHmmss
                                            // to match.
                                            UserBaseInfo.getInstance().saveShowNoticeBoard((startNotice <= nowDate && nowDate <= endNotice)?true:false);
                                        }
                                    }
                                }else {
                                    LogUtils.log(noticeResponse.getStatusDesc());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }

    /**
     * Strips '-', 'T' and ':' so text in the form yyyy-MM-ddTHH:mm:ss becomes yyyyMMddHHmmss,
     * comparable with the current time formatted the same way. Any other characters, such as
     * fractional seconds, are kept as they are.
     */
    private String getNoticeDate(String ruleDate){
        return ruleDate.replace("-","")
                .replace("T","").replace(":","");
    }

    /**
     * 下载文档
     * @param path
     * @param listener
     */
    public void downloadDocumentFunc(String path, File file, JsonResultListener listener){
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // A new client with 60-second connect and read timeouts is built for every
                // download, and the call runs synchronously on the pool thread, so one large
                // download holds one of the three pool threads until it ends.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

                Request request = new Request.Builder()
                        .url(path)
                        .build();

                Response response = null;

                try {
                    response = okHttpClient.newCall(request)
                            .execute();

                    if (response.isSuccessful()) {
                        // The body stream is written to the target file; the listener hears true
                        // only if saveStreamToFile returns a file, and it is called on the pool
                        // thread.
                        File savedFile = FileUtils.saveStreamToFile(file, response.body().byteStream(),file.getName(),true);
                        listener.onResult(savedFile != null ? true : false, null);
                    } else {
                        // 失败回调
                        listener.onResult(false, null);
                        LogUtils.log("下载失败：" + path);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onResult(false, null);
                }
            }
        });

    }

    /**
     * 生成压缩包
     * @param runnable
     */
    public void zipTaskPackage(Runnable runnable){
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        // Runs the caller's runnable on the shared pool. Because submit is used, an exception
        // thrown by the runnable is stored in the discarded Future and is neither logged nor
        // rethrown.
        executorService.submit(runnable);
    }

    /**
     * 获取所有离线包信息
     */
    public void getAllOfflinePackageInfoFunc(JsonResultListener jsonResultListener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // GETs the full package list. The raw text is stored in the list-JSON table under
                // "OfflineAllPackageList" and parsed only when it is new or changed.
                new RequestExecutor<String>("api/package/all",
                        "GET", null, false, new HttpCallback() {
                    @Override
                    public void onNext(Response response) {
                        String responseText = null;
                        try {
                            responseText = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The comparison is by exact text, so any change in the body, even
                        // reordered keys, counts as a new list, sets the offline-package tip flag
                        // and triggers a parse.
                        ListJson currListJson = ListJsonTableOperation
                                .queryListJson("OfflineAllPackageList");
                        if (currListJson == null) {
                            ListJson listJson = new ListJson();
                            listJson.listJson = responseText;
                            listJson.listClass = "OfflineAllPackageList";
                            ListJsonTableOperation.insertListJson(listJson);
                            UserBaseInfo.getInstance().setIsTipOfflinePackage(true);
                        } else if (currListJson.listJson.equals(responseText)) {
                            // Unchanged text skips parsing and the tip flag, and reports success
                            // at once; the tables keep what the last parse wrote.
                            jsonResultListener.onResult(true,null);
                            return;
                        }else {
                            UserBaseInfo.getInstance().setIsTipOfflinePackage(true);
                            currListJson.listJson = responseText;
                            ListJsonTableOperation.saveListJsonStr("OfflineAllPackageList", currListJson.listJson);
                        }
                        // Reached for a first or changed list; the parse replaces the group and
                        // package tables and calls the listener itself.
                        parseOfflinePackageManagerData(responseText,jsonResultListener);
                    }

                    @Override
                    public void onError(Response response) {
                        jsonResultListener.onResult(false,null);
                    }
                });
            }
        });
    }

    /**
     * 解析新的数据
     * @param data
     */
    private void parseOfflinePackageManagerData(String data,JsonResultListener jsonResultListener){
        try{
            // Snapshot of stored packages with status 1 followed by those with status 2, taken
            // before the tables are replaced below, so local status can be carried over to the new
            // list.
            List<OfflinePackageInfo> downloadList = new ArrayList<>();
            downloadList.addAll(OfflinePackageInfoTableOperation.queryPackageInfoListByDownloadStatus(1));
            downloadList.addAll(OfflinePackageInfoTableOperation.queryPackageInfoListByDownloadStatus(2));
            
            // The body must be a JSON object with "Groups" and "AppPackages" arrays; a missing key
            // or field throws JSONException and the listener hears false.
            JSONObject jsonObject = new JSONObject(data);

            JSONArray groups = jsonObject.getJSONArray("Groups");
            List<OfflinePackageGroupInfo> list = new ArrayList<>();
            int groupSize = groups.length();
            for(int i = 0; i<groupSize; i++){
                JSONObject itemJsonObject = groups.getJSONObject(i);
                OfflinePackageGroupInfo model = new OfflinePackageGroupInfo();
                model.GroupName = itemJsonObject.getString("GroupName");
                model.GroupId = itemJsonObject.getInt("GroupId");
                model.GroupOrder = itemJsonObject.getInt("GroupOrder");
                list.add(model);
            }

            // Groups are replaced only when the server sent at least one; an empty array leaves
            // the old groups. They are written before packages are parsed, so a later JSON error
            // leaves new groups next to old packages.
            if (list != null && list.size()>0){
                OfflinePackageGroupTableOperation.deletePackageGroups();
                OfflinePackageGroupTableOperation.insertPackageGroups(list);
            }


            JSONArray appPackages = jsonObject.getJSONArray("AppPackages");
            List<OfflinePackageInfo> packageList = new ArrayList<>();
            int packageSize = appPackages.length();
            for(int i = 0; i<packageSize; i++){
                JSONObject itemJsonObject = appPackages.getJSONObject(i);
                OfflinePackageInfo model = new OfflinePackageInfo();
                model.AppName = itemJsonObject.getString("AppName");
                model.PackageId = itemJsonObject.getString("PackageId");

                String packageETag = itemJsonObject.getString("PackageETag");
                String appID = itemJsonObject.getString("AppID");

                // Each server package starts at status 0 and takes its status from the first
                // stored row with the same AppID.
                model.IsDownloaded = 0;
                model.PackageETag = packageETag;

                int downloadedSize = downloadList.size();

                // Trace: stored A with status 1 and ETag e1; server A with e1 keeps 1; server A
                // with e2 gets 2; server B, absent locally, stays 0. With an empty stored list the
                // loop does not run and every package stays 0.
                for(int j=0; j<downloadedSize; j++){
                    OfflinePackageInfo downloadedPackageInfo = downloadList.get(j);
                    if (appID.equals(downloadedPackageInfo.AppID)){
                        // The stored row must have a non-null PackageETag, or equals throws
                        // NullPointerException, which the JSONException catch does not handle.
                        if (downloadedPackageInfo.PackageETag.equals(packageETag)){
                            model.IsDownloaded = downloadedPackageInfo.IsDownloaded;
                            model.PackageETag = packageETag;
                        }else {
                            model.IsDownloaded = 2;
                            model.PackageETag = packageETag;
                        }
                        break;
                    }else if (j == downloadedSize-1){
                        // Reached when the last stored row does not match; it repeats the
                        // defaults, so an unmatched package ends with status 0 and the server's
                        // ETag.
                        model.IsDownloaded = 0;
                        model.PackageETag = packageETag;
                    }
                }

                model.AppID = appID;
                model.PackageSize = itemJsonObject.getString("PackageSize");
                model.AppOrder = itemJsonObject.getInt("AppOrder");
                model.AppGroupId = itemJsonObject.getInt("AppGroupId");
                packageList.add(model);
            }

            // As with groups, the package table is replaced only for a non-empty list, so an empty
            // AppPackages array keeps the previous rows.
            if (packageList != null && packageList.size()>0){
                OfflinePackageInfoTableOperation.deleteAllInfo();
                OfflinePackageInfoTableOperation.insertList(packageList);
            }
            // Success is reported on whatever thread RequestExecutor runs onNext on.
            jsonResultListener.onResult(true,null);

        }catch (JSONException exception){
            exception.printStackTrace();
            jsonResultListener.onResult(false,null);
        }
    }

    /**
     * 从数据库获取离线包信息
     */
    public void getOfflinePackageInfoSQLFunc(OfflinePackageListener listener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Packages are grouped by GroupId in the SparseArray. With no stored groups, the
                // listener gets the empty list.
                List<OfflinePackageGroupInfo> list = OfflinePackageGroupTableOperation.queryAllPackageGroups();

                if (list != null && list.size()>0){
                    // Keys are GroupIds; a group whose query finds no packages gets whatever list
                    // queryPackageInfoListByGroupId returns for it.
                    SparseArray<List<OfflinePackageInfo>> sparseArray = new SparseArray<>();
                    int size = list.size();
                    for(int i=0; i<size; i++){
                        OfflinePackageGroupInfo model = list.get(i);
                        List<OfflinePackageInfo> categoryList = OfflinePackageInfoTableOperation
                                .queryPackageInfoListByGroupId(model.GroupId);
                        sparseArray.put(model.GroupId, categoryList);
                    }

                    // The success flag is true in both branches and the call comes from the pool
                    // thread, so a UI listener must switch to the main thread itself.
                    listener.onResult(true,list,sparseArray);
                } else {
                    listener.onResult(true,list,new SparseArray<>());
                }
            }
        });
    }

    /**
     * 记录日志
     */
    public void writeLog(String strLog){
        logExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null message is dropped and an empty one writes nothing; neither reaches
                    // the file.
                    if (strLog == null){
                        return;
                    }

                    StringBuffer stringBuffer = new StringBuffer();

                    if(!TextUtils.isEmpty(strLog)) {
                        // Each entry is one line in the form "yyyyMMdd HH:mm:ss------message",
                        // appended to app_log.txt. Because logExecutor has one thread, writes
                        // reach the file in call order and never overlap with uploadLogFile
                        // zipping the same file.
                        stringBuffer.append(DateUtils.formatDate(new Date(),
                                "yyyyMMdd HH:mm:ss")).append("------")
                                .append(strLog).append('\n');

                        FileUtils.writeStringToFile(FileUtils.getBaseDir() + "app_log.txt",
                                stringBuffer.toString(),true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 日志埋点
     * @param tag
     */
    public void writeEventTrackingFunc(String tag){
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(()->{
            // Events are kept as one JSON array in event_log.txt; each call reads the whole file,
            // appends one object and rewrites the file, so the lock is held across the read and
            // the write to avoid losing an entry when two calls overlap.
            if(TextUtils.isEmpty(tag)) return;
            synchronized (EVENT_LOG_LOCK) {
            try {
                JSONArray array = new JSONArray();
                String eventLogPath = FileUtils.getBaseDir() + "event_log.txt";
                // If the file exists but its text is not a JSON array, the constructor throws
                // JSONException, the catch prints it and this event is not written.
                if (FileUtils.fileExists(eventLogPath)){
                    String fileContent = FileUtils.readFileToString(eventLogPath);
                    if (fileContent != null)
                        array = new JSONArray(fileContent);
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("LoginName", UserBaseInfo.getInstance().getUserName());
                jsonObject.put("DeviceModel", StatusBarUtils.getDeviceModel());
                jsonObject.put("DeviceVersion", StatusBarUtils.getDeviceVersion());
                jsonObject.put("EventName",tag);
                jsonObject.put("OperatingTime",TimeUtils.formatTime(new Date()));
                jsonObject.put("AppVersion",StatusBarUtils.getAppVersion(BaseApplication.getInstance().getContext()));
                // 不把密码写入明文日志文件
                jsonObject.put("UserContext", "");

                array.put(jsonObject);
                // false means overwrite, which is correct because the array just written already
                // holds every earlier event plus the new one.
                boolean isWriteSuccess = FileUtils.writeStringToFile(eventLogPath,array.toString(),false);

                LogUtils.log("日志写入成功："+isWriteSuccess);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        });
    }


    /**
     * 压缩并上传日志文件
     */
    public void uploadLogFile(){
        logExecutor.submit(new Runnable() {
            @Override
            public void run() {
                FileInputStream fileInputStream = null;
                Response response = null;
                try {
                    // The zip is named after the stored user name plus a random UUID, for example
                    // "Android_u1_<uuid>.zip", so repeated uploads never collide on one name.
                    File file = new File(FileUtils.getBaseDir()+"Android" + "_" +UserBaseInfo.getInstance().getUserName()
                            +"_"+ UUID.randomUUID().toString() + ".zip");
                    FileUtils.createFile(file);

                    // Only app_log.txt is compressed; it is not cleared afterwards, so each upload
                    // sends the full log collected so far.
                    boolean isZipped = ZipUtils.zipFile(new File(FileUtils.getBaseDir()+"app_log.txt"), file);

                    if (isZipped){
                        fileInputStream = new FileInputStream(file);
                        // The whole zip is held in memory, sized by file.length() cast to int, and
                        // then Base64-encoded into the JSON body.
                        byte[] bytes = new byte[(int) file.length()];
                        fileInputStream.read(bytes);
                        fileInputStream.close();

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Name",file.getName());
                        jsonObject.put("BlockIndex",0);
                        // The request is a single block, BlockIndex 0, carrying the whole file as
                        // Base64 plus its MD5 and a fixed title.
                        jsonObject.put("ContentOfBase64",Base64.encode(bytes));
                        jsonObject.put("APPID","");
                        jsonObject.put("MD5", FileUtils.getFileMd5(file));
                        jsonObject.put("Title","意见反馈");

                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                                jsonObject.toString());

                        /**
                         * 生成通信用签名
                         */
                        String date = System.currentTimeMillis()/1000 + "";
                        String nonce = UUID.randomUUID().toString().replace("-","").toLowerCase(Locale.ENGLISH);
                        CryptoUtils.generateSignature("POST",
                                BaseApplication.getInstance().getAddress()+"UploadFileTask",
                                date,nonce);
                        // Authorization is the stored token as a Bearer header; the request goes
                        // to Api/File/Feedback under the configured server address.
                        String authorization = "Bearer "+UserBaseInfo.getInstance().getToken();
                        Request request = new Request
                                .Builder()
                                .url(BaseApplication.getInstance().getAddress()+"Api/File/Feedback")
                                .header("Content-Type", "application/json;charset=UTF-8")
                                .header("Authorization", authorization)
                                .post(requestBody)
                                .build();

                        OkHttpClient okClient = new OkHttpClient.Builder()
                                .connectTimeout(60, TimeUnit.SECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .build();

                        response = okClient.newCall(request).execute();
                        if (response.isSuccessful()){
                            // The zip is deleted only after a successful response; on failure or
                            // an exception it stays in the base directory and is not retried here.
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream even if an exception came before the explicit close above;
                    // closing it a second time is harmless, and the response is closed so its
                    // connection is released.
                    if (fileInputStream != null)
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (response != null)
                        response.close();
                }
            }
        });
    }

    //设置下载
    public void updatePackage(String packageId,BaseRecyclerViewHolder baseRecyclerViewHolder,
                              UpdatePackageListener updatePackageListener){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(()->{
            // Looks up the menu entry for the package id; when none exists the task ends and no
            // listener method is called.
            AppMenuInfo appMenuInfo = AppMenuInfoTableOperation.getPackageMenuById(packageId);
            if (appMenuInfo != null){
                // The download asks for the stored PackageOldVersion, while a successful unzip
                // records PackageVersion, the newer value getOfflinePackageVersion writes.
                String url = BaseApplication.getInstance().getAddress()+"downloadPackage?AppId="+appMenuInfo.appId+"&PackageVersion="+appMenuInfo.PackageOldVersion;
                File file = new File(FileUtils.getDownloadDirName() + appMenuInfo.appId + ".zip");
                String authorization = "Bearer "+UserBaseInfo.getInstance().getToken();
                // The OkDownload task and its saved record are keyed by the URL, so starting the
                // same package again reuses that key; the listener is tagged with the view holder.
                OkDownload.request(url, OkGo.<File>get(url)
                        .headers("Authorization", authorization))
                        .fileName(file.getName())
                        .folder(file.getParent())
                        .save()
                        .register(new DownloadListener(baseRecyclerViewHolder) {
                            @Override
                            public void onStart(Progress progress) {
                                if (updatePackageListener != null){
                                    updatePackageListener.onStart(progress,baseRecyclerViewHolder);
                                }
                            }

                            @Override
                            public void onProgress(Progress progress) {
                                if (updatePackageListener != null){
                                    updatePackageListener.onProgress(progress,baseRecyclerViewHolder);
                                }
                            }

                            @Override
                            public void onError(Progress progress) {

                                if (updatePackageListener != null){
                                    updatePackageListener.onError(baseRecyclerViewHolder);
                                }

                                // On error the caller hears first; then the cause is logged
                                // through writeLog, the partial zip is deleted and the task and
                                // its record are removed, so a new attempt starts from zero.
                                Throwable throwable = progress.exception;
                                if (throwable != null)
                                    BaseRequestDataThreadPool.getInstance().writeLog("DownloadFiles file 失败: "+progress.fileName+"文件大小："+progress.totalSize+",throwable:"+throwable.getMessage());
                                // file is the expected target path; it is deleted even if
                                // OkDownload saved under another name.
                                file.delete();
                                OkDownload.getInstance().removeTask(url);
                                DownloadManager.getInstance().delete(url);
                            }


                            @Override
                            public void onFinish(File finishFile, Progress progress) {
                                // Only files whose names contain ".zip" are unpacked, into the
                                // folder they were saved in; if unzipping fails or throws, the
                                // menu status stays unchanged and the zip is left in place.
                                if (finishFile.getName().contains(".zip")){
                                    boolean result = false;
                                    try {
                                        result = ZipUtils.unzipFile(finishFile.getPath(),finishFile.getParent());
                                    } catch (IOException e) {
                                        LogUtils.log(e.toString());
                                        e.printStackTrace();
                                    }
                                    // On success the menu entry is marked with status 1 and
                                    // PackageVersion, and the zip is removed.
                                    if (result){
                                        AppMenuInfoTableOperation.updateMenuStatus(appMenuInfo.appId,
                                                false,1,appMenuInfo.PackageVersion);
                                        file.delete();
                                    }
                                }
                                // Task and record are removed whether or not unzipping worked;
                                // this listener type has no finish callback, so callers learn the
                                // outcome only through the menu table.
                                OkDownload.getInstance().removeTask(url);
                                DownloadManager.getInstance().delete(url);
                            }

                            @Override
                            public void onRemove(Progress progress) {

                            }
                        }).start();
            }
        });
    }

    public void updatePackage(AppMenuInfo appMenuInfo, UpdatePackageListener2 updatePackageListener2){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(()->{
            // Same download and unpack steps as the view-holder overload, but for a menu entry the
            // caller already has, and with a listener that also hears onFinish.
            String url = BaseApplication.getInstance().getAddress()+"downloadPackage?AppId="+appMenuInfo.appId+"&PackageVersion="+appMenuInfo.PackageOldVersion;
            File file = new File(FileUtils.getDownloadDirName() + appMenuInfo.appId + ".zip");
            String authorization = "Bearer "+UserBaseInfo.getInstance().getToken();
            OkDownload.request(url, OkGo.<File>get(url)
                    .headers("Authorization", authorization))
                    .fileName(file.getName())
                    .folder(file.getParent())
                    .save()
                    .register(new DownloadListener(url) {
                        // The listener is tagged with the URL here rather than a view holder.
                        @Override
                        public void onStart(Progress progress) {
                            if (updatePackageListener2 != null){
                                updatePackageListener2.onStart(progress);
                            }
                        }

                        @Override
                        public void onProgress(Progress progress) {
                            if (updatePackageListener2 != null){
                                updatePackageListener2.onProgress(progress);
                            }
                        }

                        @Override
                        public void onError(Progress progress) {

                            if (updatePackageListener2 != null){
                                updatePackageListener2.onError();
                            }

                            Throwable throwable = progress.exception;
                            if (throwable != null)
                                BaseRequestDataThreadPool.getInstance().writeLog("DownloadFiles file 失败: "+progress.fileName+"文件大小："+progress.totalSize+",throwable:"+throwable.getMessage());
                            file.delete();
                            OkDownload.getInstance().removeTask(url);
                            DownloadManager.getInstance().delete(url);
                        }


                        @Override
                        public void onFinish(File finishFile, Progress progress) {
                            // onFinish is called only for names containing ".zip", and it comes
                            // after the unzip attempt whether that succeeded or not, so the
                            // listener must check the menu table to learn the result.
                            if (finishFile.getName().contains(".zip")){
                                boolean result = false;
                                try {
                                    result = ZipUtils.unzipFile(finishFile.getPath(),finishFile.getParent());
                                } catch (IOException e) {
                                    LogUtils.log(e.toString());
                                    e.printStackTrace();
                                }
                                if (result){
                                    AppMenuInfoTableOperation.updateMenuStatus(appMenuInfo.appId,
                                            false,1,appMenuInfo.PackageVersion);
                                    file.delete();
                                }
                                if (updatePackageListener2 != null){
                                    updatePackageListener2.onFinish();
                                }
                            }
                            OkDownload.getInstance().removeTask(url);
                            DownloadManager.getInstance().delete(url);
                        }

                        @Override
                        public void onRemove(Progress progress) {

                        }
                    }).start();
        });
    }

    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void getLocationInfo(Context context){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(()->{
            //执行耗时操作，获取定位信息
            Location location = null;
            try {
                // Uses the last known location; when there is none a fixed not-enabled message is
                // stored in place of an address and no request is made.
                location = LocationHelper.getLastLocation(context);
                if (location==null){
                    UserBaseInfo.getInstance().saveIsLocationInfo("未开启定位");
                    return ;
                }
                StringBuffer urlBuffer = new StringBuffer();
                // 地图服务地址可由设置 geocode_url 指定，默认为写定的地址
                urlBuffer.append(SpUtils.getStringOrDefault(context, "geocode_url", "https://restapi.amap.com/")).append("v3/geocode/regeo?");
                // Longitude comes before latitude in the location parameter, e.g. longitude 116.4
                // and latitude 39.9 give "location=116.4,39.9".
                urlBuffer.append("location=").append(location.getLongitude()).append(",");
                urlBuffer.append(location.getLatitude());
                urlBuffer.append("&key=").append("YOUR_AMAP_KEY");

                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

                Request request = new Request.Builder()
                        .url(urlBuffer.toString())
                        .get()
                        .build();

                Response response = okHttpClient.newCall(request).execute();

                // A successful reply with status "1" stores regeocode.formatted_address; any other
                // status, invalid JSON or an unsuccessful HTTP code stores the fixed failure text
                // instead.
                if (response.isSuccessful()){
                    String result = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String state = jsonObject.getString("status");

                        if (state.equals("1")){
                            JSONObject regeocode = jsonObject.getJSONObject("regeocode");
                            String addr = regeocode.getString("formatted_address");
                            UserBaseInfo.getInstance().saveIsLocationInfo(addr);
                        }else {
                            UserBaseInfo.getInstance().saveIsLocationInfo("定位失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UserBaseInfo.getInstance().saveIsLocationInfo("定位失败");
                    }
                    Log.e("reponse:",result);
                }else {
                    UserBaseInfo.getInstance().saveIsLocationInfo("定位失败");
                }

            } catch (IOException e) {
                // An IOException only prints the trace; nothing is stored, so the previous
                // location text stays.
                e.printStackTrace();
            }
        });
    }


    /**
     * 获取公司项目信息
     */
    public void getCompanyProjectInfo(){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.execute(()->{
            // Fetches companies with their projects for the "YDYY" code and the stored system
            // code; the reply is handled on a computation thread and the outcome is the project
            // cache, the default project and a local broadcast.
            ApiClient.createService(API.class)
                    .getCompanyProject("YDYY",UserBaseInfo.getInstance().getSystemCode())
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            onResponseError(e);
                            LogUtils.log("---获取项目信息失败了");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            LogUtils.log("---已经返回项目信息了");
                            try {
                                String result = responseBody.string();
                                ResultResponse<String> resultResponse = new Gson().fromJson(result,
                                        ResultResponse.class);
                                int statusCode = resultResponse.getStatusCode();
                                String data = resultResponse.getData();
                                // Status 204 stores "none" as the project id and stops before
                                // parsing; any other status goes on to parse Data as a JSON array.
                                if (statusCode == 204){
                                    UserBaseInfo.getInstance().saveProjectId("none");
                                    return;
                                }
                                JSONArray jsonArray = new JSONArray(data);
                                List<CompanyProject> list = new ArrayList<>();

                                // The stored project id is read once before the loop; an empty one
                                // lets the first project of the first company become the default.
                                String projectId = UserBaseInfo.getInstance().getProjecId();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject company = jsonArray.getJSONObject(i);

                                    if (company != null)
                                    {
                                        String companyId = company.getString("id");
                                        String companyName = company.getString("name");
                                        // The value is not used, but getString throws if
                                        // "parentId" is missing, so every company object must
                                        // carry that key or the whole parse stops.
                                        company.getString("parentId");
                                        String companyCode = company.getString("code");
                                        CompanyProject companyRow = new CompanyProject();
                                        companyRow.projectCode = companyCode;
                                        companyRow.projectId = companyId;
                                        // Rows form a flat list: companies have an empty parentId
                                        // and projects carry their company's id, e.g. C1, P1, P2,
                                        // C2 for companies C1 and C2 with C1 owning P1 and P2.
                                        companyRow.parentId = "";
                                        companyRow.projectName = companyName;
                                        list.add(companyRow);

                                        JSONArray projects = company.getJSONArray("projects");
                                        if (projects != null)
                                        {
                                            for (int j = 0; j < projects.length(); j++)
                                            {
                                                JSONObject projectJson = projects.getJSONObject(j);
                                                String projectIdTemp = projectJson.getString("id");
                                                String projectName = projectJson.getString("name");
                                                String projectCode = projectJson.getString("code");

                                                CompanyProject projectRow = new CompanyProject();
                                                projectRow.projectName = projectName;
                                                projectRow.projectCode = projectCode;
                                                projectRow.projectId = projectIdTemp;
                                                projectRow.parentId = companyId;
                                                list.add(projectRow);

                                                //如果当前登录没有项目信息 默认设置成 某个项目信息
                                                if(TextUtils.isEmpty(projectId) && i == 0 && j == 0){
                                                    // Only i == 0 and j == 0 qualify, so if the first
                                                    // company has no projects, no default project is
                                                    // set, even when later companies have some.
                                                    UserBaseInfo.getInstance().saveProjectId(projectIdTemp);
                                                    UserBaseInfo.getInstance().saveProjectName(projectName);

                                                }
                                            }
                                        }
                                    }

                                }

                                // The cache is replaced only when rows were parsed, so an empty
                                // array keeps the old cache; the broadcast below is still sent.
                                if(list != null && list.size()>0)
                                {
                                    CompanyProjectCache.clearProjects();
                                    CompanyProjectCache.saveProjects(list);
                                }
                                // Listeners of "refresh_company_info" are told to reload; this is
                                // skipped when parsing throws, because the catch is reached first.
                                Intent intent = new Intent();
                                intent.setAction("refresh_company_info");
                                LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext()).sendBroadcast(intent);
                                LogUtils.log("----------已经获取公司项目信息");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }

    public void getCompanyProjectFormSQL(@NonNull OnCompanyInfoFormSQL onCompanyInfoFormSQL)
    {
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.execute(()->{
            List<Company> result = new ArrayList<>();
            // Rebuilds the tree from the flat cache: rows whose parentId is empty are companies,
            // and each company's projects are the rows whose parentId equals its id; a company
            // without projects gets an empty list.
            List<CompanyProject> companyRows = CompanyProjectCache.findByParentId("");
            for (CompanyProject companyRow : companyRows)
            {
               List<CompanyProject> projectRows = CompanyProjectCache.findByParentId(companyRow.projectId);
               List<Project> projects = new ArrayList<>();
               if(projectRows != null && projectRows.size() >0)
               {
                   for (CompanyProject projectRow : projectRows)
                   {
                       projects.add(new Project(projectRow.projectId, projectRow.projectName, projectRow.projectCode));
                   }
               }
               Company company = new Company(companyRow.projectId, companyRow.projectName, companyRow.parentId, companyRow.projectCode, projects);
               result.add(company);
            }
            // The callback runs on the pool thread and only when at least one company was found;
            // with an empty cache it is never called.
            if(result != null && result.size()>0)
            {
                onCompanyInfoFormSQL.onResult(result);
            }
        });
    }

    /**
     * 获取版本号
     */
    public void getVersion(){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(()->{
            // Fetches the version for the stored system code; subscribeOn works wherever it sits
            // in the chain, so the request still runs on an io thread while results arrive on the
            // main thread.
            ApiClient.createService(API.class)
                    .getVersion(UserBaseInfo.getInstance().getSystemCode())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log("请求版本号接口失败！");
                            onResponseError(e);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                ResultResponse<String> stringResultResponse = new Gson()
                                        .fromJson(responseBody.string(), ResultResponse.class);
                                int statusCode = stringResultResponse.getStatusCode();
                                if (statusCode == 200){
                                    JSONArray jsonArray = new JSONArray(stringResultResponse.getData());
                                    // Only the first element's "Version" is stored; an empty array
                                    // makes getJSONObject(0) throw and the catch leaves the stored
                                    // version as it was.
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    UserBaseInfo.getInstance().setVersion(jsonObject.getString("Version"));
                                }else if (statusCode == 401){
                                    // Status 401 in the body broadcasts "return_login" with
                                    // StatusDesc as the message, the same action onResponseError
                                    // uses.
                                    Intent intent = new Intent();
                                    intent.setAction("return_login");
                                    intent.putExtra("Message",stringResultResponse.getStatusDesc());
                                    LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext()).sendBroadcast(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }


    //log日志上报
    public void reportLog(String errorModule,String errorCode,String errorMessage,
                          String userContext){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(()->{
            // Wraps one entry with the fixed "YFW" second argument in a list, since the endpoint
            // takes a list; the reply is only logged.
            LogRequestParams logRequestParams = new LogRequestParams(errorModule,"YFW",errorCode,errorMessage,userContext);
            List<LogRequestParams> list = new ArrayList<>();
            list.add(logRequestParams);
            // Sent through ApiClient's createTestService rather than createService.
            ApiClient.createTestService(API.class)
                    .reportLog(list)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log("上报日志服务接口报错！");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                ResultResponse<String> resultResponse = new Gson().fromJson(responseBody.string(),ResultResponse.class);
                                int statusCode = resultResponse.getStatusCode();
                                if (statusCode == 200){
                                    LogUtils.log("日志上报成功");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }

    /**
     * 获取离线包版本号
     */
    public void getOfflinePackageVersion(String appId){
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(()->{
            ApiClient.createService(API.class).getPackageVersion(appId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log(e.getMessage());
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                ResultResponse<String> stringResultResponse = new Gson().fromJson(responseBody.string(), ResultResponse.class);
                                int statusCode = stringResultResponse.getStatusCode();
                                if (statusCode == 200){
                                    String version = stringResultResponse.getData();
                                    // The lookup and update run on the main thread because of
                                    // observeOn. A new version differing from PackageOldVersion is
                                    // stored as PackageVersion with isPackageUpdate 0, which is
                                    // the version updatePackage later records after a successful
                                    // unzip.
                                    AppMenuInfo appMenuInfo = AppMenuInfoTableOperation.getMenuById(appId);
                                    if (!appMenuInfo.PackageOldVersion.equals(version))
                                    {
                                        appMenuInfo.PackageVersion = version;
                                        appMenuInfo.isPackageUpdate = 0;
                                        AppMenuInfoTableOperation.updatePackageStatus(appMenuInfo);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }

    //上传事件
    public void uploadUserEvent()
    {
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(()->{

            // Nothing is sent when the event table is empty.
            List<UserEvent> list = UserEventTableOperation.queryAllEvents();
            if (list.size() == 0){
                return ;
            }
            for (UserEvent ue : list)
            {
                // Every event is stamped with the current device id just before sending, not when
                // it was recorded.
                ue.deviceId = UserBaseInfo.getInstance().getDeviceId();
            }
            ApiClient.createService(API.class).reportUserEvent(list)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log(e.toString());
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                ResultResponse<String> resultResponse = new Gson().fromJson(responseBody.string(), ResultResponse.class);
                                int statusCode = resultResponse.getStatusCode();
                                if (statusCode == 200){
                                    // A body status of 200 clears the whole event table; any other
                                    // status keeps the events for the next upload.
                                    UserEventTableOperation.deleteTable();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }

    //从服务端获取用户事件规则
    public void getUserEventRule()
    {
        if (executorService == null){
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 6,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(()->{
            // Fetches the event rules for the stored system code and turns each Route into a
            // lower-case regular expression stored in BaseApplication.
            ApiClient.createService(API.class).getUserEventRule(UserBaseInfo.getInstance().getSystemCode())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log(e.toString());
                            onResponseError(e);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                ResultResponse<String> resultResponse = new Gson().fromJson(responseBody.string(), ResultResponse.class);
                                int statusCode = resultResponse.getStatusCode();
                                if (statusCode == 200) {
                                    String data = resultResponse.getData();
                                    JSONArray jsonArray = new JSONArray(data);
                                    // An empty rule array returns without touching the rules
                                    // already stored in BaseApplication.
                                    if (jsonArray.length() == 0) return;
                                    List<UserEventRules> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        UserEventRules ue = new UserEventRules();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String regs = jsonObject.getString("Route");
                                        StringBuffer stringBuffer = new StringBuffer();
                                        stringBuffer.append("(");
                                        // With a '?', the parts before and after it become
                                        // "(path){1}.*(query)", e.g. "/a/b?x=1" gives
                                        // "(/a/b){1}.*(x=1)"; without one, "/a/b" gives
                                        // "(/a/b){1}". The Route text goes in unescaped, so
                                        // characters such as '.' keep their regex meaning.
                                        if (regs.contains("?")) {
                                            Pattern p = Pattern.compile("\\?");
                                            String[] strArr = p.split(regs);
                                            stringBuffer.append(strArr[0]);
                                            stringBuffer.append(")");
                                            stringBuffer.append("{1}");
                                            stringBuffer.append(".*(");
                                            stringBuffer.append(strArr[1]);
                                            stringBuffer.append(")");
                                        }else {
                                            stringBuffer.append(regs);
                                            stringBuffer.append("){1}");
                                        }

                                        // The whole pattern is lower-cased with the default locale
                                        // before it is stored.
                                        ue.regs = stringBuffer.toString().toLowerCase();
                                        ue.eventModule = jsonObject.getString("EventModule");
                                        ue.eventAlias = jsonObject.getString("EventAlias");
                                        list.add(ue);
                                    }
                                    // The new list replaces the stored rules only after every
                                    // entry parsed; a missing key in any entry throws, and the
                                    // catch keeps the old rules.
                                    BaseApplication.getInstance().setEventRules(list);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        });
    }

    // 摧毁线程池资源
    public void destory(){
        // Shuts down only the shared request pool; already queued tasks still run, and logExecutor
        // is not affected.
        if (executorService != null && !executorService.isShutdown()){
            executorService.shutdown();
        }
    }

    private void onResponseError(Throwable throwable){
        // Only Retrofit HttpException errors are examined; other failures are ignored here.
        if (throwable instanceof HttpException){
            HttpException httpException = (HttpException) throwable;
            try {
                String errorBodyString = httpException.response().errorBody().string();
                LogUtils.log(errorBodyString);
                // The error body is matched as plain text, so a body holding any listed code
                // anywhere, even inside a message, takes this branch. It must then parse as
                // {"error":{"message":...}} for the "return_login" broadcast to be sent.
                if (errorBodyString.contains("80001") || errorBodyString.contains("80002") || errorBodyString.contains("8000")){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(errorBodyString);
                        JSONObject error = jsonObject.getJSONObject("error");
                        String message = error.getString("message");
                        Intent intent = new Intent();
                        intent.setAction("return_login");
                        intent.putExtra("Message", message);
                        LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext()).sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * define updatePackage detail interface
     */
    public interface UpdatePackageListener2{
        /**
         * Called from the download's onStart with OkDownload's progress.
         */
        void onStart(Progress progress);

        void onProgress(Progress progress);

        /**
         * Called when the download fails, before the partial file and the task record are removed.
         */
        void onError();

        /**
         * Called after the unzip attempt for zip files, whether it worked or not.
         */
        void onFinish();
    }

    /**
     * define updatePackage detail interface
     */
    public interface UpdatePackageListener{

        /**
         * Each method passes back the view holder the download was started for, so the caller can
         * update that row.
         */
        void onStart(Progress progress, BaseRecyclerViewHolder baseRecyclerViewHolder);

        void onProgress(Progress progress, BaseRecyclerViewHolder baseRecyclerViewHolder);

        /**
         * Called on failure before the partial file and the download record are removed.
         */
        void onError(BaseRecyclerViewHolder baseRecyclerViewHolder);
    }

    /**
     * 从数据库获取公司项目信息
     */
    public interface OnCompanyInfoFormSQL{
        /**
         * Called on a pool thread, and only with a non-empty list of companies, each carrying its
         * projects.
         */
        void onResult(List<Company> list);
    }


}
