/*
 * One stage entry as built by TeacherCatalog.fromJson, listing its grades as strings.
 */
package com.jaltarel.ai.data

data class TeacherStage(
    val code: String,
    val nameAr: String,
    val grades: List<String>
)
