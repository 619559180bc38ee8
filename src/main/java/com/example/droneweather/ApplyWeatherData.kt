/*
 * Copies one weather reading from a string map into Compose state holders, falling back to "Error"
 * or neutral defaults for missing keys. It then turns the wind speed and precipitation rate it has
 * just stored into a three-level fly verdict and colour. Last, it picks whether to show sunrise or
 * sunset, with a colour warning near sunset, and stamps the local update time. Wind speed and rate
 * must be stored before the colour lookups, because those lookups read the state values back.
 */
package com.example.droneweather

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun applyWeatherData(
    data: Map<String, String>,
    desc: String,
    name: String,
    windSpeed: MutableState<String>,
    windGust: MutableState<String>,
    windDeg: MutableState<String>,
    visibility: MutableState<String>,
    mainTemp: MutableState<String>,
    cloudIcon: MutableState<String>,
    cloudDesc: MutableState<String>,
    dewPoint: MutableState<String>,
    uvIndex: MutableState<String>,
    feelsLike: MutableState<String>,
    precipType: MutableState<String>,
    precipRate: MutableState<String>,
    locationName: MutableState<String>,
    flyStatus: MutableState<String>,
    statusColor: MutableState<Color>,
    sunColor: MutableState<Color>,
    sunLabel: MutableState<String>,
    sunTime: MutableState<String>,
    lastUpdated: MutableState<String>
) {
    // Basics
    windSpeed.value = data["speed"] ?: "Error"
    windGust.value = data["gust"] ?: "Error"
    windDeg.value = data["deg"] ?: "Error"
    visibility.value = data["visibility"] ?: "Error"
    mainTemp.value = data["temp"] ?: "Error"

    // Description and Icon
    cloudIcon.value = data["conditionIcon"] ?: "Error"
    cloudDesc.value = desc
    dewPoint.value = data["dewpoint"] ?: "Error"

    uvIndex.value = data["uvi"] ?: "0"
    feelsLike.value = data["feelslike"] ?: "Error"

    // Precipitation and location
    precipType.value = data["preciptype"] ?: "NONE"
    precipRate.value = data["preciprate"] ?: "0.00"
    locationName.value = name

    // Safety Calculations
    val windColor = getWindColor(windSpeed.value)
    // Both colours come from the values already stored, so a missing key is classified from its
    // default text, not skipped.
    val precipColor = getPrecipColor(precipRate.value)

    // Determine Safety Flags
    val isUnsafe = (windColor == Color.Red || precipColor == Color.Red)
    val isCaution = (windColor == Color(0xFFFFEB3B) || windColor == Color(0xFFFF9800) || precipColor == Color(0xFFFFEB3B) || precipColor == Color(0xFFFF9800))

    // Red is tested before caution, so red in either input wins; for example, yellow wind with red
    // rain gives NOT SAFE.
    if (isUnsafe) {
        flyStatus.value = "❌ NOT SAFE TO FLY"
        statusColor.value = Color.Red
    } else if (isCaution) {
        flyStatus.value = "⚠️ FLY WITH CAUTION"
        statusColor.value = Color(0xFFFFEB3B)
    } else {
        flyStatus.value = "✅ SAFE TO FLY"
        statusColor.value = Color(0xFF4CAF50)
    }
    // Sunrise and Sunset

    // 1. Get current time in Seconds (Standard for Unix)
    val now = System.currentTimeMillis() / 1000

    // 2. Extract timestamps from data map
    val sunriseTimestamp = data["sunrise"]?.toDoubleOrNull() ?: 0.0
    // A missing or unreadable time becomes 0.0. With sunrise at 0.0, now is never below it, so the
    // when below never takes its first branch.
    val sunsetTimestamp = data["sunset"]?.toDoubleOrNull() ?: 0.0

    val formatter = SimpleDateFormat("hh:mm a", Locale.getDefault())
    // Both values are in seconds, so 1800 means 30 minutes; a sunset 1200 seconds away turns the
    // sun colour red.
    val timeToSunset = sunsetTimestamp - now

    // 3. Logic for the 30-minute warning color
    if (timeToSunset > 0 && timeToSunset < 1800) {
        // Less than 30 mins until sunset
        sunColor.value = Color.Red
    } else {
        // Default "Safe" color
        sunColor.value = Color(0xFF4CAF50)
    }
    // 4. Determine whether to show Sunrise or Sunset
    when {
        // The branches are tried in order; after sunset, the same sunriseTimestamp from this data
        // is shown again.
        now < sunriseTimestamp -> {
            sunLabel.value = "SUNRISE"
            sunTime.value = formatter.format(sunriseTimestamp * 1000) // Multiply by 1000 for MS
        }
        now < sunsetTimestamp -> {
            sunLabel.value = "SUNSET"
            sunTime.value = formatter.format(sunsetTimestamp * 1000)
        }
        else -> {
            // After sunset, show the sunrise time
            sunLabel.value = "SUNRISE"
            sunTime.value = formatter.format(sunriseTimestamp * 1000)
        }
    }
    // This stamp uses the device clock at the moment of applying, not any time carried in the
    // data.
    val updateFormatter = SimpleDateFormat("hh:mm:ss a", Locale.getDefault())
    lastUpdated.value = "Last updated: ${updateFormatter.format(Date())}"
}
