/*
 * One grade entry as built by TeacherCatalog.fromJson, carrying its list of subjects.
 */
package com.jaltarel.ai.data

data class TeacherGrade(
    val code: String,
    val nameAr: String,
    val hasContent: Boolean,
    val subjects: List<TeacherSubject>
)
