/*
 * Effect result that stops speech input, then speech playback, when the effect is disposed.
 */
package com.jaltarel.ai.ui

import androidx.compose.runtime.DisposableEffectResult
import com.jaltarel.ai.voice.SpeechInput
import com.jaltarel.ai.voice.SpeechPlayer

private class ChatScreenDisposable(
    private val speechInput: SpeechInput,
    private val speechPlayer: SpeechPlayer,
) : DisposableEffectResult { override fun dispose() { speechInput.stop(); speechPlayer.stop() } }
