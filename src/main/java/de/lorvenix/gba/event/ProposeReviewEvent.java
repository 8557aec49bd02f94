/*
 * Event type without fields; posting it is the whole signal.
 */
package de.lorvenix.gba.event;

public class ProposeReviewEvent {
}
