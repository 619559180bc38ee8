// Stand-in for the weather and UV services: answers from the observation nearest to the requested point
package com.example.droneweather

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

/**
 * Listens on a random local port and answers each request from the stored observation nearest the
 * query's coordinates, ignoring all other parameters. Unknown paths or missing data get a 404.
 */
class WeatherServer(observations: File) {
    private val places = JSONArray(observations.readText()).let { a -> List(a.length()) { a.getJSONObject(it) } }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val query = exchange.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            fun nearest(lat: String, lon: String) = places.minByOrNull {
                val c = it.getJSONObject("coord")
                Math.hypot(c.getDouble("lat") - query[lat]!!.toDouble(), c.getDouble("lon") - query[lon]!!.toDouble())
            }
            val body = when (exchange.requestURI.path) {
                "/data/2.5/weather" -> nearest("lat", "lon")?.let { JSONObject(it.toString()).apply { remove("uvi") } }
                "/api/v1/uvi" -> nearest("latitude", "longitude")?.takeIf { it.has("uvi") }
                    ?.let { JSONObject().put("now", JSONObject().put("uvi", it.getDouble("uvi"))) }
                else -> null
            }?.toString()?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let(exchange.responseBody::write)
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
