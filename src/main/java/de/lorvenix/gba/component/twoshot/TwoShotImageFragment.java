/*
 * Declares no members; event handling and arguments come from GbaFragment.
 */
package de.lorvenix.gba.component.twoshot;

import de.lorvenix.gba.GbaFragment;

public class TwoShotImageFragment extends GbaFragment {
}
