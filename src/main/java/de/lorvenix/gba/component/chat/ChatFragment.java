/*
 * Adds no code; its only behaviour comes from GbaFragment's lifecycle hooks.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.gba.GbaFragment;

public class ChatFragment extends GbaFragment {
}
