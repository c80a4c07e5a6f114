/*
 * Holds one numbered source citation read from JSON, and label() builds a one-line Arabic display
 * string from its title, subject, lesson and pages.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

/** Structured source citation. */
data class Citation(
    val n: Int,
    val documentTitle: String,
    val subjectNameAr: String?,
    val lessonLabel: String?,
    val unitLabel: String?,
    val pageFrom: Int?,
    val pageTo: Int?,
) {
    fun label(): String {
        val parts = mutableListOf(documentTitle)
        subjectNameAr?.let { parts += it }
        lessonLabel?.let { parts += it }
        if (pageFrom != null) {
            // A real range such as 12 and 15 reads as pages 12–15; a missing or equal pageTo shows
            // only pageFrom.
            val pg = if (pageTo != null && pageTo != pageFrom) "صفحات $pageFrom–$pageTo" else "صفحة $pageFrom"
            parts += pg
        }
        return parts.joinToString(" — ")
    }

    companion object {
        /**
         * Empty or absent strings become null, and page numbers stay null unless the key exists
         * with a non-null value.
         */
        fun fromJson(j: JSONObject) = Citation(
            n = j.optInt("n"),
            documentTitle = j.optString("documentTitle"),
            subjectNameAr = j.optString("subjectNameAr").takeIf { it.isNotEmpty() },
            lessonLabel = j.optString("lessonLabel").takeIf { it.isNotEmpty() },
            unitLabel = j.optString("unitLabel").takeIf { it.isNotEmpty() },
            pageFrom = if (j.has("pageFrom") && !j.isNull("pageFrom")) j.optInt("pageFrom") else null,
            pageTo = if (j.has("pageTo") && !j.isNull("pageTo")) j.optInt("pageTo") else null,
        )
    }
}
