// Stand-in for Matomo's TrackHelper (org.matomo.sdk is not served by Maven Central): screen views
// are recorded in the stand-in Tracker.
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

public class TrackHelper {
    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public static class Screen {
        private final String path;
        private String title;

        Screen(String path) {
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        public void with(Tracker tracker) {
            tracker.screenViews.add(new String[] {path, title});
        }
    }
}
