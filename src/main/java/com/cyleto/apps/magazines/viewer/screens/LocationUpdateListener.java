/*
 * Turns a network fix into an early wake-up of HomeFragment's handler. Only onLocationChanged
 * acts; the provider callbacks are empty, and the location itself is never read.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listens for the network location requested by HomeFragment.requestLocation. A location hands the
 * pending timeout message (1) to the handler at once, so MagazineHandler starts the country lookup
 * without waiting the 3 seconds.
 */
class LocationUpdateListener implements LocationListener {

    final HomeFragment home;

    LocationUpdateListener(final HomeFragment home) {
        this.home = home;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing the delayed message first leaves a single message 1 queued, so the handler does
        // not run the lookup again when the 3 seconds end.
        home.handler.removeMessages(1);
        home.handler.sendEmptyMessage(1);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
