/*
 * Checks the chat tab end to end: a streamed reply and the usage counter after it, suggestion
 * chips and blank input, the banner for an unconfigured backend, stopping a reply mid-stream, and
 * regenerate and copy. The usage text reads general remaining/limit · teacher remaining/limit, and
 * every test waits for its first value so the status has loaded before acting. Message sends are
 * counted from the backend's request log rather than from the screen.
 */
package com.jaltarel.ai

import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ChatTest : AppTest() {
    /**
     * Counts log lines that start with the conversations POST prefix and contain /messages, one
     * per message sent.
     */
    private fun messagesSent() = backend.log.count { it.startsWith("POST /api/chat/conversations/") && "/messages" in it }

    @Test
    fun sendStreamsTheReplyThenReloadsTheListAndUsage() {
        waitFor("عام 10/10 · مدرس 2/2")
        send("ما فائدة القراءة")
        // The stop glyph shows while the reply is still streaming.
        waitFor("■")
        awaitReply("ما فائدة القراءة")
        waitFor("هذه إجابة تجريبية من خادم المحاكاة.", substring = true)
        // Exactly one copy action, so only the single reply carries it.
        ui.onAllNodesWithContentDescription("نسخ الرد").assertCountEquals(1)
        // The one message lowers the general count from 10 to 9 and leaves teacher at 2/2.
        waitFor("عام 9/10 · مدرس 2/2")
    }

    @Test
    fun suggestionChipSendsItsTextAndBlankInputSendsNothing() {
        waitFor("عام 10/10 · مدرس 2/2")
        val before = messagesSent()
        ui.onNode(hasSetTextAction()).performTextInput("   ")
        // Whitespace-only input leaves the send button disabled.
        ui.onNodeWithText("➤").assertIsNotEnabled()
        // Below the fold on Robolectric's small default screen, so clicked through its action.
        ui.onNodeWithText("اكتب لي رسالة رسمية قصيرة").performSemanticsAction(SemanticsActions.OnClick)
        awaitReply("اكتب لي رسالة رسمية قصيرة")
        // Only the chip's message reached the backend: one send more than before.
        assertEquals(before + 1, messagesSent())
    }

    @Test
    fun notConfiguredBackendShowsTheBanner() {
        waitFor("عام 10/10 · مدرس 2/2")
        // The flag flips after the status first loaded; the test then leaves and reenters the chat
        // tab before expecting the banner.
        backend.configured = false
        tab("المحادثات")
        tab("الدردشة")
        waitFor("الخدمة غير مهيأة بعد", substring = true)
    }

    @Test
    fun stopMidReplyKeepsThePartialReply() {
        waitFor("عام 10/10 · مدرس 2/2")
        send("اشرح لي الجاذبية الأرضية")
        waitFor("سؤالك", substring = true)
        // Stopping once the first text shows leaves the stopped notice, none of the full reply
        // text and no generic error.
        ui.onNodeWithText("■").performClick()
        waitFor("توقف الرد قبل اكتماله")
        ui.onAllNodesWithText("خادم المحاكاة", substring = true).assertCountEquals(0)
        ui.onAllNodesWithText("حدث خطأ غير متوقع", substring = true).assertCountEquals(0)
        // Stopping a regenerated reply shows no notice either, once the cancelled job has ended.
        ui.onNodeWithContentDescription("إعادة التوليد").performClick()
        waitFor("■")
        ui.onNodeWithText("■").performClick()
        // A fixed pause lets the cancelled job end before checking that no error notice followed
        // it.
        Thread.sleep(500)
        ui.waitForIdle()
        ui.onAllNodesWithText("حدث خطأ غير متوقع", substring = true).assertCountEquals(0)
    }

    @Test
    fun regenerateReplacesTheLastReplyAndCopyPutsItOnTheClipboard() {
        waitFor("عام 10/10 · مدرس 2/2")
        send("ما هو الضوء")
        awaitReply("ما هو الضوء")
        // Taps the first regenerate action on screen.
        ui.onAllNodesWithContentDescription("إعادة التوليد")[0].performClick()
        // The regenerated reply carries a second-version marker, so it replaced the first.
        waitFor("(صياغة رقم 2)", substring = true)
        ui.waitUntil(10_000) { ui.onAllNodesWithContentDescription("إعادة التوليد").fetchSemanticsNodes().isNotEmpty() }
        ui.onAllNodesWithContentDescription("نسخ الرد")[0].performClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The clip must hold the whole reply, from its quote of the question to the marker;
        // passing clip as the message shows it on failure.
        assertTrue(clip, clip.startsWith("سؤالك «ما هو الضوء»") && "(صياغة رقم 2)" in clip)
        // Copying also confirms with a toast.
        assertEquals("تم النسخ", ShadowToast.getTextOfLatestToast())
    }
}
