/*
 * Hosts the main screen, where a bottom bar switches between a web page fragment, an applications
 * fragment and a personal-center fragment, and runs the startup work when the user arrives. The
 * first type-0 menu read from the local menu table decides two things: whether a home tab exists,
 * and whether its page loads from an online URL or from an unzipped offline package. When that
 * package is absent it is downloaded behind a progress overlay. The activity also observes the
 * view model's loading state and checks for app updates on every resume through the update
 * callbacks. It returns to the login screen when a local "return_login" broadcast arrives.
 * Fragments are created lazily, kept alive and switched by hiding and showing them.
 */
package com.dalteto.zhdc_mobile.activity.main;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.application.ApplicationsFragment;
import com.dalteto.zhdc_mobile.activity.center.CenterFragment;
import com.dalteto.zhdc_mobile.activity.cordovafragment.CordovaWebviewFragment;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.LoadingView;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.download.AppUpdater;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.AppUpdateUtils;
import com.dalteto.zhdc_mobile.utils.AutoStartHelper;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.utils.SpUtils;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;
import com.dalteto.zhdc_mobile.utils.TrackerHelper;
import com.dalteto.zhdc_mobile.utils.ZipUtils;
import com.dalteto.zhdc_mobile.viewmodel.HomeViewModel;
import com.dalteto.zhdc_mobile.widget.NumberProgressBar;
import com.dalteto.zhdc_mobile.widget.bottomNavigation.BottomNavigationItem;
import com.dalteto.zhdc_mobile.widget.bottomNavigation.BottomNavigationView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaPlugin;

/**
 * 主页
 */
public class HomeActivity extends BaseActivity implements AppUpdater.UpdateCallback, LoadingView, BottomNavigationView.OnBottomNavigationItemClickListener {
    @BindView(R.id.BottomNavigationView)
    BottomNavigationView bottomNavigationView;
    /**
     * Titles by bar position: the home menu name (empty when there is no home menu), then the app
     * and me labels. updateBottomMsgCount reuses them when it rebuilds an item.
     */
    private String[] bottomNVTags;//底部标签
    /**
     * The fragment currently shown in R.id.fl_home. switchFragment compares against it to skip a
     * redundant switch and to know which fragment to hide.
     */
    private Fragment mCurrentFragment;//承载Fragment

    /**
     * Each tab fragment is created on first request in getFragment and reused after that, so
     * whether it exists depends on which tabs have been opened.
     */
    private ApplicationsFragment functionFragment;
    private CenterFragment centerFragment;
    /**
     * Created by getFragment(0), which init reaches through initConfigBottomNavigation when a home
     * menu exists. Otherwise it stays null, and every use below checks for that.
     */
    private CordovaWebviewFragment cordovaWebviewFragment;
    /**
     * Shows offline-package download progress on the 0–10000 scale that the download listener
     * sets.
     */
    @BindView(R.id.pb_main_number)
    NumberProgressBar numberProgressBar;
    /**
     * Overlay shown while the home offline package downloads. It is hidden after a successful
     * unzip or when closeLoading runs.
     */
    @BindView(R.id.ray_main_loading)
    RelativeLayout rayMainLoading;
    /**
     * Start logo. init swaps its image for a stored launch image when one exists, and both loading
     * callbacks hide it.
     */
    @BindView(R.id.img_start_logo)
    ImageView imgStartlog;
    private HomeViewModel homeViewModel;

    /**
     * Expected location of the home page's unzipped index.html. init sets it only when the first
     * menu has an offline URL.
     */
    private File mainIndexFile;
    private final long exitTime = 0;
    /**
     * Plugin handed in through setCordovaPlugin. onActivityResult forwards results to it.
     */
    private CordovaPlugin mCordovaPlugin;
    /**
     * Type-0 menus from the menu table. Only the first entry is used, as the home tab.
     */
    private List<AppMenuInfo> listBottomBarMenu = new ArrayList<>();
    /**
     * Local path of the offline home page once init finds it on disk. getFragment(0) passes the
     * value held at that moment when it first creates the web fragment.
     */
    private String mainIndexFileUrl = ""; //默认首页url

    /**
     * Starts this activity from the given one with a plain intent that carries no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_home;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests go through the shared request pool singleton, and their results are not
        // awaited before the keep-alive prompt.
        BaseRequestDataThreadPool.getInstance().uploadUserEvent();
        BaseRequestDataThreadPool.getInstance().getUserEventRule();
        //保活提示
        keepAliveTips();

    }

    /**
     * 首次进入时提醒进行消息提醒（保活）设置
     */
    private void keepAliveTips() {
        //是否已提示过保活设置
        boolean hasPrompted = SpUtils.getBoolean2(this, "isFirstSetBatteryOptimize");
        // The prompt appears once: both the confirm and the cancel handler store the flag
        // synchronously, so later launches skip the dialog.
        if (!hasPrompted) {
            showDoubleChooseDialog("消息提醒设置", "为避免遗漏重要通知，请进行以下设置，以免不能及时收到消息提醒。", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //批量设置白名单
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // AutoStartHelper runs only from Android 6.0 (API 23) on. On older devices
                        // confirming just records the flag.
                        AutoStartHelper.init(HomeActivity.this.mContext);
                    }
                    //记录已提示过
                    SpUtils.putSync(BaseApplication.getInstance().getContext(), "isFirstSetBatteryOptimize", true);
                    dialog.dismiss();
                }
            }, (dialog, which) -> {
                //记录已提示过
                SpUtils.putSync(BaseApplication.getInstance().getContext(), "isFirstSetBatteryOptimize", true);
                dialog.dismiss();
            }, true);
        }
    }

    @Override
    protected void init() {
        // The order below matters. Building the bottom bar creates the web fragment, and the
        // home-page branch then points that fragment at its URL.
        TrackerHelper.getInstance().trackHomePage();

        // The push alias is the user ID with every hyphen removed, so "ab-12-cd" becomes "ab12cd".
        // The 1 is the sequence number passed to JPush.
        JPushInterface.setAlias(BaseApplication.getInstance().getContext(), 1, UserBaseInfo.getInstance().getUserId().replace("-", ""));
        LogUtils.log(UserBaseInfo.getInstance().getUserId().replace("-", ""));
        // The view model comes straight from the factory rather than from a provider tied to this
        // activity, so no ViewModelStore retains it and a recreated activity gets a fresh
        // instance.
        homeViewModel = new ViewModelProvider.AndroidViewModelFactory(BaseApplication.getInstance()).create(HomeViewModel.class);

        //初始化底部Bar
        getBottomBarConfig();

        // Closes every other activity in the app's stack, leaving this screen as the only one.
        ActivityStack.getInstance().finishAllExcept(HomeActivity.class);

        //获取通知
        BaseRequestDataThreadPool.getInstance().getNoticeBoard();

        //没有首页菜单时不加载首页，菜单同步、版本检查等照常进行
        if (listBottomBarMenu.size() > 0) {
            // An empty offlineUrl means the home tab is an online page. The web fragment, already
            // created by getBottomBarConfig, is pointed at onlineUrl.
            if (TextUtils.isEmpty(listBottomBarMenu.get(0).offlineUrl)) {
                //非离线应用
                if (cordovaWebviewFragment != null) {
                    cordovaWebviewFragment.setUrlPath(listBottomBarMenu.get(0).onlineUrl, false);
                }
            } else {
                String appId = listBottomBarMenu.get(0).appId;
                // Offline pages sit under the package path by app ID; for example, appId "a1"
                // gives <package path>a1/index.html.
                mainIndexFile = new File(FileUtils.getOfflinePackagePath() + appId + "/index.html");
                Log.e("首页路径：", mainIndexFile.getPath() + mainIndexFile.exists());
                // When the page is missing, the zip is downloaded with isOffline true, so on
                // success the listener loads the page and on failure it falls back to the online
                // URL. The progress overlay shows in the meantime.
                if (!mainIndexFile.exists()) {
                    //首页离线包不存在
                    LogUtils.log("首页离线包不存在：" + appId);
                    downLoadOfflinePackage(appId, listBottomBarMenu.get(0).PackageOldVersion
                            , listBottomBarMenu.get(0).PackageVersion, true);
                    rayMainLoading.setVisibility(View.VISIBLE);
                } else {
                    //离线包存在
                    List<AppMenuInfo> listAppInfo = AppMenuInfoTableOperation.getPendingUpdateMenus(false, true);
                    // With the page on disk it loads at once. A background update download
                    // (isOffline false, no reload) starts only when the first pending-update menu
                    // has isPackageUpdate 0.
                    if (listAppInfo != null && listAppInfo.size() > 0 && listAppInfo.get(0).isPackageUpdate == 0) {
                        //检查首页离线包是否有更新
                        downLoadOfflinePackage(appId, listBottomBarMenu.get(0).PackageOldVersion
                                , listBottomBarMenu.get(0).PackageVersion, false);
                    }
                    mainIndexFileUrl = mainIndexFile.getPath();
                    rayMainLoading.setVisibility(View.GONE);
                    if (cordovaWebviewFragment != null) {
                        cordovaWebviewFragment.setUrlPath(mainIndexFileUrl, true);
                    }
                }
            }
        }

        // Refreshes the application icons each time loading becomes true, but only once the
        // applications fragment exists.
        homeViewModel.loadingState.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                //更新图标
                if (loading && functionFragment != null) {
                    functionFragment.refreshIcon();
                }
            }
        });
        //同步菜单
        homeViewModel.refreshMenus();

        // Menu sync and group loading run on every init, whether or not a home menu exists.
        homeViewModel.loadMenuGroups();

        //获取最新的app版本信息
        BaseRequestDataThreadPool.getInstance().getVersion();

        // A launch image saved under MenuIcon overrides the layout's start logo.
        String path = FileUtils.getAppFilePath() + "/MenuIcon/launchimage.png";
        if (FileUtils.isFileExists(path)) {
            imgStartlog.setImageDrawable(Drawable.createFromPath(path));
        }

        // Registered here and unregistered in onDestroy. The receiver only acts on the
        // "return_login" action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("return_login");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);

        // Reads the type-0 menus from the table again and asks for the offline package version of
        // the first one.
        List<AppMenuInfo> appMenuInfos = AppMenuInfoTableOperation.getMenusByType(0);
        if (appMenuInfos.size() > 0) {
            BaseRequestDataThreadPool.getInstance().getOfflinePackageVersion(appMenuInfos.get(0).appId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets the status bar to colour 0, which is fully transparent, with content
        // laid out under it, then applies dark icons. It also reloads the web page and reruns the
        // update check, which answers through onUpdate or onNonUpdate.
        changeBarColor(0, true);
        StatusBarUtils.setDarkIcons(this, true);//将状态栏字体改成黑色
        if (cordovaWebviewFragment != null) {
            cordovaWebviewFragment.refreshH5();//刷新web页
        }
        AppUpdater.create()
                .checkUpdateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化底部按钮
     */
    private void initConfigBottomNavigation() {
        // Items are added in a fixed order: home (only when a type-0 menu exists), then
        // applications, then me.
        if (bottomNavigationView != null) {
            bottomNavigationView.setColoredBackgroundEnabled(true);//IconAnimation颜色动画效果
            bottomNavigationView.setTitleVisible(false);//去掉文本显示
            bottomNavigationView.setItemActiveColorWithoutColoredBackground(getResources().getColor(R.color.bottom_navigation_select_text_color));
        }
        int colorAccent = getResources().getColor(R.color.bottom_navigation_select_text_color);
        if (listBottomBarMenu != null && listBottomBarMenu.size() > 0) {
            AppMenuInfo menuInfo = listBottomBarMenu.get(0);
            BottomNavigationItem item;

            // The home icon comes from the app's offline package folder when its logo decodes. The
            // selected icon's name replaces each dot in appLogo with "_click", so "logo.png"
            // becomes "logo_clickpng". Without a decodable logo the bundled home drawables are
            // used.
            if (BitmapDrawable.createFromPath(FileUtils.getOfflinePackagePath() + menuInfo.appId
                    + "/" + menuInfo.appLogo) != null) {
                item = new BottomNavigationItem(menuInfo.appName, colorAccent,
                        BitmapDrawable.createFromPath(FileUtils.getOfflinePackagePath() + menuInfo.appId
                                + "/" + menuInfo.appLogo), "0",
                        BitmapDrawable.createFromPath(FileUtils.getOfflinePackagePath() + menuInfo.appId
                                + "/" + menuInfo.appLogo.replace(".", "_click")), false);
            } else {
                item = new BottomNavigationItem(menuInfo.appName, colorAccent, R.drawable.bottom_home, "0", R.drawable.bottom_home_blue, false);
            }
            bottomNavigationView.addItem(item);
        }

        BottomNavigationItem item = new BottomNavigationItem(getString(R.string.bottom_item_text_app), colorAccent, R.drawable.bottom_application, "0", R.drawable.bottom_application_blue, false);
        bottomNavigationView.addItem(item);

        item = new BottomNavigationItem(getString(R.string.bottom_item_text_me), colorAccent, R.drawable.bottom_me, "0", R.drawable.bottom_me_blue, false);
        bottomNavigationView.addItem(item);

        //底部标签：首页、应用、我的
        bottomNVTags = new String[]{listBottomBarMenu != null && listBottomBarMenu.size() > 0 ? listBottomBarMenu.get(0).appName : "",
                getString(R.string.bottom_item_text_app), getString(R.string.bottom_item_text_me)};

        bottomNavigationView.setOnBottomNavigationItemClickListener(this);
        //没有首页菜单时第一栏是应用
        switchFragment(R.id.fl_home, getFragment(listBottomBarMenu != null && listBottomBarMenu.size() > 0 ? 0 : 1));
        // Bar position 0 is highlighted in both cases, matching fragment 0 or, when there is no
        // home menu, fragment 1.
        bottomNavigationView.setCurrentItem(0);
    }

    /**
     * Reloads the type-0 menus from the table, then builds the bar from them. It is called once,
     * from init.
     */
    private void getBottomBarConfig() {
        listBottomBarMenu = AppMenuInfoTableOperation.getMenusByType(0);
        initConfigBottomNavigation();
    }

    @Override
    public void onNavigationItemClick(int index) {
        //刷新待办
        if (index == 0) {
            Intent intent = new Intent("todo_update");
            LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext()).sendBroadcast(intent);
        }
        // Without a home menu the bar has two items, so positions shift by one: position 0 opens
        // fragment 1 (applications) and position 1 opens fragment 2 (me).
        if (listBottomBarMenu != null && listBottomBarMenu.size() > 0) {
            switchFragment(R.id.fl_home, getFragment(index));
        } else {
            //没有首页菜单时栏目从应用开始
            switchFragment(R.id.fl_home, getFragment(index + 1));
        }
    }


    /**
     * 切换fragment
     */
    private void switchFragment(int id, Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A null or already-shown fragment leaves the begun transaction uncommitted and
        // mCurrentFragment unchanged.
        if (null == fragment || fragment == mCurrentFragment) {
            return;
        }
        if (mCurrentFragment != null) {
            // Hiding instead of removing keeps each fragment's view and state, such as the loaded
            // web page.
            transaction.hide(mCurrentFragment);
        }
        if (!fragment.isAdded()) {
            // The first show adds the fragment and records the transaction on the back stack.
            // commitAllowingStateLoss lets the switch go through even after the activity state was
            // saved.
            transaction.add(id, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            transaction.show(fragment).commitAllowingStateLoss();
        }

        mCurrentFragment = fragment;
    }

    /**
     * 获取Fragment实例
     */
    private Fragment getFragment(int position) {
        Fragment fragment = null;
        // Positions are 0 for the web home, 1 for applications and 2 for me. Any other value
        // returns null, which switchFragment ignores. Every request, first or repeated, logs a
        // tracking event.
        switch (position) {
            case 0:
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("打开首页");
                if (cordovaWebviewFragment == null) {
                    // Created with whatever mainIndexFileUrl holds at that moment. During init
                    // this happens before the offline path is set, so init later calls setUrlPath.
                    cordovaWebviewFragment = CordovaWebviewFragment.getInstance(mainIndexFileUrl);
                }

                // Registers this activity, a LoadingView, as the fragment's listener on every
                // request.
                cordovaWebviewFragment.setListener(this);
                fragment = cordovaWebviewFragment;
                break;
            case 1:
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("打开应用");
                if (functionFragment == null) {
                    functionFragment = new ApplicationsFragment();
                }
                fragment = functionFragment;
                break;
            case 2:
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("我");
                if (centerFragment == null) {
                    centerFragment = new CenterFragment();
                }
                fragment = centerFragment;
            default:
                break;
        }
        return fragment;
    }


    /**
     * 为指定栏目添加消息提示
     *
     * @param index 栏目下标
     * @param count 未读消息数
     */
    public void updateBottomMsgCount(int index, int count) {

        int colorAccent = getResources().getColor(R.color.bottom_navigation_select_text_color);
        // Rebuilds the whole item at the given position with the count as its badge text, so a
        // count of 3 gives "3". Only positions 0–2 produce an item.
        BottomNavigationItem item = null;
        if (index == 0) {
            item = new BottomNavigationItem(bottomNVTags[0], colorAccent, R.drawable.bottom_home, count + "", R.drawable.bottom_home_blue, false);
        } else if (index == 1) {
            item = new BottomNavigationItem(bottomNVTags[1], colorAccent, R.drawable.bottom_application, count + "", R.drawable.bottom_application, false);
        } else if (index == 2) {
            item = new BottomNavigationItem(bottomNVTags[2], colorAccent, R.drawable.bottom_me, count + "", R.drawable.bottom_me_blue, false);
        }
        bottomNavigationView.updateItem(item, index);
    }

    private void checkJpushIdFunc() {
        // Asks JPush for the registration ID only while the stored ID is still "none".
        if (UserBaseInfo.getInstance().getJPushId().equals("none")) {
            JPushInterface.getRegistrationID(BaseApplication.getInstance().getContext());
        }
    }

    /**
     * 显示隐藏底部导航栏
     *
     * @param flag 是否显示
     */
    public void showBottomView(boolean flag) {
        // Does nothing until the base context is set, or when the bar is not bound.
        if (mContext != null) {
            if (null != bottomNavigationView) {
                if (flag) {
                    bottomNavigationView.setVisibility(View.VISIBLE);
                } else {
                    bottomNavigationView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置系统状态栏颜色
     */
    public void setSystemBarColor(int r, int g, int b) {
        // Resets the window bar to transparent with content under it, then lets the web fragment
        // draw the colour; for example, (255, 255, 255) becomes Color.rgb 0xFFFFFFFF. Exceptions
        // from the fragment are only printed.
        changeBarColor(0, true);
        try {
            if (cordovaWebviewFragment != null)
                cordovaWebviewFragment.setStatusBarColor(Color.rgb(r, g, b));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeBarColor(@ColorInt int color, boolean isLightColor) {
        // setStatusBarColor needs API 21, so older devices keep their default bar.
        // setSystemUiVisibility replaces the whole flag set, so any flag set before this call is
        // cleared. isLightColor true adds LAYOUT_FULLSCREEN so content extends under the bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            if (isLightColor) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 下载首页离线包文件
     *
     * @param appId 应用id
     */
    private void downLoadOfflinePackage(String appId, String oldVersion, String downloadVersion, boolean isOffline) {
        // The request sends oldVersion as PackageVersion. downloadVersion is what gets recorded in
        // the menu table after a successful unzip.
        String url = BaseApplication.getInstance().getAddress() + "downloadPackage?AppId=" + appId + "&PackageVersion=" + oldVersion;
        String saveFolderPath = FileUtils.getOfflinePackagePath();
        // The zip is saved as <package path><appId>.zip, inside the same folder it is later
        // unzipped into.
        File offlinePackageFile = new File(saveFolderPath + appId + ".zip");

        String token = "Bearer " + UserBaseInfo.getInstance().getToken();
        // The task is keyed by url. save() persists it, and the listener is registered before
        // start().
        OkDownload
                .request(url, OkGo.<File>get(url))
                .fileName(offlinePackageFile.getName())
                .folder(offlinePackageFile.getParent())
                .save()
                // HomeRepository 以 url 为 tag 注册同一任务的监听，tag 相同会替换本监听
                .register(new DownloadListener("home_" + url) {
                    @Override
                    public void onStart(Progress progress) {
                        // A 10000 scale keeps two decimal places of the percentage.
                        numberProgressBar.setMax(10000);
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        // For example, a fraction of 0.4567 sets 4567 of 10000.
                        numberProgressBar.setProgress((int) (progress.fraction * 10000));
                    }

                    @Override
                    public void onError(Progress progress) {
                        LogUtils.error("file Faile", progress.fileName);
                        Throwable throwable = progress.exception;
                        if (throwable != null) {
                            // A failure is written to the server log only when it carries an
                            // exception.
                            BaseRequestDataThreadPool.getInstance().writeLog("DownloadFiles file 失败: "
                                    + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                        }
                        // The partial zip is deleted. For a first-time download (isOffline true)
                        // the home tab falls back to the menu's online URL when it has one. After
                        // an update failure the current page stays as it is.
                        offlinePackageFile.delete();
                        if (isOffline) {
                            if (cordovaWebviewFragment != null && !TextUtils.isEmpty(listBottomBarMenu.get(0).onlineUrl))
                                cordovaWebviewFragment.setUrlPath(listBottomBarMenu.get(0).onlineUrl, false);
                        }

                        // The task and its persisted record for this url are dropped, after an
                        // error as after a finish.
                        OkDownload.getInstance().removeTask(url);
                        DownloadManager.getInstance().delete(url);
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        // Only a name containing ".zip" is unzipped, into the package folder. A
                        // failed unzip leaves the zip file, the overlay and the menu status
                        // unchanged.
                        boolean isUnzipped = false;
                        // 解压
                        if (file.getName().contains(".zip")) {
                            try {
                                isUnzipped = ZipUtils.unzipFile(file.getPath(), file.getParent());
                            } catch (IOException e) {
                                LogUtils.log(e.toString());
                                e.printStackTrace();
                                isUnzipped = false;
                            }
                            if (isUnzipped) {
                                // The menu row is marked with status 1 and downloadVersion only
                                // after a successful unzip.
                                AppMenuInfoTableOperation.updateMenuStatus(appId, false, 1, downloadVersion);
                                rayMainLoading.setVisibility(View.GONE);
                                if (bottomNavigationView != null) {
                                    bottomNavigationView.setVisibility(View.VISIBLE);
                                }
                                offlinePackageFile.delete();
                                //重新加载
                                if (isOffline) {
                                    // Only a first-time download reloads, pointing the web
                                    // fragment at the freshly unzipped index.html. An update keeps
                                    // the page already shown.
                                    if (cordovaWebviewFragment != null) {
                                        File indexFile = new File(FileUtils.getOfflinePackagePath() + appId + "/index.html");
                                        cordovaWebviewFragment.setUrlPath(indexFile.getPath(), true);
                                    }
                                }
                            }
                        }
                        OkDownload.getInstance().removeTask(url);
                        DownloadManager.getInstance().delete(url);
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                })
                .start();

    }

    /**
     * Stored so that onActivityResult can pass activity results to this plugin.
     */
    public void setCordovaPlugin(CordovaPlugin cordovaPlugin) {
        mCordovaPlugin = cordovaPlugin;
    }

    @Override
    public void showLoading() {
        // Both loading callbacks hide the start logo. Only closeLoading also hides the download
        // overlay.
        imgStartlog.setVisibility(View.GONE);

    }

    /**
     * Takes a View visibility constant directly, unlike the boolean flag of showBottomView.
     */
    public void setBottomBarVisibility(int visibility) {
        bottomNavigationView.setVisibility(visibility);
    }

    @Override
    public void closeLoading() {
        imgStartlog.setVisibility(View.GONE);
        rayMainLoading.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The plugin sees the result before the base class handles it.
        if (mCordovaPlugin != null) {
            mCordovaPlugin.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing Back opens the launcher instead of finishing, so this activity and its
        // fragments stay alive. The key press itself still goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {

                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(homeIntent);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onUpdate(String apkUrl) {
        // The apk URL is stored in the user info before either branch runs.
        UserBaseInfo.getInstance().setUpdateAppStatus(apkUrl);
        // Below Android 8.0, or without the install-unknown-apps permission, AppUpdateUtils
        // handles the whole update. So the branch below runs only on 8.0+ with that permission
        // already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !getPackageManager().canRequestPackageInstalls()) {
            //8.0以下或未允许安装未知应用：由AppUpdateUtils下载，并在需要时申请权限后安装
            AppUpdateUtils.checkForUpdate(this);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                // Confirming starts the download behind a progress dialog out of 100.
                showDoubleButOneDialog("发现新版本，请升级到最新版本再使用", (dialog, which) -> {
                    showProgressDialog(100, "正在更新应用", false);
                    // Cuts OkDownload's core pool size to one thread before the apk download.
                    OkDownload.getInstance().getThreadPool().setCorePoolSize(1);
                    // Any leftover update.apk under the app's external files is deleted before
                    // downloading.
                    FileUtils.deleteFile(new File(mContext.getExternalFilesDir(null).getAbsolutePath() + "/app/update.apk").getPath());
                    AppUpdater.create()
                            .downloadApk(apkUrl, new DownloadListener(apkUrl) {
                                @Override
                                public void onStart(Progress progress) {

                                }

                                @Override
                                public void onProgress(Progress progress) {
                                    // Progress reaches the dialog only when progressBarListener is
                                    // set; for example, a fraction of 0.25 shows 25.
                                    if (null != progressBarListener) {
                                        progressBarListener.showSpeend(progress.speed);
                                        progressBarListener.onProgress((int) (progress.fraction * 100));
                                    }
                                }

                                @Override
                                public void onError(Progress progress) {
                                    // On error the dialog closes, the partial apk is deleted and
                                    // the task is dropped.
                                    closeDialog();
                                    new File(mContext.getExternalFilesDir(null).getAbsolutePath() + "/app/update.apk").delete();
                                    OkDownload.getInstance().removeTask(apkUrl);
                                }

                                @Override
                                public void onFinish(File file, Progress progress) {
                                    closeDialog();
                                    try {
                                        // Install failures are only printed, and the task is
                                        // removed either way.
                                        AppUpdater.create()
                                                .installApk(mContext);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    OkDownload.getInstance().removeTask(apkUrl);
                                }

                                @Override
                                public void onRemove(Progress progress) {

                                }
                            });
                });
            }
        }
    }

    @Override
    public void onNonUpdate() {
        // An empty status records that no update is pending.
        UserBaseInfo.getInstance().setUpdateAppStatus("");
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the intent's Message extra in a single-button dialog.
            if (intent.getAction().equals("return_login")) {
                String message = intent.getStringExtra("Message");
                showOneChooseDialog("提示", message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清除登陆信息并跳到登陆
                        UserBaseInfo.getInstance().clearUserData();

                        // Confirming clears the stored user data, opens login and closes every
                        // other activity, this one included.
                        LoginActivity.launch(HomeActivity.this);
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    }
                }, false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init. The receiver stays registered until destroy, so the
        // dialog can also appear while this screen is in the background.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);

    }

}
