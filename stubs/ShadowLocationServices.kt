// Stand-in for the phone's Google Play Services location provider: the last known GPS location, if permitted
package com.example.droneweather

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Any method other than getLastLocation fails the check, unlike the real client. That call returns
 * an already-completed task holding the LocationManager's last GPS fix, which may be null.
 */
@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient {
            val type = FusedLocationProviderClient::class.java
            return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
                check(method.name == "getLastLocation")
                if (listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION).none { activity.checkSelfPermission(it) == PERMISSION_GRANTED }) {
                    throw SecurityException("no location permission")
                }
                val manager = activity.getSystemService(LocationManager::class.java)!!
                Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
            } as FusedLocationProviderClient
        }
    }
}
