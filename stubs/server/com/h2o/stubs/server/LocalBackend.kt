// Stands in for the h2o REST backend (the PHP endpoints that api_services/ApiService.kt calls),
// which can't be had here: a small HTTP server on loopback with the data kept in memory. It is
// compiled with the tests, not with the app.
package com.h2o.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/** An error answer: JSON {"status":"error","message":…} with this HTTP code. */
class ApiError(val code: Int, message: String) : Exception(message)

/**
 * One request as the endpoints see it: query, JSON or multipart body, and the signed-in user,
 * which [userId] checks through the `Authorization: Bearer` header.
 */
class Call(private val exchange: HttpExchange, private val store: BackendStore) {
    private val bodyBytes: ByteArray by lazy { exchange.requestBody.readBytes() }

    val query: Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to
                URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    val json: JsonObject by lazy {
        try {
            JsonParser.parseString(String(bodyBytes, Charsets.UTF_8)).asJsonObject
        } catch (_: Exception) {
            throw ApiError(400, "The body must be a JSON object")
        }
    }

    /** Multipart form parts by name: (file name or null, content). */
    val form: Map<String, Pair<String?, String>> by lazy {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            .substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) throw ApiError(400, "Expected a multipart form")
        // ISO-8859-1 maps bytes to chars one to one, so the split keeps the bytes intact.
        String(bodyBytes, Charsets.ISO_8859_1).split("--$boundary").drop(1)
            .filter { !it.startsWith("--") }
            .associate { raw ->
                val headers = raw.substringBefore("\r\n\r\n")
                val content = raw.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val name = NAME.find(headers)?.groupValues?.get(1).orEmpty()
                name to (FILE_NAME.find(headers)?.groupValues?.get(1) to
                    String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
            }
    }

    val userId: Int by lazy {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        store.sessionUser(token) ?: throw ApiError(401, "Missing or expired token")
    }

    private companion object {
        val NAME = Regex(";\\s*name=\"([^\"]*)\"")
        val FILE_NAME = Regex(";\\s*filename=\"([^\"]*)\"")
    }
}

/**
 * The server: routes each ApiService path to its [BackendStore] endpoint and writes the answer as
 * JSON. Requests are handled one at a time on the server's thread, so the store needs no locks.
 */
class LocalBackend private constructor(private val server: HttpServer) {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://$HOST:$port"

    fun stop() = server.stop(0)

    companion object {
        private const val TAG = "LocalBackend"
        private const val HOST = "127.0.0.1"

        /** The setting read by [main]: the port to listen on. */
        const val PORT_PROPERTY = "h2o.server.port"

        /** The app's setting for its backend address (read by RetrofitClient). */
        const val BASE_URL_PROPERTY = "h2o.api.baseUrl"

        private val gson = Gson()

        /** Starts a server on 127.0.0.1; port 0 takes a free one ([port] tells which). */
        fun start(port: Int = 0): LocalBackend {
            val store = BackendStore()
            val routes = store.routes()
            val server = HttpServer.create(InetSocketAddress(HOST, port), 0)
            server.createContext("/") { exchange -> answer(exchange, store, routes) }
            server.start()
            return LocalBackend(server)
        }

        /**
         * For tests: RetrofitClient reads its base URL once, so all tests of a JVM share one
         * server. The first call starts it on a free port and points the app's setting at it;
         * later calls (and a setting already given) keep that address.
         */
        @Synchronized
        fun startForApp(): String =
            System.getProperty(BASE_URL_PROPERTY)
                ?: start().baseUrl.also { System.setProperty(BASE_URL_PROPERTY, it) }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start(System.getProperty(PORT_PROPERTY)?.toInt() ?: 8080)
            println("$TAG: serving on ${backend.baseUrl}; run the app with -D$BASE_URL_PROPERTY=${backend.baseUrl}")
            Thread.currentThread().join()
        }

        private fun answer(exchange: HttpExchange, store: BackendStore, routes: Map<String, Route>) {
            val (code, body) = try {
                val route = routes[exchange.requestURI.path] ?: throw ApiError(404, "No such endpoint")
                if (exchange.requestMethod != route.method) {
                    throw ApiError(405, "${exchange.requestURI.path} takes ${route.method}")
                }
                200 to route.handler(Call(exchange, store))
            } catch (e: ApiError) {
                e.code to mapOf("status" to "error", "message" to e.message)
            } catch (e: Exception) {
                500 to mapOf("status" to "error", "message" to "Server error: $e")
            }
            println("$TAG: ${exchange.requestMethod} ${exchange.requestURI} -> $code")
            val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}

/** An endpoint: its HTTP method and the work that builds the answer. */
class Route(val method: String, val handler: (Call) -> Any)
