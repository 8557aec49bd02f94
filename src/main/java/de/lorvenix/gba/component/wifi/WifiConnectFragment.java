/*
 * Empty GbaFragment subclass whose whole behaviour is inherited.
 */
package de.lorvenix.gba.component.wifi;

import de.lorvenix.gba.GbaFragment;

public class WifiConnectFragment extends GbaFragment {
}
