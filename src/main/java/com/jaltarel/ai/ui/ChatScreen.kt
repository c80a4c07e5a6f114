/*
 * Builds the main chat screen in Compose. It reads all conversation state from ChatViewModel flows
 * and sends user actions back through the view model's methods. Typed, dictated or suggested text
 * goes through the local send helper to vm.send, and that call's reply callback can pass the
 * finished reply to SpeechPlayer. The composable keeps only three pieces of local state: the
 * composer text and the listening and speaking flags. The two speech helpers are remembered for
 * the screen's lifetime and stopped when it leaves composition.
 */
package com.jaltarel.ai.ui

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltarel.ai.data.ApiException
import com.jaltarel.ai.voice.SpeechInput
import com.jaltarel.ai.voice.SpeechPlayer
import kotlinx.coroutines.launch

/**
 * Starter prompts shown as chips on the empty general-mode screen; tapping one sends its text
 * unchanged through send.
 */
private val SUGGESTIONS = listOf(
    "اشرح لي موضوعًا علميًا ببساطة",
    "اكتب لي رسالة رسمية قصيرة",
    "لخّص لي فوائد القراءة اليومية",
    "ساعدني في خطة مذاكرة أسبوعية",
)

/**
 * Teacher-mode counterpart of SUGGESTIONS, chosen whenever mode is TEACHER.
 */
private val TEACHER_SUGGESTIONS = listOf(
    "كيف أجمع الأعداد المكونة من رقمين؟",
    "اشرح لي درس الكسور بأمثلة",
    "ما الفرق بين الاسم والفعل؟",
    "ساعدني أراجع جدول الضرب",
)

/**
 * onOpenTeacher is called only from the button in the teacher-configuration hint.
 */
@Composable
fun ChatScreen(vm: ChatViewModel, onOpenTeacher: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current

    val status by vm.status.collectAsState()
    val messages by vm.messages.collectAsState()
    val streaming by vm.streaming.collectAsState()
    val streamText by vm.streamText.collectAsState()
    val notice by vm.notice.collectAsState()
    val mode by vm.mode.collectAsState()
    val voice by vm.voice.collectAsState()
    val autoplay by vm.autoplay.collectAsState()
    val gradeCode by vm.gradeCode.collectAsState()
    val loading by vm.loading.collectAsState()

    // Holds the composer contents; a dictation result overwrites it, and send clears it before the
    // request starts.
    var text by remember { mutableStateOf("") }
    // Set only through SpeechInput's onListening callback; it tints the mic icon and changes the
    // placeholder, nothing more.
    var listening by remember { mutableStateOf(false) }
    // True from the start of a speak call until the player's completion callback, a caught error
    // or the stop button resets it; it swaps the mic button for a stop button.
    var speaking by remember { mutableStateOf(false) }

    // remember keeps one SpeechInput and one SpeechPlayer across recompositions, so state changes
    // do not create new recognizers or players.
    val speechInput = remember { SpeechInput(context) }
    val speechPlayer = remember { SpeechPlayer(context, vm.api) }
    // Keyed on Unit so it is set up once; onDispose halts recognition and playback when the screen
    // leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            speechInput.stop()
            speechPlayer.stop()
        }
    }

    // The permission is requested on every mic tap; when it is already held, the launcher reports
    // granted without a dialog, so dictation always starts from this callback. A refusal shows a
    // toast and never starts recognition.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // onResult replaces the composer text rather than appending to it.
            speechInput.start(
                onResult = { spoken -> text = spoken },
                onError = { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() },
                onListening = { listening = it },
            )
        } else {
            Toast.makeText(context, "الإملاء الصوتي يحتاج إذن الميكروفون", Toast.LENGTH_SHORT).show()
        }
    }

    // Speak an assistant reply with the selected voice; failures are shown as a toast.
    fun speak(reply: String) {
        // speaking is set before the suspend call so the stop button appears at once. The catch
        // resets it so the mic button returns. The toast uses an ApiException's message and falls
        // back to the generic text for other exceptions or a null message.
        scope.launch {
            speaking = true
            try {
                speechPlayer.speak(reply, voice) { speaking = false }
            } catch (e: Exception) {
                speaking = false
                Toast.makeText(context, (e as? ApiException)?.message ?: "تعذّر توليد الصوت الآن", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun send(msg: String) {
        // Blank or whitespace-only input is ignored, matching the send button's enabled check.
        if (msg.isBlank()) return
        // Clearing before vm.send empties the field at once; the field is then disabled while the
        // reply streams.
        text = ""
        vm.send(msg) { reply ->
            // Replies are read aloud only in teacher mode with autoplay on.
            if (autoplay && mode == ChatMode.TEACHER) speak(reply)
        }
    }

    val listState = rememberLazyListState()
    // Reruns whenever the message count or the streamed text changes, so the list follows each
    // streamed chunk. The count adds one for the streaming bubble: with 4 messages while streaming
    // it scrolls to index 4, the bubble. With no items it does nothing.
    LaunchedEffect(messages.size, streamText) {
        val count = messages.size + if (streaming) 1 else 0
        if (count > 0) listState.animateScrollToItem(count - 1)
    }

    Column(Modifier.fillMaxSize().imePadding()) {
        // Mode toggle + usage chip + new chat
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Tapping a chip only asks the view model to switch; the selection follows the mode
            // flow.
            FilterChip(selected = mode == ChatMode.GENERAL, onClick = { vm.setMode(ChatMode.GENERAL) }, label = { Text("عام") })
            FilterChip(
                selected = mode == ChatMode.TEACHER,
                onClick = { vm.setMode(ChatMode.TEACHER) },
                label = { Text("المدرّس") },
                leadingIcon = { Icon(Icons.Filled.School, contentDescription = null) },
            )
            // The weighted spacer pushes the usage chip and the new-chat button to the far end of
            // the row.
            Spacer(Modifier.weight(1f))
            // No usage chip and no not-configured banner are shown while status is null.
            status?.let { st ->
                UsageChip(st.perModeRemaining())
            }
            IconButton(onClick = { vm.newConversation() }) {
                Icon(Icons.Filled.Add, contentDescription = "محادثة جديدة")
            }
        }

        // Teacher config hint
        if (mode == ChatMode.TEACHER && gradeCode.isEmpty()) {
            // Shown only in teacher mode while gradeCode is empty; its button hands navigation to
            // the caller through onOpenTeacher.
            Surface(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "اختر المرحلة والصف والمادة من تبويب «المدرّس» لتبدأ أسئلة المنهج.",
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    TextButton(onClick = onOpenTeacher) { Text("١-٢-٣ اضغط لتحديد الفصل والمادة") }
                }
            }
        }

        // Not-configured banner
        status?.let { st ->
            if (!st.configured) {
                // Shown only when status is present and its configured flag is false.
                Surface(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.errorContainer,
                ) {
                    Text(
                        "الخدمة غير مهيأة بعد. شغّل «npm run setup» على جهاز الإدارة لإعداد مفتاح Groq، ثم أعد بناء التطبيق.",
                        Modifier.padding(12.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        // Messages
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // The welcome panel replaces the list only when there are no messages and nothing is
            // streaming, so the first streamed reply switches the view to the list.
            if (messages.isEmpty() && !streaming) {
                Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    LogoImage(96)
                    Spacer(Modifier.height(16.dp))
                    Text(
                        if (mode == ChatMode.TEACHER) "أهلًا بك في وضع المدرّس الذكي" else "أهلًا بك في خطاب للذكاء الاصطناعي",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Black,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        if (mode == ChatMode.TEACHER) "اسأل عن أي درس في المنهج المصري وسيشرح المدرّس من الكتاب الرسمي مع ذكر المصدر."
                        else "اسأل عن أي شيء: شرح، كتابة، تلخيص، أفكار — بالعربية وبث فوري.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(20.dp))
                    FlowRow(horizontalArrangement = Arrangement.Center) {
                        // Each chip calls send with its own prompt, so the autoplay rule applies
                        // to it as it does to typed text.
                        val chips = if (mode == ChatMode.TEACHER) TEACHER_SUGGESTIONS else SUGGESTIONS
                        for (s in chips) SuggestionChip(s, { send(s) })
                    }
                    // The loading spinner appears only on this empty panel; once messages exist,
                    // loading has no visible effect.
                    if (loading) {
                        Spacer(Modifier.height(12.dp))
                        CircularProgressIndicator(Modifier.size(28.dp))
                    }
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize().padding(vertical = 8.dp),
                    state = listState,
                ) {
                    // The most recent assistant reply
                    val lastAssistantId = messages.lastOrNull { !it.isUser }?.id
                    // Message ids must be unique, because LazyColumn throws on duplicate keys. The
                    // keys also keep item state tied to the right message as the list grows.
                    // lastAssistantId is null when there is no assistant reply, and then no item
                    // is marked as the last reply.
                    items(messages, key = { it.id }) { message ->
                        MessageItem(
                            message = message,
                            isLastReply = message.id == lastAssistantId,
                            clipboard = clipboard,
                            context = context,
                            scope = scope,
                            onSpeak = { reply -> speak(reply) },
                            vm = vm,
                        )
                    }
                    // The streaming bubble is appended after all messages, which matches the extra
                    // index counted in the scroll effect. Its "streaming" key must not equal any
                    // message id.
                    if (streaming) {
                        item(key = "streaming") { StreamingBubble(streamText) }
                    }
                }
            }
        }

        // Inline notice
        notice?.let { n ->
            Snackbar(
                Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                action = { TextButton(onClick = { vm.clearNotice() }) { Text("إغلاق") } },
            ) { Text(n.text) }
        }

        // Composer
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // During playback the stop button halts the player and clears speaking directly,
            // without waiting for the completion callback.
            if (speaking) {
                FilledIconButton(onClick = { speechPlayer.stop(); speaking = false }, shape = CircleShape) {
                    Icon(Icons.Filled.Stop, contentDescription = null)
                }
            } else {
                // Availability is checked before the permission request, so a device without
                // speech recognition gets a toast and no permission prompt.
                IconButton(onClick = {
                    if (speechInput.isAvailable) {
                        micPermission.launch(Manifest.permission.RECORD_AUDIO)
                    } else {
                        Toast.makeText(context, "التعرف الصوتي غير متاح على هذا الجهاز", Toast.LENGTH_SHORT).show()
                    }
                }) {
                    Icon(
                        Icons.Filled.Mic,
                        contentDescription = "إملاء صوتي",
                        tint = if (listening) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Disabled while a reply streams, so the user cannot edit text or queue another
            // message mid-reply.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text(if (listening) "أستمع إليك…" else "اكتب رسالتك…") },
                maxLines = 5,
                shape = RoundedCornerShape(24.dp),
                enabled = !streaming,
            )
            // While streaming, the trailing button stops the stream through vm.stopStreaming;
            // otherwise the send button is enabled only for non-blank text.
            if (streaming) {
                FilledIconButton(onClick = { vm.stopStreaming() }, shape = CircleShape) {
                    Text("■")
                }
            } else {
                FilledIconButton(onClick = { send(text) }, enabled = text.isNotBlank(), shape = CircleShape) {
                    Text("➤")
                }
            }
        }
    }
}

/**
 * A generic confirm dialog. The cancel button and an outside dismissal both call onDismiss, while
 * the confirm button calls only onConfirm, so the caller must also hide the dialog in that
 * handler.
 */
@Composable
fun ConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { Button(onClick = onConfirm) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("إلغاء") } },
    )
}
