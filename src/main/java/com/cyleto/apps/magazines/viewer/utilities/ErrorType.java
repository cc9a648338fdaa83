/*
 * Connection and location error conditions, including retry and enable-location cases.
 */
package com.cyleto.apps.magazines.viewer.utilities;

public enum ErrorType {
    NO_CONNECTION, RETRY_CONNECTION, NO_LOCATION, RETRY_LOCATION, ENABLE_LOCATION
}
