/*
 * Carries an HTTP status, an error code and a user-facing message; parse reads the code and
 * message from an error body, and network builds a fixed status-0 NETWORK error.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

class ApiException(val status: Int, val code: String, override val message: String) : Exception(message) {
    companion object {
        /**
         * A body that is not a JSON object gives code ERROR and the generic message; missing
         * fields get the same defaults.
         */
        fun parse(status: Int, body: String): ApiException = try {
            val o = JSONObject(body)
            ApiException(status, o.optString("code", "ERROR"), o.optString("message", "حدث خطأ غير متوقع، حاول مرة أخرى"))
        } catch (_: Exception) { ApiException(status, "ERROR", "حدث خطأ غير متوقع، حاول مرة أخرى") }
        fun network(): ApiException = ApiException(0, "NETWORK", "تعذّر الاتصال بالخدمة. تحقق من الإنترنت وحاول مجددًا.")
    }
}
