/*
 * Turns stream text that may arrive split at any point into SseEvents, keeping any incomplete
 * trailing block buffered until a later chunk completes it.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

/**
 * SSE parser — `event: <name>` + `data: <json>` lines, blank-line delimited.
*/
class SseParser {
    /**
     * Text not yet closed by a blank line; it persists across feed calls, so each stream needs its
     * own parser.
     */
    private var buf = ""

    fun feed(chunk: String): List<SseEvent> {
        buf += chunk
        val out = mutableListOf<SseEvent>()

        var n = buf.indexOf("\n\n")
        while (n >= 0) {
            val block = buf.substring(0, n)
            buf = buf.substring(n + 2)

            var name: String? = null
            var data: JSONObject? = null
            for (line in block.split("\n")) {
                when {
                    line.startsWith("event:") -> name = line.substring(6).trim()
                    // Invalid JSON yields null, so the whole block is skipped at the check below;
                    // a later data line in the same block replaces an earlier one.
                    line.startsWith("data:") -> data = try {
                        JSONObject(line.substring(5).trim())
                    } catch (_: Exception) {
                        null
                    }
                }
            }
            if (name != null && data != null) {
                out += SseEvent(name, data)
            }

            // Re-search after removing the processed block
            n = buf.indexOf("\n\n")
        }

        return out
    }
}
