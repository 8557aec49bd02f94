/*
 * Empty subclass; event-bus registration and componentRef come from GbaFragment.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.gba.GbaFragment;

public class InteractiveListFragment extends GbaFragment {
}
