package com.jaltarel.ai.data

import org.json.JSONObject

/** What a streaming request ended with. */
data class StreamResult(
    val done: JSONObject? = null,
    val error: JSONObject? = null,
    val stopped: Boolean = false,
    val citations: List<Citation> = emptyList()
)
