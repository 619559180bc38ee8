// The launcher: runs MainActivity under Robolectric with the stand-ins and prints what the screen shows
package com.example.droneweather

import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.view.Choreographer
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * Runs MainActivity against a local WeatherServer, optionally with a stored GPS fix, and answers
 * its permission request as granted or denied. It then idles the main looper in 500 ms steps, for
 * up to 500 rounds, until flyStatus changes. Finally it returns every non-blank Text of the
 * Compose semantics tree. The reflective field resets reattach Compose's shared dispatcher to the
 * current Choreographer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class])
class StartApp {
    @Test
    fun start() = launch(System.getProperty("lat")?.toDouble(), System.getProperty("lon")?.toDouble(), System.getProperty("grant") != "no")
        .forEach(::println)

    companion object {
        fun launch(lat: Double?, lon: Double?, grant: Boolean): List<String> {
            val server = WeatherServer(File(System.getProperty("observations") ?: "stubs/observations.json"))
            System.setProperty("weather.url", server.url)
            System.setProperty("uv.url", server.url)
            val app = RuntimeEnvironment.getApplication()
            if (lat != null && lon != null) {
                val fix = Location(GPS_PROVIDER).apply { latitude = lat; longitude = lon }
                shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(GPS_PROVIDER, fix)
            }
            // Compose's one UI dispatcher outlives Robolectric's reset of the Choreographer and its queue
            val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            ReflectionHelpers.setField(ui, "choreographer", Choreographer.getInstance())
            ReflectionHelpers.setField(ui, "scheduledTrampolineDispatch", false)
            ReflectionHelpers.setField(ui, "scheduledFrameDispatch", false)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val initial = activity.flyStatus.value
            val asked = shadowOf(activity).lastRequestedPermission
            if (grant) shadowOf(app).grantPermissions(*asked.requestedPermissions)
            val answers = IntArray(asked.requestedPermissions.size) { if (grant) 0 else -1 }
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers)
            val looper = shadowOf(Looper.getMainLooper())
            for (round in 1..500) {
                looper.idleFor(Duration.ofMillis(500))
                if (activity.flyStatus.value != initial) break
                Thread.sleep(20)
            }
            looper.idleFor(Duration.ofMillis(500))
            server.stop()
            val compose = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
            return texts((compose.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
        }

        private fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }.filter { it.isNotBlank() } +
                node.children.flatMap(::texts)
    }
}
