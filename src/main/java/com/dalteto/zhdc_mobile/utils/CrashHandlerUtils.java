/*
 * Replaces the process-wide uncaught exception handler when constructed and remembers the previous
 * one. On a crash it appends a timestamped line to the log file with the thread name, the last
 * activity set and the stack trace. It then passes the throwable on to the previous handler.
 */
package com.dalteto.zhdc_mobile.utils;

import android.app.Activity;

import com.dalteto.zhdc_mobile.base.Constant;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把崩溃写进应用日志文件（与 writeLog、意见反馈上传的是同一个文件），
 * 再交给原来的处理器。创建即生效。
 */
public class CrashHandlerUtils implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler;
    private WeakReference<Activity> mActivity;

    public CrashHandlerUtils() {
        // The previous handler must be read before this one is installed; otherwise
        // uncaughtException would call itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** 记下当前界面，崩溃日志里写明发生在哪个界面 */
    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            // The weak reference lets the activity be collected. Once it is, or if setActivity was
            // never called, the activity name is left out.
            Activity activity = mActivity == null ? null : mActivity.get();
            // 与 writeLog 相同的行格式：时间 + "------" + 内容
            String text = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).format(new Date()) + "------"
                    + "崩溃 [" + thread.getName() + "]"
                    + (activity == null ? "" : " " + activity.getClass().getSimpleName()) + ": " + trace + "\n";
            FileUtils.writeStringToFile(FileUtils.getBaseDir() + Constant.FileName.LOG_TEXT, text, true);
        } catch (Throwable ignored) {
            // 写日志失败也要交给原处理器
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
