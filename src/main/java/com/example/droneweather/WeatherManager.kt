/*
 * Fetches current conditions for one coordinate from two HTTP services and flattens them into a
 * map of display-ready strings. The UV request runs first in its own try block, so its failure
 * leaves "N/A" without stopping the weather request. The weather response is parsed field by field
 * into local defaults, which are then packed into a sixteen-key map. Any exception in the weather
 * stage swaps in a fallback map with the same keys.
 */
package com.example.droneweather

import java.net.URL
import java.util.Locale
import java.util.Scanner
import org.json.JSONObject

/**
 * Default arguments are evaluated at each construction, so the weather.url and uv.url system
 * properties, when set, replace the public base URLs for that instance.
 */
class WeatherManager(
    private val apiKey: String = "YOUR_OPENWEATHERMAP_API_KEY",
    private val weatherUrl: String = System.getProperty("weather.url") ?: "https://api.openweathermap.org",
    private val uvUrl: String = System.getProperty("uv.url") ?: "https://currentuvindex.com"
) {

    /**
     * Exceptions from both requests are caught inside, so callers get a map rather than an
     * exception and must check for sentinels such as Error or N/A.
     */
    fun fetchWeatherData(lat: Double, lon: Double): Map<String, String> {

        // --- 1. FETCH UV INDEX (Independent Block) ---
        var uvIndex = "N/A"
        try {
            val uvUrlString = "$uvUrl/api/v1/uvi?latitude=$lat&longitude=$lon"
            val uvRawInput = URL(uvUrlString).openConnection().getInputStream()
            val uvScanner = Scanner(uvRawInput)
            // An empty body skips parsing, leaving uvIndex at N/A.
            if (uvScanner.hasNext()) {
                // Delimiting on the start-of-input anchor makes next() return the whole body as
                // one token; use closes the scanner afterwards.
                val uvResponse = uvScanner.useDelimiter("\\A").use { it.next() }
                val uvJson = JSONObject(uvResponse)
                val uviValue = uvJson.getJSONObject("now").getDouble("uvi")
                uvIndex = String.format("%.1f", uviValue)
            }
        } catch (e: Exception) {
            println("UV Fetch Error: ${e.message}")
        }

        // --- 2. FETCH WEATHER ---
        // default values..
        var speed = "Error"
        var gust = "Error"
        var deg = "0"
        var visibility = "Error"
        var temp = "Error"
        var conditionIcon = "01d"
        var condition = "800"
        var sunrise = "0"
        var sunset = "0"
        var desc = "unknown"
        var dewpoint = "Error"
        var feelslike = "Error"
        var preciptype = "NONE"
        var preciprate = "0.0"
        var cityName = "Unknown Location"

        var weatherMap: Map<String, String>
        try {
            val urlString = "$weatherUrl/data/2.5/weather?lat=$lat&lon=$lon&appid=$apiKey&units=imperial"
            val rawInput = URL(urlString).openConnection().getInputStream()
            val scanner = Scanner(rawInput)

            // With an empty body nothing throws, so the defaults above are returned as the normal
            // map.
            if (scanner.hasNext()) {
                val response = scanner.useDelimiter("\\A").use { it.next() }
                val rootJson = JSONObject(response)

                val wind = rootJson.getJSONObject("wind")
                speed = String.format("%.0f", wind.getDouble("speed"))
                // Gust and direction are optional in the response; when absent they become 0
                // instead of failing the fetch.
                gust = if (wind.has("gust")) String.format("%.0f", wind.getDouble("gust")) else "0"
                deg = if (wind.has("deg")) String.format("%.0f", wind.getDouble("deg")) else "0"

                val main = rootJson.getJSONObject("main")
                temp = String.format("%.0f", main.getDouble("temp"))
                feelslike = String.format("%.0f", main.getDouble("feels_like"))

                val visMeters = rootJson.optInt("visibility", 0)
                // Meters to miles: 10000 gives 6.21, shown as 6.2; a missing field gives 0.0.
                val visMiles = visMeters / 1609.34
                visibility = String.format("%.1f", visMiles)

                val weatherArray = rootJson.getJSONArray("weather")
                // Only the first condition entry is read; an empty array throws and leads to the
                // fallback map.
                val weatherObj = weatherArray.getJSONObject(0)
                condition = weatherObj.getString("id")
                desc = weatherObj.getString("description")
                conditionIcon = weatherObj.getString("icon")
                // Fails the fetch if the condition id is not numeric
                weatherObj.getInt("id")

                if(rootJson.has("rain")){
                val rainObj = rootJson.getJSONObject("rain")
                    // Prefers the three-hour amount, else scales the one-hour amount to three
                    // hours, so a 3h value of 1.5 gives a rate of 0.50; zero or absent amounts
                    // keep NONE.
                    val rain3h = rainObj.optDouble("3h", rainObj.optDouble("1h", 0.0) * 3)
                    if (rain3h > 0.0) {
                        preciptype = "RAIN"
                        preciprate = String.format("%.2f", rain3h / 3.0)

                    }
                }

                // Snow is checked after rain, so when both are reported, snow sets the type and
                // rate. Rate is the three-hour total per hour (0.9 gives 0.30), else the one-hour amount.
                if(rootJson.has("snow")){
                    val snowObj = rootJson.getJSONObject("snow")
                    val snow3h = snowObj.optDouble("3h", snowObj.optDouble("1h", 0.0) * 3)
                    if (snow3h > 0.0) {
                        preciptype = "SNOW"
                        preciprate = String.format("%.2f", snow3h / 3.0)

                    }
                }

                val humidity = main.getInt("humidity")
                val dewPointVal = String.format(Locale.ROOT, "%.0f", main.getDouble("temp")).toDouble() - ((100 - humidity) / 5.0)
                dewpoint = String.format("%.0f", dewPointVal)

                val sysObject = rootJson.getJSONObject("sys")
                // Double.toString prints values of ten million or more in E notation, so
                // epoch-sized timestamps arrive as text like 1.7E9 and must be parsed as doubles.
                sunrise = if (sysObject.has("sunrise")) sysObject.getDouble("sunrise").toString() else "0"
                sunset = if (sysObject.has("sunset")) sysObject.getDouble("sunset").toString() else "0"
                cityName = rootJson.optString("name", "Unknown Location")
            }

            weatherMap = mapOf(
                "speed" to speed,
                "gust" to gust,
                "deg" to deg,
                "temp" to temp,
                "visibility" to visibility,
                "condition" to condition,
                "desc" to desc,
                "dewpoint" to dewpoint,
                "sunrise" to sunrise,
                "sunset" to sunset,
                "conditionIcon" to conditionIcon,
                "uvi" to uvIndex,
                "feelslike" to feelslike,
                "preciptype" to preciptype,
                "preciprate" to preciprate,
                "city" to cityName
            )
        } catch (e: Exception) {
            // Fields parsed before the failure are discarded except feelslike and the
            // precipitation pair, which keep whatever was set; desc becomes Error rather than
            // unknown.
            weatherMap = mapOf("speed" to "Error",
                "gust" to "Error",
                "deg" to "0",
                "temp" to "Error",
                "visibility" to "Error",
                "condition" to "800",
                "desc" to "Error",
                "dewpoint" to "Error",
                "sunrise" to "0",
                "sunset" to "0",
                "conditionIcon" to "01d",
                "uvi" to uvIndex,
                "feelslike" to feelslike,
                "preciptype" to preciptype,
                "preciprate" to preciprate,
                "city" to "Unknown Location")
        }

        return weatherMap
    }
}
