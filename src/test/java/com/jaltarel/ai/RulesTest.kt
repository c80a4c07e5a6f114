/*
 * Tests the parsing, defaults and view-model rules beneath the UI tests by calling the classes
 * directly instead of through screens: the server-sent-events parser, the JSON fallbacks of the
 * data classes, Session defaults and sign-out, update checksum verification, and the send guards
 * and error handling of ChatViewModel. It extends AppTest, so each test still gets the reset
 * backend and settings; the ChatViewModel tests talk to that backend and wait through await, which
 * runs the main looper where the coroutines resume.
 */
package com.jaltarel.ai

import androidx.datastore.preferences.core.emptyPreferences
import com.jaltarel.ai.data.AccountSubscription
import com.jaltarel.ai.data.ApiException
import com.jaltarel.ai.data.AppUpdateInfo
import com.jaltarel.ai.data.AutoplayFlowMap
import com.jaltarel.ai.data.ChatStatus
import com.jaltarel.ai.data.Citation
import com.jaltarel.ai.data.ConversationSummary
import com.jaltarel.ai.data.MeFlowMap
import com.jaltarel.ai.data.NotificationsFlow
import com.jaltarel.ai.data.Plan
import com.jaltarel.ai.data.Session
import com.jaltarel.ai.data.SessionVoiceFlowMap
import com.jaltarel.ai.data.SseParser
import com.jaltarel.ai.data.ThemeModeFlow
import com.jaltarel.ai.data.Updater
import com.jaltarel.ai.ui.ChatMode
import com.jaltarel.ai.ui.ChatViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the jobs rest on. */
class RulesTest : AppTest() {
    /**
     * The trailing space counts only log lines whose path ends in /messages.
     */
    private fun messagesSent() = backend.log.count { "/messages " in it }

    @Test
    fun sseParserJoinsSplitChunksAndDropsBlocksWithoutNameOrJson() {
        val parser = SseParser()
        // A block cut inside its JSON yields nothing yet; the parser holds the partial text until
        // a later feed completes it.
        assertEquals(0, parser.feed("event: delta\ndata: {\"t\":\"أه").size)
        // A name with no data, data with no name and non-JSON data are each dropped; the block
        // with two data lines yields "2", so only two events survive.
        val events = parser.feed("لًا\"}\n\nevent: done\n\ndata: {}\n\nevent: error\ndata: not json\n\n" +
            "event: delta\ndata: {\"t\":\"1\"}\ndata: {\"t\":\"2\"}\n\n")
        assertEquals(listOf("delta" to "أهلًا", "delta" to "2"), events.map { it.name to it.data.optString("t") })
    }

    @Test
    fun jsonParsersFallBackToTheirDefaults() {
        // An empty object gives unconfigured, a guest actor, no general quota and 0/0.
        val empty = ChatStatus.fromJson(JSONObject())
        assertEquals(listOf(false, "GUEST", null, "0/0"), listOf(empty.configured, empty.actorType, empty.general, empty.perModeRemaining()))
        // Each mode reads remaining/limit, so general 2 of 5 shows as 2/5.
        val perMode = ChatStatus.fromJson(JSONObject("""{"general":{"dailyLimit":5,"remainingToday":2},"teacher":{"dailyLimit":3,"remainingToday":1}}"""))
        assertEquals("عام 2/5 · مدرس 1/3", perMode.perModeRemaining())

        // With no state the subscription falls back to the free default, while its end date and
        // gateway status pass through and no payment method is listed.
        val sub = AccountSubscription.fromJson(JSONObject("""{"latestSubscription":{"endsAt":"2027-01-01"},"gateway":{"status":"manual"}}"""))
        assertEquals(listOf("FREE_DEFAULT", "الخطة المجانية", "2027-01-01", "manual", false),
            listOf(sub.state, sub.stateLabel, sub.endsAt, sub.gatewayStatus, sub.paymentMethods.hasAny))

        // A versionCode of 0 makes fromJson return null; a positive one parses and lowercases the
        // checksum.
        assertNull(AppUpdateInfo.fromJson(JSONObject("""{"versionName":"2.1","versionCode":0,"apkUrl":"u","sha256":"AB"}""")))
        assertEquals("ab", AppUpdateInfo.fromJson(JSONObject("""{"versionName":"2.1","versionCode":22,"apkUrl":"u","sha256":"AB"}"""))!!.sha256)
        // pageFrom equal to pageTo reads as one page, a wider range as pages 3–5.
        val page = Citation.fromJson(JSONObject("""{"documentTitle":"كتاب","pageFrom":3,"pageTo":3}"""))
        assertEquals("كتاب — صفحة 3", page.label())
        assertEquals("كتاب — صفحات 3–5", page.copy(pageTo = 5).label())
        // A blank title falls back to the default title, and a missing preview to an empty string.
        val untitled = ConversationSummary.fromJson(JSONObject("""{"id":"c","title":""}"""))
        assertEquals(listOf("محادثة جديدة", ""), listOf(untitled.displayTitle, untitled.preview))
        val plan = Plan.fromJson(JSONObject())
        assertEquals(listOf(true, true, null), listOf(plan.isFree, plan.active, plan.modelName))
        // A body that isn't JSON still yields the HTTP status, the code ERROR and the generic
        // message.
        val notJson = ApiException.parse(502, "<html>")
        assertEquals(listOf(502, "ERROR", "حدث خطأ غير متوقع، حاول مرة أخرى"), listOf(notJson.status, notJson.code, notJson.message))
    }

    @Test
    fun sessionDefaultsAndSignOutKeepsTheDeviceAndGuestIds() = runBlocking {
        // Each preference flow read from empty preferences shows its default: dark theme, voice
        // sama, autoplay and notifications on, and no signed-in user.
        val none = flowOf(emptyPreferences())
        assertEquals(listOf("dark", "sama", true, true, null),
            listOf(ThemeModeFlow(none).first(), SessionVoiceFlowMap(none).first(), AutoplayFlowMap(none).first(),
                NotificationsFlow(none).first(), MeFlowMap(none).first()))

        // Guest and device ids are read before signing in so they can be compared after clearAuth.
        val guest = Session.guestId(app)
        val device = Session.deviceId(app)
        Session.setAuth(app, "token-1", "USER", "ليلى", "layla@example.com")
        assertEquals("ليلى", Session.meFlow(app).first()?.fullName)
        Session.clearAuth(app)
        assertEquals(listOf(null, null, guest, device), listOf(Session.token(app), Session.meFlow(app).first(), Session.guestId(app), Session.deviceId(app)))
    }

    @Test
    fun aChecksumMismatchLeavesNoFile() = runBlocking {
        val info = AppUpdateInfo("2.0.1", 22, "${BuildConfig.API_BASE_URL}/dl/jaltarel-22.apk", "0".repeat(64), "")
        // A mismatch makes downloadAndVerify return null and leaves no APK under updates/ in the
        // cache.
        assertNull(Updater(app).downloadAndVerify(info))
        assertFalse(File(app.cacheDir, "updates/jaltarel-22.apk").exists())
    }

    @Test
    fun sendIgnoresBlankInputAndSendsMadeWhileAReplyStreams() {
        val vm = ChatViewModel(app)
        val before = messagesSent()
        // The blank input is ignored, and the third send arrives while the first reply streams and
        // is dropped.
        vm.send("   ")
        vm.send("السؤال الأول")
        vm.send("سؤال أثناء البث")
        // Two messages means the one question and its reply.
        await { vm.messages.value.size == 2 && !vm.streaming.value }
        assertEquals(before + 1, messagesSent())
        assertEquals(listOf("السؤال الأول"), vm.messages.value.filter { it.isUser }.map { it.content })
    }

    @Test
    fun teacherModeSendsWithoutAGradeWhenTheCatalogFailedAndABackendErrorBecomesANotice() {
        // Stopping the backend before ChatViewModel is built makes its catalog load fail.
        backend.stop()
        val vm = ChatViewModel(app)
        await { vm.catalogFailed.value }
        // Restarting on the same port lets the later send reach the backend while the catalog
        // stays failed, so teacher mode sends without a grade.
        restartBackend()
        vm.setMode(ChatMode.TEACHER)
        vm.send("ما هي الكسور")
        await { vm.messages.value.size == 2 && !vm.streaming.value }
        // Sent without a grade, the reply carries no citations.
        assertTrue(vm.messages.value.last().citations.isEmpty())

        // An unknown conversation id comes back as an error that ChatViewModel shows as a notice
        // carrying the backend's not-found message.
        vm.openConversation("no-such-chat")
        await { vm.notice.value?.text == "المحادثة غير موجودة" }
    }
}
