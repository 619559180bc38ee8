package com.example.droneweather

import androidx.compose.runtime.MutableState

// Updates UI state to show a GPS timeout message
fun showGpsNotFoundStatus(
    flyStatus: MutableState<String>
) {
    // Replaces any verdict, and the other fields keep their previous values.
    flyStatus.value = "GPS signal not found"
}
