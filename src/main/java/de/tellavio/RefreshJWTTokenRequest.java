/*
 * Carries no data; the request type alone is the signal.
 */
package de.tellavio;

public class RefreshJWTTokenRequest {
}
