/*
 * Builds a TeacherCatalog from a JSON object holding a grades array, each grade with nested
 * subjects, and a stages array that lists grade entries as strings.
 */
package com.jaltarel.ai.data

import org.json.JSONObject

data class TeacherCatalog(
    val grades: List<TeacherGrade>,
    val stages: List<TeacherStage>
) {
    companion object {
        fun fromJson(j: JSONObject): TeacherCatalog {
            val grades = mutableListOf<TeacherGrade>()
            // A missing or non-array key leaves the list empty rather than failing, but
            // getJSONObject throws if an element is not an object.
            j.optJSONArray("grades")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    val subjects = mutableListOf<TeacherSubject>()
                    o.optJSONArray("subjects")?.let { sa ->
                        for (k in 0 until sa.length()) {
                            val so = sa.getJSONObject(k)
                            // Missing fields become defaults instead of throwing, and hasContent
                            // falls back to false.
                            subjects.add(TeacherSubject(so.optString("id"), so.optString("nameAr"), so.optBoolean("hasContent", false)))
                        }
                    }
                    grades.add(TeacherGrade(o.optString("code"), o.optString("nameAr"), o.optBoolean("hasContent", false), subjects))
                }
            }
            val stages = mutableListOf<TeacherStage>()
            j.optJSONArray("stages")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    val gs = mutableListOf<String>()
                    // Stage grade entries are kept as strings, and optString converts non-string
                    // elements to text.
                    o.optJSONArray("grades")?.let { ga ->
                        for (k in 0 until ga.length()) gs.add(ga.optString(k))
                    }
                    stages.add(TeacherStage(o.optString("code"), o.optString("nameAr"), gs))
                }
            }
            return TeacherCatalog(grades, stages)
        }
    }
}
