/*
 * Drives the account flows through the UI of the More tab: registering, signing out and in again,
 * the validation and credential errors the backend returns, the plan list with subscription usage,
 * and the about rows. The helpers find text fields by their label together with the set-text
 * action, scroll each target into view before acting on it, and then wait on visible text. Since
 * AppTest resets the backend and signs out before each test, every test begins as a guest with no
 * accounts.
 */
package com.jaltarel.ai

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.jaltarel.ai.data.Session
import kotlinx.coroutines.runBlocking
import org.junit.Test

class AccountTest : AppTest() {
    /**
     * Matching the set-text action as well as the label keeps plain text with the same wording
     * from being picked; the value is appended to whatever the field already holds.
     */
    private fun field(label: String, value: String) =
        ui.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(value)

    /**
     * Scrolls first because the target may lie below the fold of Robolectric's small screen.
     */
    private fun press(text: String) = ui.onNodeWithText(text).performScrollTo().performClick()

    private fun register(fullName: String, email: String, password: String) {
        press("حساب جديد")
        // An empty name leaves the field untouched, which lets a test provoke the backend's
        // missing-fields error.
        if (fullName.isNotEmpty()) field("الاسم الكامل", fullName)
        field("البريد الإلكتروني", email)
        field("كلمة المرور", password)
        press("إنشاء الحساب")
    }

    private fun signIn(email: String, password: String) {
        field("البريد الإلكتروني", email)
        field("كلمة المرور", password)
        press("تسجيل الدخول")
    }

    @Test
    fun registerThenSignOutUnregistersThePushTokenThenSignInAgain() {
        // Stores a push token in Session so that registering has a token to send to the backend.
        runBlocking { Session.setFcmToken(app, "push-token-account") }
        tab("المزيد")
        register("منى أحمد", "mona@example.com", "secret123")
        waitFor("تسجيل الخروج")
        ui.onNodeWithText("mona@example.com").assertExists()
        // await runs the main looper until the backend has recorded the token after registration.
        await { "push-token-account" in backend.pushTokens() }

        press("تسجيل الخروج")
        waitFor("تسجيل الدخول")
        // Signing out must remove the token from the backend.
        await { "push-token-account" !in backend.pushTokens() }

        signIn("mona@example.com", "secret123")
        waitFor("تسجيل الخروج")
        // Signing in again brings back the full name given at registration.
        ui.onNodeWithText("منى أحمد").assertExists()
    }

    @Test
    fun anEmptyFieldAndAWrongPasswordShowTheBackendsMessageAndStaySignedOut() {
        tab("المزيد")
        register("", "sami@example.com", "secret123")
        // The registration without a name is refused with the backend's message, and the user
        // stays signed out.
        waitFor("أدخل الاسم والبريد الإلكتروني وكلمة المرور")
        field("الاسم الكامل", "سامي")
        press("إنشاء الحساب")
        waitFor("تسجيل الخروج")
        // Once registration succeeds, the earlier error text no longer shows.
        ui.onAllNodesWithText("أدخل الاسم والبريد الإلكتروني وكلمة المرور").assertCountEquals(0)
        press("تسجيل الخروج")
        waitFor("تسجيل الدخول")

        signIn("sami@example.com", "not-his-password")
        waitFor("البريد الإلكتروني أو كلمة المرور غير صحيحة")
        ui.onAllNodesWithText("تسجيل الخروج").assertCountEquals(0)
        // Text input appends, so the wrong password is cleared before the right one is typed.
        ui.onNode(hasSetTextAction() and hasText("كلمة المرور")).performTextClearance()
        field("كلمة المرور", "secret123")
        press("تسجيل الدخول")
        waitFor("تسجيل الخروج")
        ui.onAllNodesWithText("البريد الإلكتروني أو كلمة المرور غير صحيحة").assertCountEquals(0)
    }

    @Test
    fun plansForAGuestAndTheSubscriptionOfASignedInUser() {
        tab("المزيد")
        waitFor("الباقة الأساسية")
        // A guest sees each plan as price · daily messages · character limit, and no subscription
        // line.
        ui.onNodeWithText("99 ج.م · 100 رسالة يوميًا · حتى 4000 حرف").assertExists()
        ui.onNodeWithText("مجانية · 10 رسالة يوميًا · حتى 1000 حرف").assertExists()
        ui.onAllNodesWithText("اشتراكك", substring = true).assertCountEquals(0)

        register("هدى", "huda@example.com", "secret123")
        // A new account starts on the free plan with 0 of its 10 daily messages used.
        waitFor("اشتراكك: الخطة المجانية")
        ui.onNodeWithText("استخدام اليوم: 0/10 (المتبقي 10)").assertExists()
        tab("الدردشة")
        send("سؤال من مشتركة")
        awaitReply("سؤال من مشتركة")
        tab("المزيد")
        // The one sent message moves usage from 0/10 to 1/10, leaving 9.
        waitFor("استخدام اليوم: 1/10 (المتبقي 9)")
        // Payment methods show for the signed-in user.
        ui.onNodeWithText("فودافون كاش: 01000000000").assertExists()
        ui.onNodeWithText("InstaPay: jaltarel@instapay — https://instapay.example/jaltarel").assertExists()
    }

    @Test
    fun aboutShowsTheAppsRows() {
        tab("المزيد")
        // Each row is scrolled to, since the list runs past the screen.
        for (row in listOf("برمجيات مثال", "كل تطبيقات عائلة مثال في مكان واحد", "app-ai.example", "تواصل معنا", "سياسة الخصوصية وشروط الاستخدام")) {
            ui.onNodeWithText(row).performScrollTo().assertExists()
        }
    }
}
