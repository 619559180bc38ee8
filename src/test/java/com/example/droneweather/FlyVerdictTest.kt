/*
 * Calls applyWeatherData directly with hand-built maps and bare state holders, then reads back the
 * verdict and chosen fields, so no activity, location or network is involved.
 */
package com.example.droneweather

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

class FlyVerdictTest {
    /**
     * The holders follow applyWeatherData's parameter order: s[4] is temperature, s[8] UV, s[10]
     * and s[11] precipitation type and rate, s[13] the verdict, and s[14] the sun label.
     */
    private val s = List(17) { mutableStateOf("") }
    private val sunColor = mutableStateOf(Color.White)
    /**
     * This is the baseline, with no precipitation keys; tests add a key with +, which replaces an
     * existing one, or drop a key with -.
     */
    private val calm = mapOf("speed" to "5", "gust" to "7", "deg" to "200", "visibility" to "6.2", "temp" to "58")

    private fun verdict(data: Map<String, String>): String {
        applyWeatherData(
            data, "clear sky", "Seattle", s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10],
            s[11], s[12], s[13], mutableStateOf(Color.White), sunColor, s[14], s[15], s[16]
        )
        return s[13].value
    }

    @Test
    fun verdictFollowsWindAndPrecipitation() {
        assertEquals("✅ SAFE TO FLY", verdict(calm))
        assertEquals("⚠️ FLY WITH CAUTION", verdict(calm + ("speed" to "15")))
        assertEquals("❌ NOT SAFE TO FLY", verdict(calm + ("preciprate" to "2.50")))
        // A reading that is not a number must never count as calm.
        assertEquals("❌ NOT SAFE TO FLY", verdict(calm + ("speed" to "Error")))
    }

    @Test
    fun missingKeysShowErrorExceptUvAndPrecipitation() {
        verdict(calm - "temp")
        assertEquals(listOf("Error", "0", "NONE", "0.00"), listOf(s[4], s[8], s[10], s[11]).map { it.value })
    }

    @Test
    fun sunsetWithinHalfAnHourIsRed() {
        val now = System.currentTimeMillis() / 1000
        // The times are epoch seconds as strings: sunrise 30000 s ago and sunset 600 s ahead.
        verdict(calm + ("sunrise" to "${now - 30000}") + ("sunset" to "${now + 600}"))
        assertEquals("SUNSET", s[14].value)
        assertEquals(Color.Red, sunColor.value)
    }
}
