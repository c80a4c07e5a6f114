package com.jaltarel.ai.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jaltarel.ai.data.ConversationSummary
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The theme's text colours. */
object ThemeColors {
    val Text: Color @Composable get() = MaterialTheme.colorScheme.onSurface
    val TextMuted: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant
}

/** How long ago the server's ISO time was, in Arabic; "" for null or an unreadable time. */
fun relativeDate(updatedAt: String?): String {
    if (updatedAt == null) return ""
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val time = try { format.parse(updatedAt.take(19))!!.time } catch (_: Exception) { return "" }
    val minutes = (System.currentTimeMillis() - time) / 60_000
    return when {
        minutes < 1 -> "الآن"
        minutes < 60 -> "منذ $minutes دقيقة"
        minutes < 24 * 60 -> "منذ ${minutes / 60} ساعة"
        else -> "منذ ${minutes / (24 * 60)} يوم"
    }
}

/** A conversation's rename and delete actions; each sets its target, whose dialog does the rest. */
@Composable
fun ConvActionMenu(
    item: ConversationSummary,
    renameTarget: MutableState<ConversationSummary?>,
    deleteTarget: MutableState<ConversationSummary?>,
) {
    Row {
        IconButton({ renameTarget.value = item }, content = ComposableSingletonsOtherScreens.renameIcon)
        IconButton({ deleteTarget.value = item }, content = ComposableSingletonsOtherScreens.deleteIcon)
    }
}

@Composable
fun ConversationsScreen(vm: ChatViewModel, onOpen: () -> Unit) {
    val conversations by vm.conversations.collectAsState()
    val activeId = vm.activeId.collectAsState()
    val renameTarget = remember { mutableStateOf<ConversationSummary?>(null) }
    val deleteTarget = remember { mutableStateOf<ConversationSummary?>(null) }

    LaunchedEffect(Unit) { vm.refreshAll() }

    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("المحادثات", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            IconButton({ vm.refreshAll() }, content = ComposableSingletonsOtherScreens.refreshIcon)
            Button({ vm.newConversation(); onOpen() }, content = ComposableSingletonsOtherScreens.newChatButtonText)
        }
        if (conversations.isEmpty()) {
            Text("لا توجد محادثات بعد", Modifier.padding(top = 24.dp), color = ThemeColors.TextMuted)
        }
        LazyColumn {
            items(conversations.size) { i ->
                ConversationsItemContent(i, conversations, vm, onOpen, activeId, renameTarget, deleteTarget)
            }
        }
    }

    renameTarget.value?.let { item ->
        var title by remember(item.id) { mutableStateOf(item.displayTitle) }
        AlertDialog(
            onDismissRequest = { renameTarget.value = null },
            title = ComposableSingletonsOtherScreens.renameChatText,
            text = { OutlinedTextField(title, { title = it }, label = ComposableSingletonsOtherScreens.newTitleText, singleLine = true) },
            confirmButton = {
                TextButton({ vm.renameConversation(item.id, title.trim()); renameTarget.value = null },
                    enabled = title.isNotBlank(), content = ComposableSingletonsOtherScreens.saveButtonText)
            },
            dismissButton = { TextButton({ renameTarget.value = null }, content = ComposableSingletonsOtherScreens.cancelButtonText) },
        )
    }
    deleteTarget.value?.let { item ->
        ConfirmDialog(
            title = "حذف المحادثة",
            text = "ستُحذف «${item.displayTitle}» نهائيًا.",
            confirmLabel = "حذف",
            onConfirm = { vm.deleteConversation(item.id); deleteTarget.value = null },
            onDismiss = { deleteTarget.value = null },
        )
    }
}
