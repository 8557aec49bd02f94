/*
 * Empty class with no fields or methods; it carries no data.
 */
package de.lorvenix.portal.dto;

public class Barcodes {
}
