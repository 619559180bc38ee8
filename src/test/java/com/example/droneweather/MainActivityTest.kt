/*
 * Runs the app end to end under Robolectric. StartApp.launch places a GPS fix, serves the weather
 * from WeatherServer, and returns the screen's texts, with the verdict first.
 * ShadowLocationServices supplies the location client. The last two tests call findLastLocation
 * and showErrorStatus directly.
 */
package com.example.droneweather

import android.location.Location
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.LocationServices
import java.time.Duration
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class])
class MainActivityTest {
    @Test
    fun showsVerdictAndReadingsForTheLocation() {
        val screen = StartApp.launch(41.9, -87.6, true)
        assertEquals("❌ NOT SAFE TO FLY", screen[0])
        assertTrue(screen.containsAll(listOf("Chicago", "moderate rain (10d)", "23 mph", "RAIN", "1.50 mm/h")))
    }

    @Test
    @Config(qualifiers = "fa")
    fun persianDigitsKeepReadingsAndVerdict() =
        assertTrue(StartApp.launch(39.7, -105.0, true).containsAll(listOf("⚠️ FLY WITH CAUTION", "۳۰ °F")))

    @Test
    fun noFixShowsGpsNotFound() = assertEquals("GPS signal not found", StartApp.launch(null, null, true)[0])

    @Test
    fun refusedPermissionSaysSo() = assertEquals("Location permission denied", StartApp.launch(47.6, -122.3, false)[0])

    @Test
    fun revokedPermissionShowsRevoked() {
        // setup() runs onCreate, but no permission is granted, so the location client refuses.
        // location starts non-null, so the null in the assert proves that findLastLocation
        // returned.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var location: Location? = Location("unset")
        activity.lifecycleScope.launch {
            location = findLastLocation(LocationServices.getFusedLocationProviderClient(activity), activity.flyStatus)
        }
        // Runs the launched coroutine on the paused main looper and advances its clock six
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(listOf("Permission Revoked", null), listOf(activity.flyStatus.value, location))
    }

    @Test
    fun failureShowsErrorMessage() {
        val status = mutableStateOf("")
        showErrorStatus(IllegalStateException("no network"), status)
        assertEquals("Error: no network", status.value)
    }
}
