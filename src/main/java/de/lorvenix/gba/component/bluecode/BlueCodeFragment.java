/*
 * An empty subclass that relies entirely on GbaFragment's inherited behaviour.
 */
package de.lorvenix.gba.component.bluecode;

import de.lorvenix.gba.GbaFragment;

public class BlueCodeFragment extends GbaFragment {
}
