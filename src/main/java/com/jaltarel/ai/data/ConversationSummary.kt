package com.jaltarel.ai.data

import org.json.JSONObject

/** A conversation in the list. */
data class ConversationSummary(
    val id: String,
    val title: String?,
    val messageCount: Int,
    val updatedAt: String?,
    /** The last message's text, "" when the server sends none. */
    val preview: String = "",
) {
    /** Non-empty display title, with a default for untitled chats. */
    val displayTitle: String
        get() = title?.trim()?.takeIf { it.isNotEmpty() } ?: "محادثة جديدة"

    companion object {
        /**
         * An absent, null or empty title becomes null, so displayTitle falls back to the default;
         * messageCount defaults to 0.
         */
        fun fromJson(j: JSONObject) = ConversationSummary(
            id = j.optString("id"),
            title = if (j.isNull("title")) null else j.optString("title").takeIf { it.isNotEmpty() },
            messageCount = j.optInt("messageCount"),
            updatedAt = j.optString("updatedAt").takeIf { it.isNotEmpty() },
            preview = j.optString("preview"),
        )
    }
}
