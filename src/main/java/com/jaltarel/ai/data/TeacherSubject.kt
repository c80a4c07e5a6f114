package com.jaltarel.ai.data

/**
 * hasContent is false when the JSON subject lacks the flag.
 */
data class TeacherSubject(
    val id: String,
    val nameAr: String,
    val hasContent: Boolean
)
