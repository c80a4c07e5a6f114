/*
 * Lets the user narrow a teacher question to a stage, a grade and a subject drawn from a catalog
 * held by ChatViewModel, then switches the chat to teacher mode and hands control back through
 * onStart. TeacherScreen collects the catalog, its failure flag and the three chosen codes as
 * state, so each pick written back through a ChatViewModel setter recomposes the screen and
 * reveals the next picker. Picker is a dropdown that shows a label with the chosen name and
 * reports the code of the tapped option, and marked flags names whose entries report no content.
 */
package com.jaltarel.ai.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Stage, then grade, then subject from the catalog, then a teacher question in the chat tab. */
@Composable
fun TeacherScreen(vm: ChatViewModel, onStart: () -> Unit) {
    // Each collected flow recomposes the screen when it changes; the three codes are what the
    // pickers write back through the setters.
    val catalog by vm.catalog.collectAsState()
    val failed by vm.catalogFailed.collectAsState()
    val stageCode by vm.stageCode.collectAsState()
    val gradeCode by vm.gradeCode.collectAsState()
    val subjectId by vm.subjectId.collectAsState()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("المدرّس الذكي", style = MaterialTheme.typography.titleLarge)
        // Copied to a local val because a delegated property can't be smart-cast after the null
        // check.
        val cat = catalog
        // With no catalog, the screen shows either the error with a retry that calls loadCatalog
        // again or a spinner; return@Column skips the pickers and the start button, so a question
        // can't start from here until the catalog arrives.
        if (cat == null) {
            if (failed) {
                Text("تعذّر تحميل المراحل والمواد الدراسية", color = MaterialTheme.colorScheme.error)
                Button({ vm.loadCatalog() }, content = ComposableSingletonsOtherScreens.retryButtonText)
            } else {
                CircularProgressIndicator()
            }
            return@Column
        }
        // A code with no match in the catalog yields null, and that picker then shows its
        // placeholder instead of a name.
        val stage = cat.stages.firstOrNull { it.code == stageCode }
        val grade = cat.grades.firstOrNull { it.code == gradeCode }
        Picker("المرحلة", stage?.nameAr, cat.stages.map { it.code to it.nameAr }, vm::setStage)
        if (stage != null) {
            // Keeps the catalog's order, not the stage's: if the stage lists [g2, g1] and the
            // catalog holds g1, g2, g3, the menu offers g1 then g2.
            val grades = cat.grades.filter { it.code in stage.grades }
            // The grade picker appears only once the stage code resolves to a catalog stage.
            Picker("الصف", grade?.nameAr, grades.map { it.code to marked(it.nameAr, it.hasContent) }, vm::setGrade)
        }
        // Subjects come from the chosen grade itself, and the shown name is the one whose id
        // matches subjectId.
        if (grade != null) {
            Picker(
                "المادة", grade.subjects.firstOrNull { it.id == subjectId }?.nameAr,
                grade.subjects.map { it.id to marked(it.nameAr, it.hasContent) }, vm::setSubject,
            )
        }
        // setMode runs before onStart, so teacher mode is already set when the caller moves on.
        Button(
            { vm.setMode(ChatMode.TEACHER); onStart() },
            Modifier.fillMaxWidth(),
            content = ComposableSingletonsOtherScreens.startQuestionButtonText,
        )
    }
}

/**
 * A subject named X with hasContent false shows as "X (لا يوجد محتوى بعد)", a no-content-yet note;
 * with content the name is unchanged.
 */
private fun marked(name: String, hasContent: Boolean) = if (hasContent) name else "$name (لا يوجد محتوى بعد)"

/** A labelled choice that opens a menu of (code, name) options. */
@Composable
private fun Picker(label: String, selected: String?, options: List<Pair<String, String>>, onPick: (String) -> Unit) {
    // Remembered per Picker call, so each picker opens on its own and keeps its state across
    // recompositions.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton({ open = true }, Modifier.fillMaxWidth()) {
            // Shows the placeholder until a selection resolves; weight(1f) gives the text the
            // row's spare width and pushes the icon to the end.
            Text("$label: ${selected ?: "اختر"}", Modifier.weight(1f))
            ComposableSingletonsOtherScreens.dropDownIcon()
        }
        // Tapping outside only closes the menu; onPick is not called.
        DropdownMenu(open, { open = false }) {
            for ((code, name) in options) {
                // Passes the option's code, not its display name, then closes the menu.
                DropdownMenuItem(text = { Text(name) }, onClick = { onPick(code); open = false })
            }
        }
    }
}
