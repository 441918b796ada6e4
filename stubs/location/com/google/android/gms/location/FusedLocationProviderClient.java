/*
 * Stand-in for Google Play services' FusedLocationProviderClient (play-services-location; Google
 * Play services is not on these machines). Positions come from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers positions to callbacks: each request listens to the LocationManager's enabled GPS and
 * network providers (the fused one when neither is on) and passes each new position on.
 */
public class FusedLocationProviderClient {
    private final Context context;
    /** Process-wide, as in the Play services process: any client can remove a callback. */
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Starts (or, for the same callback, restarts) updates, delivered on the looper (the main
     * one when null). Fails with a SecurityException without a location permission.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
            Looper looper) {
        removeLocationUpdates(callback);
        LocationManager manager = manager();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onLocationChanged(List<Location> locations) {
                callback.onLocationResult(LocationResult.create(locations));
            }
        };
        Looper target = looper != null ? looper : Looper.getMainLooper();
        try {
            boolean any = false;
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    // Each enabled provider reports on its own, so GPS and network positions
                    // arrive interleaved rather than fused as in Play services.
                    manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, target);
                    any = true;
                }
            }
            if (!any && manager.getAllProviders().contains(LocationManager.FUSED_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, request.getFastestInterval(), 0f,
                        listener, target);
            }
        } catch (SecurityException e) {
            manager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    /** Stops the updates of that callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            manager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
