package com.jaltarel.ai.voice

import android.content.Context
import android.media.MediaPlayer
import com.jaltarel.ai.data.Api
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads text aloud with the backend's speech synthesis. */
class SpeechPlayer(private val ctx: Context, private val api: Api) {
    private var player: MediaPlayer? = null

    /**
     * Throws when the audio can't be had; onDone runs when playback ends by itself. Runs on the
     * main thread, whatever the caller's, so that the player and its callbacks live there.
     */
    suspend fun speak(text: String, voice: String, onDone: () -> Unit) = withContext(Dispatchers.Main) {
        val audio = api.synthesizeSpeech(text, voice)
        val file = withContext(Dispatchers.IO) { File(ctx.cacheDir, "speech.wav").apply { writeBytes(audio) } }
        stop()
        player = MediaPlayer().apply {
            setDataSource(file.path)
            setOnCompletionListener { this@SpeechPlayer.stop(); onDone() }
            prepare()
            start()
        }
    }

    fun stop() {
        player?.let {
            try { it.stop() } catch (_: Exception) { }
            it.release()
        }
        player = null
    }
}
