/*
 * A fragment with no code of its own besides a shared static location-listening flag and an empty
 * nested event class.
 */
package de.lorvenix.gba.component.itemtracker;

import de.lorvenix.gba.GbaFragment;

public class GoogleMapsBasedItemTrackerFragment extends GbaFragment {
    public static boolean listeningToLocationUpdates;

    public static class BackgroundLocationAccessGranted {
    }
}
