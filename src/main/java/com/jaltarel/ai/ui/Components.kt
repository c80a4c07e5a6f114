package com.jaltarel.ai.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.jaltarel.ai.R
import com.jaltarel.ai.data.ApiException
import com.jaltarel.ai.data.ChatMessage
import com.jaltarel.ai.voice.SpeechPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun UsageChip(text: String) {
    Surface(shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.secondaryContainer) {
        Text(text, Modifier.padding(horizontal = 10.dp, vertical = 4.dp), style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
fun LogoImage(size: Int) {
    Image(painterResource(R.drawable.logo), contentDescription = null, modifier = Modifier.size(size.dp))
}

@Composable
fun SuggestionChip(text: String, onClick: () -> Unit) {
    AssistChip(onClick = onClick, label = { Text(text) }, modifier = Modifier.padding(4.dp))
}

/** The reply while it streams. */
@Composable
fun StreamingBubble(text: String) {
    Bubble(isUser = false) { Text(text.ifEmpty { "…" }) }
}

@Composable
private fun Bubble(isUser: Boolean, content: @Composable () -> Unit) {
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Surface(
            Modifier.widthIn(max = 320.dp),
            shape = RoundedCornerShape(16.dp),
            color = if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        ) { Column(Modifier.padding(12.dp)) { content() } }
    }
}

/** A message; under a reply its copy and read-aloud actions, and regenerate on the last reply. */
@Composable
fun MessageBubble(
    msg: ChatMessage,
    isLastAssistant: Boolean,
    onCopy: (String) -> Unit,
    onSpeak: (String) -> Unit,
    onRegenerate: () -> Unit,
) {
    Bubble(msg.isUser) {
        Text(msg.content)
        for (c in msg.citations) {
            Text("📖 ${c.label()}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (msg.partial) {
            Text("توقف الرد قبل اكتماله", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
        }
        if (!msg.isUser) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                IconButton({ onCopy(msg.content) }, content = ComposableSingletonsComponents.copyIcon)
                IconButton({ onSpeak(msg.content) }, content = ComposableSingletonsComponents.speakIcon)
                if (isLastAssistant) IconButton(onRegenerate, content = ComposableSingletonsComponents.regenerateIcon)
            }
        }
    }
}

/** One row of the chat list, as ChatScreen joins it. */
@Composable
fun MessageItem(
    message: ChatMessage,
    isLastReply: Boolean,
    clipboard: ClipboardManager,
    context: Context,
    scope: CoroutineScope,
    onSpeak: (String) -> Unit,
    vm: ChatViewModel,
) {
    val streaming by vm.streaming.collectAsState()
    MessageBubble(
        msg = message,
        isLastAssistant = isLastReply && !streaming,
        onCopy = { text ->
            clipboard.setText(AnnotatedString(text))
            Toast.makeText(context, "تم النسخ", Toast.LENGTH_SHORT).show()
        },
        onSpeak = onSpeak,
        onRegenerate = {
            // Autoplay and mode are read when the new reply arrives, as in ChatItemContent.
            vm.regenerate { text -> if (vm.autoplay.value && vm.mode.value == ChatMode.TEACHER) onSpeak(text) }
        },
    )
}

/** Reads a reply aloud with the chosen voice, as ChatScreen's own speak does. */
fun speak(
    scope: CoroutineScope,
    speechPlayer: SpeechPlayer,
    ctx: Context,
    speaking: MutableState<Boolean>,
    voice: State<String>,
    text: String,
) {
    scope.launch {
        speaking.value = true
        try {
            speechPlayer.speak(text, voice.value) { speaking.value = false }
        } catch (e: Exception) {
            speaking.value = false
            Toast.makeText(ctx, (e as? ApiException)?.message ?: "تعذّر توليد الصوت الآن", Toast.LENGTH_SHORT).show()
        }
    }
}
