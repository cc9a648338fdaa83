/*
 * Scroll states: stopped, moving up, or moving down.
 */
package com.cyleto.apps.magazines.viewer.utilities;

public enum ScrollDirection {
    STOP, UP, DOWN
}
