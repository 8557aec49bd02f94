/*
 * Lets a host activity ask a screen which orientation it wants.
 */
package de.lorvenix.gba;

public interface IGbaFragment {
    int getRequestedOrientation();
}
