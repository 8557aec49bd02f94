/*
 * Declares nothing beyond what GbaFragment provides for registration and arguments.
 */
package de.lorvenix.gba.component.bonusbooklet;

import de.lorvenix.gba.GbaFragment;

public class BonusBookletFragment2 extends GbaFragment {
}
