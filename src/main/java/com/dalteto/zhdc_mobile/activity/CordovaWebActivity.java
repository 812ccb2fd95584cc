/*
 * Hosts a Cordova web view inside a native screen that has an optional toolbar, a progress bar and
 * a status bar set up per launch. The static launch helpers put the page URL, title and display
 * options into Intent extras. initViewAndData reads those extras, builds the Cordova engine and
 * its clients in initWeb, then posts the first load, and onResume calls into the page on every
 * return. The web view client serves app-scheme requests from assets or the app's root folder. The
 * chrome client sends file inputs to a picker or the camera, whose results come back through
 * onActivityResult into the pending upload callbacks. Pages reach native code through the
 * NativeForJS bridge and through the public setters that plugins call.
 */
package com.dalteto.zhdc_mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.BaseWebviewActivity;
import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.ActionCallback;
import com.dalteto.zhdc_mobile.database.UserEventTableOperation;
import com.dalteto.zhdc_mobile.entity.DownLoadFileModel;
import com.dalteto.zhdc_mobile.entity.UserEvent;
import com.dalteto.zhdc_mobile.entity.UserEventRules;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.AdjustResizeHelper;
import com.dalteto.zhdc_mobile.utils.BadgeHelper;
import com.dalteto.zhdc_mobile.utils.DensityUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LayoutUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.utils.SpUtils;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.uploadpicture.BottomPopupWindow;

/**
 * Its fields carry state between the web clients, the photo popup listeners, onActivityResult and
 * onRequestPermissionsResult, so a change to one of these paths usually needs a matching change in
 * the others.
 */
public class CordovaWebActivity extends BaseWebviewActivity {

    /**
     * Keys for the Intent extras read in initData and onStart. No launch helper here sets
     * TAG_ORIENTATION, so a caller that wants landscape has to put that extra on the Intent
     * itself.
     */
    public static final String TAG_URL = "URL";
    public static final String TAG_TITLE = "TITLE";
    public static final String TAG_MESSAGE_ID = "MESSAGE_ID";
    public static final String TAG_MESSAGE_URL = "MESSAGE_URL";
    public static final String TAG_LOAD_FILE = "LOAD_FILE";
    public static final String TAG_DOWNLOAD_ALL = "ALL_DATA";
    public static final String TAG_BAR_COLOR = "BAR_COLOR";
    public static final String TAG_ORIENTATION = "ORIENTATION";
    public static final String TAG_SHOW_NAV_BAR = "SHOW_NAV_BAR";

    /**
     * Set through setCordovaPlugin. It receives each activity result whose request code is not
     * handled in onActivityResult, and it is cleared in onDestroy.
     */
    private CordovaPlugin mCordovaPlugin;
    private CordovaWebView cordovaWebView;
    private SystemWebView myweb;
    private TextView tvToolbarBack;
    private TextView tvTitle, tvCloseBtn;
    private LinearLayout llRightBtn;
    private CardView cardView;
    private ProgressBar loadingbar;
    /**
     * Pending callback from onShowFileChooser. Every exit path either answers it once, with a Uri
     * array or null, and then sets it to null, or replaces it, so a later file input finds no
     * stale callback.
     */
    private ValueCallback<Uri[]> uploadMsg;
    /**
     * Pending single-Uri callback from the older openFileChooser hook. It is answered and cleared
     * in the same way as uploadMsg.
     */
    private ValueCallback<Uri> uploadMsgUri;
    private String url;
    private String title;
    private boolean isLoadNativeFile;
    /**
     * Event rules are read once, when the activity is constructed, and are matched against each
     * finished hash-routed page in onPageFinished.
     */
    List<UserEventRules> listRules = BaseApplication.getInstance().getEventRules();
    private boolean isFromReceiver = false;
    private List<String> listSuccessData;
    /**
     * onDestroy uses each entry's fileUrl to remove its OkDownload task and its DownloadManager
     * record.
     */
    private List<DownLoadFileModel> listDownloadFileInfo;
    int downFileSize = 0;
    int updateJsFileSize = 0;
    private List<String> listJsFileName;
    private int updateSuccessCount;
    /**
     * In onActivityResult it is told onConfirm or onCancel from the isSuccess flag that the
     * download screen returns.
     */
    private ActionCallback onCordovaDownloadProjectListener;
    private ConfigXmlParser parser;
    private SystemWebViewEngine engine;
    /**
     * When false, dispatchKeyEvent consumes every key event, so back cannot close the page.
     * setEnableSystemBackFunc changes it.
     */
    private boolean enabled = true;
    /**
     * Set only by the toolbar setters. initData decides the toolbar's first visibility directly
     * from the TAG_SHOW_NAV_BAR extra.
     */
    private boolean enShowNavBar = true;//是否显示标题栏
    private boolean isHorizontal;
    private boolean isDownAllTodo = false;
    private String messageId = "";
    private String messageUrl = "";
    /**
     * Used by onPageStarted for the update page. The first start of that page sets it, and any
     * later start finishes the screen.
     */
    private boolean reBack = false;

    /**
     * Set once the user picks camera or gallery in the photo popup, so the popup's dismiss
     * listener does not cancel the callback that the result will answer. Each matching branch of
     * onActivityResult resets it.
     */
    private boolean isSelectPhoto = false;
    /**
     * Output file for the camera capture. onActivityResult checks that it exists before it turns
     * it into a content URI.
     */
    private File tempImageFile = null;
    private BottomPopupWindow bottomPopupWindow;

    /**
     * Sets no TAG_SHOW_NAV_BAR, and initData treats a missing value as "N", so pages opened this
     * way start with the toolbar hidden.
     */
    public static void launchCordovaWeb(Activity activity, String url, String title, boolean load_file) {
        Intent intent = new Intent(activity, CordovaWebActivity.class);
        intent.putExtra(CordovaWebActivity.TAG_URL, url);
        intent.putExtra(CordovaWebActivity.TAG_TITLE, title);
        intent.putExtra(TAG_LOAD_FILE, load_file);
        activity.startActivity(intent);
    }


    /**
     * onStart applies barColor only when it is not -1. Because opaque white, 0xFFFFFFFF, is also
     * -1 as an int, passing white leaves the status bar colour unchanged.
     */
    public static void launchCordovaWeb(Activity activity, String url, String title, boolean load_file, int barColor) {
        Intent intent = new Intent(activity, CordovaWebActivity.class);
        intent.putExtra(CordovaWebActivity.TAG_URL, url);
        intent.putExtra(CordovaWebActivity.TAG_TITLE, title);
        intent.putExtra(TAG_LOAD_FILE, load_file);
        intent.putExtra(CordovaWebActivity.TAG_BAR_COLOR, barColor);
        activity.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. The fromReceiver
     * extra makes back and close open HomeActivity once this screen ends.
     */
    public static void launchCordovaWebFromMyReceiver(Context context, String url, boolean load_file) {
        Intent intent = new Intent(context, CordovaWebActivity.class);
        intent.putExtra(CordovaWebActivity.TAG_URL, url);
        intent.putExtra(CordovaWebActivity.TAG_TITLE, "");
        intent.putExtra(TAG_LOAD_FILE, load_file);
        intent.putExtra("fromReceiver", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The toolbar is shown only when show_navbar is exactly "Y". Any other value hides it.
     */
    public static void launchCordovaWeb(Activity activity, String url, String title, boolean load_file, String show_navbar) {
        Intent intent = new Intent(activity, CordovaWebActivity.class);
        intent.putExtra(CordovaWebActivity.TAG_URL, url);
        intent.putExtra(CordovaWebActivity.TAG_TITLE, title);
        intent.putExtra(TAG_LOAD_FILE, load_file);
        intent.putExtra(CordovaWebActivity.TAG_SHOW_NAV_BAR, show_navbar);
        activity.startActivity(intent);
    }

    /**
     * A non-empty messageId turns on the update-page check in onPageStarted.
     */
    public static void launchUpdateHtml(Activity activity, String url, String title, boolean load_file, String messageId, String messageUrl) {
        Intent intent = new Intent(activity, CordovaWebActivity.class);
        intent.putExtra(CordovaWebActivity.TAG_URL, url);
        intent.putExtra(CordovaWebActivity.TAG_TITLE, title);
        intent.putExtra(TAG_LOAD_FILE, load_file);
        intent.putExtra(CordovaWebActivity.TAG_MESSAGE_ID, messageId);
        intent.putExtra(CordovaWebActivity.TAG_MESSAGE_URL, messageUrl);
        activity.startActivity(intent);
    }

    /**
     * The downall flag is stored in isDownAllTodo, and false is the default when the extra is
     * absent.
     */
    public static void launchUpdateHtml(Activity activity, String url, String title, boolean load_file, boolean downall) {
        Intent intent = new Intent(activity, CordovaWebActivity.class);
        intent.putExtra(CordovaWebActivity.TAG_URL, url);
        intent.putExtra(CordovaWebActivity.TAG_TITLE, title);
        intent.putExtra(TAG_LOAD_FILE, load_file);
        intent.putExtra(CordovaWebActivity.TAG_DOWNLOAD_ALL, downall);
        activity.startActivity(intent);
    }

    @Override
    protected void initViewAndData() {
        // initView must run before initData, because initData sets the toolbar card's visibility.
        // initWeb must run before loadurl, so the Cordova engine and both clients are attached
        // before the first request.
        if (LayoutUtils.shouldAdjustLayout(mContext)) {
            LayoutUtils.adjustLayout(findViewById(R.id.base_layout));
        }
        AdjustResizeHelper.attach(this);
        initView();
        initData();

        tvToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turns off taps for 500 ms so that quick repeated taps cannot pop several history
                // entries or finish more than once.
                tvToolbarBack.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvToolbarBack.setClickable(true);
                    }
                }, 500);

                if (myweb != null) {
                    // Goes back through web history while there is any. The toolbar reset comes
                    // first, so right-hand buttons added by the current page disappear as it is
                    // left.
                    if (myweb.canGoBack()) {
                        initToolBarButtonStatus();
                        myweb.goBack();
                    } else {
                        // With no history left, it asks ActivityStack to finish activities of this
                        // class, not only this one. Screens opened from a push receiver then open
                        // HomeActivity.
                        ActivityStack.getInstance().finishActivities(CordovaWebActivity.class);
                        if (isFromReceiver)
                            HomeActivity.launch(CordovaWebActivity.this);
                    }
                }
            }
        });

        tvCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this instance, whatever its web history, and fades out.
                ActivityStack.getInstance().finishActivity(CordovaWebActivity.this);
                CordovaWebActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                if (isFromReceiver) {
                    HomeActivity.launch(CordovaWebActivity.this);
                }
            }
        });

        // A missing title extra leaves the title empty.
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);

        initWeb();

        loadurl(myweb, url);


    }

    private void initView() {
        cardView = findViewById(R.id.webview_toolbar);
        tvToolbarBack = findViewById(R.id.tv_toolbar_back);
        tvTitle = findViewById(R.id.tv_toolbar_titile);
        tvCloseBtn = findViewById(R.id.tv_toolbar_close);
        llRightBtn = findViewById(R.id.ll_toolbar_right);
        loadingbar = findViewById(R.id.progressbar_loading_webview);
        myweb = findViewById(R.id.system_webview);
    }

    private void initData() {
        isHorizontal = getIntent().getBooleanExtra(CordovaWebActivity.TAG_ORIENTATION, false);
        // Landscape is forced only when the extra asks for it and the screen is portrait. Nothing
        // is requested if the device is already in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isHorizontal) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }


        title = getIntent().getStringExtra(CordovaWebActivity.TAG_TITLE);
        url = getIntent().getStringExtra(CordovaWebActivity.TAG_URL);

        title = getIntent().getStringExtra(CordovaWebActivity.TAG_TITLE);

        isDownAllTodo = getIntent().getBooleanExtra(CordovaWebActivity.TAG_DOWNLOAD_ALL, false);
        messageId = getIntent().getStringExtra(CordovaWebActivity.TAG_MESSAGE_ID);
        messageUrl = getIntent().getStringExtra(CordovaWebActivity.TAG_MESSAGE_URL);
        isLoadNativeFile = getIntent().getBooleanExtra(CordovaWebActivity.TAG_LOAD_FILE, false);
        isFromReceiver = getIntent().getBooleanExtra("fromReceiver", false);

        // A missing extra counts as "N", so the toolbar stays GONE unless a caller passes "Y".
        String showNavbar = getIntent().getStringExtra(TAG_SHOW_NAV_BAR) != null ? getIntent().getStringExtra(TAG_SHOW_NAV_BAR) : "N";
        if (showNavbar.equals("Y")) {
            cardView.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The default of -1 means no colour was passed, and then the status bar is left as the
        // theme sets it.
        int barColor = getIntent().getIntExtra(CordovaWebActivity.TAG_BAR_COLOR, -1);
        if (barColor != -1) {
            StatusBarUtils.setStatusBarColor(this, barColor);
        }
    }

    /**
     * Used before each history step back. It shows close and back and hides the right-hand
     * buttons, which belong to the page being left.
     */
    private void initToolBarButtonStatus() {
        tvCloseBtn.setVisibility(View.VISIBLE);
        llRightBtn.setVisibility(View.GONE);
        tvToolbarBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTranslucentBarColor();
        StatusBarUtils.setLightStatusBar(this, true);
        // Runs on every resume, including the first, so the page's nativeCallRefresh is called
        // each time the user comes back to this screen.
        refreshH5();
    }

    /**
     * On API 21 and above, lets content draw under a transparent status bar. LAYOUT_STABLE keeps
     * insets the same when system bars change. It runs on each resume, after onStart.
     */
    private void setTranslucentBarColor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void refreshH5() {
        if (myweb != null) {
            myweb.post(() -> {
                // Posting runs the call on the web view's thread after any work already queued
                // there.
                myweb.loadUrl("javascript:nativeCallRefresh()");
            });
        }
    }

    private void initWeb() {

        // Plugin entries and preferences come from the Cordova config XML and are passed to init.
        // The engine wraps the layout's SystemWebView, so the clients set below must subclass the
        // Cordova ones to keep the bridge working.
        parser = new ConfigXmlParser();
        parser.parse(this);
        engine = new SystemWebViewEngine(myweb);

        cordovaWebView = new CordovaWebViewImpl(engine);
        cordovaWebView.init(new CordovaInterfaceImpl(CordovaWebActivity.this), parser.getPluginEntries(), parser.getPreferences());

        // Draws the web view on a hardware layer.
        myweb.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        WebSettings webSettings = myweb.getSettings();

        myweb.setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Each app-scheme URL is lowercased with Locale.ENGLISH before the compare, so the
                // match ignores case and does not shift under locales that map letters
                // differently. Returning null lets the web view load the URL itself.
                if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://cordova.js")) {
                    try {
                        InputStream is = getAssets().open("www/cordova.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", is);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;

                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://sqliteplugin.js")) {
                    try {
                        InputStream is = getAssets().open("www/plugins/cordova-sqlite-storage/www/SQLitePlugin.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", is);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;

                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://jquery.min.js")) {
                    try {
                        InputStream is = getAssets().open("jquery.min.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", is);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;

                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://cordova_plugins.js")) {
                    try {
                        InputStream is = getAssets().open("www/cordova_plugins.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", is);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).contains("ifcaimg://")) {
                    String imgFilePath = url.substring(url.indexOf("//") + 2);
                    LogUtils.debug("-------" + imgFilePath);
                    String imgFullPath = FileUtils.getRootPath() + imgFilePath;
                    try {
                        // Rejects a path that resolves outside the root folder, for example one
                        // made with "../", by giving it no response.
                        if (!isInsideDirectory(new File(FileUtils.getRootPath()), new File(imgFullPath))) {
                            return null;
                        }
                        FileInputStream fileInputStream = new FileInputStream(imgFullPath);
                        return new WebResourceResponse("image/*", "utf-8", fileInputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).contains("ifcaapp://")) {
                    try {
                        String product_url = "www/" + url.substring(url.lastIndexOf(":") + 3);
                        InputStream is = getAssets().open(product_url);
                        return new WebResourceResponse("application/x-javascript", "utf-8", is);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;

                    }
                }


                return null;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, so a page with a bad certificate never
                // renders.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The number kept runs from "tel:" to the end of the URL, and it is stored in a
                // field so that onRequestPermissionsResult can dial it after a later grant.
                // Returning true stops the web view from loading the tel URL in both branches.
                if (url.contains("tel:")) {
                    phoneNumber = url.substring(url.indexOf("tel:"));
                    String[] permissions = {"android.permission.CALL_PHONE"};

                    if (checkPermission(permissions, Constant.Request_Code.Request_Call_Phone)) {
                        // The dialer shows the number; the user places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse(phoneNumber);
                        intent.setData(data);
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // With a message id, the first start of the update page is allowed and marked. A
                // second start, for example on a history return, finishes the screen before the
                // loading bar or Cordova's own handling runs.
                if (!TextUtils.isEmpty(messageId) && url.contains("packages/update/update.html")) {
                    if (reBack) {
                        ActivityStack.getInstance().finishActivity(CordovaWebActivity.this);
                        return;
                    } else {
                        reBack = true;
                    }
                }
                loadingbar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every rule whose regex finds a match in the lowercased URL logs one event, so a
                // single page can record several. A rule with literal upper-case letters can never
                // match.
                if (url.contains("index.html#/")) {
                    for (UserEventRules rules : listRules) {
                        Pattern pattern = Pattern.compile(rules.regs);
                        Matcher matcher = pattern.matcher(url.toLowerCase());
                        if (matcher.find()) {
                            UserEvent event = new UserEvent();
                            event.eventAlias = rules.eventAlias;
                            event.eventModule = rules.eventModule;
                            UserEventTableOperation.insertEvent(event);
                        }
                    }
                }
                loadingbar.setVisibility(View.GONE);

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });


        myweb.setWebChromeClient(new SystemWebChromeClient(engine) {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and goes straight to the loading bar.
                loadingbar.setProgress(newProgress);

                super.onProgressChanged(view, newProgress);
            }


            // Older single-file hook. The callback is kept only when storage permission is already
            // held. Otherwise it is answered with null at once, so the page's file input is not
            // left waiting.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {

                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                if (checkPermission(permissions, Constant.Request_Code.Request_Select_Photo)) {
                    uploadMsgUri = uploadMsg;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // A null accept type falls back to any type.
                    if (acceptType != null) {
                        intent.setType(acceptType);
                    } else {
                        intent.setType("*/*");
                    }
                    startActivityForResult(
                            Intent.createChooser(intent, "File Chooser"),
                            Constant.Request_Code.Request_FILECHOOSER_RESULTCODE);
                } else {
                    uploadMsg.onReceiveValue(null);
                    return;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Answers any callback still pending with null before taking the new one, so
                    // at most one Uri-array callback is open.
                    if (uploadMsg != null) {
                        uploadMsg.onReceiveValue(null);
                    }
                    uploadMsg = filePathCallback;
                    String acceptType = "*/*";
                    if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                        acceptType = fileChooserParams.getAcceptTypes()[0];
                        LogUtils.debug(acceptType);
                    }
                    if (acceptType.equals("image/*")) {
                        bottomPopupWindow = new BottomPopupWindow(mContext, true, true);
                        // The dismiss listener cancels both callbacks only if no camera or gallery
                        // choice was made. In every case it restores the window alpha to 1,
                        // undoing the 0.7 dim applied on show.
                        bottomPopupWindow.setOnDismissListener(() -> {
                            if (!isSelectPhoto) {
                                if (uploadMsgUri != null) {
                                    uploadMsgUri.onReceiveValue(null);
                                    uploadMsgUri = null;
                                }
                                if (uploadMsg != null) {
                                    uploadMsg.onReceiveValue(null);
                                    uploadMsg = null;
                                }
                            }
                            WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
                            lp.alpha = 1f;
                            mContext.getWindow().setAttributes(lp);
                        });
                        bottomPopupWindow.setOnTakePhotoListenter(() -> {
                            String[] permissions = {"android.permission.CAMERA"};
                            if (checkPermission(permissions, 277)) {
                                isSelectPhoto = true;
                                // A random UUID names the capture file, so repeated captures never
                                // overwrite each other. The camera writes straight to it through
                                // the FileProvider content URI passed as EXTRA_OUTPUT.
                                String imageName = UUID.randomUUID().toString();
                                tempImageFile = new File(FileUtils.getImageCachePath() + imageName + ".jpg");
                                if (FileUtils.createFile(tempImageFile)) {
                                    Uri imageUri = FileProvider.getUriForFile(mContext, "com.dalteto.mobile.pjcd.cmms.live.provider", tempImageFile);
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        startActivityForResult(takePictureIntent, Constant.Request_Code.Request_H5_Take_Photo);
                                    } else {
                                        Toast.makeText(mContext, "系统拍照功能被禁用", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } else {
                                // Without camera permission, both callbacks are answered with null
                                // so the page's input is released.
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
                            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                            // The gallery goes through the same request code as the generic
                            // picker, so its result is handled by the file-chooser branch of
                            // onActivityResult.
                            if (checkPermission(permissions, Constant.Request_Code.Request_Select_Photo)) {
                                isSelectPhoto = true;
                                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                i.addCategory(Intent.CATEGORY_OPENABLE);
                                i.setType("image/*");
                                startActivityForResult(i, Constant.Request_Code.Request_FILECHOOSER_RESULTCODE);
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
                        if (bottomPopupWindow != null && bottomPopupWindow.isShowing()) {
                            bottomPopupWindow.dismiss();
                        } else {
                            // Dims the page to 0.7 alpha while the popup shows at the bottom
                            // centre of the decor view.
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 0.7f;
                            getWindow().setAttributes(lp);
                            bottomPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    } else {
                        // Guards against an accept type that is present but empty, such as [""],
                        // which would otherwise give setType an empty string.
                        if (TextUtils.isEmpty(acceptType)) {
                            acceptType = "*/*";
                        }
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType(acceptType);
                        startActivityForResult(i, Constant.Request_Code.Request_FILECHOOSER_RESULTCODE);
                    }
                }
                // Returning true tells the web view that the callback now belongs to this code and
                // will be answered later.
                return true;
            }

        });

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许javascript调用window.open

        // 启动页面自适应大小
        webSettings.setUseWideViewPort(true);
        // Later in this method NARROW_COLUMNS is set, and since the last call wins, SINGLE_COLUMN
        // here has no lasting effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may show HTTP images, but load no HTTP script
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        String appCacheDir = FileUtils.getRootPath();
        webSettings.setAppCachePath(appCacheDir);
        // With the app cache off and LOAD_NO_CACHE, every load goes to the network or file, never
        // to the HTTP cache. The cache path is set but not used while the cache is disabled.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Make AJAX work for file URLs:
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // File-scheme pages may then request other files and any origin, which the asset and
            // root-folder pages need for their AJAX calls.
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        //set web view zoom out
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        /**
         * 设置自适应
         */
        int density = dm.densityDpi;
        // High, extra-high and TV densities get FAR and low gets CLOSE. Medium and every unlisted
        // density, for example 480 dpi, get MEDIUM.
        if (density == DisplayMetrics.DENSITY_HIGH) {
            // 设置缩放比例，满足适应不同手机
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {// 超高分辨率
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Exposed to page script as window.ifcaapp. Its methods run on a WebView background
        // thread, which is why each one posts its UI work.
        myweb.addJavascriptInterface(new NativeForJS(myweb), "ifcaapp");
    }

    /**
     * Canonical paths resolve "." and ".." and symbolic links before the compare. The trailing
     * separator stops a sibling such as /root2/x from passing for base /root, while /root/x and
     * /root itself pass.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    public void loadurl(final WebView view, final String url) {
        // An empty or null URL loads nothing and leaves the web view blank.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        view.post(() -> {
            LogUtils.debug("file:///" + url);

            if (isLoadNativeFile) {
                BaseRequestDataThreadPool.getInstance().writeLog("loadUrl:file:///" + url);
                view.loadUrl("file:///" + url);
            } else {
                view.loadUrl(url);
            }
        });
    }

    /**
     * Same as the other loadurl overload, but the caller chooses the file prefix per call instead
     * of relying on the launch extra, and nothing is written to the request log.
     */
    public void loadurl(boolean loadfile, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        myweb.post(() -> {
            LogUtils.debug("file:///" + url);
            if (loadfile) {
                myweb.loadUrl("file:///" + url);
            } else {
                myweb.loadUrl(url);
            }
        });
    }

    /**
     * 隐藏或显示toolbar
     *
     * @param isHidden true:隐藏toolbar
     */
    public void setToolbarHidden(final boolean isHidden) {
        // Posted to the UI thread because plugins may call this from a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isHidden) {
                    cardView.setVisibility(View.GONE);
                } else {
                    cardView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setCordovaPlugin(CordovaPlugin plugin) {
        // Only the most recent plugin receives forwarded activity results.
        mCordovaPlugin = plugin;
    }

    public void back() {
        // Sends message 1 so that the finish runs on the thread that created the handler. That is
        // the main thread, because the field is set during construction.
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    public void setToolbarTitleFunc(String title) {
        // Touches the view directly, so the caller must already be on the UI thread.
        tvTitle.setText(title);
    }

    /**
     * Each component is 0 to 255 and the colour is opaque. For example, (255, 0, 0) gives
     * 0xFFFF0000. Below API 21 nothing changes, and any exception is only logged.
     */
    public void setSystemBarColor(int r, int g, int b) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = mContext.getWindow();
                // 添加Flag把状态栏设为可绘制模式
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置状态栏颜色
                window.setStatusBarColor(Color.rgb(r, g, b));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true hides the close button and false shows it.
     */
    public void setToolbarCloseBtnVisiable(boolean isHidden) {
        if (isHidden) {
            tvCloseBtn.setVisibility(View.GONE);
        } else {
            tvCloseBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setEnableSystemBackFunc(boolean isEnable) {
        this.enabled = isEnable;
    }

    public void setRightBtnFunc(final List<HashMap<String, Object>> listHashMap, boolean isVisible) {
        // Removes the buttons from any earlier call first, so each call replaces the whole set
        // rather than adding to it.
        llRightBtn.removeAllViews();
        if (isVisible) {
            llRightBtn.setVisibility(View.VISIBLE);
            // Each map needs a "name" and a "script". A null name makes the String switch throw
            // NullPointerException, and an unknown name keeps the submit icon.
            for (final HashMap<String, Object> hashMap : listHashMap) {
                TextView button = new TextView(mContext);
                // Each button is a 20 dp square with the padding_l dimension as its left and right
                // margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(mContext, 20), DensityUtils.dp2px(mContext, 20));
                int margin = mContext.getResources().getDimensionPixelSize(R.dimen.padding_l);
                params.setMargins(margin, 0, margin, 0);
                button.setLayoutParams(params);
                int res = R.mipmap.submit;
                switch ((String) hashMap.get("name")) {
                    case "submit":
                        res = R.mipmap.submit;
                        break;
                    case "edit":
                        res = R.mipmap.edit;
                        break;
                    case "add":
                        res = R.mipmap.add;
                        break;
                    case "delete":
                        res = R.mipmap.delete;
                        break;
                    case "more":
                        res = R.mipmap.more;
                        break;
                    case "filter":
                        res = R.mipmap.filter;
                        break;
                }
                button.setBackgroundResource(res);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myweb != null) {
                            // The map's script runs in the page as a javascript: URL each time the
                            // button is tapped.
                            myweb.loadUrl("javascript:" + hashMap.get("script"));
                        }
                    }
                });
                llRightBtn.addView(button);
            }
        } else {
            llRightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * synchronized makes concurrent callers post one at a time. The file name is wrapped in double
     * quotes as the single argument to the page's loadScript.
     */
    public synchronized void updateJSData(final String jsFileName) {

        LogUtils.debug("updateJsData");
        if (myweb != null) {
            myweb.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug("javascript:loadScript(" + jsFileName + ")");
                    myweb.loadUrl("javascript:loadScript(\"" + jsFileName + "\")");
                }
            });
        }
    }

    public void showText(final String content) {
        // Posted to the UI thread because bridge and plugin callers may be on other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The download screen's result must carry an Intent, because data is read without a null
        // check. A missing isSuccess flag counts as failure and calls onCancel.
        if (requestCode == Constant.Request_Code.Request_Download_Project_Code && resultCode == Constant.Result_Code.Result_Download_Project) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (onCordovaDownloadProjectListener != null) {
                if (!isSuccess) {
                    onCordovaDownloadProjectListener.onCancel();
                } else {
                    onCordovaDownloadProjectListener.onConfirm();
                }
            }
        } else if (requestCode == Constant.Request_Code.Request_FILECHOOSER_RESULTCODE) {
            // Clears the popup flag first, so a later dismiss without a choice cancels again.
            isSelectPhoto = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMsg == null)
                    return;
                Uri uri = null;
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                if (uri == null) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                    return;
                }
                String filePath = FileUtils.getPathFromUri(mContext, uri);
                if (TextUtils.isEmpty(filePath)) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                    return;
                }
                Uri u = Uri.fromFile(new File(filePath));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uploadMsg.onReceiveValue(new Uri[]{u});
                } else {
                    uploadMsgUri.onReceiveValue(u);
                }
                uploadMsg = null;
            } else {
                // Below API 21 only the single-Uri callback can be pending, and it follows the
                // same checks.
                if (uploadMsgUri == null)
                    return;
                Uri uri = null;
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                if (uri == null) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                    return;
                }
                String filePath = FileUtils.getPathFromUri(mContext, uri);
                if (TextUtils.isEmpty(filePath)) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                    return;
                }
                Uri u = Uri.fromFile(new File(filePath));
                uploadMsgUri.onReceiveValue(u);
                uploadMsgUri = null;
            }
        } else if (requestCode == Constant.Request_Code.Request_H5_Take_Photo) {
            isSelectPhoto = false;
            if (uploadMsg == null)
                return;
            // A cancelled capture or a file that was never written answers null. Otherwise the
            // page gets the content URI from the same provider authority that was used to start
            // the capture.
            if (resultCode != RESULT_OK) {
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }
            if (!FileUtils.isFileExists(tempImageFile)) {
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }

            Uri imageUri = FileProvider.getUriForFile(mContext, "com.dalteto.mobile.pjcd.cmms.live.provider", tempImageFile);
            uploadMsg.onReceiveValue(new Uri[]{imageUri});
            uploadMsg = null;
        } else if (mCordovaPlugin != null) {
            mCordovaPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        mCordovaPlugin = null;
        // Removes each download task and its stored record, so transfers started from this screen
        // stop when it is destroyed.
        if (listDownloadFileInfo != null && listDownloadFileInfo.size() > 0) {
            for (DownLoadFileModel fileModel : listDownloadFileInfo) {
                //移除任务
                OkDownload.getInstance().removeTask(fileModel.fileUrl);
                //移除缓存
                DownloadManager.getInstance().delete(fileModel.fileUrl);
            }
        }
        if (cordovaWebView != null) {
            // Cordova's handleDestroy runs before super.onDestroy while the activity is still
            // valid. The field is then nulled so that nothing reaches the destroyed web view.
            cordovaWebView.handleDestroy();
            cordovaWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Does the same as the toolbar back button but without the 500 ms tap guard, for callers
     * outside the toolbar.
     */
    public void goBack() {
        if (myweb != null) {
            if (myweb.canGoBack()) {
                initToolBarButtonStatus();
                myweb.goBack();
            } else {
                ActivityStack.getInstance().finishActivities(CordovaWebActivity.class);
                if (isFromReceiver)
                    HomeActivity.launch(CordovaWebActivity.this);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (enabled == false)
            return true;
        // Acts only on the key's release. With history it steps back and consumes the event.
        // Otherwise it records a tracking event, finishes this screen, opens home if launched from
        // a receiver, and still passes the event on to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (myweb.canGoBack()) {
                    // The cache mode is set to no-cache again before stepping back, so the
                    // previous page is fetched fresh.
                    myweb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    initToolBarButtonStatus();
                    myweb.goBack();
                    return true;
                }
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");
                ActivityStack.getInstance().finishActivity(this);
                if (isFromReceiver)
                    HomeActivity.launch(CordovaWebActivity.this);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.ac_cordova_webview;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Only message 1 is acted on, and it finishes the screen only while the web view
                // exists. Returning false lets the handler's own handleMessage run as well.
                case 1:
                    if (myweb != null) {
                        ActivityStack.getInstance().finishActivity(CordovaWebActivity.this);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Written by the tel: branch of shouldOverrideUrlLoading and read here when the
     * call-permission grant arrives.
     */
    String phoneNumber = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constant.Request_Code.Request_Call_Phone) {
            // Only the first grant result is checked, matching the one permission that the tel:
            // branch requests.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse(phoneNumber);
                intent.setData(data);
                startActivity(intent);
            }
        }
    }

    /**
     * Bridge object for page script. Each method runs on the web view's background thread, so
     * anything that touches the web view is posted to it.
     */
    public class NativeForJS {
        private SystemWebView webView;

        public NativeForJS(SystemWebView webview) {
            this.webView = webview;
        }

        /**
         * 设置极光推送别名
         *
         * @param jpushalias
         */
        @JavascriptInterface
        public void setjpushalias(String jpushalias) {
            // Sets the JPush alias for this device, always using sequence number 1.
            JPushInterface.setAlias(BaseApplication.getInstance().getContext(), 1, jpushalias);
        }

        /**
         * 设置桌面应用图标未读消息数
         *
         * @param badgeCount
         */
        @JavascriptInterface
        public void setbadge(int badgeCount) {
            // Sets the count both on the launcher icon through BadgeHelper and in JPush, so the
            // two stay in step.
            BadgeHelper helper = new BadgeHelper();
            helper.setBadgeCount(badgeCount, BaseApplication.getInstance().getContext());
            JPushInterface.setBadgeNumber(BaseApplication.getInstance().getContext(), badgeCount);
        }

        /**
         * 本地缓存方法
         *
         * @param opt
         * @param key
         * @param value
         */
        @JavascriptInterface
        public void appcache(final String opt, final String key, final String value) {
            // getItem answers through the page's appCacheSuccess, with the key and value as quoted
            // strings. The other operations give no reply. An unknown opt does nothing, while a
            // null opt makes the String switch throw NullPointerException.
            switch (opt) {
                case "getItem":
                    String item = SpUtils.getWebViewString(BaseApplication.getInstance().getContext(), key);
                    webView.post(() -> {
                        webView.loadUrl("javascript:appCacheSuccess(\"" + "getItem" + "\",\"" + key + "\",\"" + item + "\")");
                    });
                    break;
                case "setItem":
                    SpUtils.putWebView(BaseApplication.getInstance().getContext(), key, value);
                    break;
                case "keys":
                    SpUtils.getWebViewKeys(BaseApplication.getInstance().getContext());
                    break;
                case "remove":
                    SpUtils.removeWebView(BaseApplication.getInstance().getContext(), key);
                    break;
                case "clear":
                    SpUtils.clearWebView(BaseApplication.getInstance().getContext());
                    break;
            }
        }

        /**
         * 获取头部状态栏高度
         */
        @JavascriptInterface
        public void getStatusBarHeight() {
            webView.post(() -> {
                int statusBarHeight = 0;
                // The height comes from the platform's status_bar_height dimension, in pixels
                // rather than dp. It stays 0 if the resource is not found, and it is sent to the
                // page as a quoted string.
                int resId = BaseApplication.getInstance().getContext().getResources().getIdentifier("status_bar_height", "dimen", "android"); //获取资源ID
                if (resId > 0) {
                    statusBarHeight = BaseApplication.getInstance().getContext().getResources().getDimensionPixelSize(resId);
                }
                webView.loadUrl("javascript:getStatusBarHeightSuccess(\"" + statusBarHeight + "\")");
            });
        }

        /**
         * 获取APP的相关信息
         */
        @JavascriptInterface
        public void getAppInfoFunc() {
            webView.post(() -> {
                // Only a page the Cordova bridge is open to (the app's own pages) is given the token.
                if (!webView.getCordovaWebView().getPluginManager().shouldAllowBridgeAccess(webView.getUrl())) {
                    return;
                }
                String userName = UserBaseInfo.getInstance().getUserName();
                String token = UserBaseInfo.getInstance().getToken();
                webView.loadUrl("javascript:appInfoSuccess(\"" + userName + "\",\"" + token + "\")");
            });
        }

        /**
         * 清理H5圖片缓存
         */
        @JavascriptInterface
        public void cleanwebviewcache() {
            // Deletes the app's app_webview folder under its data directory. A file with that name
            // is deleted the same way, and nothing happens if neither exists. It runs directly on
            // the bridge thread.
            final File file = new File("/data/data/" + BaseApplication.getInstance().getContext().getPackageName() + "/app_webview");
            if (file.exists()) {
                if (file.isDirectory()) {
                    FileUtils.deleteDirectory(file);
                } else {
                    FileUtils.deleteFile(file);
                }
            }
        }
    }
}
