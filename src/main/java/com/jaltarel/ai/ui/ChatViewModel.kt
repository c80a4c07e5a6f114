/*
 * Backs the chat screen with state that the UI observes. Settings read from Session are turned
 * into eagerly collected StateFlows, and chat, catalog and plan state lives in private
 * MutableStateFlows exposed read-only. Each action launches a coroutine in viewModelScope that
 * calls Api and writes the results back into those flows. Errors end up in the single notice slot
 * through fail. Sending and regenerating share the streaming flag, streamText and streamJob, so
 * only one reply streams at a time, and stopStreaming cancels it.
 */
package com.jaltarel.ai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaltarel.ai.data.AccountSubscription
import com.jaltarel.ai.data.Api
import com.jaltarel.ai.data.ApiException
import com.jaltarel.ai.data.ChatMessage
import com.jaltarel.ai.data.ChatStatus
import com.jaltarel.ai.data.ConversationSummary
import com.jaltarel.ai.data.Me
import com.jaltarel.ai.data.Plan
import com.jaltarel.ai.data.Session
import com.jaltarel.ai.data.TeacherCatalog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class ChatViewModel(app: Application) : AndroidViewModel(app) {
    val api = Api(app)

    /**
     * Until the Session flow emits, the value is null, so a refreshAll started in init can find
     * me.value null and skip the subscription lookup.
     */
    val me: StateFlow<Me?> = Session.meFlow(app).stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * These literals are only shown until the stored preference arrives.
     */
    val themeMode = Session.themeModeFlow(app).stateIn(viewModelScope, SharingStarted.Eagerly, "dark")
    val voice = Session.voiceFlow(app).stateIn(viewModelScope, SharingStarted.Eagerly, "sama")
    val autoplay = Session.autoplayFlow(app).stateIn(viewModelScope, SharingStarted.Eagerly, true)
    val notifications = Session.notificationsFlow(app).stateIn(viewModelScope, SharingStarted.Eagerly, true)

    private val _status = MutableStateFlow<ChatStatus?>(null)
    val status: StateFlow<ChatStatus?> = _status
    private val _conversations = MutableStateFlow<List<ConversationSummary>>(emptyList())
    val conversations: StateFlow<List<ConversationSummary>> = _conversations
    private val _activeId = MutableStateFlow<String?>(null)
    val activeId: StateFlow<String?> = _activeId
    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages
    /**
     * Both send and regenerate return early while this is true, which keeps two replies from
     * streaming at once.
     */
    private val _streaming = MutableStateFlow(false)
    val streaming: StateFlow<Boolean> = _streaming
    /**
     * Holds the reply received so far, and is cleared once the reply is saved into messages.
     */
    private val _streamText = MutableStateFlow("")
    val streamText: StateFlow<String> = _streamText
    /**
     * There is a single slot, so a later error replaces an earlier one until clearNotice is
     * called.
     */
    private val _notice = MutableStateFlow<Notice?>(null)
    val notice: StateFlow<Notice?> = _notice
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    // chat mode and teacher catalog selections
    private val _mode = MutableStateFlow(ChatMode.GENERAL)
    val mode: StateFlow<ChatMode> = _mode
    private val _catalog = MutableStateFlow<TeacherCatalog?>(null)
    val catalog: StateFlow<TeacherCatalog?> = _catalog
    private val _catalogFailed = MutableStateFlow(false)
    val catalogFailed: StateFlow<Boolean> = _catalogFailed
    /**
     * An empty string means nothing is selected, and send and the stage, grade and subject setters
     * all rely on that.
     */
    private val _stageCode = MutableStateFlow("")
    val stageCode: StateFlow<String> = _stageCode
    private val _gradeCode = MutableStateFlow("")
    val gradeCode: StateFlow<String> = _gradeCode
    private val _subjectId = MutableStateFlow("")
    val subjectId: StateFlow<String> = _subjectId

    // subscription
    private val _plans = MutableStateFlow<List<Plan>>(emptyList())
    val plans: StateFlow<List<Plan>> = _plans
    private val _subscription = MutableStateFlow<AccountSubscription?>(null)
    val subscription: StateFlow<AccountSubscription?> = _subscription

    /**
     * Holds the job of the latest send or regenerate, so stopStreaming can cancel it.
     */
    private var streamJob: Job? = null

    /**
     * The three calls each launch their own coroutine, so they run at the same time and none waits
     * for another.
     */
    init {
        refreshAll()
        loadCatalog()
        loadPlans()
    }

    fun clearNotice() { _notice.value = null }

    /**
     * Only an ApiException's own message is shown. Any other exception, or an ApiException with a
     * null message, shows the fixed fallback text.
     */
    private fun fail(e: Exception) {
        val msg = (e as? ApiException)?.message ?: "حدث خطأ غير متوقع، حاول مرة أخرى"
        _notice.value = Notice(msg)
    }

    /**
     * Status and the conversation list load one after the other, so if status fails the list is
     * not reloaded. The subscription is fetched only for a signed-in user, and its failure
     * produces no notice.
     */
    fun refreshAll() {
        viewModelScope.launch {
            _loading.value = true
            try {
                _status.value = api.status()
                _conversations.value = api.listConversations()
                if (me.value != null) {
                    // subscription lookup failures are ignored
                    try { _subscription.value = api.mySubscription() } catch (_: Exception) {}
                }
            } catch (e: Exception) { fail(e) } finally { _loading.value = false }
        }
    }

    /**
     * There is no catch here. A null catalog marks it as failed, and send then skips the grade
     * check.
     */
    fun loadCatalog() {
        viewModelScope.launch {
            val c = api.teacherCatalog()
            _catalog.value = c
            _catalogFailed.value = (c == null)
        }
    }

    /**
     * On failure the previous list stays, which is empty at start, and no notice is raised.
     */
    fun loadPlans() {
        viewModelScope.launch { try { _plans.value = api.publicPlans() } catch (e: Exception) { /* ignore */ } }
    }

    fun setMode(m: ChatMode) { _mode.value = m }
    /**
     * Choosing a stage clears the grade and subject, and setGrade clears the subject, so a grade
     * never outlives the stage it belongs to.
     */
    fun setStage(code: String) { _stageCode.value = code; _gradeCode.value = ""; _subjectId.value = "" }
    fun setGrade(code: String) { _gradeCode.value = code; _subjectId.value = "" }
    fun setSubject(id: String) { _subjectId.value = id }

    /**
     * The id is set only after the messages load. A failed open keeps both the previous messages
     * and the previous id.
     */
    fun openConversation(id: String) {
        viewModelScope.launch {
            _loading.value = true
            try {
                _messages.value = api.getConversation(id)
                _activeId.value = id
            } catch (e: Exception) { fail(e) } finally { _loading.value = false }
        }
    }

    /**
     * Only resets local state. The server conversation is created by the next send.
     */
    fun newConversation() {
        _activeId.value = null
        _messages.value = emptyList()
        _streamText.value = ""
    }

    /**
     * The local view is reset before the list reloads, so the deleted conversation's messages do
     * not stay on screen.
     */
    fun deleteConversation(id: String) {
        viewModelScope.launch {
            try {
                api.deleteConversation(id)
                if (_activeId.value == id) newConversation()
                _conversations.value = api.listConversations()
            } catch (e: Exception) { fail(e) }
        }
    }

    fun renameConversation(id: String, title: String) {
        viewModelScope.launch {
            try {
                api.renameConversation(id, title)
                _conversations.value = api.listConversations()
            } catch (e: Exception) { fail(e) }
        }
    }

    /**
     * The flag is cleared right away, before the job's finally runs. The catch in send sees a
     * CancellationException and keeps the partial reply.
     */
    fun stopStreaming() { api.stopStream(); streamJob?.cancel(); _streaming.value = false }

    fun send(content: String, onAssistantDone: (String) -> Unit = {}) {
        val msg = content.trim()
        if (msg.isEmpty() || _streaming.value) return
        // TEACHER mode requires a grade selection
        val cat = _catalog.value
        // The grade is required only when a loaded catalog actually has grades. With a null
        // catalog or an empty grade list, TEACHER mode sends without one.
        if (_mode.value == ChatMode.TEACHER && cat != null && cat.grades.isNotEmpty() && _gradeCode.value.isEmpty()) {
            _notice.value = Notice("اختر الصف الدراسي أولًا من تبويب «المدرّس» قبل السؤال في وضع المدرّس")
            return
        }
        streamJob = viewModelScope.launch {
            _streaming.value = true
            _streamText.value = ""
            _notice.value = null
            try {
                // A conversation is created only when none is active, named after the mode. Its id
                // is stored before sending, so the next message reuses it.
                val cid = _activeId.value ?: api.createConversation(_mode.value.name).id.also { _activeId.value = it }
                // optimistic user message
                val local = ChatMessage("local-${System.currentTimeMillis()}", "USER", msg, null, false, null)
                _messages.value = _messages.value + local
                val buf = StringBuilder()
                // Each delta is appended to buf and the full text so far is published. For
                // example, deltas "Hel" then "lo" show "Hel" and then "Hello".
                val result = api.sendMessage(
                    conversationId = cid,
                    content = msg,
                    mode = _mode.value.name,
                    gradeCode = _gradeCode.value.takeIf { it.isNotEmpty() },
                    subjectId = _subjectId.value.takeIf { it.isNotEmpty() },
                ) { delta -> buf.append(delta); _streamText.value = buf.toString() }
                // A server-reported error only sets a notice. The reload and the refresh below
                // still run.
                if (result.error != null) {
                    _notice.value = Notice(result.error.optString("message", "حدث خطأ أثناء توليد الرد"))
                }
                // reload from server; on failure keep the streamed reply locally
                try { _messages.value = api.getConversation(cid) } catch (_: Exception) {
                    // Falls back to the streamed text, keeping the result's stopped flag and
                    // citations.
                    if (buf.isNotEmpty()) _messages.value = _messages.value + ChatMessage(
                        "local-a-${System.currentTimeMillis()}", "ASSISTANT",
                        buf.toString(), null, result.stopped, null, result.citations)
                }
                _streamText.value = ""
                // If these calls throw, streamText is already empty, so the catch adds no
                // duplicate partial and only sets a notice.
                _conversations.value = api.listConversations()
                _status.value = api.status()
                // The mode is read when streaming ends, not when it starts, and the callback runs
                // only for a non-empty reply.
                if (_mode.value == ChatMode.TEACHER && buf.isNotEmpty()) onAssistantDone(buf.toString())
            } catch (e: Exception) {
                // keep partial
                if (_streamText.value.isNotEmpty()) {
                    // Passes true in the place where the reload fallback passes result.stopped, so
                    // the reply is marked as cut short.
                    _messages.value = _messages.value + ChatMessage(
                        "local-p-${System.currentTimeMillis()}", "ASSISTANT",
                        _streamText.value, null, true, null)
                    _streamText.value = ""
                }
                // A stop the user asked for cancels this job; it keeps the partial reply without a notice.
                if (e !is CancellationException) fail(e)
            } finally { _streaming.value = false }
        }
    }

    /**
     * Needs an active conversation and no running stream, and returns silently otherwise. Unlike
     * send, a failed reload here goes straight to the catch.
     */
    fun regenerate(onAssistantDone: (String) -> Unit = {}) {
        val cid = _activeId.value ?: return
        if (_streaming.value) return
        streamJob = viewModelScope.launch {
            _streaming.value = true
            _streamText.value = ""
            _notice.value = null
            try {
                val buf = StringBuilder()
                val result = api.regenerate(cid) { d -> buf.append(d); _streamText.value = buf.toString() }
                if (result.error != null) _notice.value = Notice(result.error.optString("message", "حدث خطأ أثناء إعادة التوليد"))
                _messages.value = api.getConversation(cid)
                _streamText.value = ""
                _status.value = api.status()
                if (_mode.value == ChatMode.TEACHER && buf.isNotEmpty()) onAssistantDone(buf.toString())
            } catch (e: Exception) { if (e !is CancellationException) fail(e) } finally { _streaming.value = false }
        }
    }

    /**
     * Defaults to role USER, an empty name and the typed email when the user object or its fields
     * are missing. refreshAll launches its own coroutine, so onDone(true) runs without waiting for
     * it.
     */
    fun login(email: String, password: String, onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            _loading.value = true
            _notice.value = null
            try {
                val r = api.login(email.trim(), password)
                val token = r.optString("token")
                val user = r.optJSONObject("user")
                Session.setAuth(getApplication(), token, user?.optString("role") ?: "USER",
                    user?.optString("fullName") ?: "", user?.optString("email") ?: email.trim())
                registerFcmIfAvailable()
                refreshAll()
                onDone(true)
            } catch (e: Exception) { fail(e); onDone(false) } finally { _loading.value = false }
        }
    }

    fun register(fullName: String, email: String, password: String, onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            _loading.value = true
            _notice.value = null
            try {
                val r = api.register(fullName.trim(), email.trim(), password)
                val token = r.optString("token")
                val user = r.optJSONObject("user")
                // Auth is stored only when a token came back, yet onDone(true) and refreshAll
                // still run without one.
                if (token.isNotEmpty()) {
                    Session.setAuth(getApplication(), token, user?.optString("role") ?: "USER",
                        user?.optString("fullName") ?: fullName.trim(), user?.optString("email") ?: email.trim())
                    registerFcmIfAvailable()
                }
                refreshAll()
                onDone(true)
            } catch (e: Exception) { fail(e); onDone(false) } finally { _loading.value = false }
        }
    }

    /**
     * Unregistering the push token is best effort and happens before clearAuth. Local state is
     * then reset, and refreshAll reloads as a signed-out user.
     */
    fun logout() {
        viewModelScope.launch {
            try {
                val t = Session.fcmToken(getApplication())
                if (t != null) api.unregisterFcmToken(t)
            } catch (_: Exception) {}
            Session.clearAuth(getApplication())
            _subscription.value = null
            newConversation()
            refreshAll()
        }
    }

    /**
     * Only a token already cached in Session is sent. With none cached, the coroutine ends without
     * a request.
     */
    fun registerFcmIfAvailable() {
        viewModelScope.launch {
            try {
                // if a token is cached we register it here
                val cached = Session.fcmToken(getApplication()) ?: return@launch
                api.registerFcmToken(cached)
            } catch (_: Exception) {}
        }
    }

    // appearance / prefs
    fun setThemeMode(mode: String) = viewModelScope.launch { Session.setThemeMode(getApplication(), mode) }
    /**
     * Each setter returns the launched Job. The StateFlows above pick up the new value only after
     * Session's flow emits it.
     */
    fun setVoice(v: String) = viewModelScope.launch { Session.setVoice(getApplication(), v) }
    fun setAutoplay(v: Boolean) = viewModelScope.launch { Session.setAutoplay(getApplication(), v) }
    fun setNotifications(v: Boolean) = viewModelScope.launch { Session.setNotifications(getApplication(), v) }
}
