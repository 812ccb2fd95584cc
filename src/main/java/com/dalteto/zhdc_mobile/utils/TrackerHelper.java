package com.dalteto.zhdc_mobile.utils;

import com.dalteto.zhdc_mobile.base.BaseApplication;

import org.matomo.sdk.Tracker;
import org.matomo.sdk.extra.TrackHelper;

/**
 * Sends Matomo screen-view events through the tracker held by BaseApplication.
 */
public class TrackerHelper {

    private static TrackerHelper instance = null;

    /**
     * Lazily creates the shared instance on first use.
     */
    public static TrackerHelper getInstance() {
        if (null == instance) {
            synchronized (TrackerHelper.class) {
                instance = new TrackerHelper();
            }
        }
        return instance;
    }

    /**
     * Screen view track
     */
    public void trackHomePage() {
        // The tracker is fetched on every call, so each event goes to whatever tracker the
        // application holds at that moment.
        Tracker tracker = BaseApplication.getInstance().getTracker();

        // The screen path is what the analytics server groups views by; changing a path string
        // starts a separate series there.
        TrackHelper.track()
                .screen("/main")         // Required, e.g. "/BetaDemoActivity"
                .title("首页")       // optional, e.g. "Beta Demo Activity"
                .with(tracker);
    }

    /**
     * Screen view track
     */
    public void trackSystemSettings() {
        Tracker tracker = BaseApplication.getInstance().getTracker();

        TrackHelper.track()
                .screen("/systemSettings")         // Required, e.g. "/BetaDemoActivity"
                .title("系统设置")       // optional, e.g. "Beta Demo Activity"
                .with(tracker);
    }

    /**
     * Screen view track
     */
    public void trackLogin() {
        Tracker tracker = BaseApplication.getInstance().getTracker();

        TrackHelper.track()
                .screen("/login")         // Required, e.g. "/BetaDemoActivity"
                .title("登录")       // optional, e.g. "Beta Demo Activity"
                .with(tracker);
    }

    /**
     * Screen view track
     */
    public void trackApplication(String appName) {
        Tracker tracker = BaseApplication.getInstance().getTracker();
        // Every application shares this one path; only the title carries appName, so views are
        // told apart by title.
        TrackHelper.track()
                .screen("/applicaiton")         // Required, e.g. "/BetaDemoActivity"
                .title(appName)       // optional, e.g. "Beta Demo Activity"
                .with(tracker);
    }
}
