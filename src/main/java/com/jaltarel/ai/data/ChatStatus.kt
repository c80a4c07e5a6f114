/*
 * Holds chat quota status parsed from JSON, with an optional plan and optional general and teacher
 * usage views, and formats the remaining counts as text.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

data class ChatStatus(
    val configured: Boolean,
    val actorType: String,
    val plan: Plan?,
    val dailyLimit: Int,
    val usedToday: Int,
    val remainingToday: Int,
    val maxChars: Int,
    /** Per-mode breakdown. */
    val general: UsageView?,
    val teacher: UsageView?,
) {
    /** Per-mode remaining when available, else the overall remaining count. */
    fun perModeRemaining(): String {
        val g = general
        val t = teacher
        // The split is shown only when both views exist; e.g. general 3 of 10 and teacher 1 of 5
        // render as two labelled pairs, otherwise the result looks like "7/20".
        return if (g != null && t != null) {
            "عام ${g.remainingToday}/${g.dailyLimit} · مدرس ${t.remainingToday}/${t.dailyLimit}"
        } else {
            "$remainingToday/$dailyLimit"
        }
    }

    companion object {
        fun fromJson(j: JSONObject): ChatStatus = ChatStatus(
            configured = j.optBoolean("configured", false),
            actorType = j.optString("actorType", "GUEST"),
            plan = j.optJSONObject("plan")?.let { Plan.fromJson(it) },
            dailyLimit = j.optInt("dailyLimit"),
            usedToday = j.optInt("usedToday"),
            remainingToday = j.optInt("remainingToday"),
            maxChars = j.optInt("maxChars"),
            general = UsageView.fromJson(j.optJSONObject("general")),
            teacher = UsageView.fromJson(j.optJSONObject("teacher")),
        )
    }
}
