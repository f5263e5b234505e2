/*
 * Tracks the latest network-provider location and formats it as a "longitude,latitude" string.
 * Until an update arrives, it falls back to the most accurate last-known fix among the enabled
 * providers.
 */
package com.garnenor.homeloader.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationTracker implements LocationListener {

    private LocationManager locationManager;
    private Location lastLocation;

    public LocationTracker(Context context) {
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // With a minimum time and distance of zero, every network fix replaces lastLocation.
        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    }

    private Location findBestLocation(LocationManager locationManager) {
        Location bestResult = null;
        List<String> matchingProviders = locationManager.getProviders(true);
        for (String provider: matchingProviders) {
            Location location = locationManager.getLastKnownLocation(provider);
            System.out.println(provider+"<--"+locationManager.isProviderEnabled(provider)+"--opop-->"+location);
            if (location != null) {
                // A smaller accuracy value means a tighter fix, so the lowest value wins; null
                // fixes are skipped, and the result is null if no enabled provider has one.
                if (bestResult == null || location.getAccuracy() < bestResult.getAccuracy()) {
                    bestResult = location;
                }
            }
        }
        return bestResult;
    }


    public String getLocationString() {
        if (lastLocation == null) {
            lastLocation = getCurrentLocation();
        }
        // A fallback fix stays cached in lastLocation. Longitude comes first: longitude 2.35 and
        // latitude 48.85 give "2.35,48.85", and with no fix at all the result is "0.0,0.0".
        return lastLocation == null ? "0.0,0.0" : (lastLocation.getLongitude() + "," + lastLocation.getLatitude());
    }

    public Location getCurrentLocation() {
        return findBestLocation(locationManager);
    }

    public void onLocationChanged(Location location) {
        this.lastLocation = location;
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
