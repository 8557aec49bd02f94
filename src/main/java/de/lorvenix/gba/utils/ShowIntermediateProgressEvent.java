/*
 * Carries no data; the event type alone is the signal.
 */
package de.lorvenix.gba.utils;

public class ShowIntermediateProgressEvent {
}
