/*
 * Shows a verdict on flying a drone and the weather readings for the phone's position. onCreate
 * draws Dashboard and then asks for fine and coarse location. A grant starts load, which takes the
 * last known location, fetches a string map on the IO dispatcher, and passes it with every state
 * holder to applyWeatherData. Dashboard reads each field as Compose state, so any write from load
 * or its error paths redraws the screen.
 */
package com.example.droneweather

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    /**
     * Public, which lets MainActivityTest and StartApp read it; StartApp waits for it to leave
     * this first value.
     */
    val flyStatus = mutableStateOf("Locating...")
    val statusColor = mutableStateOf(Color.White)
    val sunColor = mutableStateOf(Color.White)
    /**
     * "--" does not parse as a number, so the wind tiles are red until data arrives.
     */
    val windSpeed = mutableStateOf("--")
    val windGust = mutableStateOf("--")
    val windDeg = mutableStateOf("--")
    val visibility = mutableStateOf("--")
    val mainTemp = mutableStateOf("--")
    val cloudIcon = mutableStateOf("--")
    val cloudDesc = mutableStateOf("")
    val dewPoint = mutableStateOf("--")
    val uvIndex = mutableStateOf("--")
    val feelsLike = mutableStateOf("--")
    val precipType = mutableStateOf("--")
    val precipRate = mutableStateOf("--")
    val locationName = mutableStateOf("")
    val sunLabel = mutableStateOf("")
    val sunTime = mutableStateOf("")
    val lastUpdated = mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { Dashboard() }
        // The Activity Result API throws if register is called after the activity has started, so
        // this call belongs in onCreate. Either permission is enough, so a coarse-only grant still
        // loads, and an empty result map counts as denied.
        registerForActivityResult(RequestMultiplePermissions()) { granted ->
            if (true in granted.values) load() else flyStatus.value = "Location permission denied"
        }.launch(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION))
    }

    /**
     * lifecycleScope runs on the main thread and is cancelled when the activity is destroyed, so
     * state writes stay on the UI thread.
     */
    private fun load() = lifecycleScope.launch {
        try {
            val client = LocationServices.getFusedLocationProviderClient(this@MainActivity)
            // With no last location, no weather is fetched, and the test expects "GPS signal not
            // found".
            val location = findLastLocation(client, flyStatus) ?: return@launch showGpsNotFoundStatus(flyStatus)
            // The fetch blocks, so it runs on IO; per WeatherManagerTest, a failed request gives
            // "Error" values rather than an exception.
            val data = withContext(Dispatchers.IO) {
                WeatherManager().fetchWeatherData(location.latitude, location.longitude)
            }
            applyWeatherData(
                data, data["desc"].orEmpty(), data["city"].orEmpty(), windSpeed, windGust, windDeg, visibility,
                mainTemp, cloudIcon, cloudDesc, dewPoint, uvIndex, feelsLike, precipType, precipRate,
                locationName, flyStatus, statusColor, sunColor, sunLabel, sunTime, lastUpdated
            )
        } catch (e: Exception) {
            // An exception thrown while locating or fetching becomes "Error: " followed by its
            // message, as failureShowsErrorMessage checks.
            showErrorStatus(e, flyStatus)
        }
    }

    /**
     * Each .value read subscribes this composable to that state, so a write from load recomposes
     * it; the column scrolls because the tiles can exceed the screen.
     */
    @Composable
    private fun Dashboard() = Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        BasicText(flyStatus.value, style = TextStyle(statusColor.value, 24.sp))
        BasicText(locationName.value, style = TextStyle(Color.White))
        BasicText("${cloudDesc.value} (${cloudIcon.value})", style = TextStyle(Color.White))
        BasicText("${sunLabel.value} ${sunTime.value}", style = TextStyle(sunColor.value))
        listOf(
            WeatherItem("Wind", windSpeed.value, "mph", getWindColor(windSpeed.value)),
            WeatherItem("Gusts", windGust.value, "mph", getWindColor(windGust.value)),
            WeatherItem("Direction", windDeg.value, "°", Color.White),
            WeatherItem("Visibility", visibility.value, "mi", Color.White),
            WeatherItem("Temperature", mainTemp.value, "°F", Color.White),
            WeatherItem("Feels like", feelsLike.value, "°F", Color.White),
            WeatherItem("Dew point", dewPoint.value, "°F", Color.White),
            WeatherItem("UV index", uvIndex.value, "", Color.White),
            WeatherItem("Precipitation", precipType.value, "", Color.White),
            WeatherItem("Rate", precipRate.value, "mm/h", getPrecipColor(precipRate.value))
        ).forEach {
            // The padding before background leaves an 8 dp gap outside the colored box, and the
            // padding after it insets the text.
            Column(Modifier.padding(top = 8.dp).background(it.bgColor).padding(8.dp)) {
                BasicText(it.label, style = TextStyle(Color.LightGray))
                // trim drops the trailing space of unitless readings, so a UV reading shows "3.2"
                // while wind shows "23 mph".
                BasicText("${it.value} ${it.unit}".trim(), style = TextStyle(it.color, 18.sp))
            }
        }
        BasicText(lastUpdated.value, style = TextStyle(Color.Gray))
    }
}
