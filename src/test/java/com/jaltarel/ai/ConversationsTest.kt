package com.jaltarel.ai

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class ConversationsTest : AppTest() {
    @Test
    fun listOpenRenameDeleteAndNewChat() {
        waitFor("عام 10/10 · مدرس 2/2")
        send("السؤال الأول عن النحو")
        awaitReply("السؤال الأول عن النحو")
        ui.onNodeWithContentDescription("محادثة جديدة").performClick()
        send("السؤال الثاني عن الهندسة")
        awaitReply("السؤال الثاني عن الهندسة")

        // Both chats with title, preview and time; the newest first.
        tab("المحادثات")
        waitFor("السؤال الأول عن النحو")
        ui.onNodeWithText("السؤال الثاني عن الهندسة").assertExists()
        ui.onNodeWithText("سؤالك «السؤال الأول عن النحو»", substring = true).assertExists()
        ui.onAllNodesWithText("الآن").assertCountEquals(2)

        // Opening one shows its messages in the chat tab.
        ui.onNodeWithText("السؤال الأول عن النحو").performClick()
        waitFor("سؤالك «السؤال الأول عن النحو»", substring = true)
        ui.onAllNodesWithText("سؤالك «السؤال الثاني عن الهندسة»", substring = true).assertCountEquals(0)

        // Rename and delete show while a chat is open; deleting the open chat leaves a new, empty chat.
        tab("المحادثات")
        waitFor("السؤال الأول عن النحو")
        ui.onAllNodesWithContentDescription("إعادة تسمية")[1].performClick()
        ui.onNode(hasSetTextAction()).performTextClearance()
        ui.onNode(hasSetTextAction()).performTextInput("قواعد اللغة")
        ui.onNodeWithText("حفظ").performClick()
        waitFor("قواعد اللغة")

        ui.onAllNodesWithContentDescription("حذف")[1].performClick()
        ui.onNodeWithText("إلغاء").performClick()
        ui.onNodeWithText("قواعد اللغة").assertExists()
        ui.onAllNodesWithContentDescription("حذف")[1].performClick()
        ui.onNodeWithText("حذف").performClick()
        ui.waitUntil(10_000) { ui.onAllNodesWithText("قواعد اللغة").fetchSemanticsNodes().isEmpty() }
        ui.onNodeWithText("السؤال الثاني عن الهندسة").assertExists()
        tab("الدردشة")
        waitFor("أهلًا بك في خطاب للذكاء الاصطناعي")

        // A new chat from the list.
        tab("المحادثات")
        ui.onNodeWithText("السؤال الثاني عن الهندسة").performClick()
        waitFor("سؤالك «السؤال الثاني عن الهندسة»", substring = true)
        tab("المحادثات")
        ui.onNodeWithText("محادثة جديدة").performClick()
        waitFor("أهلًا بك في خطاب للذكاء الاصطناعي")

        // A chat whose first message was refused stays untitled (a null title) and lists under the default title.
        send("أ".repeat(1001))
        waitFor("الرسالة أطول من 1000 حرف")
        tab("المحادثات")
        ui.waitUntil(10_000) { ui.onAllNodesWithText("محادثة جديدة").fetchSemanticsNodes().size == 2 }
    }
}
