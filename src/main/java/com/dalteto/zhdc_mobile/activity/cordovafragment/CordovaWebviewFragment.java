/*
 * Hosts a Cordova web page inside a fragment, together with its own toolbar, a status-bar spacer,
 * and public setters that change the title, the right-hand buttons and the colours. initData wires
 * the views, reads the start URL from the arguments, installs the WebView and Chrome clients, and
 * then loads the page. The WebView client serves custom-scheme requests from assets or the cache
 * directory, and it turns tel: links into the dialer. File inputs on the page go through the
 * Chrome client, which keeps the page's callback in a field, starts a picker or camera activity,
 * and answers that callback in onActivityResult. Permission checks are made through a cast to
 * HomeActivity, so the fragment must be attached to that activity.
 */
package com.dalteto.zhdc_mobile.activity.cordovafragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.callback.LoadingView;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.DensityUtils;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.uploadpicture.BottomPopupWindow;

/**
 * @Description 基于Cordova框架的Fragment的WebView
 */

public class CordovaWebviewFragment extends BaseCordovaFragment {

    /**
     * Bundle key under which getInstance stores the path and initFragmentData reads it back.
     */
    private static final String PARAM_URL = "urlPath";  // 传入的路径
    private CardView cardView;  // 工具栏
    private TextView tvToolbarBack;   // 返回功能的图标
    private TextView tvTitle;   // 标题
    private TextView tvCloseBtn;    // “关闭”字样
    private LinearLayout llRightBtn;   // 右边的按钮区域
    private BottomPopupWindow bottomPopupWindow;    //图片选择的Popupwindow
    private final boolean isMainUrl = true;    // 是否为主页加载的URL
    private final boolean enShowNavBar = true;      // 是否展示工具栏
    private TextView vStatusBar;    // 状态栏
    /**
     * Pending callback for the single-Uri chooser in openFileChooser; it must be answered once and
     * then set to null, so a stale callback is never reused.
     */
    private ValueCallback<Uri> uploadMsgUri; // 上传文件的MessageUri
    /**
     * Pending callback for onShowFileChooser. It is answered with null on cancel, on a denied
     * permission or on an empty result, and then cleared, so the page's file input does not stay
     * blocked.
     */
    private ValueCallback<Uri[]> uploadMsg;  //上传文件的Message

    // 处理后退按钮的Handler
    private final Handler handler = new Handler(new Handler.Callback() {
        // Message 1 is the only message acted on; it comes from back(). The activity is finished
        // only when a WebView exists, so a back request before the view is set up is dropped.
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (systemWebView != null) {
                    // 关闭当前页面
                    ActivityStack.getInstance().finishActivity(getActivity());
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Starts empty; initFragmentData or setUrlPath fills it, and loadWebUrl does nothing while it
     * stays empty.
     */
    private String url = "";  // 要加载的URL
    private boolean isNative = true; // 是否为原生页面
    private int barColor = Color.WHITE;   // 状态栏颜色，默认白色
    /**
     * Told to show a spinner in initData and to hide it in onPageFinished; it may stay null, so
     * every use is null-checked.
     */
    private LoadingView onHomeActivityListener = null;  // 监听接口

    /**
     * Records the last URL whose page finished loading, set in onPageFinished.
     */
    private String strMainUrl = ""; // 当前加载的URL
    /**
     * Set just before a camera or gallery activity starts, so that the popup's dismiss listener
     * does not cancel the upload callback that onActivityResult will answer; it is reset when the
     * result arrives.
     */
    private boolean isSelectPhoto = false;  // 是否选择图片
    /**
     * Target file that the camera writes into; onActivityResult checks that it exists before
     * handing its content URI to the page.
     */
    private File tempImageFile = null;  // 拍照返回的图片文件
    /**
     * Holds the tel: URI between the permission request and onRequestPermissionsResult, which
     * dials it once the permission is granted.
     */
    private String phoneNumber = ""; // 电话号码

    /**
     * 获取实例
     *
     * @param path
     * @return
     */
    public static CordovaWebviewFragment getInstance(String path) {
        // The path travels in the arguments Bundle rather than a field, so it is still there if
        // the system recreates the fragment.
        CordovaWebviewFragment cordovaWebviewFragment = new CordovaWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_URL, path);
        cordovaWebviewFragment.setArguments(bundle);
        return cordovaWebviewFragment;
    }

    /**
     * 注册加载状态的监听
     *
     * @param onHomeActivityListener
     */
    public void setListener(LoadingView onHomeActivityListener) {
        this.onHomeActivityListener = onHomeActivityListener;
    }

    @Override
    protected void initData() {
        // The listener is optional, so the spinner shows only when setListener was called before
        // initData.
        if (onHomeActivityListener != null) {
            onHomeActivityListener.showLoading();
        }
        // The order matters: the views must exist before anything touches them, url must be read
        // before loadWebUrl checks it, and the clients must be installed before the first load so
        // that its requests are intercepted.
        initView();
        initFragmentData();
        initWebSettings();
        loadWebUrl();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        cardView = mRootView.findViewById(R.id.webview_toolbar);
        tvToolbarBack = mRootView.findViewById(R.id.tv_toolbar_back);
        tvTitle = mRootView.findViewById(R.id.tv_toolbar_titile);
        tvCloseBtn = mRootView.findViewById(R.id.tv_toolbar_close);
        llRightBtn = mRootView.findViewById(R.id.ll_toolbar_right);
        vStatusBar = mRootView.findViewById(R.id.v_status);
        // The spacer view is sized to the real status-bar height so the toolbar sits below the
        // status bar.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(mContext);
        LogUtils.print("StatusHeight:" + statusBarHeight);
        ViewGroup.LayoutParams layoutParams = vStatusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        vStatusBar.setLayoutParams(layoutParams);

        // 设置点击监听事件
        tvToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button is disabled for 500 ms so that a double tap cannot run goBack
                // twice, or pop the stack after one goBack.
                tvToolbarBack.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvToolbarBack.setClickable(true);
                    }
                }, 500);
                if (systemWebView != null) {
                    // 判断是否还能回退
                    if (systemWebView.canGoBack()) {
                        systemWebView.goBack();
                    } else {
                        // 回到主页
                        ActivityStack.getInstance().popTo(HomeActivity.class);
                    }
                }
            }
        });
        tvCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the hosting activity at once, whatever the WebView history is, and swaps
                // in a fade animation.
                ActivityStack.getInstance().finishActivity(getActivity());
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * 初始化Fragment数据
     */
    private void initFragmentData() {
        Bundle bundle = getArguments();
        String path = bundle.getString(PARAM_URL);
        // An empty or missing argument keeps the current url, so a value from an earlier
        // setUrlPath call is not wiped out.
        if (!TextUtils.isEmpty(path)) {
            url = path;
        }
    }

    /**
     * 初始化WebView的设置
     */
    private void initWebSettings() {
        // Hardware layer rendering for the WebView.
        systemWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = systemWebView.getSettings();
        // Cordova框架配置
        systemWebView.setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时拒绝加载
                handler.cancel();
            }

            // Returning true stops the WebView from navigating to the URL; returning false lets
            // the WebView load it as usual.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 如果跳转的是拨打电话的页面节点
                if (url.contains("tel:")) {
                    // 提取电话号码
                    phoneNumber = url.substring(url.indexOf("tel:"));
                    // 动态申请电话权限
                    String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
                    // If the permission is not granted yet, HomeActivity requests it and
                    // onRequestPermissionsResult later dials the stored number; true is returned
                    // either way, so the page never tries to load the tel: URL itself.
                    if (((HomeActivity) getActivity()).checkPermission(permissions, Constant.Request_Code.Request_Call_Phone)) {
                        // 打开拨号界面，由用户确认拨出
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(phoneNumber));
                        getActivity().startActivity(intent);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("webUrl", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page, including redirects and in-page navigations, hides the
                // loading view and updates strMainUrl.
                if (onHomeActivityListener != null) {
                    onHomeActivityListener.closeLoading();
                }
                strMainUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returning a response serves the request locally; returning null lets the WebView
            // fetch it normally. Fixed file names are tested before the generic scheme branch
            // because that branch would map them under www/, and jquery.min.js lives at the assets
            // root instead.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // 从Assets目录下读取cordova.js
                if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://cordova.js")) {
                    // An asset that fails to open gives null, so the WebView falls back to its
                    // default loading instead of getting an empty response.
                    try {
                        InputStream inputStream = mContext.getAssets().open("www/cordova.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://sqliteplugin.js")) {
                    //  从Assets目录下读取SQLitePlugin.js
                    try {
                        InputStream inputStream = mContext.getAssets().open("www/plugins/cordova-sqlite-storage/www/SQLitePlugin.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://jquery.min.js")) {
                    //  从Assets目录下读取jquery.min.js
                    try {
                        InputStream inputStream = mContext.getAssets().open("jquery.min.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://cordova_plugins.js")) {

                    // 从Assets目录下读取cordova_plugins.js
                    try {
                        InputStream inputStream = mContext.getAssets().open("www/cordova_plugins.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).contains("ifcaimg://")) {
                    // 如果js请求中含有ifcaimg://这一字段，就返回SD卡本地资源
                    String imgPath = url.substring(url.indexOf("//") + 2);
                    LogUtils.print("-------" + imgPath);
                    String defaultImgPath = FileUtils.getCachePath() + imgPath;
                    FileInputStream fis = null;
                    try {
                        File imgFile = new File(defaultImgPath);
                        // Canonicalisation resolves segments such as "../", so only files that
                        // really lie under the cache directory are streamed back; anything else
                        // returns null.
                        if (!isInCacheDir(imgFile)) {
                            return null;
                        }
                        // The stream is handed to the WebView inside the response and is not
                        // closed here.
                        fis = new FileInputStream(imgFile);
                        return new WebResourceResponse("image/*", "utf-8", fis);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).contains("ifcaapp://")) {
                    // 如果js请求中含有ifcaapp://这一字段，就读取Assets目录资源
                    try {
                        String path = "www/" + url.substring(url.lastIndexOf(":") + 3);
                        InputStream inputStream = mContext.getAssets().open(path);
                        return new WebResourceResponse("application/x-javascript", "utf-8", inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }
            }
        });

        // Webview的Chrome代理
        systemWebView.setWebChromeClient(new SystemWebChromeClient(engine) {

            /**
             * 5.0一下加载图片定制化
             * @param uploadMsg
             */
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

                // 动态申请存储和读取权限
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The callback is stored only when permission is already granted. Otherwise it is
                // answered with null at once, so the page's input is not left waiting.
                if (((HomeActivity) getActivity()).checkPermission(permissions, Constant.Request_Code.Request_Select_Photo)) {
                    uploadMsgUri = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    if (acceptType != null)
                        i.setType(acceptType);
                    else
                        i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), Constant.Request_Code.Request_FILECHOOSER_RESULTCODE);
                } else {
                    uploadMsg.onReceiveValue(null);
                    return;
                }
            }

            /**
             * 网页请求选择文件时的回调
             * @param webView
             * @param filePathCallback
             * @param fileChooserParams
             * @return
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // This path only runs on Lollipop and later, and it answers through uploadMsg.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // An earlier callback that was never answered is cancelled with null before it
                    // is replaced, because each callback must be answered before the next one.
                    if (uploadMsg != null) {
                        uploadMsg.onReceiveValue(null);
                    }
                    uploadMsg = filePathCallback;
                    // 获取可接受的文件类型
                    String acceptType = "*/*";
                    if (fileChooserParams != null) {
                        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                            acceptType = fileChooserParams.getAcceptTypes()[0];
                            LogUtils.print(acceptType);
                        }
                    }
                    if (acceptType.equals("image/*")) {
                        // 底部弹出框
                        bottomPopupWindow = new BottomPopupWindow(mContext, true, true);
                        // Runs however the popup closes. Unless a camera or gallery activity was
                        // started, both pending callbacks are cancelled, and the window dim set
                        // when the popup opened is undone.
                        bottomPopupWindow.setOnDismissListener(() -> {
                            if (!isSelectPhoto) { // 如果未选择照片
                                if (uploadMsgUri != null) {
                                    uploadMsgUri.onReceiveValue(null);
                                    uploadMsgUri = null;
                                }
                                if (uploadMsg != null) {
                                    uploadMsg.onReceiveValue(null);
                                    uploadMsg = null;
                                }
                            }
                            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                            lp.alpha = 1f;
                            getActivity().getWindow().setAttributes(lp);
                        });
                        bottomPopupWindow.setOnTakePhotoListenter(() -> {
                            // 动态申请拍照权限
                            String[] permissions = new String[]{Manifest.permission.CAMERA};
                            // Camera permission is requested with code 277, which onActivityResult
                            // and onRequestPermissionsResult in this class do not handle; a
                            // refusal answers both callbacks with null.
                            if (((HomeActivity) getActivity()).checkPermission(permissions, 277)) {
                                // Set before the camera starts, so that the dismiss listener
                                // leaves uploadMsg for onActivityResult.
                                isSelectPhoto = true;
                                // A random UUID file name keeps repeated captures from overwriting
                                // one another in the image directory.
                                String fileName = UUID.randomUUID().toString();
                                tempImageFile = new File(FileUtils.getImageDir() + fileName + ".jpg");
                                if (FileUtils.createFile(tempImageFile)) {
                                    // The file is shared with the camera app through a content URI
                                    // from the FileProvider, using the same authority that
                                    // onActivityResult uses to build the URI handed back to the
                                    // page.
                                    Uri uri = FileProvider.getUriForFile(mContext,
                                            "com.dalteto.mobile.pjcd.cmms.live.provider", tempImageFile);
                                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    // Without an activity that can take a picture,
                                    // startActivityForResult would throw, so the user is told the
                                    // camera is unavailable instead.
                                    if (cameraIntent.resolveActivity(mContext.getPackageManager()) == null) {
                                        Toast.makeText(mContext, "系统拍照功能被禁用", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(cameraIntent, Constant.Request_Code.Request_H5_Take_Photo);
                                }
                            } else {
                                if (uploadMsgUri != null) {
                                    uploadMsgUri.onReceiveValue(null);
                                    uploadMsgUri = null;
                                }
                                if (uploadMsg != null) {
                                    uploadMsg.onReceiveValue(null);
                                    uploadMsg = null;
                                }
                            }
                        });
                        bottomPopupWindow.setOnSelectedPhotoListenter(() -> {
                            // 动态申请读写权限
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // On a gallery pick, the result arrives under the file-chooser request
                            // code and takes the same path as an ordinary file choice.
                            if (((HomeActivity) getActivity()).checkPermission(permissions, Constant.Request_Code.Request_Select_Photo)) {
                                isSelectPhoto = true;
                                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                contentSelectionIntent.setType("image/*");
                                startActivityForResult(contentSelectionIntent, Constant.Request_Code.Request_FILECHOOSER_RESULTCODE);
                            } else {
                                if (uploadMsgUri != null) {
                                    uploadMsgUri.onReceiveValue(null);
                                    uploadMsgUri = null;
                                }
                                if (uploadMsg != null) {
                                    uploadMsg.onReceiveValue(null);
                                    uploadMsg = null;
                                }
                            }

                        });
                        // A freshly created popup is not showing yet, so this normally takes the
                        // else branch, which dims the window to 70% and shows the popup at the
                        // bottom.
                        if (bottomPopupWindow != null && bottomPopupWindow.isShowing()) {
                            bottomPopupWindow.dismiss();
                        } else {
                            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                            lp.alpha = 0.7f;
                            getActivity().getWindow().setAttributes(lp);
                            bottomPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    } else {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType(acceptType);
                        startActivityForResult(i, Constant.Request_Code.Request_FILECHOOSER_RESULTCODE);
                    }
                }
                // Returning true tells the WebView that the app owns the callback and will answer
                // it later.
                return true;
            }
        });

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //允许JavaScriptv执行window.open()

        webSettings.setUseWideViewPort(true);   // 支持viewport
        // This is overridden by the NARROW_COLUMNS call at the end of the method; the last call
        // wins.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  // 根据网页大小缩小或收缩

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);  // 隐藏缩放控制
        }
        webSettings.setJavaScriptEnabled(true);      //允许JS
        webSettings.setAllowFileAccess(true);       //允许SD卡读取

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //HTTPS页面可加载HTTP图片等内容，但不加载HTTP脚本
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDatabaseEnabled(true);   //启用数据库
        webSettings.setAllowFileAccess(true);   //允许文件访问
        webSettings.setDomStorageEnabled(true);     //启用本地存储
        // The app cache is given the same directory that isInCacheDir checks against, though the
        // cache itself is switched off on the next line.
        webSettings.setAppCachePath(FileUtils.getCachePath());  //设置缓存路径
        webSettings.setAppCacheEnabled(false);  //关闭缓存
        // LOAD_NO_CACHE always goes to the network, so pages edited on the server show up without
        // clearing data.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);    // 缓存模式
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setLoadWithOverviewMode(true);  // 设置适应屏幕的方法

        // 根据dpi动态设置
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Default zoom is picked by the screen density bucket; densities without their own case,
        // such as xxhigh, fall into the final else and get MEDIUM.
        if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局算法
    }

    /**
     * 判断文件是否位于缓存目录之内
     */
    private static boolean isInCacheDir(File file) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so the prefix test compares real
        // locations.
        String base = new File(FileUtils.getCachePath()).getCanonicalPath();
        String target = file.getCanonicalPath();
        // A trailing separator is added so that a sibling folder that merely shares the prefix
        // does not count. For example, base "/data/cache" does not match "/data/cache2/x", because
        // "/data/cache/" is tested instead.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * 加载URL
     */
    private void loadWebUrl() {
        // With no URL or no WebView, nothing is loaded. A later setUrlPath or initData call tries
        // again with the same fields.
        if (TextUtils.isEmpty(url) || systemWebView == null) {
            return;
        }
        // Posting to the WebView's queue runs the load on its thread after any pending layout, so
        // callers on other threads can use this method too.
        systemWebView.post(() -> {
            if (isNative) {
                LogUtils.print("file:///" + url);
                systemWebView.loadUrl("file:///" + url);
            } else {
                systemWebView.loadUrl(url);
            }
        });
    }

    /**
     * 设置传入的URL
     *
     * @param url
     * @param isNative
     */
    public void setUrlPath(String url, boolean isNative) {
        // When systemWebView is still null, loadWebUrl returns early but both fields are kept.
        // initData then loads them, unless the fragment arguments carry a non-empty path, which
        // replaces url.
        this.url = url;
        this.isNative = isNative;
        loadWebUrl();
    }

    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    public void setStatusBarColor(int color) {
        // Needs vStatusBar, so this is valid only after initView has run in initData.
        vStatusBar.setBackgroundColor(color);
        this.barColor = color;
    }

    /**
     * 设置是否显示Toolbar
     *
     * @param isHide
     */
    public void setToolbarHidden(final boolean isHide) {
        // Switching to the UI thread lets callers on background threads toggle the toolbar.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isHide) {
                    cardView.setVisibility(View.GONE);
                } else {
                    cardView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置CordovaPlugin，实现与JS的交互
     *
     * @param cordovaPlugin
     */
    public void setCordovaPlugin(CordovaPlugin cordovaPlugin) {
        // The plugin receives activity results that this fragment does not handle itself; see the
        // final branch of onActivityResult.
        mCordovaPlugin = cordovaPlugin;
    }

    /**
     * 刷新H5
     */
    public void refreshH5() {
        if (systemWebView != null) {
            systemWebView.post(() -> {
                // 调用JS刷新页面的方法
                systemWebView.loadUrl("javascript:" + "nativeCallRefresh()");
            });
        }
    }

    /**
     * 后退
     */
    public void back() {
        if (handler != null) {
            // Sending through the Handler defers finishing the activity to the looper of the
            // thread that created the fragment instead of the caller's thread.
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * 是否支持开启返回
     *
     * @param enable
     */
    public void setEnableSystemBackFunc(boolean enable) {

    }

    /**
     * 修改标题
     *
     * @param title
     */
    public void setToolbarTitleFunc(String title) {
        // Touches the view directly, so it must be called on the UI thread after initView.
        tvTitle.setText(title);
    }

    /**
     * 设置系统工具栏颜色
     *
     * @param r
     * @param g
     * @param b
     */
    public void setSystemBarColor(int r, int g, int b) {
        try {
            // Each of r, g and b is a 0–255 channel packed by Color.rgb. Failures are only logged,
            // so a bad call leaves the colour unchanged.
            StatusBarUtils.setStatusBarColor(getActivity(), Color.rgb(r, g, b));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置关闭按钮的显示状态，传入true时隐藏
     *
     * @param isShow
     */
    public void setToolbarCloseBtnVisiable(boolean isShow) {
        if (isShow == true) {
            tvCloseBtn.setVisibility(View.GONE);
        } else {
            tvCloseBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右边按钮的功能
     *
     * @param list   功能定制的数据
     * @param isShow 是否显示
     */
    public void setRightBtnFunc(List<HashMap<String, Object>> list, boolean isShow) {
        // Old buttons are cleared first, so repeated calls replace the set instead of adding to
        // it; passing false also empties the bar.
        llRightBtn.removeAllViews();
        if (isShow == true) {
            llRightBtn.setVisibility(View.VISIBLE);
            for (final HashMap<String, Object> hashMap : list) {
                TextView textView = new TextView(mContext);
                // Each button is a 20dp square, with the padding_l dimension as left and right
                // margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(mContext, 20),
                        DensityUtils.dp2px(mContext, 20));
                int padding_l = mContext.getResources().getDimensionPixelSize(R.dimen.padding_l);
                layoutParams.setMargins(padding_l, 0, padding_l, 0);
                textView.setLayoutParams(layoutParams);
                // Each map must carry a non-null "name" string, since a switch on a null String
                // throws. Names without a case keep the submit icon.
                String iconName = (String) hashMap.get("name");
                int btnRes = R.mipmap.submit;
                switch (iconName) {
                    case "add":
                        btnRes = R.mipmap.add;
                        break;
                    case "delete":
                        btnRes = R.mipmap.delete;
                        break;
                    case "edit":
                        btnRes = R.mipmap.edit;
                        break;
                    case "filter":
                        btnRes = R.mipmap.filter;
                        break;
                    case "more":
                        btnRes = R.mipmap.more;
                        break;
                }
                textView.setBackgroundResource(btnRes);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (systemWebView != null) {
                            // The map's "script" value runs in the page as a javascript: URL; a
                            // missing value becomes the text "null".
                            systemWebView.loadUrl("javascript:" + String.valueOf(hashMap.get("script")));
                        }
                    }
                });
                llRightBtn.addView(textView);
            }
        } else {
            llRightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 显示提示
     *
     * @param text
     */
    public void showText(final String text) {
        // Runs on the UI thread, so plugin callbacks on other threads can show a toast.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected int setLayoutId() {
        return R.layout.fg_cordova_webview;
    }

    @Override
    protected int setWebViewIdRes() {
        return R.id.system_webview;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are split by request code. Chooser and camera results answer the page's pending
        // callback; every other code goes on to the Cordova plugin.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == Constant.Request_Code.Request_FILECHOOSER_RESULTCODE) {
            // 针对选取图片
            isSelectPhoto = false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMsg == null)
                    return;
                // Cancelling, or returning without data, counts as no file and answers null.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result == null) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                    return;
                }
                String path = FileUtils.getPathFromUri(mContext, result);
                if (TextUtils.isEmpty(path)) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                    return;
                }
                Uri uri = Uri.fromFile(new File(path));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    uploadMsg.onReceiveValue(new Uri[]{uri});
                } else {
                    // Reached only when the SDK check just above fails, which the enclosing branch
                    // already rules out.
                    uploadMsgUri.onReceiveValue(uri);
                }
                uploadMsg = null;
            } else {
                if (uploadMsgUri == null) {
                    return;
                }
                // Pre-Lollipop version of the same steps, answering the single-Uri callback.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result == null) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                    return;
                }
                String path = FileUtils.getPathFromUri(mContext, result);
                if (TextUtils.isEmpty(path)) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                    return;
                }
                Uri uri = Uri.fromFile(new File(path));
                uploadMsgUri.onReceiveValue(uri);
                uploadMsgUri = null;
            }
        } else if (requestCode == Constant.Request_Code.Request_H5_Take_Photo) {
            // 拍照以后
            isSelectPhoto = false;
            if (uploadMsg == null) {
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }
            if (!FileUtils.isFileExists(tempImageFile)) {
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }
            Uri uri = FileProvider.getUriForFile(mContext, "com.dalteto.mobile.pjcd.cmms.live.provider", tempImageFile);
            uploadMsg.onReceiveValue(new Uri[]{uri});
            uploadMsg = null;
        } else {
            // Results for activities started by the plugin are forwarded; if no plugin is set,
            // they are dropped.
            if (mCordovaPlugin != null) {
                mCordovaPlugin.onActivityResult(requestCode, resultCode, intent);
            }
        }

    }

    @Override
    public void onDestroy() {
        // The plugin reference is cleared so that no later result reaches it once this fragment is
        // gone.
        mCordovaPlugin = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the call-phone request is acted on; other request codes are ignored here.
        if (requestCode == Constant.Request_Code.Request_Call_Phone) {
            // An empty grant array means the request was interrupted, so nothing is dialled; on a
            // grant, the number stored in shouldOverrideUrlLoading opens in the dialer.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(phoneNumber));
                getActivity().startActivity(intent);
            }
        }
    }
}
