package com.jaltarel.ai.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jaltarel.ai.data.Session
import com.jaltarel.ai.data.Updater
import kotlinx.coroutines.launch

private val TABS = listOf(
    "الدردشة" to Icons.AutoMirrored.Filled.Chat,
    "المحادثات" to Icons.AutoMirrored.Filled.List,
    "المدرّس" to Icons.Filled.School,
    "المزيد" to Icons.Filled.MoreHoriz,
)

/** The app: one ChatViewModel, four tabs, the saved theme mode and the start-up update offer. */
@Composable
fun App() {
    val vm: ChatViewModel = viewModel()
    val themeMode by vm.themeMode.collectAsState()
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val dark = when (themeMode) {
        "light" -> false
        "system" -> isSystemInDarkTheme()
        else -> true
    }
    JaltarelTheme(darkTheme = dark) {
        Scaffold(bottomBar = {
            NavigationBar {
                TABS.forEachIndexed { i, (label, icon) ->
                    NavigationBarItem(selected = tab == i, onClick = { tab = i }, icon = { Icon(icon, null) }, label = { Text(label) })
                }
            }
        }) { padding ->
            Box(Modifier.padding(padding)) {
                when (tab) {
                    0 -> ChatScreen(vm, onOpenTeacher = { tab = 2 })
                    1 -> ConversationsScreen(vm, onOpen = { tab = 0 })
                    2 -> TeacherScreen(vm, onStart = { tab = 0 })
                    else -> MoreScreen(vm)
                }
            }
        }
        UpdateOffer()
    }
}

/** The newer version that the start-up check found: "update" installs it, "later" dismisses it. */
@Composable
private fun UpdateOffer() {
    val info by Updater.offer.collectAsState()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    info?.let { update ->
        ConfirmDialog(
            title = "يتوفر إصدار جديد ${update.versionName}",
            text = update.notes,
            confirmLabel = "تحديث",
            onConfirm = {
                Updater.offer.value = null
                scope.launch { Updater(ctx).run { downloadAndVerify(update)?.let { install(it) } } }
            },
            onDismiss = {
                Updater.offer.value = null
                scope.launch { Session.setDismissedUpdate(ctx, update.versionCode) }
            },
        )
    }
}
