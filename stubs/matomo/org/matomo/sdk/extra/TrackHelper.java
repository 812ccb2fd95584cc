// Stand-in for the Matomo analytics SDK's fluent helper (org.matomo.sdk.extra.TrackHelper): builds
// screen views and the app-download event with Matomo's query parameter names.
package org.matomo.sdk.extra;

import android.content.Context;
import android.content.pm.PackageManager;

import org.matomo.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public Download download() {
        return new Download();
    }

    public static class Screen {
        private final String mPath;
        private String mTitle;

        Screen(String path) {
            mPath = path;
        }

        public Screen title(String title) {
            mTitle = title;
            return this;
        }

        public void with(Tracker tracker) {
            Map<String, String> event = new LinkedHashMap<>();
            event.put("url", mPath);
            if (mTitle != null) {
                event.put("action_name", mTitle);
            }
            tracker.track(event);
        }
    }

    /** The install of this app version, as "http://<package>:<versionCode>/". */
    public static class Download {
        /**
         * Each call records the event here, while the Matomo SDK tracks the download of an app
         * version only once and skips later calls.
         */
        public void with(Tracker tracker) {
            Context context = tracker.getMatomo().getContext();
            int versionCode = 0;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // the app's own package is always there
            }
            Map<String, String> event = new LinkedHashMap<>();
            event.put("url", "/application/downloaded");
            event.put("action_name", "application/downloaded");
            event.put("download", "http://" + context.getPackageName() + ":" + versionCode + "/");
            tracker.track(event);
        }
    }
}
