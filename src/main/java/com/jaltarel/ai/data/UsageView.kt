package com.jaltarel.ai.data

import org.json.JSONObject

/** One mode's daily usage. */
data class UsageView(
    val dailyLimit: Int,
    val usedToday: Int,
    val remainingToday: Int,
) {
    companion object {
        /**
         * A missing object gives null, so ChatStatus falls back to its overall counts; absent
         * counts read as 0.
         */
        fun fromJson(j: JSONObject?): UsageView? = j?.let {
            UsageView(it.optInt("dailyLimit"), it.optInt("usedToday"), it.optInt("remainingToday"))
        }
    }
}
