/*
 * Describes one subscription plan's price, duration and usage limits, and builds it from a JSON
 * object through fromJson.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

/** باقة الاشتراك */
data class Plan(
    val code: String,
    val nameAr: String,
    val priceEgp: Double,
    val durationDays: Int,
    val dailyLimit: Int,
    val maxChars: Int,
    val ratePerMin: Int,
    val retentionDays: Int,
    val modelName: String?,
    val active: Boolean,
) {
    /**
     * A missing priceEgp becomes 0.0 in fromJson, so a plan without a price counts as free.
     */
    val isFree: Boolean get() = priceEgp == 0.0

    companion object {
        /**
         * Missing keys fall back to defaults: an empty code and name, zero for the numeric limits,
         * and active set to true. An absent or empty modelName becomes null.
         */
        fun fromJson(j: JSONObject) = Plan(
            code = j.optString("code"),
            nameAr = j.optString("nameAr"),
            priceEgp = j.optDouble("priceEgp", 0.0),
            durationDays = j.optInt("durationDays"),
            dailyLimit = j.optInt("dailyLimit"),
            maxChars = j.optInt("maxChars"),
            ratePerMin = j.optInt("ratePerMin"),
            retentionDays = j.optInt("retentionDays"),
            modelName = j.optString("modelName").ifEmpty { null },
            active = j.optBoolean("active", true),
        )
    }
}
