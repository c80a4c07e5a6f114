/*
 * Parses wallet and InstaPay payment options from a JSON object into two lists. A null object
 * yields the shared EMPTY instance, and hasAny tells whether any option exists.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

/**
 * Payment methods: wallets and InstaPay addresses.
 */
data class PaymentMethods(
    val wallets: List<WalletMethod>,
    val instapay: List<InstapayMethod>,
) {
    val hasAny get() = wallets.isNotEmpty() || instapay.isNotEmpty()

    companion object {
        val EMPTY = PaymentMethods(emptyList(), emptyList())

        fun fromJson(j: JSONObject?): PaymentMethods {
            if (j == null) return EMPTY
            val wallets = mutableListOf<WalletMethod>()
            // A missing array leaves its list empty. Each element must be an object, or
            // getJSONObject throws. Missing fields become empty strings.
            j.optJSONArray("wallets")?.let { a ->
                for (i in 0 until a.length()) {
                    val o = a.getJSONObject(i)
                    wallets.add(WalletMethod(o.optString("code"), o.optString("labelAr"), o.optString("number")))
                }
            }
            val ip = mutableListOf<InstapayMethod>()
            j.optJSONArray("instapay")?.let { a ->
                for (i in 0 until a.length()) {
                    val o = a.getJSONObject(i)
                    ip.add(InstapayMethod(o.optString("address"), o.optString("link"), o.optString("qrUrl")))
                }
            }
            return PaymentMethods(wallets, ip)
        }
    }
}
