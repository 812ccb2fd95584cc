// Stand-in for the Matomo analytics SDK's tracker (org.matomo.sdk.Tracker). The analytics server
// is not reached: each tracked event (its Matomo query parameters) is recorded in a list instead.
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Matomo mMatomo;
    private final String mApiUrl;
    private final int mSiteId;
    private final List<Map<String, String>> mTracked = new ArrayList<>();

    Tracker(Matomo matomo, String apiUrl, int siteId) {
        mMatomo = matomo;
        mApiUrl = apiUrl;
        mSiteId = siteId;
    }

    public Matomo getMatomo() {
        return mMatomo;
    }

    public String getAPIUrl() {
        return mApiUrl;
    }

    public int getSiteId() {
        return mSiteId;
    }

    public synchronized void track(Map<String, String> event) {
        mTracked.add(event);
    }

    /** What was tracked, oldest first (not in the real SDK). */
    public synchronized List<Map<String, String>> getTrackedEvents() {
        return new ArrayList<>(mTracked);
    }
}
