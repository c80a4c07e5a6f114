package com.jaltarel.ai

import android.app.Application
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.jaltarel.ai.data.Session
import com.jaltarel.ai.data.Updater
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
            runBlocking {
                Session.clearAuth(app)
                Session.setThemeMode(app, "dark")
                Session.setVoice(app, "sama")
                Session.setAutoplay(app, true)
                Session.setNotifications(app, true)
            }
        }
    }

    @get:Rule(order = 1)
    val ui = createAndroidComposeRule<MainActivity>()

    fun waitFor(text: String, substring: Boolean = false) = ui.waitUntil(10_000) {
        ui.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun tab(label: String) {
        ui.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
    }

    companion object {
        lateinit var backend: Backend

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            if (::backend.isInitialized) return
            backend = Backend(0)
            System.setProperty("jaltarel.apiBaseUrl", "http://127.0.0.1:${backend.port()}")
            System.setProperty("jaltarel.updateUrl", "http://127.0.0.1:${backend.port()}/dl/chat-version.json")
        }
    }
}
