/*
 * Adds no members; the event-bus and argument handling all come from GbaFragment.
 */
package de.lorvenix.gba.component;

import de.lorvenix.gba.GbaFragment;

public class RecommendationFragment extends GbaFragment {
}
