/*
 * Holds one labelled weather reading, its unit, text color and a dark default background.
 */
package com.example.droneweather

import androidx.compose.ui.graphics.Color

data class WeatherItem(
    val label: String,
    val value: String,
    val unit: String,
    val color: Color,
    val bgColor: Color = Color(0xFF1E1E1E)
)
