/*
 * Builds a chat message from a JSON object, converting each entry of an optional citations array
 * and turning empty optional strings into null.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

data class ChatMessage(
    val id: String,
    val role: String,
    val content: String,
    val model: String?,
    val partial: Boolean,
    val createdAt: String?,
    val citations: List<Citation> = emptyList(),
) {
    /**
     * Role is compared case-sensitively against the literal "USER".
     */
    val isUser: Boolean get() = role == "USER"

    companion object {
        fun fromJson(j: JSONObject): ChatMessage {
            val list = mutableListOf<Citation>()
            val arr = j.optJSONArray("citations")
            // A missing citations array leaves the list empty rather than failing.
            if (arr != null) {
                for (i in 0 until arr.length()) list.add(Citation.fromJson(arr.getJSONObject(i)))
            }
            return ChatMessage(
                id = j.optString("id"),
                role = j.optString("role"),
                content = j.optString("content"),
                model = j.optString("model").ifEmpty { null },
                partial = j.optBoolean("partial", false),
                createdAt = j.optString("createdAt").ifEmpty { null },
                citations = list,
            )
        }
    }
}
