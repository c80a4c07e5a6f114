package com.jaltarel.ai

import android.Manifest
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertArrayEquals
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
}
