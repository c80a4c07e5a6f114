package com.jaltarel.ai

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.jaltarel.ai.data.Session
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest : AppTest() {
    private fun press(text: String) = ui.onNodeWithText(text).performScrollTo().performClick()

    /** The colour drawn at the screen's left edge, halfway down: the theme's background. */
    private fun background(): Int {
        ui.waitForIdle()
        val view = ui.activity.window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        return picture.getPixel(2, view.height / 2)
    }

    @Test
    fun eachSettingPersistsAndTakesEffect() {
        tab("المزيد")
        waitFor("المظهر")
        assertEquals(0xFF0B1B33.toInt(), background())
        press("فاتح")
        press("ليلى")
        ui.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        ui.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        assertEquals(0xFFF5EFE3.toInt(), background())
        // DataStore writes on its own thread; the last switch's write lands after the others.
        await { runBlocking { !Session.notificationsFlow(app).first() } }
        runBlocking {
            assertEquals("light", Session.themeModeFlow(app).first())
            assertEquals("layla", Session.voiceFlow(app).first())
            assertEquals(false, Session.autoplayFlow(app).first())
            assertEquals(false, Session.notificationsFlow(app).first())
        }

        tab("الدردشة")
        send("ما هو القمر")
        awaitReply("ما هو القمر")
        ui.onAllNodesWithContentDescription("قراءة صوتية")[0].performClick()
        await { backend.log.any { it.startsWith("POST /api/chat/tts/synthesize") && it.endsWith("voice=layla") } }
    }
}

class UpdateCheckTest : AppTest() {
    private fun checkFor(answer: String) {
        tab("المزيد")
        ui.onNodeWithText("التحقق من وجود تحديث").performScrollTo().performClick()
        waitFor(answer)
    }

    @Test
    fun upToDateWhenTheBackendOffersNothingNewer() = checkFor("أنت على أحدث إصدار")

    @Test
    fun cantReachWhenTheBackendIsDown() {
        backend.stop()
        try {
            checkFor("تعذّر الوصول لخادم التحديثات (تحقق من الإنترنت)")
        } finally {
            restartBackend()
        }
    }

    @Test
    fun aNewerVersionIsDownloadedVerifiedAndHandedToTheInstaller() {
        backend.offeredVersion = BuildConfig.VERSION_CODE + 1
        checkFor("التحديث جاهز — أكمل التثبيت من شاشة النظام")
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.jaltarel.ai.fileprovider", install.data!!.authority)
        assertTrue(File(app.cacheDir, "updates/jaltarel-${BuildConfig.VERSION_CODE + 1}.apk").isFile)
    }
}
