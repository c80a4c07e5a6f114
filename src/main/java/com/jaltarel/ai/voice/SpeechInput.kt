/*
 * Wraps the platform SpeechRecognizer for one-shot voice input. start creates a fresh recognizer
 * and attaches a listener. The listener reports listening state and then either the top transcript
 * or a fixed Arabic error message through the caller's callbacks, and then listening begins. stop
 * destroys whichever recognizer is current. Because start calls stop first, at most one recognizer
 * is held at a time.
 */
package com.jaltarel.ai.voice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/** إدخال صوتي: يحوّل كلام المستخدم إلى نص عربي عبر خدمة التعرّف الصوتي الجاهزة بالجهاز. */
class SpeechInput(private val ctx: Context) {
    private var recognizer: SpeechRecognizer? = null

    val isAvailable: Boolean get() = SpeechRecognizer.isRecognitionAvailable(ctx)

    fun start(onResult: (String) -> Unit, onError: (String) -> Unit, onListening: (Boolean) -> Unit) {
        // Destroys any session that is still open, so starting again replaces the previous
        // recognizer instead of adding a second one.
        stop()
        val sr = SpeechRecognizer.createSpeechRecognizer(ctx)
        recognizer = sr
        sr.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                onListening(true)
            }

            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {
                onListening(false)
            }

            // Every error code maps to the same message, and onListening(false) is sent first so
            // the UI leaves its listening state before it shows the error.
            override fun onError(error: Int) {
                onListening(false)
                onError("تعذّر التعرف على الصوت، حاول مرة أخرى")
            }

            // Only the first hypothesis is used; a null bundle, an empty list or blank text calls
            // neither onResult nor onError, so the caller sees only onListening(false).
            override fun onResults(results: Bundle?) {
                onListening(false)
                val texts = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                val best = texts?.firstOrNull()
                if (!best.isNullOrBlank()) onResult(best)
            }

            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            // The language tag is fixed to ar-EG whatever the device locale is.
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar-EG")
            // With partial results off, text arrives only through onResults.
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false)
        }
        sr.startListening(intent)
    }

    fun stop() {
        try {
            // Exceptions from destroy are caught and recognizer is cleared either way, so stop can
            // be called repeatedly or before any start.
            recognizer?.destroy()
        } catch (_: Exception) {
        }
        recognizer = null
    }
}
