/*
 * Empty GbaFragment subclass with only the inherited event handling and the componentRef argument.
 */
package de.lorvenix.gba.component;

import de.lorvenix.gba.GbaFragment;

public class PushHistoryFragment extends GbaFragment {
}
