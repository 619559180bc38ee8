package com.example.droneweather

import android.annotation.SuppressLint
import android.location.Location
import androidx.compose.runtime.MutableState
import com.google.android.gms.location.FusedLocationProviderClient
import kotlinx.coroutines.delay

// Retrieves the device's last known location with a 5-second timeout and permission check
@SuppressLint("MissingPermission")
suspend fun findLastLocation(
    fusedLocationClient: FusedLocationProviderClient,
    flyStatus: MutableState<String>
): Location? {
    var location: Location? = null
    try {
        fusedLocationClient.lastLocation.addOnSuccessListener { loc ->
            location = loc
        }
    } catch (e: SecurityException) {
        flyStatus.value = "Permission Revoked"
    }

    // Wait a bit for the task to complete since this isn't a standard suspend function
    var timeout = 0
    // Polls every 100 ms up to 50 times, about 5 seconds. A null location or revoked permission
    // still waits the full time.
    while (location == null && timeout < 50) {
        delay(100)
        timeout++
    }
    // Null means no fix arrived before the timeout.
    return location
}
