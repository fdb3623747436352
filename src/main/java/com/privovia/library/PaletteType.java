/*
 * Swatch families that ImageFragment can prefer for its background colour.
 */
package com.privovia.library;

public enum PaletteType {
    VIBRANT, LIGHT_VIBRANT, DARK_VIBRANT, MUTED, LIGHT_MUTED, DARK_MUTED
}
