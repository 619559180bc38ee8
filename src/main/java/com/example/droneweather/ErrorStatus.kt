package com.example.droneweather

import androidx.compose.runtime.MutableState

// Shows an exception message in the fly status
fun showErrorStatus(
    e: Exception,
    flyStatus: MutableState<String>
) {
    // A null message shows as "Error: null".
    flyStatus.value = "Error: ${e.message}"
}
