/*
 * Singleton that tracks live activities in creation order, closes them in various patterns and
 * counts how many are currently started. Every closing method goes through
 * removeActivity(Activity). That method drops the entry and calls finish unless the activity is
 * already finishing or only being recreated for a configuration change. The first addActivity also
 * registers lifecycle callbacks, which keep the started count that isAppForeground reports. All
 * public methods synchronize on the instance, and the callbacks lock the same object.
 */
package com.dalteto.zhdc_mobile.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理（单例），栈顶在列表末尾。BaseActivity 在 onCreate 加入、onDestroy 移除。
 */
public class ActivityStack {
    private static final ActivityStack sInstance = new ActivityStack();
    private final List<Activity> mActivities = new ArrayList<>();
    /** 已 onStart 未 onStop 的 Activity 个数 */
    private int mStartedCount;
    private boolean mCallbacksRegistered;

    public static ActivityStack getInstance() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // Registration happens once, so each start is counted only once. It happens in onCreate of
        // the first tracked activity, before that activity's onStart, so that start is counted
        // too.
        if (!mCallbacksRegistered) {
            // 第一次加入时注册，之后每个 Activity 的 onStart/onStop 都会计数
            mCallbacksRegistered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new StartedCounter());
        }
        if (!mActivities.contains(activity)) mActivities.add(activity);
    }

    /**
     * 移出栈，并在它还未结束时关闭它（配置变更引起的重建除外）
     */
    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
        // finish leads to onDestroy, where the activity removes itself again. Removing the entry
        // first, together with the isFinishing check, stops a second finish.
        if (!activity.isFinishing() && !activity.isChangingConfigurations()) activity.finish();
    }

    /** 移出并关闭该类最上面的实例 */
    public synchronized void removeActivity(Class<?> cls) {
        Activity activity = findLast(cls);
        if (activity != null) removeActivity(activity);
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity != null) removeActivity(activity);
    }

    public synchronized void finishActivity(Class<?> cls) {
        removeActivity(cls);
    }

    /** 关闭该类的所有实例 */
    public synchronized void finishActivities(Class<?> cls) {
        // Iterating over a copy keeps the loop valid while removeActivity shrinks mActivities. The
        // class match is exact, so subclasses are left open.
        for (Activity a : new ArrayList<>(mActivities)) {
            if (a.getClass() == cls) removeActivity(a);
        }
    }

    public synchronized void finishAll() {
        for (Activity a : new ArrayList<>(mActivities)) removeActivity(a);
    }

    /** 关闭除该类实例外的所有 Activity */
    public synchronized void finishAllExcept(Class<?> cls) {
        for (Activity a : new ArrayList<>(mActivities)) {
            if (a.getClass() != cls) removeActivity(a);
        }
    }

    public synchronized void finishCurrent() {
        if (!mActivities.isEmpty()) removeActivity(mActivities.get(mActivities.size() - 1));
    }

    /** 关闭该类最上面实例之上的所有 Activity，保留它本身 */
    public synchronized void popTo(Class<?> cls) {
        Activity target = findLast(cls);
        if (target == null) return;
        // Walks down from the top and stops at target. For example, with [A, B, C, D] and target
        // B, D then C are closed and A and B stay.
        for (int i = mActivities.size() - 1; i >= 0 && mActivities.get(i) != target; i--) {
            removeActivity(mActivities.get(i));
        }
    }

    /** 关闭 activity 之上的所有 Activity 及它本身 */
    public synchronized void popTo(Activity activity) {
        if (activity == null) return;
        int index = mActivities.indexOf(activity);
        // When activity is not in the list, index is -1, nothing above it is closed and only
        // activity itself is finished. For example, [A, B, C] with B closes C, then B.
        for (int i = mActivities.size() - 1; index >= 0 && i > index; i--) removeActivity(mActivities.get(i));
        removeActivity(activity);
    }

    public synchronized void backToActivity(Class<?> cls) {
        popTo(cls);
    }

    public synchronized void exitApp() {
        finishAll();
    }

    /** 应用是否有 Activity 处于可见（已 onStart 未 onStop）状态 */
    public synchronized boolean isAppForeground(Context context) {
        // Reads only the counter kept by StartedCounter: true while it is above zero.
        return mStartedCount > 0;
    }

    private Activity findLast(Class<?> cls) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            // Searching from the end returns the topmost instance of exactly that class.
            if (mActivities.get(i).getClass() == cls) return mActivities.get(i);
        }
        return null;
    }

    private class StartedCounter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (ActivityStack.this) {
                mStartedCount++;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (ActivityStack.this) {
                // The floor at zero keeps the count from going negative when stops outnumber the
                // starts that were seen.
                if (mStartedCount > 0) mStartedCount--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }
}
