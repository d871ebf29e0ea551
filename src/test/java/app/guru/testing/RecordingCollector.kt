/*
 * Stands in for the analytics collection endpoint in tests, on a local MockWebServer. Every
 * request body is gunzipped, parsed as a JSON object and stored with its headers and the status it
 * was answered with. Tests set status to make uploads fail, then read back uploads or single
 * events.
 */
package app.guru.testing

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Headers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

/** The collection server for the tests: records each upload, gunzipped, and answers [status]. */
class RecordingCollector : Dispatcher() {
    class Upload(val headers: Headers, val body: JsonObject, val status: Int) {
        /**
         * Recomputed on every access from the body's "events" array, so it reflects the parsed
         * JSON as stored.
         */
        val events: List<JsonObject> get() = body.getAsJsonArray("events").map { it.asJsonObject }
        val eventNames: List<String> get() = events.map { it.get("event").asString }
    }

    @Volatile var status = 200
    val uploads = CopyOnWriteArrayList<Upload>()
    /**
     * The dispatcher is set before start, so no request can arrive before this instance answers
     * it.
     */
    private val server = MockWebServer().also { it.dispatcher = this; it.start() }
    val baseUrl: String get() = "http://127.0.0.1:${server.port}/"

    override fun dispatch(request: RecordedRequest): MockResponse {
        val json = GZIPInputStream(request.body.inputStream()).reader().readText()
        // Read once, so the stored status always equals the code returned, even if a test changes
        // status meanwhile.
        val code = status
        uploads += Upload(request.headers, JsonParser.parseString(json).asJsonObject, code)
        return MockResponse().setResponseCode(code)
    }

    /** The uploads that carried an event of that name. */
    fun uploadsOf(eventName: String) = uploads.filter { eventName in it.eventNames }

    /**
     * Only uploads answered 200 are searched, and the first matching event wins; first throws
     * NoSuchElementException when none matches.
     */
    fun event(eventName: String): JsonObject =
        uploads.filter { it.status == 200 }.flatMap { it.events }.first { it.get("event").asString == eventName }
}
