/*
 * Placeholder states: missing or loading connection and location, no magazine, enable location.
 */
package com.cyleto.apps.magazines.viewer.utilities;

public enum PlaceholderState {
    NO_CONNECTION, CONNECTION_LOADING, NO_LOCATION, LOCATION_LOADING, NO_MAGAZINE, ENABLE_LOCATION
}
