/*
 * Wraps the app's HTTP backend with OkHttp. Every call builds a request, adds identity headers
 * from Session, runs on the IO dispatcher and turns failures into ApiException. Plain JSON
 * endpoints go through request, which returns a parsed object. Chat sends and regenerations go
 * through streamChat, which reads the response line by line through an SseParser and passes text
 * deltas to a callback as they arrive. The only shared mutable state is activeCall, which
 * streamChat sets and clears and stopStream cancels, so only the latest stream can be stopped.
 */
package com.jaltarel.ai.data

import android.content.Context
import com.jaltarel.ai.BuildConfig
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Network layer. Streams SSE for sends/regenerate. */
class Api(private val ctx: Context) {

    /**
     * The read timeout limits the wait for each socket read, not the whole response, so a long
     * stream fails only if no bytes arrive for 180 seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Volatile so a call stored by the IO thread in streamChat is visible to stopStream on another
     * thread.
     */
    @Volatile private var activeCall: Call? = null
    /**
     * Cancelling makes the blocked read in streamChat throw IOException, which streamChat reports
     * as a cancelled result, not an error.
     */
    fun stopStream() { activeCall?.cancel(); activeCall = null }

    private suspend fun headers(b: Request.Builder, json: Boolean = false): Request.Builder {
        // A non-empty token sends a bearer header; a null or empty token sends the guest id
        // instead. The device id is sent in both cases.
        val t = Session.token(ctx)
        if (!t.isNullOrEmpty()) b.header("Authorization", "Bearer $t")
        else b.header("X-Guest-Id", Session.guestId(ctx))
        b.header("X-Device-Id", Session.deviceId(ctx))
        if (json) b.header("Content-Type", "application/json")
        return b
    }

    private fun url(path: String) = "${BuildConfig.API_BASE_URL}$path"

    // ── Auth ──
    suspend fun register(fullName: String, email: String, password: String): JSONObject =
        request("POST", "/api/auth/register", JSONObject().put("fullName", fullName).put("email", email).put("password", password))

    suspend fun login(email: String, password: String): JSONObject =
        request("POST", "/api/auth/login", JSONObject().put("email", email).put("password", password))

    suspend fun publicPlans(): List<Plan> {
        // A response without a plans array yields an empty list rather than an error.
        val arr = request("GET", "/api/public/plans").optJSONArray("plans") ?: JSONArray()
        return (0 until arr.length()).map { Plan.fromJson(arr.getJSONObject(it)) }
    }

    suspend fun mySubscription(): AccountSubscription = AccountSubscription.fromJson(request("GET", "/api/account/subscription"))

    // ── Core ──
    private suspend fun request(method: String, path: String, body: JSONObject? = null): JSONObject = withContext(Dispatchers.IO) {
        // Content-Type is added only when a body is given, so GET and DELETE go without it.
        val b = Request.Builder().url(url(path)); headers(b, body != null)
        // Body methods with no body send "{}"; a method string not listed leaves the builder at
        // its default GET.
        val payload = body?.toString() ?: "{}"
        when (method) {
            "GET" -> b.get()
            "DELETE" -> b.delete()
            "POST" -> b.post(payload.toRequestBody(jsonType))
            "PATCH" -> b.patch(payload.toRequestBody(jsonType))
            "PUT" -> b.put(payload.toRequestBody(jsonType))
        }
        try {
            client.newCall(b.build()).execute().use { r ->
                val text = r.body?.string() ?: ""
                // Non-2xx responses become an ApiException built from the status code and raw body
                // text.
                if (!r.isSuccessful) throw ApiException.parse(r.code, text)
                // An empty success body gives an empty object, so list callers fall back to empty
                // lists.
                if (text.isEmpty()) JSONObject() else JSONObject(text)
            }
        } catch (e: ApiException) {
            throw e
        } catch (e: IOException) {
            // Transport failures such as timeouts or refused connections become a generic network
            // ApiException.
            throw ApiException.network()
        }
    }

    // ── Status / conversations ──
    suspend fun status(): ChatStatus = ChatStatus.fromJson(request("GET", "/api/chat/status"))

    suspend fun listConversations(): List<ConversationSummary> {
        val arr = request("GET", "/api/chat/conversations").optJSONArray("conversations") ?: JSONArray()
        return (0 until arr.length()).map { ConversationSummary.fromJson(arr.getJSONObject(it)) }
    }

    suspend fun createConversation(mode: String? = null): ConversationSummary {
        // With mode null the body is "{}".
        val body = JSONObject(); if (mode != null) body.put("mode", mode)
        return ConversationSummary.fromJson(request("POST", "/api/chat/conversations", body))
    }

    suspend fun getConversation(id: String): List<ChatMessage> {
        val arr = request("GET", "/api/chat/conversations/$id").optJSONArray("messages") ?: JSONArray()
        return (0 until arr.length()).map { ChatMessage.fromJson(arr.getJSONObject(it)) }
    }

    suspend fun deleteConversation(id: String) { request("DELETE", "/api/chat/conversations/$id") }
    suspend fun renameConversation(id: String, title: String) {
        request("PATCH", "/api/chat/conversations/$id", JSONObject().put("title", title))
    }

    // ── Streaming send ──
    suspend fun streamChat(path: String, body: JSONObject, onDelta: (String) -> Unit): StreamResult =
        withContext(Dispatchers.IO) {
            val b = Request.Builder().url(url(path)); headers(b, true)
            b.post(body.toString().toRequestBody(jsonType))
            // The call is stored before execute so stopStream can cancel it while it is still
            // connecting.
            val call = client.newCall(b.build()); activeCall = call
            // The finally below clears activeCall only if it still holds this call, so a newer
            // stream started meanwhile keeps its handle.
            try {
                call.execute().use { r ->
                    if (!r.isSuccessful) { val t = r.body?.string() ?: ""; throw ApiException.parse(r.code, t) }
                    val src = r.body?.source() ?: throw ApiException.network()
                    val parser = SseParser()
                    var done: JSONObject? = null; var error: JSONObject? = null
                    while (true) {
                        val line = src.readUtf8Line()
                        // readUtf8Line strips the line break, so it is put back. At end of stream
                        // a lone newline is still fed, acting as the blank line that ends any
                        // pending SSE event.
                        val chunk = if (line == null) "\n" else "$line\n"
                        for (ev in parser.feed(chunk)) {
                            when (ev.name) {
                                "delta" -> { val t = ev.data.optString("t"); if (t.isNotEmpty()) onDelta(t) }
                                "done" -> done = ev.data
                                "error" -> error = ev.data
                            }
                        }
                        // The loop breaks only after the final flush chunk has been parsed.
                        if (line == null) break
                    }
                    // Citations come only from the done event; without one the list stays empty.
                    val citations = mutableListOf<Citation>()
                    done?.optJSONArray("citations")?.let { arr ->
                        for (i in 0 until arr.length()) citations += Citation.fromJson(arr.getJSONObject(i))
                    }
                    // The third argument is true only in the cancellation path below.
                    StreamResult(done, error, false, citations)
                }
            } catch (e: ApiException) {
                throw e
            } catch (e: IOException) {
                // A cancelled call also throws IOException; isCanceled separates a stop request
                // from a real drop.
                if (call.isCanceled()) return@withContext StreamResult(null, null, true) // cancelled call, no error
                // Any other I/O failure mid-stream raises a NETWORK ApiException with code 0.
                throw ApiException(0, "NETWORK", "انقطع الاتصال أثناء توليد الرد. حاول مرة أخرى.")
            } finally { if (activeCall === call) activeCall = null }
        }

    suspend fun sendMessage(conversationId: String, content: String, mode: String? = null,
                            gradeCode: String? = null, subjectId: String? = null,
                            onDelta: (String) -> Unit): StreamResult {
        val body = JSONObject().put("content", content)
        if (mode != null) body.put("mode", mode)
        // Grade and subject are left out when null or empty, while mode is left out only when
        // null.
        if (!gradeCode.isNullOrEmpty()) body.put("gradeCode", gradeCode)
        if (!subjectId.isNullOrEmpty()) body.put("subjectId", subjectId)
        return streamChat("/api/chat/conversations/$conversationId/messages", body, onDelta)
    }

    /**
     * Regeneration posts an empty object and streams the new reply the same way.
     */
    suspend fun regenerate(conversationId: String, onDelta: (String) -> Unit): StreamResult =
        streamChat("/api/chat/conversations/$conversationId/regenerate", JSONObject(), onDelta)

    // ── Teacher ──
    suspend fun teacherCatalog(): TeacherCatalog? = try {
        // Any failure, network or parsing, yields null instead of throwing.
        TeacherCatalog.fromJson(request("GET", "/api/chat/teacher/catalog"))
    } catch (e: Exception) {
        null
    }

    // ── TTS ──
    suspend fun synthesizeSpeech(text: String, voice: String): ByteArray = withContext(Dispatchers.IO) {
        val b = Request.Builder().url(url("/api/chat/tts/synthesize")); headers(b, true)
        val body = JSONObject().put("text", text).put("voice", voice).toString()
        b.post(body.toRequestBody(jsonType))
        try {
            client.newCall(b.build()).execute().use { r ->
                val bytes = r.body?.bytes() ?: byteArrayOf()
                // The error body is decoded as UTF-8 for parsing. On success the raw bytes are
                // returned, and an absent body gives an empty array.
                if (!r.isSuccessful) throw ApiException.parse(r.code, String(bytes, Charsets.UTF_8))
                bytes
            }
        } catch (e: ApiException) {
            throw e
        } catch (e: IOException) {
            throw ApiException.network()
        }
    }

    // ── Push (FCM) ──
    suspend fun registerFcmToken(token: String) {
        // The app version comes from the build configuration.
        val body = JSONObject().put("token", token).put("platform", "android").put("appVersion", BuildConfig.VERSION_NAME)
        request("POST", "/api/chat/push/register", body)
    }

    suspend fun unregisterFcmToken(token: String) {
        request("POST", "/api/chat/push/unregister", JSONObject().put("token", token))
    }
}
