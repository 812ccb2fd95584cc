// Stand-in for the Matomo analytics SDK's tracker settings (org.matomo.sdk.TrackerBuilder).
package org.matomo.sdk;

public class TrackerBuilder {

    private final String mApiUrl;
    private final int mSiteId;

    /**
     * Unlike Matomo, a malformed apiUrl is not rejected.
     */
    public TrackerBuilder(String apiUrl, int siteId) {
        mApiUrl = apiUrl;
        mSiteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(apiUrl, siteId);
    }

    public Tracker build(Matomo matomo) {
        return new Tracker(matomo, mApiUrl, mSiteId);
    }
}
