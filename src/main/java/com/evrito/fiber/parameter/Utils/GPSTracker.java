/*
 * The constructor records whether GPS or network location is on. Then, only if fine location is
 * granted, it registers this object for updates on each enabled provider and seeds location from
 * their last known fixes. Callers check canGetLocation, read getLatitude and getLongitude, and may
 * call showSettingsAlert when no provider is on. The first update received replaces the seed and
 * unregisters the listener, so the object stops tracking after one fix.
 */
package com.evrito.fiber.parameter.Utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Reads the device position from the GPS and network providers: the last known location at once,
 * then the first update, if location permission is granted.
 */
public class GPSTracker implements LocationListener {
    Context mContext;
    LocationManager locationManager;
    Location location;
    /**
     * Only tells whether a provider is switched on. It says nothing about permission or about a
     * fix having arrived.
     */
    boolean canGetLocation = false;

    public GPSTracker(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = isGPSEnable() || isNetworkEnabled;
        // Without fine location the object is still usable, but location stays null and both
        // getters return 0.0.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The GPS fix, when there is one, wins over the network one.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Asks for updates at most every 60000 ms and every 10 m of movement.
                // onLocationChanged removes the listener after the first update.
                locationManager.requestLocationUpdates(provider, 60000, 10, this);
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null) {
                    location = lastKnown;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public boolean isGPSEnable() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public double getLatitude() {
        // 0.0 stands for no fix, so a caller cannot tell it apart from a real position at latitude
        // 0.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // removeUpdates unregisters this listener from every provider it was added to, so a later
        // fix from the other provider is ignored.
        locationManager.removeUpdates(this);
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

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. canGetLocation is computed only in
                        // the constructor, so a new GPSTracker is needed to see the user's change.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
