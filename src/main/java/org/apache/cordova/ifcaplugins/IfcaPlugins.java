/*
 * Exposes native app functions to pages in a Cordova web view: execute switches on the action name
 * and passes the JSON arguments to a private handler. Most handlers answer at once through the
 * callback of the latest call. Longer tasks keep their own callback field and answer later from
 * onActivityResult, a Handler or a broadcast receiver: camera and gallery picks, code scans,
 * downloads, and zip packaging with upload. File actions join page-supplied relative paths onto
 * base folders and check the result with isInsideDir before touching the disk. UI work is posted
 * to the UI thread and applied only to the host activity types the code checks for.
 */
package org.apache.cordova.ifcaplugins;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.CordovaWebActivity;
import com.dalteto.zhdc_mobile.activity.EditPhotoActivity;
import com.dalteto.zhdc_mobile.activity.center.TaskManagerActivity;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.BitmapListener;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.download.DocumentDownloader;
import com.dalteto.zhdc_mobile.download.PackageDownloader;
import com.dalteto.zhdc_mobile.entity.DownLoadFileModel;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.service.BitmapAsyc;
import com.dalteto.zhdc_mobile.widget.photoAlbum.model.Photo;
import com.dalteto.zhdc_mobile.upload.UploadManager2;
import com.dalteto.zhdc_mobile.upload.UploadTaskHolder;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.BadgeHelper;
import com.dalteto.zhdc_mobile.utils.DensityUtils;
import com.dalteto.zhdc_mobile.utils.FileOpener;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.utils.NetworkUtils;
import com.dalteto.zhdc_mobile.utils.SpUtils;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;
import com.dalteto.zhdc_mobile.widget.photoAlbum.ui.activity.PhotosSelectActivity;
import com.rexkell.zxinglib.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.uploadpicture.BottomPopupWindow;
import org.apache.cordova.uploadpicture.UploadPhotoInfo;
import org.apache.cordova.uploadpicture.ZipUploadPackage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves all bridge calls from its web view, so its fields act as shared state
 * between calls. The photo options below are written by getCamera and read back in
 * onActivityResult, which means a second camera call replaces the options of a pick that is still
 * pending.
 */
public class IfcaPlugins extends CordovaPlugin {

    /* 是否编辑图片 */
    private boolean isImageEdit = false;
    /**
     * Photo options: getCamera resets each of these to the default shown here before reading the
     * call's JSON, so an option left out of a call never keeps a value from an earlier call.
     */
    private boolean isTimeWaterMark = false;
    private boolean enabledcamera = true;
    private boolean enabledphoto = true;
    private boolean isLocation = false;
    private String strLocation = "";
    /* 水印文字 */
    private String strWaterMark;
    /**
     * Rebuilt on every getCamera call; the UI-thread step there shows the new instance and dims
     * the window, and its dismiss listener restores the window alpha.
     */
    private BottomPopupWindow bottomPopupWindow;
    /**
     * Created with a random UUID name in the temp folder just before the camera starts, then read
     * in onActivityResult for Request_Take_Photo, where its path becomes the picture to watermark
     * or edit.
     */
    private File tempImageFile;
    /**
     * Content URI for tempImageFile, made through FileProvider and passed as EXTRA_OUTPUT so the
     * camera app writes the full image into that file.
     */
    private Uri takePhotoUri;
    /**
     * Callback of the most recent execute call. Every action replies through it unless it first
     * copies it into one of the fields below, so a later call replaces it for any reply that is
     * still to come.
     */
    private CallbackContext context;
    /* An answer that comes later goes to the call that asked for it, not to the latest call. */
    private CallbackContext photoContext;
    /**
     * Saved by scanCodeFunc and answered in onActivityResult with the decoded text of the scan.
     */
    private CallbackContext scanContext;
    /**
     * Saved by writetoFileFunc and showAttachment just before a download starts; writeFileHandler
     * answers it when the downloader reports back.
     */
    private CallbackContext downloadContext;
    /**
     * Set by uploadFilePackage only after its arguments pass validation; answered by the zip step,
     * zipFileHandler or the upload broadcast receiver.
     */
    private CallbackContext uploadContext;
    /**
     * Created by initBroadCastFunc on each online upload and registered with
     * LocalBroadcastManager; onDestroy unregisters the one this field holds last.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set to this in execute and passed to startActivityForResult and setCordovaPlugin, so results
     * from the camera, gallery and scanner are routed back to this instance.
     */
    public IfcaPlugins plugin;


    /**
     * Receives status codes from the two downloaders. Negative codes fail downloadContext with 0
     * and positive codes succeed it with 1. The codes -2 and 2 also close the loading dialog, and
     * read the target path from msg.obj to delete or open it.
     */
    private Handler writeFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.print("handler");
            String strTarget;

            switch (msg.what) {
                case -1:
                    downloadContext.error(0);
                    break;
                case -2:
                    downloadContext.error(0);
                    strTarget = (String) msg.obj;
                    // Removing the file matters because showAttachment opens any file that already
                    // exists under the name; a partial file left here would be opened next time
                    // instead of being downloaded again.
                    FileUtils.deleteFile(strTarget);
                    closeDialog();
                    break;
                case 1:
                    downloadContext.success(1);
                    break;
                case 2:
                    downloadContext.success(1);
                    closeDialog();
                    strTarget = (String) msg.obj;
                    // After a successful document download the file is opened straight away, so
                    // the page only needs to wait for the 1 reply.
                    FileOpener.openFile(cordova.getActivity(), new File(strTarget));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the outcome of the zip step: 0 fails uploadContext with an error message. 1 is sent
     * only by upload, after it has already replied, and shows a tip dialog whose button opens the
     * task manager screen where the queued upload can be followed.
     */
    private Handler zipFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    uploadContext.error("压缩文件失败");
                    break;
                case 1:
                    cordova.getActivity().runOnUiThread(() -> {
                        // Both host types get the same dialog; the branch only picks which class
                        // to cast to, because showUploadTipDialog is called on CordovaWebActivity
                        // or on BaseActivity.
                        if (cordova.getActivity() instanceof CordovaWebActivity) {
                            ((CordovaWebActivity) cordova.getActivity()).showUploadTipDialog(cordova.getActivity().getString(R.string.tip_upload_package), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    TaskManagerActivity.launch(cordova.getActivity());
                                }
                            });
                        } else {
                            ((BaseActivity) cordova.getActivity()).showUploadTipDialog(cordova.getActivity().getString(R.string.tip_upload_package), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    TaskManagerActivity.launch(cordova.getActivity());
                                }
                            });
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public Boolean shouldAllowRequest(String url) {
        return true;
    }
    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        // The bridge (user token, files, uploads) is opened to the app's own pages alone: the local
        // H5 packages and the pages of the server the app is set to.
        if (url == null) return false;
        Uri page = Uri.parse(url);
        Uri server = Uri.parse(BaseApplication.getAddress());
        return url.startsWith("file://") || page.getHost() != null && page.getHost().equalsIgnoreCase(server.getHost())
                && TextUtils.equals(page.getScheme(), server.getScheme()) && page.getPort() == server.getPort();
    }

    /**
     * Returns false only for an action name not listed below, which leaves isOK unchanged; each
     * handler returns true even when it reports an error through the callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isOK = false;
        // plugin and context are overwritten on every call before dispatch, so handlers that start
        // async work must copy context first if the reply has to reach this call.
        plugin = this;
        context = callbackContext;
        LogUtils.print(action);

        switch (action){
            case "callCameraFunc":
                isOK= getCamera(args);
                break;
            case "getAppInfoFunc":
                isOK= getAppInfo();
                break;
            case "setNavigationHiddenFunc":
                isOK=  setNavigationHidden(args);
                break;
            case "goBackFunc":
                isOK=  goback();
                break;
            case "uploadFileFunc":
                isOK= uploadFilePackage(args, false);
                break;
            case "uploadFileOnlineFunc":
                isOK= uploadFilePackage(args, true);
                break;
            case "networkStatusFunc":
                isOK= networkStatusFunc();
                break;
            case "scanCodeFunc":
                isOK= scanCodeFunc();
                break;
            case "fileopenFunc":
                isOK= openFile(args);
                break;
            case "setbrowsertitleFunc":
                isOK= setBrowsertitleFunc(args);
                break;
            case "hiddenclosebtnFunc":
                isOK= setHiddenClosebtnFunc(args);
                break;
            case "setrightbtnFunc":
                isOK= setRightBtnFun(args);
                break;
            case "deletefolderFunc":
                isOK= deleteFileDir(args);
                break;
            case "createfolderFunc":
                isOK= createFileFunc(args);
                break;
            case "writetoFileFunc":
                isOK= writetoFileFunc(args);
                break;
            case "enabledsystembackFunc":
                isOK= enabledsystembackFunc(args);
                break;
            case "setStatusBarColorFunc":
                isOK= execSetSystemBarFunc(args);
                break;
            case "attachmentPreview":
                isOK= execAttachmentPreview(args);
                break;
            case "setHiddenTabbarFunc":
                isOK= execHiddenTabbarFunc(args);
                break;
            case "openWebviewFunc":
                isOK= execOpenWebViewFunc(args);
                break;
            case "nativeStorage":
                isOK= execNativeStorage(args);
                break;
            case "eventTracking":
                isOK= execEventTracking(args);
                break;
            case "getStatusBarHeight":
                isOK= execStatusBarHeight();
                break;
            case "readFileFunc":
                isOK= execReadFile(args);
                break;
            // setAppBadgeFunc and setBadgeFunc are two names for the same handler.
            case "setAppBadgeFunc":
                isOK= execSetAppBadge(args);
                break;
            case "refreshTokenFunc":
                isOK= execRefreshToken(args);
                break;
            case "setBadgeFunc":
                isOK= execSetAppBadge(args);
                break;
            case "setJPushAliasFunc":
                isOK= execSetJPushAliasFunc(args);
                break;
        }
        return isOK;
    }

    /**
     * Registers the first argument as the push alias for this device, with sequence number 1; a
     * missing or non-string argument is only logged.
     */
    private boolean execSetJPushAliasFunc(JSONArray args) {
        try {
            String userName = args.getString(0);
            JPushInterface.setAlias(BaseApplication.getInstance().getContext(), 1, userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean execRefreshToken(JSONArray args) {
        // Copied into a local before the async refresh, so the result reaches this call even if
        // another execute replaces context meanwhile.
        CallbackContext callback = context;
         BaseRequestDataThreadPool.getInstance().refreshTokenFunc((success, result) -> {
            if (success){
                // The reply is the token now stored in UserBaseInfo, without the "Bearer " prefix
                // that getAppInfo adds.
                callback.success(UserBaseInfo.getInstance().getToken());
            }else {
                callback.error("刷新Token失败");
            }
        });
        return true;
    }

    /**
     * Sets the launcher badge through BadgeHelper and the push SDK badge to the same count, so [5]
     * sets both to 5; a first argument that is not an int gives an error that includes the
     * exception text.
     */
    private boolean execSetAppBadge(JSONArray args) {
        try {
            int count = args.getInt(0);
            BadgeHelper badgeHelper = new BadgeHelper();
            badgeHelper.setBadge(count, cordova.getActivity());
            JPushInterface.setBadgeNumber(cordova.getActivity(), count);
        } catch (JSONException e) {
            e.printStackTrace();
            context.error("传入参数错误：" + e.toString());
        }
        return true;
    }


    private boolean execStatusBarHeight() {
        int height = StatusBarUtils.getStatusBarHeight(cordova.getActivity());
        // The status bar height is measured in pixels and converted to dp before the reply, so the
        // page gets a value in density-independent units.
        height = DensityUtils.px2dp(cordova.getActivity(), height);
        context.success(height);
        LogUtils.print("高度：----------"+ height);
        return true;
    }

    /**
     * Records a tracking event named by the first argument on the request thread pool; a missing
     * argument is only logged.
     */
    private boolean execEventTracking(JSONArray args) {

        try {
            String title =  args.getString(0);
            /* 记录埋点 */
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc(title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Expects a first argument such as {"action":"setItem","key":"k","value":"v"}. Values are kept
     * in the web view store of SpUtils, and if the first argument is not an object the method
     * returns without replying.
     */
    private boolean execNativeStorage(JSONArray args) {
        LogUtils.print(args.toString());
        JSONObject params;
        try {
            params = args.getJSONObject(0);
        } catch (JSONException e) {
            return true;
        }
        String action;
        try {
            action = params.getString("action");
        } catch (JSONException e) {
            context.error("必须传入action 参数！");
            LogUtils.print("必须传入action 参数！");
            return true;
        }
        // Maps the action name to an op code: getItem 0, setItem 1, keys 2, clear 3, remove 4. Any
        // other name becomes -1 and reaches the default error branch.
        int op;
        switch (action) {
            case "setItem":
                op = 1;
                break;
            case "keys":
                op = 2;
                break;
            case "clear":
                op = 3;
                break;
            case "remove":
                op = 4;
                break;
            case "getItem":
                op = 0;
                break;
            default:
                op = -1;
                break;
        }
        switch (op) {
            case 0:
                String key;
                try {
                    key = params.getString("key");
                } catch (JSONException e) {
                    context.error("必须传入key 值");
                    LogUtils.print("必须传入key 值");
                    break;
                }
                if (TextUtils.isEmpty(key)) {
                    context.error("传入key 的值不能为空");
                    LogUtils.print("传入key 的值不能为空");
                    break;
                }
                String value = SpUtils.getWebViewString(cordova.getActivity(), key);
                // A missing key and a stored empty string are both reported with the same error,
                // so getItem never returns an empty value.
                if (TextUtils.isEmpty(value)) {
                    context.error("无对应value值！");
                    break;
                }
                context.success(value);
                break;
            case 1:
                String newKey, newValue;
                try {
                    newKey = params.getString("key");
                    newValue = params.getString("value");
                } catch (JSONException e) {
                    context.error("必须传入正确的key、value 参数");
                    break;
                }
                if (TextUtils.isEmpty(newKey)) {
                    context.error("传入key 的值不能为空");
                    break;
                }
                // JSONObject.getString turns a JSON null into the text "null", so this rejects
                // {"value":null}. It also rejects the literal string "null", while an empty string
                // passes and is stored.
                if (newValue.equals("null")) {
                    context.error("value 的值不能为空");
                    break;
                }
                SpUtils.putWebView(cordova.getActivity(), newKey, newValue);
                context.success(newValue);
                break;
            case 2:
                // Copies the stored key names into a list so they can be sent as a JSON array, for
                // example ["k1","k2"].
                List<String> keys = new ArrayList<>(SpUtils.getWebViewKeys(cordova.getActivity()));
                context.success(new JSONArray(keys));
                break;
            case 3:
                try {
                    SpUtils.clearWebView(cordova.getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    context.error(e.getMessage());
                }
                break;
            case 4:
                String removedKey;
                try {
                    removedKey = params.getString("key");
                } catch (JSONException e) {
                    context.error("必须传入key 值");
                    break;
                }
                if (TextUtils.isEmpty(removedKey)) {
                    context.error("传入key 的值不能为空");
                    break;
                }
                SpUtils.removeWebView(cordova.getActivity(), removedKey);
                break;
            default:
                context.error("action 传入操作方法名不正确！");
                break;
        }
        return true;
    }

    private boolean execOpenWebViewFunc(JSONArray args) {
        // The whole body runs on the UI thread, so a JSON error here is only logged and the call
        // gets no error reply.
        cordova.getActivity().runOnUiThread(() -> {
            try {
                JSONObject params = args.getJSONObject(0);
                String url = params.getString("Url");
                boolean isLocalUrl = false;
                if (!url.contains("http")) {
                    isLocalUrl = true;
                    url = FileUtils.getBaseDir() + url;
                }
                CordovaWebActivity.launchCordovaWeb(cordova.getActivity(), url, "", isLocalUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    /**
     * The argument means "hide the tab bar": true calls showBottomView(false) and false calls
     * showBottomView(true). Hosts other than HomeActivity are left as they are.
     */
    private boolean execHiddenTabbarFunc(JSONArray args) {
        cordova.getActivity().runOnUiThread(() -> {
            try {
                boolean show = args.getBoolean(0);
                if (!show) {
                    if (cordova.getActivity() instanceof HomeActivity) {
                        ((HomeActivity) cordova.getActivity()).showBottomView(true);
                    }
                } else {
                    if (cordova.getActivity() instanceof HomeActivity) {
                        ((HomeActivity) cordova.getActivity()).showBottomView(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                context.error("必要参数缺少");
            }
        });
        return true;
    }

    /**
     * Downloads downloadFileUrl as "file.zip" into base folder + saveFilePath + "/". For
     * saveFilePath "pkgA" the target folder is base + "pkgA/". The reply comes later from
     * writeFileHandler through downloadContext.
     */
    private boolean writetoFileFunc(JSONArray args) {
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            String fileUrl = jsonObject.getString("downloadFileUrl");
            String fileName = jsonObject.getString("saveFilePath");
            // The joined path is resolved before use, so a value such as "../x" that points above
            // the base folder is refused with an error before any download starts.
            if (!isInsideDir(FileUtils.getBaseDir(), FileUtils.getBaseDir() + fileName)) {
                context.error("参数错误");
                return true;
            }
            List<DownLoadFileModel> list = new ArrayList<>();
            DownLoadFileModel info = new DownLoadFileModel();
            info.fileUrl = fileUrl;
            info.fileName = "file.zip";
            info.writeToPath = FileUtils.getBaseDir() + fileName + "/";
            list.add(info);
            // Assigned before the download starts so that the handler's messages answer this call
            // and not a later one.
            downloadContext = context;
            PackageDownloader packageDownloader = new PackageDownloader(writeFileHandler, list);
            packageDownloader.downloadFiles();
        } catch (JSONException e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("json错误：" + args.toString() + "  " + e.toString());
            context.error("传入参数缺少");
        }
        return true;
    }

    private boolean execReadFile(JSONArray args) {
        try {
            BaseRequestDataThreadPool.getInstance().writeLog(args.toString());
            JSONObject jsonObject = args.getJSONObject(0);
            String type = jsonObject.getString("fileType");
            String filePath = jsonObject.getString("filePath");
            File file = new File(FileUtils.getBaseDir() + filePath);
            BaseRequestDataThreadPool.getInstance().writeLog(file.getAbsolutePath());
            // A path that leaves the base folder and a file that does not exist get the same "no
            // such file" error.
            if (isInsideDir(FileUtils.getBaseDir(), file.getPath()) && FileUtils.exists(file)) {
                if (type.equals("image")) {
                    context.success("ifcaimg://packages/" + filePath);
                } else {
                    String callBack = FileUtils.readFile(file.getPath());
                    if (TextUtils.isEmpty(callBack)) {
                        context.error("文件读取失败");
                        BaseRequestDataThreadPool.getInstance().writeLog("读取失败:" + callBack);
                    } else {
                        BaseRequestDataThreadPool.getInstance().writeLog("读取成功：" + callBack);
                        context.success(callBack);
                    }
                }
            } else {
                context.error("没有此文件");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("json错误：" + args.toString());
            context.error("参数错误");
        }

        return true;
    }

    /**
     * Opens a file relative to the Temp folder of the current menu id; with menu id "42" and
     * argument "a.pdf" the path is base + "42/Temp/a.pdf". A path outside that folder or a file
     * the opener rejects gets the open-error string.
     */
    private boolean openFile(JSONArray args) {
        try {
            String tempDir = FileUtils.getBaseDir() + UserBaseInfo.getInstance().getMenuId() + "/Temp/";
            String filePath = tempDir + args.getString(0);
            if (!isInsideDir(tempDir, filePath) || !FileOpener.openFileByPath(cordova.getActivity(), filePath)) {
                context.error(cordova.getActivity().getString(R.string.tip_open_file_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            context.error(e.getMessage().toString());
        }
        return true;
    }

    /**
     * Each argument is a path relative to the current menu's Temp folder and gets its own success
     * reply, 1 when deleted and 0 otherwise; a path that resolves outside the folder replies 0
     * without touching the disk.
     */
    private boolean deleteFileDir(JSONArray args) {
        for (int i = 0; i < args.length(); i++) {
            try {
                String tempDir = FileUtils.getBaseDir() + UserBaseInfo.getInstance().getMenuId() + "/Temp/";
                String filePath = tempDir + args.getString(i);
                if (!isInsideDir(tempDir, filePath)) {
                    context.success(0);
                    continue;
                }
                /* 判断是否是目录 */
                if (FileUtils.isDirectory(filePath)) {
                    if (FileUtils.deleteDirectory(filePath)) {
                        context.success(1);
                    } else {
                        context.success(0);
                    }
                } else {
                    if (FileUtils.deleteFile(filePath)) {
                        context.success(1);
                    } else {
                        context.success(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Each argument is a path relative to the current menu's Temp folder. A path that resolves
     * outside the folder, or a create that fails, gets error 0; a successful create gets success
     * 1.
     */
    private boolean createFileFunc(JSONArray args) {

        for (int i = 0; i < args.length(); i++) {
            try {
                /* 区分是否是文件或文件夹 */
                String tempDir = FileUtils.getBaseDir() + UserBaseInfo.getInstance().getMenuId() + "/Temp/";
                String filePath = tempDir + args.getString(i);
                if (!isInsideDir(tempDir, filePath)) {
                    context.error(0);
                    continue;
                }
                /* 判断是否是目录 */
                if (FileUtils.isDirectory(filePath)) {
                    if (FileUtils.createDirectory(filePath)) {
                        context.success(1);
                    } else {
                        context.error(0);
                    }
                } else {
                    if (FileUtils.createFile(filePath)) {
                        context.success(1);
                    } else {
                        context.error(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The title goes to the toolbar only when the host is CordovaWebActivity; other hosts ignore
     * it, and a missing argument is only logged.
     */
    private boolean setBrowsertitleFunc(JSONArray args) {
        try {
            String strTitle = args.getString(0);
            cordova.getActivity().runOnUiThread(()-> {
                if (cordova.getActivity() instanceof CordovaWebActivity){
                    ((CordovaWebActivity) cordova.getActivity()).setToolbarTitleFunc(strTitle);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Takes three ints red, green and blue, for example [255,255,255]; any failure, including a
     * missing component, is only logged.
     */
    private boolean execSetSystemBarFunc(JSONArray args) {
        try {
            int r = args.getInt(0);
            int g = args.getInt(1);
            int b = args.getInt(2);
            cordova.getActivity().runOnUiThread(()-> {
                // Any host that is not CordovaWebActivity is cast to HomeActivity.
                if (cordova.getActivity() instanceof CordovaWebActivity){
                    ((CordovaWebActivity)cordova.getActivity()).setSystemBarColor(r, g, b);
                }else {
                    ((HomeActivity)cordova.getActivity()).setSystemBarColor(r, g, b);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows or hides the toolbar close button of a CordovaWebActivity host; a missing boolean is
     * only logged.
     */
    private boolean setHiddenClosebtnFunc(JSONArray args) {

        try {
            boolean isCloseButtonVisiable = args.getBoolean(0);
            cordova.getActivity().runOnUiThread(()-> {
                if (cordova.getActivity() instanceof CordovaWebActivity){
                    ((CordovaWebActivity) cordova.getActivity()).setToolbarCloseBtnVisiable(isCloseButtonVisiable);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Each element needs "name" and "script"; an element missing either is skipped.
     * [{"name":"Save","script":"save()"}] shows one button, and an empty argument array passes an
     * empty list with false.
     */
    private boolean setRightBtnFun(JSONArray args) {
        HashMap<String, Object> model;
        List<HashMap<String, Object>> list = new ArrayList<>();

        if (args.length() > 0) {
            for (int position = 0; position < args.length(); position++) {
                model = new HashMap<>();
                try {
                    JSONObject jsonObject = args.getJSONObject(position);
                    model.put("name", jsonObject.getString("name"));
                    model.put("script", jsonObject.getString("script"));
                    list.add(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cordova.getActivity().runOnUiThread(()-> {
                if (cordova.getActivity() instanceof CordovaWebActivity){
                    ((CordovaWebActivity) cordova.getActivity()).setRightBtnFunc(list, true);
                }
            });
        }else {
            cordova.getActivity().runOnUiThread(()-> {
                if (cordova.getActivity() instanceof CordovaWebActivity){
                    ((CordovaWebActivity) cordova.getActivity()).setRightBtnFunc(list, false);
                }
            });
        }
        return true;
    }

    /**
     * Replies 1 right after posting the change, before the UI thread has applied it; a missing
     * boolean replies 0.
     */
    private boolean enabledsystembackFunc(JSONArray args) {
        try {
            boolean isEnabled= args.getBoolean(0);
            cordova.getActivity().runOnUiThread(()->{
                if (cordova.getActivity() instanceof CordovaWebActivity){
                    ((CordovaWebActivity) cordova.getActivity()).setEnableSystemBackFunc(isEnabled);
                }
            });
            context.success(1);

        } catch (JSONException e) {
            e.printStackTrace();
            context.error(0);
        }
        return true;
    }

    /**
     * getNetworkType returns -1 when there is no connection, which is reported as 0; any other
     * type is reported as 1.
     */
    private boolean networkStatusFunc() {
        if (NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext()) != -1) {
            context.success(1);
        }else {
            context.success(0);
        }
        return true;
    }

    /**
     * Finishes the host activity through ActivityStack on the UI thread; both branches make the
     * same call.
     */
    private boolean goback() {
        cordova.getActivity().runOnUiThread(()-> {
            if (cordova.getActivity() instanceof CordovaWebActivity){
                ActivityStack.getInstance().finishActivity(cordova.getActivity());
            }else {
                ActivityStack.getInstance().finishActivity(cordova.getActivity());
            }
        });
        return true;
    }

    /**
     * scanContext is saved first so the result in onActivityResult reaches this call. The scanner
     * starts only when checkPermission reports the camera permission for Request_Scan_Code;
     * otherwise nothing more happens here.
     */
    private boolean scanCodeFunc() {
        scanContext = context;

        if (cordova.getActivity() instanceof CordovaWebActivity){
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            if (((CordovaWebActivity) cordova.getActivity()).checkPermission(permissions, Constant.Request_Code.Request_Scan_Code)){
                ((CordovaWebActivity)cordova.getActivity()).setCordovaPlugin(plugin);
                cordova.startActivityForResult(plugin, new Intent(cordova.getActivity(), CaptureActivity.class), Constant.Request_Code.Request_Scan_Code);
            }
        }else {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            if (((HomeActivity) cordova.getActivity()).checkPermission(permissions, Constant.Request_Code.Request_Scan_Code)){
                ((HomeActivity)cordova.getActivity()).setCordovaPlugin(plugin);
                cordova.startActivityForResult(plugin, new Intent(cordova.getActivity(), CaptureActivity.class), Constant.Request_Code.Request_Scan_Code);
            }
        }
        return true;
    }

    /**
     * Shows a bottom popup offering camera and gallery. The chosen source returns through
     * onActivityResult, which answers photoContext. The options set here decide watermarking,
     * location text and whether the photo editor opens.
     */
    private boolean getCamera(JSONArray args) {
        photoContext = context;
        isImageEdit = false;
        isTimeWaterMark = false;
        enabledcamera = true;
        enabledphoto = true;
        isLocation = false;
        strLocation = "";
        strWaterMark = "";

        try {
            if (args.length() > 0) {
                // JSONArray.getString returns an object element as its JSON text, so the options
                // may arrive either as a JSON string or as an object.
                String options = args.getString(0);
                JSONObject jsonObject = new JSONObject(options);
                Iterator<String> stringIterator = jsonObject.keys();
                while (stringIterator.hasNext()) {
                    String key = stringIterator.next();
                    // Unknown keys are ignored. A key with the wrong type throws, which ends the
                    // loop, so keys not yet read keep their defaults; {"imageEdit":"yes"} leaves
                    // imageEdit false.
                    switch (key) {
                        case "imageEdit":
                            isImageEdit = jsonObject.getBoolean(key);
                            break;
                        case "isTimeWaterMark":
                            isTimeWaterMark = jsonObject.getBoolean(key);
                            break;
                        case "waterMarkText":
                            strWaterMark = jsonObject.getString(key);
                            break;
                        case "enabledcamera":
                            enabledcamera = jsonObject.getBoolean(key);
                            break;
                        case "enabledphoto":
                            enabledphoto = jsonObject.getBoolean(key);
                            break;
                        case "isLocation":
                            isLocation = jsonObject.getBoolean(key);
                            break;
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Location lookup is started now, so it has time to finish while the photo is taken or
        // picked; onActivityResult later appends getIsLocationInfo to the watermark.
        if (isLocation){
            BaseRequestDataThreadPool.getInstance().getLocationInfo(BaseApplication.getInstance().getContext());
        }
        // The popup's camera and gallery buttons follow enabledcamera and enabledphoto.
        bottomPopupWindow = new BottomPopupWindow(cordova.getActivity(), enabledcamera, enabledphoto);
        // Undoes the 0.7 window alpha that the show step applies, whichever way the popup is
        // closed.
        bottomPopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = cordova.getActivity().getWindow().getAttributes();
            lp.alpha = 1.0f;
            cordova.getActivity().getWindow().setAttributes(lp);
        });
        // Returns early when checkPermission does not report the camera permission for request
        // code 277; otherwise a new temp JPEG is prepared for the camera to write into.
        bottomPopupWindow.setOnTakePhotoListenter(() -> {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            if (cordova.getActivity() instanceof CordovaWebActivity
                    ? !((CordovaWebActivity) cordova.getActivity()).checkPermission(permissions, 277)
                    : !((HomeActivity) cordova.getActivity()).checkPermission(permissions, 277)) {
                return;
            }
            String fileName = UUID.randomUUID().toString();
            tempImageFile = new File(FileUtils.getTempDir() + fileName + ".jpg");
            if (FileUtils.createNewFile(tempImageFile)) {
                // The authority string must match the FileProvider declared for this app, or
                // getUriForFile throws.
                takePhotoUri = FileProvider.getUriForFile(cordova.getActivity(), "com.dalteto.mobile.pjcd.cmms.live.provider", tempImageFile);
                final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // When no app handles IMAGE_CAPTURE, a toast says the system camera is disabled
                // and no result will come.
                if (intent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                    // This plugin is registered with the host activity before the camera starts,
                    // and cordova.startActivityForResult names plugin as the one to receive the
                    // result.
                    if (cordova.getActivity() instanceof CordovaWebActivity){
                        ((CordovaWebActivity)cordova.getActivity()).setCordovaPlugin(plugin);
                    }else {
                        ((HomeActivity)cordova.getActivity()).setCordovaPlugin(plugin);
                    }
                    cordova.startActivityForResult(plugin, intent, Constant.Request_Code.Request_Take_Photo);
                }else {
                    Toast.makeText(cordova.getActivity(), "系统拍照功能被禁用", Toast.LENGTH_SHORT).show();
                }
            }

        });

        bottomPopupWindow.setOnSelectedPhotoListenter(() -> {
            if (cordova.getActivity() instanceof CordovaWebActivity){
                ((CordovaWebActivity)cordova.getActivity()).setCordovaPlugin(plugin);
            }else {
                ((HomeActivity)cordova.getActivity()).setCordovaPlugin(plugin);
            }
            Intent intent = new Intent(cordova.getActivity(), PhotosSelectActivity.class);
            // An empty preselection list is passed, so the picker opens with nothing selected.
            intent.putExtra("IMAGES", new ArrayList<String>());
            cordova.startActivityForResult(plugin, intent, Constant.Request_Code.Request_Select_Photo);
        });
        // The popup was built on the calling thread but is shown on the UI thread; since a new
        // instance was just built, the dismiss branch only runs if it already shows.
        cordova.getActivity().runOnUiThread(()-> {
            if (bottomPopupWindow != null && bottomPopupWindow.isShowing()) {
                bottomPopupWindow.dismiss();
            } else {
                WindowManager.LayoutParams lp = cordova.getActivity().getWindow().getAttributes();
                lp.alpha = 0.7f;
                cordova.getActivity().getWindow().setAttributes(lp);
                bottomPopupWindow.showAtLocation(cordova.getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        return true;
    }

    /**
     * Replies with one object holding the user, project, menu id, language, a Base64 field and the
     * token as "Bearer " + token, all read from UserBaseInfo.
     */
    private boolean getAppInfo() {
        try {
            JSONObject appInfo = new JSONObject();
            appInfo.put("username", UserBaseInfo.getInstance().getUserName());
            appInfo.put("projectId", UserBaseInfo.getInstance().getProjecId());
            appInfo.put("projectName", UserBaseInfo.getInstance().getProjecName());
            appInfo.put("menuid", UserBaseInfo.getInstance().getMenuId());
            appInfo.put("language", UserBaseInfo.getInstance().getLanguageText());
            appInfo.put("Base64Data", UserBaseInfo.getInstance().get64DataBase());
            appInfo.put("jwtToken", "Bearer " + UserBaseInfo.getInstance().getToken());
            context.success(appInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            context.error("get appInfo:" + e.toString());
        }
        return true;
    }

    /**
     * Casts the host straight to CordovaWebActivity; on any other host the ClassCastException is
     * caught and reported as a missing-argument error.
     */
    private boolean setNavigationHidden(JSONArray args) {
        try {
            boolean bHidden = args.getBoolean(0);
            ((CordovaWebActivity) cordova.getActivity()).setToolbarHidden(bHidden);
        } catch (Exception e) {
            e.printStackTrace();
            context.error("必要参数缺失");
        }
        return true;
    }

    /**
     * The first argument is a JSON string with TaskTitle, ImageCollection (file names relative to
     * the temp folder), BizData and AppId. isUploadOnline picks uploadOnline, which answers
     * through a broadcast, or upload, which answers once the zip is built.
     */
    private boolean uploadFilePackage(JSONArray args, boolean isUploadOnline) {
        JSONObject jsonObject;
        try {
            String jsonString = args.getString(0);
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            context.error("请传递正确的参数");
            return true;
        }
        String TaskTitle;
        JSONArray imagesArray;
        JSONObject BizData;
        try {
            TaskTitle = jsonObject.getString("TaskTitle");
            imagesArray = jsonObject.getJSONArray("ImageCollection");
            BizData = jsonObject.getJSONObject("BizData");
            String appId = jsonObject.getString("AppId");
            // The AppId is saved as menu id before packaging, because upload, uploadOnline and
            // startUpload all read getMenuId to build the zip folder and the task's AgentId.
            UserBaseInfo.getInstance().saveMenuId(appId);
        } catch (JSONException e) {
            e.printStackTrace();
            context.error("必要参数缺失");
            return true;
        }
        List<UploadPhotoInfo> imageInfoArray;
        try {
            imageInfoArray = new ArrayList<>();
            for (int i = 0; i < imagesArray.length(); i++) {
                UploadPhotoInfo info = new UploadPhotoInfo();
                /* 获取源图片 */
                info.name = imagesArray.getString(i);
                info.path = FileUtils.getTempDir() + imagesArray.getString(i);
                LogUtils.debug("----path", info.path);
                // Each image name is resolved against the temp folder; the first name that leaves
                // it, such as "../x.jpg", stops the whole call with an error before anything is
                // zipped.
                if (!isInsideDir(FileUtils.getTempDir(), info.path)) {
                    context.error("图片参数格式错误");
                    return true;
                }

                imageInfoArray.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            context.error("图片参数格式错误");
            return true;
        }

        // Set only after validation, so the error replies above went through context, and the zip
        // and upload results come here.
        uploadContext = context;
        if (isUploadOnline) {
            uploadOnline(BizData, imageInfoArray, TaskTitle);
        } else {
            upload(BizData, imageInfoArray, TaskTitle);
        }
        return true;
    }

    /**
     * Reads fileName and fileUrl from a JSON string argument and passes them to showAttachment,
     * which decides between opening a cached copy and downloading.
     */
    private boolean execAttachmentPreview(JSONArray args) {
        try {
            String json = args.getString(0);
            JSONObject jsonObject = new JSONObject(json);
            String fileName = jsonObject.getString("fileName");
            String fileUrl = jsonObject.getString("fileUrl");
            showAttachment(fileName, fileUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            context.error("json 参数格式错误！");
        }
        return true;
    }

    /**
     * Builds the receiver for the "uploading_complete" local broadcast. isSuccess true answers
     * uploadContext with statusCode 200, the zip name from the intent and the current menu id as
     * appID; false or missing answers with statusCode 500.
     */
    private void initBroadCastFunc() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("uploading_complete")) {
                    boolean isUploadSuccess = intent.getBooleanExtra("isSuccess", false);
                    if (isUploadSuccess) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("statusCode", 200);
                            result.put("statusMessage", "upload task package success");
                            result.put("zipName", intent.getStringExtra("fileName"));
                            result.put("appID", UserBaseInfo.getInstance().getMenuId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uploadContext.success(result);
                    } else {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("statusCode", 500);
                            result.put("statusMessage", "upload task package error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uploadContext.error(result);
                    }
                }
            }
        };
    }

    /**
     * Builds the zip on the request thread pool as tempDir + menuId + "/" + UUID + ".zip" and
     * replies success as soon as the zip exists, before any upload. The same UUID becomes the task
     * id, so the table row and the file share one id.
     */
    private void upload(JSONObject bizData, List<UploadPhotoInfo> photos, String TaskTitle) {

        BaseRequestDataThreadPool.getInstance().zipTaskPackage(()-> {
            String taskId = UUID.randomUUID().toString();
            String zipName = taskId + ".zip";
            boolean isSuccess = ZipUploadPackage.getInstance().zipPackage(bizData, photos, zipName, FileUtils.getTempDir() + UserBaseInfo.getInstance().getMenuId() + "/");
            Message message = Message.obtain();
            if (isSuccess) {
                uploadContext.success("upload success");
                File file = new File(FileUtils.getTempDir() + UserBaseInfo.getInstance().getMenuId() + "/" + zipName);
                // startUpload is posted to the UI thread, while message 1 goes to zipFileHandler
                // to show the tip dialog.
                cordova.getActivity().runOnUiThread(()-> startUpload(file, TaskTitle, taskId));
                message.what = 1;
                zipFileHandler.sendMessage(message);
            } else {
                message.what = 0;
                zipFileHandler.sendMessage(message);
            }
        });

    }

    /**
     * Same packaging as upload, but the reply comes from the broadcast receiver when the upload
     * finishes; only a failed zip replies here, through zipFileHandler with 0.
     */
    private void uploadOnline(JSONObject bizData, List<UploadPhotoInfo> photos, String TaskTitle) {
        initBroadCastFunc();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("uploading_complete");
        // The receiver is registered before zipping starts, so a completion broadcast cannot
        // arrive before anything is listening.
        LocalBroadcastManager.getInstance(cordova.getActivity()).registerReceiver(broadcastReceiver, intentFilter);
        BaseRequestDataThreadPool.getInstance().zipTaskPackage(()-> {
            String taskId = UUID.randomUUID().toString();
            String zipName = taskId + ".zip";
            boolean isSuccess = ZipUploadPackage.getInstance().zipPackage(bizData, photos, zipName, FileUtils.getTempDir() + UserBaseInfo.getInstance().getMenuId() + "/");
            Message message = Message.obtain();
            if (isSuccess) {
                File file = new File(FileUtils.getTempDir() + UserBaseInfo.getInstance().getMenuId() + "/" + zipName);
                cordova.getActivity().runOnUiThread(() -> startUpload(file, TaskTitle, taskId));
            } else {
                message.what = 0;
                zipFileHandler.sendMessage(message);
            }
        });

    }

    /* 添加上传任务【入库】 */
    private void startUpload(File file, String TaskTitle, String taskId) {
        // Records the task in the upload table with status "Uploading" and zero progress; a failed
        // insert is only logged and does not stop the upload.
        UploadTaskInfo info = new UploadTaskInfo();
        info.filePath = file.getPath();
        info.fileSize = file.length();
        info.finished = 0;
        info.AgentId = UserBaseInfo.getInstance().getMenuId();
        info.title = TaskTitle;
        info.taskId = taskId;
        info.speed = 0;
        info.blockSize = 0;
        info.status = "Uploading";
        info.userName = UserBaseInfo.getInstance().getUserName();
        try {
            UploadTaskTableOperation.insertData(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The transfer is handed to UploadManager2 only when a network is present; with no network
        // only the table row is written.
        if (NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext()) != -1) {
            UploadTaskHolder holder = new UploadTaskHolder();
            holder.taskInfo = info;
            UploadManager2.getInstance(BaseApplication.getInstance().getContext()).startTask(holder);
        }
    }

    /**
     * The attachment is kept under the base folder by file name. An existing file is opened at
     * once and no reply is sent. Otherwise a loading dialog is shown and the download's result
     * comes back through writeFileHandler.
     */
    public void showAttachment(final String fileName, final String fileUrl) {
        LogUtils.print(fileUrl);
        /* 查看是否已经下载 */
        File file = new File(FileUtils.getBaseDir() + fileName);
        // Resolving the path keeps a name such as "../x.pdf" from reaching a file outside the base
        // folder.
        if (!isInsideDir(FileUtils.getBaseDir(), file.getPath())) {
            context.error("json 参数格式错误！");
            return;
        }
        if (!FileUtils.exists(file)) {
            List<DownLoadFileModel> list = new ArrayList<>();
            
            DownLoadFileModel info = new DownLoadFileModel();
            info.fileUrl = fileUrl;
            info.fileName = fileName;
            info.writeToPath = FileUtils.getBaseDir() + fileName;
            list.add(info);
            if (cordova.getActivity() instanceof CordovaWebActivity) {
                ((CordovaWebActivity) cordova.getActivity()).showLoading(cordova.getActivity().getString(R.string.tip_loading_more), false);
            } else {
                ((BaseActivity) cordova.getActivity()).showLoading(cordova.getActivity().getString(R.string.tip_loading_more), false);
            }
            downloadContext = context;
            DocumentDownloader downloader = new DocumentDownloader(writeFileHandler, list);
            downloader.downloadFiles();
        } else {
            FileOpener.openFile(cordova.getActivity(), file);
        }
    }

    /**
     * Routes results by request and result code: camera photo, gallery selection, edited photo and
     * code scan. Each branch answers the callback that the starting call saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constant.Request_Code.Request_Take_Photo
                && resultCode == Activity.RESULT_OK) {
            Bundle bundle = new Bundle();
            LogUtils.info("ImagePick tempImageFile:", tempImageFile.getPath());
            bundle.putString("File_Url", tempImageFile.getPath());
            bundle.putBoolean("IS_WATER_MARK", isTimeWaterMark);
            bundle.putBoolean("editable", isImageEdit);

            // Without editing, BitmapAsyc watermarks the photo and answers photoContext directly.
            // With editing, EditPhotoActivity is launched with the watermark text, and its result
            // arrives later in the Result_Edit_Photo branch.
            if (!isImageEdit) {
                /* 不编辑：直接加水印并生成缩略图 */
                if (isLocation) {
                    // The location is added as a second line, so "Site A" becomes "Site A\n"
                    // followed by the address from UserBaseInfo.
                    strWaterMark = strWaterMark + "\n" + UserBaseInfo.getInstance().getIsLocationInfo();
                }
                new BitmapAsyc(tempImageFile.getPath(), isTimeWaterMark, strWaterMark, "UploadTakePhoto", new BitmapListener() {
                    @Override
                    public void onSuccess(JSONArray imgArray) {
                        cordova.getActivity().runOnUiThread(() -> photoContext.success(imgArray));
                    }

                    @Override
                    public void onError(String message) {
                        cordova.getActivity().runOnUiThread(() -> photoContext.error(message));
                    }
                }).execute();
            } else if (isLocation) {
                String address = UserBaseInfo.getInstance().getIsLocationInfo();
                strWaterMark = strWaterMark + "\n" + address;
                bundle.putString("Water_text", strWaterMark);
                EditPhotoActivity.launch(cordova.getActivity(), bundle);
            } else {
                bundle.putString("Water_text", strWaterMark);
                EditPhotoActivity.launch(cordova.getActivity(), bundle);
            }
        } else if (requestCode == Constant.Request_Code.Request_Select_Photo
                && resultCode == PhotosSelectActivity.RESULT_SELECTED) {
            /* 图库选择图片回调 */
            @SuppressWarnings("unchecked")
            List<String> imagePath = (List<String>) data.getSerializableExtra("IMAGES");
            // Each returned path is wrapped in a Photo so that BitmapAsyc can process the whole
            // selection in one task.
            List<Photo> photos = new ArrayList<>();
            for (String path : imagePath) photos.add(new Photo(path));
            // The loading dialog shown here is closed in both the success and the error callback
            // below.
            cordova.getActivity().runOnUiThread(()-> {
                if (cordova.getActivity() instanceof CordovaWebActivity){
                    ((CordovaWebActivity)cordova.getActivity()).showLoading(cordova.getActivity().getString(R.string.tip_bitmap_create), true);
                }else if (cordova.getActivity() instanceof HomeActivity){
                    ((HomeActivity)cordova.getActivity()).showLoading(cordova.getActivity().getString(R.string.tip_bitmap_create), true);
                }
            });
            if (isLocation) {

                String address = UserBaseInfo.getInstance().getIsLocationInfo();
                // Both gallery branches pass the same arguments to BitmapAsyc; this one only first
                // appends the location line to the watermark text.
                strWaterMark = strWaterMark + "\n" + address;
                BitmapAsyc bitmapAsyc = new BitmapAsyc(photos, isTimeWaterMark, strWaterMark, "UploadSelectPhoto",
                        new BitmapListener() {
                            @Override
                            public void onSuccess(JSONArray imgArray) {
                                cordova.getActivity().runOnUiThread(()-> {
                                    photoContext.success(imgArray);
                                    closeDialog();
                                });

                            }

                            @Override
                            public void onError(String message) {
                                cordova.getActivity().runOnUiThread(()-> {
                                    photoContext.error(message);
                                    closeDialog();
                                });
                            }
                        });
                bitmapAsyc.execute();
            } else {
                BitmapAsyc bitmapAsyc = new BitmapAsyc(photos, isTimeWaterMark, strWaterMark, "UploadSelectPhoto", new BitmapListener() {
                    @Override
                    public void onSuccess(JSONArray imgArray) {
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                photoContext.success(imgArray);
                                closeDialog();
                            }
                        });

                    }

                    @Override
                    public void onError(String message) {
                        cordova.getActivity().runOnUiThread(()-> {
                            photoContext.error(message);
                            closeDialog();
                        });
                    }
                });
                bitmapAsyc.execute();
            }
        } else if (resultCode == Constant.Result_Code.Result_Edit_Photo) {
            try {
                String imgUrl = data.getStringExtra("File_Url");
                try {
                    ContentResolver resolver = ((CordovaWebActivity)cordova.getActivity()).getContentResolver();
                    MediaStore.Images.Media.insertImage(resolver, imgUrl, "title", "description");
                    cordova.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imgUrl))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File file = new File(imgUrl);

                JSONArray imgArray = new JSONArray();
                JSONObject imgObj = new JSONObject();
                imgObj.put("bigimageUrl", "ifcaimg://upload/" + file.getName());
                imgObj.put("imageUrl", "ifcaimg://upload/" + file.getName());
                imgObj.put("imageId", file.getName());
                imgArray.put(imgObj);
                photoContext.success(imgArray);
            } catch (JSONException e) {
                e.printStackTrace();
                photoContext.error("take image info:" + e.toString());
            }

        }else if (requestCode == Constant.Request_Code.Request_Scan_Code
                && resultCode == Activity.RESULT_OK) {
            // The scanner's decoded text comes in the "result" extra and is passed to the page
            // unchanged.
            LogUtils.print("ScanCode_Result:" + data.getStringExtra("result"));
            scanContext.success(data.getStringExtra("result"));
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes ".." parts and follows links. With
     * base /d/files, the path /d/files/../x becomes /d/x and fails; /d/files2/x fails because the
     * separator is appended before the prefix test; the base itself passes. An IOException counts
     * as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * CordovaWebActivity hosts close their own dialog; any other host is cast to BaseActivity.
     */
    private void closeDialog(){
        if (cordova.getActivity() instanceof CordovaWebActivity){
            ((CordovaWebActivity)cordova.getActivity()).closeDialog();
        }else {
            ((BaseActivity) cordova.getActivity()).closeDialog();
        }
    }

    /**
     * Unregisters the last upload receiver and drops queued messages from both handlers, then
     * clears the handler fields so no download or zip result is handled after the plugin is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (broadcastReceiver!=null){
            LocalBroadcastManager.getInstance(cordova.getActivity()).unregisterReceiver(broadcastReceiver);
        }
        if (writeFileHandler != null) {
            writeFileHandler.removeCallbacksAndMessages(null);
            writeFileHandler = null;
        }

        if (zipFileHandler != null) {
            zipFileHandler.removeCallbacksAndMessages(null);
            zipFileHandler = null;
        }
        super.onDestroy();
    }

}
