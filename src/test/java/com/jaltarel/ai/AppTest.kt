package com.jaltarel.ai

import android.app.Application
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.jaltarel.ai.data.Session
import com.jaltarel.ai.data.Updater
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.Backend

/**
 * Runs the app as it joins itself (JaltarelApp, MainActivity, ChatViewModel, Api) against the
 * backend stand-in, which one JVM shares; BuildConfig's base URLs point at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Before MainActivity starts: a backend with no chats, signed out, the default settings. */
    @get:Rule(order = 0)
    val fresh = object : ExternalResource() {
        override fun before() {
            backend.reset()
            backend.configured = true
            backend.offeredVersion = BuildConfig.VERSION_CODE
            Updater.offer.value = null
            // Robolectric's media player plays whatever it is given for a minute.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
            runBlocking {
                Session.clearAuth(app)
                Session.setThemeMode(app, "dark")
                Session.setVoice(app, "sama")
                Session.setAutoplay(app, true)
                Session.setNotifications(app, true)
            }
            beforeStart()
        }
    }

    /** Runs after the reset, before MainActivity starts. */
    open fun beforeStart() {}

    @get:Rule(order = 1)
    val ui = createAndroidComposeRule<MainActivity>()

    fun waitFor(text: String, substring: Boolean = false) = ui.waitUntil(10_000) {
        ui.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Runs the main looper, where the app's coroutines resume, until [condition] holds. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Types into the composer and sends. */
    fun send(text: String) {
        ui.onNode(hasSetTextAction()).performTextInput(text)
        ui.onNodeWithText("➤").performClick()
    }

    /** Waits until the reply to [question] stands in the list reloaded from the backend. */
    fun awaitReply(question: String) {
        waitFor("سؤالك «$question»", substring = true)
        ui.waitUntil(10_000) { ui.onAllNodesWithText("➤").fetchSemanticsNodes().isNotEmpty() }
    }

    private val isTab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    fun tab(label: String) = ui.onNode(hasText(label) and isTab).performClick()

    /** The chat's teacher-mode chip, which shares its label with the teacher tab. */
    fun teacherChip() = ui.onNode(hasText("المدرّس") and !isTab)

    /** In the teacher tab: stage, grade and subject from the catalog, then a teacher question. */
    fun chooseGradeAndStart(stage: String, grade: String, subject: String) {
        tab("المدرّس")
        for ((picker, choice) in listOf("المرحلة: اختر" to stage, "الصف: اختر" to grade, "المادة: اختر" to subject)) {
            waitFor(picker)
            ui.onNodeWithText(picker).performClick()
            ui.onNodeWithText(choice).performClick()
        }
        ui.onNodeWithText("ابدأ سؤال المدرّس").performClick()
    }

    companion object {
        lateinit var backend: Backend
        private var port = 0

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            if (::backend.isInitialized) return
            restartBackend()
            System.setProperty("jaltarel.apiBaseUrl", "http://127.0.0.1:$port")
            System.setProperty("jaltarel.updateUrl", "http://127.0.0.1:$port/dl/chat-version.json")
        }

        /** Starts the stand-in (again, after a stop, on the port the app points at), offering no newer version. */
        fun restartBackend() {
            backend = Backend(port)
            backend.offeredVersion = BuildConfig.VERSION_CODE
            port = backend.port()
        }
    }
}
