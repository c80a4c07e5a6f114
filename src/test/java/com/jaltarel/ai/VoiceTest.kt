package com.jaltarel.ai

import android.Manifest
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyNotDefined
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

class VoiceTest : AppTest() {
    private fun speechRequests() = backend.log.filter { it.startsWith("POST /api/chat/tts/synthesize") }

    @Test
    fun readsAReplyAloudWithTheBackendsSpeechAndStops() {
        waitFor("عام 10/10 · مدرس 2/2")
        send("ما هو المطر")
        awaitReply("ما هو المطر")
        val before = speechRequests().size
        ui.onAllNodesWithContentDescription("قراءة صوتية")[0].performClick()
        // While it plays, the stop button (no text, no description) stands where the mic was.
        ui.waitUntil(10_000) { ui.onAllNodesWithContentDescription("إملاء صوتي").fetchSemanticsNodes().isEmpty() }
        await { speechRequests().size == before + 1 }
        assertEquals(true, speechRequests().last().endsWith("voice=sama"))
        ui.onNode(hasClickAction() and keyNotDefined(SemanticsProperties.Text) and keyNotDefined(SemanticsProperties.ContentDescription))
            .performClick()
        ui.onNodeWithContentDescription("إملاء صوتي").assertExists()
    }

    @Test
    fun teacherRepliesAreReadAloudByThemselvesWithAutoplay() {
        chooseGradeAndStart("المرحلة الإعدادية", "الصف الأول الإعدادي", "العلوم")
        val before = speechRequests().size
        send("ما هي الخلية")
        awaitReply("ما هي الخلية")
        await { speechRequests().size == before + 1 }
    }

    /** Taps the mic and returns the recogniser that it starts. */
    private fun listen(): SpeechRecognizer {
        val old = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        ui.onNodeWithContentDescription("إملاء صوتي").performClick()
        ui.waitForIdle()
        ui.waitUntil(10_000) { ShadowSpeechRecognizer.getLatestSpeechRecognizer().let { it != null && it !== old } }
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer()
    }

    @Test
    fun dictationFillsTheComposerAndARecognitionErrorShowsAToast() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val recognizer = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "device.speech"; name = "Recognizer" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), recognizer)
        waitFor("عام 10/10 · مدرس 2/2")

        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("كيف أذاكر الرياضيات")) }
        shadowOf(listen()).triggerOnResults(results)
        ui.onNode(hasText("كيف أذاكر الرياضيات")).assertExists()

        shadowOf(listen()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals("تعذّر التعرف على الصوت، حاول مرة أخرى", ShadowToast.getTextOfLatestToast())
        ui.onNodeWithText("➤").assertExists()
    }
}
