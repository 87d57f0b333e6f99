// Stand-in for the app's unavailable backend: request parsing, errors and multipart for BackendStandIn.
package stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit

internal typealias Obj = MutableMap<String, Any?>

/** A failure answered as {success: false, message, error} with an HTTP error status. */
internal class ApiError(val status: Int, message: String) : Exception(message)

internal fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

internal fun now(plusDays: Long = 0): String =
    Instant.now().truncatedTo(ChronoUnit.SECONDS).plus(plusDays, ChronoUnit.DAYS).toString()

internal fun obj(vararg pairs: Pair<String, Any?>): Obj = linkedMapOf(*pairs)

internal fun JsonElement?.str(key: String): String? =
    (this as? JsonObject)?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.ifEmpty { null }

internal class Req(ex: HttpExchange, val params: List<String>) {
    val body: ByteArray = ex.requestBody.readBytes()
    val headers = ex.requestHeaders
    val remoteIp: String = ex.remoteAddress.address.hostAddress
    val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
        .associate { it.substringBefore("=").decode() to it.substringAfter("=").decode() }
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }.getOrDefault(JsonObject())
    }

    /** The raw Bearer token, or null when no Authorization header was sent. */
    val bearer: String? = headers.getFirst("Authorization")?.trim()?.removePrefix("Bearer")?.trim()

    fun str(key: String): String? = json.str(key)

    fun q(key: String): String? = query[key]?.trim()?.ifEmpty { null }

    fun int(key: String, default: Int): Int = q(key)?.toIntOrNull()?.takeIf { it > 0 } ?: default

    /** Parts of a multipart/form-data body: name to (filename, content type, bytes). */
    fun parts(): Map<String, Triple<String?, String?, ByteArray>> {
        val boundary = headers.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            ?.takeIf { it.isNotEmpty() } ?: return emptyMap()
        // ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the bytes.
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { chunk ->
            val head = chunk.substringBefore("\r\n\r\n", "")
            if (head.isEmpty()) return@mapNotNull null
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: return@mapNotNull null
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                ?.let { String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) }
            val type = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
            val content = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            name to Triple(fileName, type, content.toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }

    private fun String.decode() = URLDecoder.decode(this, Charsets.UTF_8)
}
