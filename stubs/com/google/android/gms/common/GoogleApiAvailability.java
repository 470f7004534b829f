/*
 * Stand-in for Google Play services (a device service, not served here): the host always has
 * the stand-in services, so availability is SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Device unchecked, unlike Play services.
        return ConnectionResult.SUCCESS;
    }
}
