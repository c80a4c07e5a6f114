package com.jaltarel.ai

import android.Manifest
import android.app.NotificationManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jaltarel.ai.data.Session
import com.jaltarel.ai.data.Updater
import com.jaltarel.ai.fcm.NotificationChannels
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun opensOnChatWithUsageFromBackendAndAsksForNotifications() {
        waitFor("عام 10/10 · مدرس 2/2")
        ui.onNodeWithText("أهلًا بك في خطاب للذكاء الاصطناعي").assertExists()
        val request = shadowOf(ui.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
    }

    @Test
    fun startUpWorkMakesTheChannelAndOffersANewerVersionOnceADayUnlessDismissed() {
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(NotificationChannels.PUSH))
        val newer = BuildConfig.VERSION_CODE + 1
        backend.offeredVersion = newer
        runBlocking { Session.setLastUpdateCheck(app, 0) }

        app.onCreate() // the start-up work again, a day after the last check
        waitFor("يتوفر إصدار جديد 2.0.1")
        ui.onNodeWithText("إلغاء").performClick() // later
        await { runBlocking { Session.dismissedUpdate(app) } == newer }

        val updater = Updater(app)
        assertEquals(Updater.Result(null, false), runBlocking { updater.check(false) }) // the same day: no check
        runBlocking { Session.setLastUpdateCheck(app, 0) }
        assertEquals(Updater.Result(null, true), runBlocking { updater.check(false) }) // a day later: passed over
        assertNull(Updater.offer.value)
    }
}
