// Stand-in for Matomo's Tracker (org.matomo.sdk is not served by Maven Central): sends nothing,
// keeps the user id and the screen views given to it so a run can read them.
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    /** One {path, title} per screen view. */
    public final List<String[]> screenViews = new ArrayList<>();
    public String userId;

    /** Nothing is dispatched or cached: the views stay in {@link #screenViews}. */
    public void setDispatchInterval(long millis) {
    }

    public void setOfflineCacheAge(long millis) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
