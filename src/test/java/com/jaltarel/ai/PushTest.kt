/*
 * Exercises PushService directly, built by Robolectric outside the UI: a new token must be stored
 * in Session and registered with the backend, and an incoming data message must be posted as a
 * notification on the push channel only while notifications are enabled.
 */
package com.jaltarel.ai

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.jaltarel.ai.data.Session
import com.jaltarel.ai.fcm.NotificationChannels
import com.jaltarel.ai.fcm.PushService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /**
     * A getter, so each use builds and creates a new service.
     */
    private val service get() = Robolectric.buildService(PushService::class.java).create().get()

    private fun push(id: String) = RemoteMessage.Builder("sender@fcm.example").setMessageId(id)
        .addData("title", "درس جديد").addData("body", "راجع درس الكسور اليوم").build()

    @Test
    fun aNewTokenIsSavedAndRegistered() {
        service.onNewToken("push-token-new")
        await { "push-token-new" in backend.pushTokens() }
        assertEquals("push-token-new", runBlocking { Session.fcmToken(app) })
    }

    @Test
    fun aPushIsShownAsANotificationUnlessNotificationsAreOff() {
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java))
        service.onMessageReceived(push("m1"))
        // single() fails unless exactly one notification was posted.
        val n = shown.allNotifications.single()
        assertEquals("درس جديد", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("راجع درس الكسور اليوم", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(NotificationChannels.PUSH, n.channelId)

        runBlocking { Session.setNotifications(app, false) }
        service.onMessageReceived(push("m2"))
        // With notifications off the second message posts nothing, so the count stays at one.
        assertEquals(1, shown.allNotifications.size)
    }
}
