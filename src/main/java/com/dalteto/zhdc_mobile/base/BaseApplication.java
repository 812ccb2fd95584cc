/*
 * Holds process-wide state: a static instance and context, the cached server address, the last
 * network state, a Matomo tracker, and the menu and event-rule lists. onCreate always applies the
 * collection-auth flag from the privacy-consent setting. Only in the main process does it go on to
 * run initX. If consent already exists, initX runs at once; otherwise a timer checks every second
 * until consent appears. initX sets up crash reporting, OkGo, screen density, language, a
 * connectivity receiver, Matomo tracking and a keep-alive foreground notification.
 */
package com.dalteto.zhdc_mobile.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.activity.main.StartActivity;
import com.dalteto.zhdc_mobile.entity.ProjectDataInfo;
import com.dalteto.zhdc_mobile.entity.UserEventRules;
import com.dalteto.zhdc_mobile.service.NetworkBroadcastReceiver;
import com.dalteto.zhdc_mobile.utils.CrashHandlerUtils;
import com.dalteto.zhdc_mobile.utils.DensityUtils;
import com.dalteto.zhdc_mobile.utils.SpUtils;
import com.dalteto.zhdc_mobile.callback.NetStateListener;
import com.dalteto.zhdc_mobile.utils.StatusBarUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.tencent.bugly.crashreport.CrashReport;
import com.xuexiang.keeplive.KeepLive;
import com.xuexiang.keeplive.config.ForegroundNotification;
import com.xuexiang.keeplive.config.ForegroundNotificationClickListener;
import com.xuexiang.keeplive.config.KeepLiveService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.TrackHelper;

@SuppressLint("LogNotTimber")
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";
    private static BaseApplication instance;
    /**
     * Cached server address; an empty value means getAddress has not resolved it yet.
     */
    private static String baseUrl = "";
    private static Context context;
    public CrashHandlerUtils crashHandlerUtils;
    private NetworkBroadcastReceiver receiver;

    /**
     * Stays at its default until NetworkBroadcastReceiver, which is only registered in initX,
     * reports a change.
     */
    private int networkState;

    private Tracker tracker;
    private List<UserEventRules> userEventRules = new ArrayList<>();

    public static BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public static String getAddress() {
        // Resolved once, then cached. A base URL from UserBaseInfo wins; otherwise the stored
        // "server_url" preference is used, with a built-in default. Later changes in UserBaseInfo
        // go unseen until setAddress replaces the cache.
        if (TextUtils.isEmpty(baseUrl)) {
            if (TextUtils.isEmpty(UserBaseInfo.getInstance().getBaseUrl()))
                baseUrl = SpUtils.getStringOrDefault(getInstance().getContext(), "server_url", "https://api.example/b/app/");
            else
                baseUrl = UserBaseInfo.getInstance().getBaseUrl();
        }
        return baseUrl;
    }

    public void setAddress(String address) {
        // Changes only the in-memory cache used by getAddress; nothing is written to preferences
        // here.
        baseUrl = address;
    }

    /**
     *Android 判断应用是否在前台显示:存活APP
     */
    public static int isAppAlive(Context context, String packageName) {
        //判断前台显示或者后台显示
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns 1 when the top task belongs to packageName, 2 when another of the first 20 tasks
        // does, and 0 when none does (also when no task is running).
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(20);
        if (!list.isEmpty() && list.get(0).topActivity.getPackageName().equals(packageName)) {
            //前台显示
            return 1;
        } else {
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getPackageName().equals(packageName)) {
                    //后台显示
                    return 2;
                }
            }
        }
        return 0;
    }
    /**
     * Finds this process's name by matching its pid among the running processes. Returns null when
     * the list is unavailable or no entry matches.
     */
    private String getProcessName(Context cxt) {
        ActivityManager am = (ActivityManager)cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                if (procInfo.processName != null) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("NeneLog", "BaseApplication onCreate: "+getProcessName(this));
        // instance and context are set first, so the getInstance and getContext calls later in
        // this method and in initX see this object.
        instance = this;
        context = getApplicationContext();
        crashHandlerUtils = new CrashHandlerUtils();

        // Runs in every process, before the main-process check, with the current consent flag.
        JCollectionAuth.setAuth(getInstance(), UserBaseInfo.getInstance().getIsAgessPrivacy());

        //避免重复初始化
        if (!getPackageName().equals(getProcessName(this))) {
            return;
        }

        if (!UserBaseInfo.getInstance().getIsAgessPrivacy()) {  //之前未同意隐私政策
            Log.d("NeneLog", "上架版本，需经过隐私政策批准");
            //等待同意后再初始化
            Handler shopVersionWaitPrivacyAgreeHandler = new Handler();
            // After a one-second delay the task runs every second on the timer's own thread. When
            // consent appears, both the task and the timer are cancelled and initX runs once on
            // that background thread.
            Timer shopVersionWaitPrivacyAgreeLoopTimer = new Timer();
            shopVersionWaitPrivacyAgreeLoopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (UserBaseInfo.getInstance().getIsAgessPrivacy()) {
                        this.cancel();
                        shopVersionWaitPrivacyAgreeLoopTimer.cancel();
                        Log.d("NeneLog", "用户同意隐私政策，开始初始化");
                        initX();
                    } else {
                        Log.d("NeneLog", "用户未同意隐私政策，等待同意");
                    }
                }
            }, 1000, 1000);
        } else {    //已同意隐私政策
            Log.d("NeneLog", "上架版本，用户已同意隐私政策，直接初始化");
            initX();
        }
    }

    private void initX() {
        // Runs once per process in normal flow. The receiver block is guarded by a null check, so
        // a second call would not register it again.
        Log.d("NeneLog", "正式初始化");
        //初始化bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //OkGo调用，
        OkGo.getInstance().init(this)               //必须调用初始化
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1)     //设置缓存时间，默认永不过期
                .setRetryCount(3);
        //屏幕适配调用
        DensityUtils.setDensity(getContext(), 360);

        // A true language flag is saved back as true; otherwise the value from
        // StatusBarUtils.getLanguageFlag is stored.
        if (UserBaseInfo.getInstance().getLanguage()) {
            UserBaseInfo.getInstance().saveLanguage(true);
        } else {
            UserBaseInfo.getInstance().saveLanguage(StatusBarUtils.getLanguageFlag(getApplicationContext()));
        }

        if (receiver == null) {
            receiver = new NetworkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, filter);
            receiver.setNetEvent(new NetStateListener() {
                @Override
                public void onNetStateChange(int netWorkState) {
                    networkState = netWorkState;
                }
            });
        }

        //初始化matomo SDK
        TrackHelper.track().download().with(getTracker());

        initKeepLive();
    }

    /**
     * Synchronized lazy creation, so concurrent callers all share one tracker built on the first
     * call.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            TrackerBuilder builder = TrackerBuilder.createDefault("https://matomo.example/", 2);
            tracker = builder.build(Matomo.getInstance(this));
        }
        return tracker;
    }

    public Context getContext() {
        return context;
    }

    public boolean isNetConnect() {
        // True only for the mobile and Wi-Fi types; NETWORK_NONE and every other code give false.
        if (networkState == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else if (networkState == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (networkState == Constant.NETWORK_NONE) {
            return false;
        }
        return false;
    }

    public int getNetworkStateCode() {  //返回网络状态码
        return networkState;
    }

    private List<ProjectDataInfo> listCommonlyMenu = new ArrayList<>();

    public List<ProjectDataInfo> getListCommonlyMenu() {
        return listCommonlyMenu;
    }

    public void setListCommonlyMenu(List<ProjectDataInfo> listCommonlyMenu) {
        // Replacing the list also sends a local broadcast so listeners refresh. The getter returns
        // this same list object.
        this.listCommonlyMenu = listCommonlyMenu;
        Intent intent = new Intent(Constant.Broadcast.REFRESH_SALES_FUNCTION_VIEW);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public List<UserEventRules> getEventRules() {
        return userEventRules;
    }

    public void setEventRules(List<UserEventRules> userEventRules) {
        this.userEventRules = userEventRules;
    }

    /**
     * 初始化保活
     */
    private void initKeepLive() {
        //开启保活的通知栏设置
        ForegroundNotification mNotification = new ForegroundNotification("示例移动服务", "将在后台持续接收推送消息", R.mipmap.ic_background_running, new ForegroundNotificationClickListener() {
            @Override
            public void onNotificationClick(Context context, Intent intent) {
                boolean isLogin = !TextUtils.isEmpty(UserBaseInfo.getInstance().getToken());
                if (isAppAlive(context, getPackageName()) != 0) {
                    //进程存活
                    Log.d("NeneLog", "进程存活");
                    Bundle bundle = new Bundle();
                    Intent mainIntent;
                    if (isLogin) {
                        mainIntent = new Intent(context, HomeActivity.class);
                    } else {
                        mainIntent = new Intent(context, StartActivity.class);
                    }
                    // FLAG_ACTIVITY_NEW_TASK is required because the click arrives with a context
                    // that need not be an activity.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent, bundle);
                } else {
                    //调起主界面
                    Log.d("NeneLog", "进程不存活");
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(BaseApplication.this.getPackageName());
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }).setIsShow(true);

        // Starts keep-alive in ROGUE mode with the notification above; both service callbacks are
        // empty.
        KeepLive.startWork(this, KeepLive.RunMode.ROGUE, mNotification, new KeepLiveService() {
            @Override
            public void onWorking() {

            }

            @Override
            public void onStop() {

            }
        });
    }
}
