/*
 * Runs WeatherManager against a local WeatherServer that serves stubs/observations.json, giving it
 * separate weather and UV URLs, and reads the chosen keys from the returned map.
 */
package com.example.droneweather

import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class WeatherManagerTest {
    private val server = WeatherServer(File("stubs/observations.json"))

    @After
    fun stop() = server.stop()

    /**
     * Keys are space-separated; a key missing from the map comes back as null.
     */
    private fun fetch(lat: Double, lon: Double, keys: String, weatherUrl: String = server.url) =
        WeatherManager("key", weatherUrl, server.url).fetchWeatherData(lat, lon).let { data -> keys.split(" ").map { data[it] } }

    @Test
    fun fullAnswerIsFormatted() = assertEquals(
        listOf("5", "7", "6.2", "58", "52", "clear sky", "1.7658993E9", "1.7659302E9", "3.2", "NONE", "Seattle"),
        fetch(47.6, -122.3, "speed gust visibility temp dewpoint desc sunrise sunset uvi preciptype city")
    )

    @Test
    fun snowWinsOverRainAndMissingUvLeavesNA() =
        assertEquals(listOf("SNOW", "0.30", "N/A", "8"), fetch(39.7, -105.0, "preciptype preciprate uvi speed"))

    @Test
    fun weatherFailureGivesErrorMap() =
        assertEquals(listOf("Error", "Error", "1.1"), fetch(41.9, -87.6, "speed desc uvi", "${server.url}/down"))

    @Test
    fun emptyBodyGivesDefaults() {
        val dir = Files.createTempDirectory("empty").toFile()
        File(dir, "data/2.5").mkdirs()
        File(dir, "data/2.5/weather").createNewFile()
        // A file: URL whose weather file is empty gives an empty body: speed is "Error", desc is
        // "unknown", and UV still comes from the server.
        assertEquals(listOf("Error", "unknown", "1.1"), fetch(41.9, -87.6, "speed desc uvi", dir.toURI().toString().trimEnd('/')))
    }
}
