/*
 * Replaces two Play services calls so the app finds the services present and its security provider
 * installed. The install shadow calls the listener's success method at once, before returning, so
 * code waiting on it goes on in the same call and never sees a failure.
 */
package com.lorlazo.app;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part that Robolectric lacks: the Play services app is present and its security
 * provider installs.
 */
public class DeviceShadows {

    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(ProviderInstaller.class)
    public static class ProviderInstalls {
        @Implementation
        protected static void installIfNeededAsync(Context context, ProviderInstaller.ProviderInstallListener listener) {
            listener.onProviderInstalled();
        }
    }
}
