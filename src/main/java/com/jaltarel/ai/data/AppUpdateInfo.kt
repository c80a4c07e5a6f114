/*
 * Turns a JSON object describing an available app update into a record, or returns null when a
 * required field is absent.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

/** App-update info. */
data class AppUpdateInfo(
    val versionName: String,
    val versionCode: Int,
    val apkUrl: String,
    val sha256: String,
    val notes: String,
) {
    companion object {
        fun fromJson(j: JSONObject): AppUpdateInfo? {
            val vn = j.optString("versionName")
            val vc = j.optInt("versionCode", 0)
            val url = j.optString("apkUrl")
            val sum = j.optString("sha256")
            // Absent keys read as empty strings or 0, so any missing required field, or a version
            // code that is not positive, yields null.
            if (vn.isEmpty() || vc <= 0 || url.isEmpty() || sum.isEmpty()) return null
            return AppUpdateInfo(vn, vc, url, sum.lowercase(), j.optString("notes"))
        }
    }
}
