/*
 * GbaFragment subclass with no fields or methods of its own.
 */
package de.lorvenix.gba.component.wikitude;

import de.lorvenix.gba.GbaFragment;

public class WikitudeARViewerPlaceHolder extends GbaFragment {
}
