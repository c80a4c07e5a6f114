/*
 * Renders the chat message at index i as a MessageBubble inside a lazy list item and wires up its
 * copy, speak and regenerate actions. Copy puts the text on the clipboard and shows a short toast.
 * Speak passes the text to speak, along with the shared scope, player, voice and speaking state.
 * The regenerate callback calls speak only when autoplay is on and the mode is TEACHER.
 */
package com.jaltarel.ai.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.jaltarel.ai.data.ChatMessage
import com.jaltarel.ai.voice.SpeechPlayer
import kotlinx.coroutines.CoroutineScope

private class ChatItemContent(
    private val items: List<ChatMessage>,
    private val lastAssistantId: String?,
    private val clipboard: ClipboardManager,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val speechPlayer: SpeechPlayer,
    private val voice: State<String>,
    private val vm: ChatViewModel,
    private val autoplay: State<Boolean>,
    private val mode: State<ChatMode>,
    private val streaming: State<Boolean>,
    private val speaking: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        val msg = items[i]
        // A message is marked as the last assistant reply only when its id equals lastAssistantId,
        // and never while streaming is true, so during a streamed reply no bubble is marked last.
        val isLastAssistant = msg.id == lastAssistantId && !streaming.value
        MessageBubble(
            msg = msg,
            isLastAssistant = isLastAssistant,
            onCopy = { text ->
                clipboard.setText(AnnotatedString(text))
                Toast.makeText(ctx, "تم النسخ", Toast.LENGTH_SHORT).show()
            },
            onSpeak = { text ->
                speak(scope, speechPlayer, ctx, speaking, voice, text)
            },
            onRegenerate = {
                vm.regenerate { text ->
                    if (autoplay.value && mode.value == ChatMode.TEACHER) {
                        speak(scope, speechPlayer, ctx, speaking, voice, text)
                    }
                }
            },
        )
    }
}
