/*
 * GbaFragment subclass without its own members; all of its behaviour is inherited.
 */
package de.lorvenix.gba.component.gallery;

import de.lorvenix.gba.GbaFragment;

public class GalleryFragment2 extends GbaFragment {
}
