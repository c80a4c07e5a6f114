/*
 * Holds one parsed server-sent event: its event name and its data payload as a JSON object.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

data class SseEvent(val name: String, val data: JSONObject)
