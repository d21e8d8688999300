/*
 * Reports network connectivity and the device's last known position. The constructor looks for a
 * fix once, taking the first non-null last-known location among the enabled providers.
 * isLocationAvailable tells whether one was found, and getLatitude and getLongitude may only be
 * called when it returns true.
 */
package com.garnomex.velsalor;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, and where it last knew itself to be.
 */
public class LocationService {
	private Location location = null;

	public LocationService(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				// Providers are tried in the order getProviders lists them; once one gives a fix,
				// later ones are not asked.
				if (location == null) {
					location = locationManager.getLastKnownLocation(provider);
				}
			}
		} catch (SecurityException e) {
			// Without location permission, location stays null and isLocationAvailable returns
			// false.
			DebugLog.log("LocationService", "No location permission: " + e.getMessage());
		}
	}

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public boolean isLocationAvailable() {
		return location != null;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
