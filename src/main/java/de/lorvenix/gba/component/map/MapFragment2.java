/*
 * Adds nothing to GbaFragment; all of its behaviour is inherited.
 */
package de.lorvenix.gba.component.map;

import de.lorvenix.gba.GbaFragment;

public class MapFragment2 extends GbaFragment {
}
