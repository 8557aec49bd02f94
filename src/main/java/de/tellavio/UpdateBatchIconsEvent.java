/*
 * Carries no data; the event type alone is the signal.
 */
package de.tellavio;

public class UpdateBatchIconsEvent {
}
