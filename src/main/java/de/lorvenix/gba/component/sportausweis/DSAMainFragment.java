/*
 * A GbaFragment subclass with an empty body, relying wholly on inheritance.
 */
package de.lorvenix.gba.component.sportausweis;

import de.lorvenix.gba.GbaFragment;

public class DSAMainFragment extends GbaFragment {
}
