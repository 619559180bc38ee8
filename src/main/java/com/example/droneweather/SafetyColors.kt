/*
 * Turns reading strings into band colors for the dashboard tiles, so that higher values fall in
 * later bands.
 */
package com.example.droneweather

import androidx.compose.ui.graphics.Color
import java.text.NumberFormat
import java.text.ParsePosition

// Wind in mph, in the digits of the default locale; what isn't a number is red: unknown weather never reads as safe
fun getWindColor(speed: String): Color {
    // parse with a ParsePosition reads the longest numeric prefix and returns null instead of
    // throwing; "12.5" falls in the second band, and "--" gives null.
    val mph = NumberFormat.getInstance().parse(speed, ParsePosition(0))?.toDouble() ?: return Color.Red
    return when {
        mph < 10 -> Color(0xFF4CAF50)
        mph < 15 -> Color(0xFFFFEB3B)
        mph < 20 -> Color(0xFFFF9800)
        else -> Color.Red
    }
}

// Precipitation per hour, read the same way
fun getPrecipColor(rate: String): Color {
    val perHour = NumberFormat.getInstance().parse(rate, ParsePosition(0))?.toDouble() ?: return Color.Red
    return when {
        // Zero or below is the first band; 0.5 is already in the third band.
        perHour <= 0 -> Color(0xFF4CAF50)
        perHour < 0.5 -> Color(0xFFFFEB3B)
        perHour < 2.5 -> Color(0xFFFF9800)
        else -> Color.Red
    }
}
