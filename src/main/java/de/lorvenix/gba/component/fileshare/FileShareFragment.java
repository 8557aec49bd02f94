/*
 * Contains no code beyond what it inherits from GbaFragment.
 */
package de.lorvenix.gba.component.fileshare;

import de.lorvenix.gba.GbaFragment;

public class FileShareFragment extends GbaFragment {
}
