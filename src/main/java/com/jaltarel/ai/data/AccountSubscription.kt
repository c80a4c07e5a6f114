/*
 * Turns one server JSON object into an immutable account snapshot, filling missing fields with
 * defaults, and maps its state code to an Arabic display label.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

/** Subscription state, plan and daily usage of the signed-in account. */
data class AccountSubscription(
    val plan: Plan?,
    val state: String,
    val endsAt: String?,
    val usedToday: Int,
    val dailyLimit: Int,
    val remainingToday: Int,
    val paymentsNote: String,
    val paymentMethods: PaymentMethods,
    val gatewayStatus: String?
) {
    /**
     * Any code other than these three, including the FREE_DEFAULT fallback from fromJson, shows
     * the free-plan label.
     */
    val stateLabel: String get() = when (state) {
        "ACTIVE_SUB" -> "اشتراك مفعّل"
        "CANCELLED" -> "اشتراك مُلغى"
        "EXPIRED" -> "اشتراك منتهٍ"
        else -> "الخطة المجانية"
    }

    companion object {
        fun fromJson(j: JSONObject): AccountSubscription {
            val usage = j.optJSONObject("usage")
            // The subscription object wins, and latestSubscription is read only when it is absent;
            // endsAt is null when neither exists or the value is empty.
            val sub = j.optJSONObject("subscription") ?: j.optJSONObject("latestSubscription")
            // With no usage object, all three counters are 0. gatewayStatus uses the top-level
            // string first, then gateway.status, and becomes null when both are empty.
            return AccountSubscription(
                plan = j.optJSONObject("plan")?.let { Plan.fromJson(it) },
                // Defaults to FREE_DEFAULT when the field is missing.
                state = j.optString("state", "FREE_DEFAULT"),
                endsAt = sub?.optString("endsAt")?.ifEmpty { null },
                usedToday = usage?.optInt("usedToday") ?: 0,
                dailyLimit = usage?.optInt("dailyLimit") ?: 0,
                remainingToday = usage?.optInt("remainingToday") ?: 0,
                paymentsNote = j.optString("paymentsNote"),
                paymentMethods = PaymentMethods.fromJson(j.optJSONObject("paymentMethods")),
                gatewayStatus = j.optString("gatewayStatus").takeIf { it.isNotEmpty() }
                    ?: j.optJSONObject("gateway")?.optString("status")?.takeIf { it.isNotEmpty() }
            )
        }
    }
}
